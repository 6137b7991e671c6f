/*
 * Each test starts the MIDlet in MicroEmulator's headless runner and drives it through the same
 * key handlers and tick task the timer would call. Most tests use startStill, which cancels the
 * scheduled task so that time moves only when a test calls tick; only the first test lets the real
 * timer run. The press helpers turn a game action into a key code and hand it to keyPressed, so
 * the canvases' own action mapping is exercised. assertShown is used after each screen change, and
 * countSounds swaps the game's player for a proxy that only counts start calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each test starts the MIDlet as MicroEmulator does and plays it through its keys and ticks.
 */
public class MrsteelM3Test {
    /**
     * Counts start calls on the proxy player from countSounds; JUnit makes a new test instance per
     * test method, so each test starts at zero.
     */
    private int sounds;

    private static MrsteelM3 start() {
        // The 240 by 320 device matches the area that Menu.drawLines clears and centres text in.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "MrsteelM3"});
        return (MrsteelM3) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet with the timer stopped, so that the test ticks it alone. */
    private static MrsteelM3 startStill() {
        MrsteelM3 m = start();
        // Cancelling stops the scheduled runs but leaves the task usable, so tick can still call
        // run on it directly.
        m.tickTask.cancel();
        return m;
    }

    /** As startStill, then "Start Game" and FIRE to start the level's clock. */
    private static MrsteelM3 startLevel() {
        MrsteelM3 m = startStill();
        // The first FIRE picks "Start Game" at selection 0; the second, on the game view, starts
        // the level's clock.
        press(m.menu, Canvas.FIRE);
        press(m.gameView, Canvas.FIRE);
        return m;
    }

    private static void press(Menu c, int gameAction) {
        // getKeyCode gives a key code for the action, which keyPressed maps back through
        // getGameAction.
        c.keyPressed(c.getKeyCode(gameAction));
    }

    private static void press(GameView c, int gameAction) {
        c.keyPressed(c.getKeyCode(gameAction));
    }

    private static void tick(MrsteelM3 m, int n) {
        for (int i = 0; i < n; i++) {
            // Fifteen runs make one second of game time, the rate MrsteelM3.startApp schedules.
            m.tickTask.run();
        }
    }

    private static void assertShown(MrsteelM3 m, Displayable d) throws InterruptedException {
        // Polls every 20 ms, at most 100 times (about two seconds), before the final assertSame.
        for (int i = 0; i < 100 && m.display.getCurrent() != d; i++) {
            Thread.sleep(20);
        }
        assertSame(d, m.display.getCurrent());
    }

    /** LEFT then RIGHT, n times: n animation steps. */
    private static void step(GameView v, int n) {
        for (int i = 0; i < n; i++) {
            // One LEFT then RIGHT pair is one step; test at 390 shows RIGHT alone does nothing.
            press(v, Canvas.LEFT);
            press(v, Canvas.RIGHT);
        }
    }

    private void countSounds(GameView v) {
        // Every proxied method returns null; only start is counted, so sounds equals the number of
        // times a sound was started.
        v.midiPlayer = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("start")) {
                        this.sounds++;
                    }
                    return null;
                });
    }

    /** Plays the level that "Start Game" starts until its time runs out. */
    private static void playOutLevel(MrsteelM3 m) {
        press(m.menu, Canvas.FIRE);
        press(m.gameView, Canvas.FIRE);
        // 60 seconds of 15 ticks end the level, and the one extra tick moves to a result screen,
        // as the test at 446 to 450 shows.
        tick(m, 60 * 15 + 1);
    }

    @Test
    public void startOpensTheMenuAndTheTimerCountsSecondsAtFifteenTicks() throws Exception {
        MrsteelM3 m = start();
        assertShown(m, m.menu);
        assertEquals(3, m.menu.state);
        assertEquals("Start Game", m.menu.menuItems[0]);
        assertEquals(0, m.tickTask.taskId);
        press(m.menu, Canvas.FIRE);
        press(m.gameView, Canvas.FIRE);
        // The real timer runs for 2.5 seconds; 57 to 59 seconds left allows for timer jitter.
        Thread.sleep(2500);
        int left = m.gameView.timeLeft;
        m.tickTask.cancel();
        assertTrue("timeLeft " + left, left >= 57 && left <= 59);
    }

    @Test
    public void menuListMovesWithUpAndDownAndWraps() {
        MrsteelM3 m = startStill();
        press(m.menu, Canvas.DOWN);
        press(m.menu, Canvas.DOWN);
        assertEquals(2, m.menu.selection);
        press(m.menu, Canvas.UP);
        press(m.menu, Canvas.UP);
        press(m.menu, Canvas.UP);
        // UP from 0 wraps through (0 + 5 - 1) % 5 to 4, the last item.
        assertEquals(4, m.menu.selection);
        press(m.menu, Canvas.DOWN);
        assertEquals(0, m.menu.selection);
    }

    @Test
    public void startGamePlaysLevelOneWithNewGameValues() throws Exception {
        MrsteelM3 m = startStill();
        press(m.menu, Canvas.FIRE);
        GameView v = m.gameView;
        assertShown(m, v);
        assertEquals(1, m.tickTask.taskId);
        assertEquals(0, m.menu.level);
        assertEquals(180, v.power);
        assertEquals(60, v.timeLeft);
        assertEquals(15, v.timeBars);
        // Level 1 has six frames; level 2 has four (test at 456).
        assertEquals(6, v.frameCount);
        assertNotNull(v.backgroundImage);
        assertNotNull(v.levelImage14);
        assertFalse(v.started);
    }

    @Test
    public void stepsScoreAtBothEndsOfTheSwingAndPayBonusMoneyWithSound() {
        MrsteelM3 m = startStill();
        press(m.menu, Canvas.FIRE);
        GameView v = m.gameView;
        this.countSounds(v);
        step(v, 1);
        assertEquals("no step before FIRE", 0, v.frame);
        press(v, Canvas.FIRE);
        press(v, Canvas.RIGHT);
        assertEquals("RIGHT alone does not step", 0, v.frame);
        step(v, 6);
        // Six steps reach one end of the swing: one point, ten bonus money and one sound per step.
        assertEquals(6, v.frame);
        assertEquals(1, v.score);
        assertEquals(10, v.money);
        assertEquals(6, this.sounds);
        step(v, 6);
        // Six more steps return to frame 0 and score the other end.
        assertEquals(0, v.frame);
        assertEquals(2, v.score);
        assertEquals(10, v.money);
        step(v, 6 * 8);
        assertEquals(10, v.score);
        assertEquals(20, v.money);
        step(v, 6 * 11);
        assertEquals(21, v.score);
        assertEquals(40, v.money);
    }

    @Test
    public void everyEighthPressCostsPowerAndEmptyPowerEndsTheGame() throws Exception {
        MrsteelM3 m = startLevel();
        GameView v = m.gameView;
        step(v, 6);
        // Six steps are 12 presses, and one full group of 8 costs 1 power.
        assertEquals(179, v.power);
        // Counting from 12, the loop brings the total to 180 * 8 presses, enough to spend all 180
        // power.
        for (int i = 12; i < 180 * 8; i++) {
            press(v, Canvas.LEFT);
        }
        assertEquals(0, v.power);
        assertTrue(v.powerDepleted);
        assertEquals(1, v.scoreLevel1);
        step(v, 6);
        assertEquals("no step once power is gone", 1, v.score);
        // Emptying power keeps the view for 59 more ticks; the 60th moves to the final score, 25.
        tick(m, 59);
        assertSame(v, m.display.getCurrent());
        tick(m, 1);
        assertEquals(25, m.menu.state);
        // Final score here is the level 1 score of 1 plus the 10 money.
        assertEquals(1 + 10, v.finalScore);
        assertShown(m, m.menu);
        // FIRE on the final screen sets level to 0, so the next FIRE starts a new game.
        press(m.menu, Canvas.FIRE);
        assertEquals(3, m.menu.state);
        press(m.menu, Canvas.FIRE);
        assertEquals("a new game", 180, v.power);
        assertEquals(0, v.money);
        assertEquals(0, v.totalScore);
        assertEquals(0, v.scoreLevel1);
    }

    @Test
    public void fourTimedLevelsEachShowTheirScoreThenTheFinalScore() throws Exception {
        MrsteelM3 m = startLevel();
        GameView v = m.gameView;
        step(v, 6);
        tick(m, 4 * 15);
        assertEquals(56, v.timeLeft);
        // After 4 of 60 seconds one of the 15 time bars is gone.
        assertEquals(14, v.timeBars);
        tick(m, 56 * 15);
        assertTrue(v.levelComplete);
        assertEquals(1, m.menu.level);
        tick(m, 1);
        assertEquals(24, m.menu.state);
        assertEquals(1, v.scoreLevel1);
        assertShown(m, m.menu);
        press(m.menu, Canvas.FIRE);
        assertEquals(3, m.menu.state);
        press(m.menu, Canvas.FIRE);
        assertEquals(4, v.frameCount);
        assertEquals(0, v.score);
        assertEquals(1, v.totalScore);
        assertEquals(10, v.money);
        press(v, Canvas.FIRE);
        step(v, 8);
        assertEquals("level 2 scores only at the top", 1, v.score);
        // Plays out level 2; the FIRE below leaves its result screen, then levels 3 and 4 are
        // played without steps.
        tick(m, 60 * 15 + 1);
        press(m.menu, Canvas.FIRE);
        playOutLevel(m);
        press(m.menu, Canvas.FIRE);
        playOutLevel(m);
        assertEquals(25, m.menu.state);
        assertEquals(1, v.scoreLevel2);
        assertEquals(2, v.totalScore);
        assertEquals("bonus money at each level's first point", 20, v.money);
        assertEquals(2 + 20, v.finalScore);
    }

    @Test
    public void pauseStopsTheClockAndStepsUntilHashIsPressedAgain() {
        MrsteelM3 m = startLevel();
        GameView v = m.gameView;
        // # and * have no game action, so their raw key codes go straight to keyPressed.
        v.keyPressed(Canvas.KEY_POUND);
        assertTrue(v.paused);
        step(v, 8);
        assertEquals("steps are held while paused", 0, v.frame);
        assertEquals(0, v.score);
        assertEquals(180, v.power);
        tick(m, 15 * 3);
        assertEquals(60, v.timeLeft);
        v.keyPressed(Canvas.KEY_POUND);
        tick(m, 15 * 3);
        assertEquals(57, v.timeLeft);
    }

    @Test
    public void starLeavesToTheMenuAndContinueResumesTheLevel() throws Exception {
        MrsteelM3 m = startLevel();
        GameView v = m.gameView;
        step(v, 6);
        tick(m, 15 * 5);
        v.keyPressed(Canvas.KEY_STAR);
        assertShown(m, m.menu);
        assertEquals("Continue Game", m.menu.menuItems[0]);
        // Leaving with * frees the images; Continue reloads them through loadImages.
        assertNull(v.backgroundImage);
        // Ticks while the menu shows leave timeLeft at 55.
        tick(m, 15 * 5);
        press(m.menu, Canvas.FIRE);
        assertShown(m, v);
        assertNotNull(v.backgroundImage);
        assertNotNull(v.levelImage0);
        assertFalse(v.paused);
        assertEquals(1, v.score);
        assertEquals(6, v.frame);
        assertEquals(55, v.timeLeft);
        tick(m, 15);
        assertEquals(54, v.timeLeft);
    }

    @Test
    public void soundSettingTogglesAndSilencesTheSteps() {
        MrsteelM3 m = startStill();
        press(m.menu, Canvas.DOWN);
        // DOWN then FIRE toggles sound; UP goes back to Start Game.
        press(m.menu, Canvas.FIRE);
        assertEquals(1, m.menu.soundSetting);
        assertEquals("Sound: Off", m.menu.menuItems[1]);
        press(m.menu, Canvas.UP);
        press(m.menu, Canvas.FIRE);
        GameView v = m.gameView;
        this.countSounds(v);
        press(v, Canvas.FIRE);
        step(v, 3);
        assertEquals(3, v.frame);
        assertEquals(0, this.sounds);
        v.keyPressed(Canvas.KEY_STAR);
        press(m.menu, Canvas.DOWN);
        press(m.menu, Canvas.FIRE);
        assertEquals(0, m.menu.soundSetting);
        assertEquals("Sound: On", m.menu.menuItems[1]);
    }

    @Test
    public void helpAndAboutShowUntilAnyKey() throws Exception {
        MrsteelM3 m = startStill();
        InfoScreen[] screens = {m.helpScreen, m.aboutScreen};
        // This DOWN moves to 1, so the loop's DOWN selects Help (2) and then About (3), matching
        // taskId 2 + i.
        press(m.menu, Canvas.DOWN);
        for (int i = 0; i < 2; i++) {
            press(m.menu, Canvas.DOWN);
            press(m.menu, Canvas.FIRE);
            assertEquals(2 + i, m.tickTask.taskId);
            assertShown(m, screens[i]);
            tick(m, 2);
            // KEY_NUM5 stands for any key: InfoScreen ignores the code.
            screens[i].keyPressed(Canvas.KEY_NUM5);
            assertEquals(0, m.tickTask.taskId);
            assertShown(m, m.menu);
        }
    }

    @Test
    public void exitEndsTheMidlet() {
        MrsteelM3 m = startStill();
        // UP from the first item wraps to Exit.
        press(m.menu, Canvas.UP);
        press(m.menu, Canvas.FIRE);
        assertNotSame(m, MIDletBridge.getCurrentMIDlet());
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled, which
            // destroyApp does.
            m.timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 1);
            fail("the timer still runs");
        } catch (IllegalStateException expected) {
            // cancelled by destroyApp
        }
    }
}
