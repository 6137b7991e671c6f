import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates every screen and the one timer task that ticks whichever screen is shown,
 * then opens the menu.
 */
public final class MrsteelM3 extends MIDlet {
    Display display;
    Menu menu;
    GameView gameView;
    TickTask tickTask;
    InfoScreen helpScreen;
    InfoScreen aboutScreen;
    Timer timer;

    /**
     * GameView counts 15 ticks as one second, so the task runs every 1000 / 15 ms. Called again
     * after pauseApp, when everything already stands.
     */
    protected final void startApp() {
        // A non-null display means startApp already ran; building again would start a second
        // timer.
        if (this.display != null) {
            return;
        }
        this.display = Display.getDisplay(this);
        this.menu = new Menu(this);
        this.gameView = new GameView(this);
        this.gameView.setFullScreenMode(true);
        this.helpScreen = new InfoScreen(this, new String[] {"HELP", "Enter: start the clock", "Left, then Right: one step",
                "A point at each end of a swing", "8 presses cost 1 power", "60 seconds a level, 4 levels", "#: pause  *: menu"});
        this.aboutScreen = new InfoScreen(this, new String[] {"ABOUT", "MrsteelM3", "Version 1.0.0"});
        this.tickTask = new TickTask(this);
        this.timer = new Timer();
        // 1000 / 15 is 66 in integer division, so 15 ticks take 990 ms and the game's second runs
        // slightly short.
        this.timer.schedule(this.tickTask, 0, 1000 / 15);
        this.display.setCurrent(this.menu);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        // Once cancelled, the timer runs no more ticks, and scheduling on it throws
        // IllegalStateException.
        this.timer.cancel();
    }
}
