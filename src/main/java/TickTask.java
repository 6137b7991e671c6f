/*
 * Routes each timer run to one screen's tick method, chosen by taskId: 0 for the menu, 1 for the
 * game, 2 for help, 3 for about. GameView writes 0 here when it hands the display back to the
 * menu.
 */
import java.util.TimerTask;

public final class TickTask extends TimerTask {
    MrsteelM3 midlet;
    int taskId;

    public TickTask(MrsteelM3 midlet) {
        this.midlet = midlet;
    }

    @Override
    public final void run() {
        // taskId selects which screen is updated
        switch (this.taskId) {
            case 0: {
                this.midlet.menu.tick();
                break;
            }
            case 1: {
                this.midlet.gameView.tick();
                break;
            }
            case 2: {
                this.midlet.helpScreen.tick();
                break;
            }
            case 3: {
                this.midlet.aboutScreen.tick();
                break;
            }
        }
    }
}
