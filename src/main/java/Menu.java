import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menu and its result screens. State 3 is the list, 24 the score of the level just played
 * and 25 the final score; any key on a result screen goes back to the list.
 */
public final class Menu extends Canvas {
    MrsteelM3 midlet;
    int level;
    int soundSetting;
    int selection;
    int state = 3;
    String[] menuItems = {"Start Game", "Sound: On", "Help", "About", "Exit"};

    public Menu(MrsteelM3 midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
    }

    /** Back to the list with its first item selected. */
    public final void reset() {
        this.selection = 0;
        this.state = 3;
    }

    /** Runs once per timer tick while taskId is 0. */
    public final void tick() {
        this.repaint();
    }

    /** Clears the screen and centres one line of text every 24 pixels from y down. */
    static void drawLines(Graphics g, String[] lines, int y) {
        g.setColor(0, 0, 0);
        // The clear covers a fixed 240 by 320 area, the screen size this game is laid out for.
        g.fillRect(0, 0, 240, 320);
        int i = 0;
        while (i < lines.length) {
            // Anchor 17 is TOP | HCENTER, so x 120 centres each line on the 240-wide screen and y
            // is the line's top.
            TextRenderer.drawText(g, lines[i], 120, y + i * 24, 17, TextRenderer.font);
            ++i;
        }
    }

    public final void paint(Graphics g) {
        GameView view = this.midlet.gameView;
        if (this.state == 24) {
            // level already points at the next level, so the one just played is level - 1.
            int[] scores = {view.scoreLevel1, view.scoreLevel2, view.scoreLevel3};
            // scores holds only three entries, so this screen must only be reached after levels 1
            // to 3; level 4 ends on state 25.
            drawLines(g, new String[] {"LEVEL " + this.level + " DONE", "Score: " + scores[this.level - 1],
                    "Total: " + view.totalScore, "Press any key"}, 60);
            return;
        }
        if (this.state == 25) {
            drawLines(g, new String[] {"FINAL SCORE", "Level 1: " + view.scoreLevel1, "Level 2: " + view.scoreLevel2,
                    "Level 3: " + view.scoreLevel3, "Level 4: " + view.scoreLevel4, "Money: " + view.money,
                    "Final score: " + view.finalScore, "Press any key"}, 40);
            return;
        }
        drawLines(g, this.menuItems, 100);
        g.setColor(200, 0, 0);
        // Text rows start at y 100 with a 24-pixel pitch, so the 22-high box sits 3 pixels above
        // each row. For example, selection 2 puts the box at y 145 and the text at 148.
        g.drawRect(40, 97 + this.selection * 24, 160, 22);
    }

    public final void keyPressed(int keyCode) {
        // Any key leaves a result screen, even one with no game action.
        if (this.state != 3) {
            // The final screen ends the game: the next start is a new game.
            if (this.state == 25) {
                // Level 0 makes play reset every score, the money and the power.
                this.level = 0;
            }
            this.reset();
        } else {
            switch (this.getGameAction(keyCode)) {
                case UP: {
                    // Adding length - 1 instead of subtracting 1 keeps the operand non-negative,
                    // so % stays within 0 to 4. For example, UP from 0 gives (0 + 4) % 5 = 4.
                    this.selection = (this.selection + this.menuItems.length - 1) % this.menuItems.length;
                    break;
                }
                case DOWN: {
                    this.selection = (this.selection + 1) % this.menuItems.length;
                    break;
                }
                case FIRE: {
                    this.choose();
                    break;
                }
            }
        }
        this.repaint();
    }

    private void choose() {
        switch (this.selection) {
            case 0: {
                this.play();
                break;
            }
            case 1: {
                // Flips between 0 and 1; 0 means sound on.
                this.soundSetting = 1 - this.soundSetting;
                this.menuItems[1] = this.soundSetting == 0 ? "Sound: On" : "Sound: Off";
                break;
            }
            case 2: {
                this.midlet.tickTask.taskId = 2;
                this.midlet.display.setCurrent(this.midlet.helpScreen);
                break;
            }
            case 3: {
                this.midlet.tickTask.taskId = 3;
                this.midlet.display.setCurrent(this.midlet.aboutScreen);
                break;
            }
            case 4: {
                this.midlet.destroyApp(true);
                this.midlet.notifyDestroyed();
                break;
            }
        }
    }

    /**
     * "Continue Game" (the view left with exiting set) resumes the level where it stood; "Start
     * Game" plays level, and level 0 begins a new game.
     */
    private void play() {
        GameView view = this.midlet.gameView;
        // Resuming keeps score, frame and clock and only reloads the images, which are released on
        // leaving with the star key.
        if (view.exiting) {
            view.loadImages();
        } else {
            if (this.level == 0) {
                view.totalScore = 0;
                view.money = 0;
                view.power = 180;
                view.scoreLevel1 = view.scoreLevel2 = view.scoreLevel3 = view.scoreLevel4 = 0;
            }
            view.score = 0;
            view.timeLeft = 60;
            view.timeBars = 15;
            view.loadImages();
            view.resetLevel();
        }
        view.paused = false;
        view.exiting = false;
        // taskId 1 sends the timer's ticks to the game view.
        this.midlet.tickTask.taskId = 1;
        this.midlet.display.setCurrent(view);
    }
}
