import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The help and about screens, which differ only in their lines of text; any key returns to the
 * menu list.
 */
public final class InfoScreen extends Canvas {
    MrsteelM3 midlet;
    String[] lines;

    public InfoScreen(MrsteelM3 midlet, String[] lines) {
        this.midlet = midlet;
        this.lines = lines;
        this.setFullScreenMode(true);
    }

    /** Runs once per timer tick while this screen's taskId is set. */
    public final void tick() {
        this.repaint();
    }

    public final void paint(Graphics g) {
        // Lines start at y 60, so they fall at 60, 84, 108 and so on.
        Menu.drawLines(g, this.lines, 60);
    }

    public final void keyPressed(int keyCode) {
        // Setting taskId 0 hands the timer's ticks back to the menu before it is shown again.
        this.midlet.tickTask.taskId = 0;
        this.midlet.display.setCurrent(this.midlet.menu);
    }
}
