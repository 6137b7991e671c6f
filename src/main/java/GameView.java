/*
 * Runs a timed key-tapping game on a GameCanvas. Alternating LEFT then RIGHT presses step a
 * per-level animation frame up to frameCount and back, scoring at the top (and on level 0 also on
 * the way down), while every eighth accepted press drains one point of power. tick, driven by a
 * timer task, counts down the time bars. When time or power runs out, it records the level score,
 * frees the images and hands the display to the menu with a new state. paint draws the current
 * level's frame, then a panel with the power arc, two-digit score and money, and the time bars.
 * resetLevel and loadImages fill the frame count and images that paint and keyPressed read.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * All game state lives in package-visible fields, and the level, sound setting and screen state
 * are read from and written to midlet.menu.
 */
public final class GameView extends GameCanvas {
    MrsteelM3 midlet;
    /**
     * Points for the current level, drawn as two digit images, so the panel expects 0 to 99; when
     * the level ends it goes into totalScore and one of scoreLevel1 to scoreLevel4.
     */
    int score;
    /**
     * Bonus money, raised only by 10 and only while below 90, so this code never takes it past 99;
     * it is added to totalScore for finalScore.
     */
    int money;
    /**
     * Lowered by one every 15 ticks and drawn as a number beside the time bars.
     */
    int timeLeft;
    /**
     * Used as the sweep in degrees of the red arc and shown as power*10/18 percent, so 180 reads
     * 100%; it drops by one on every eighth counted key press.
     */
    int power;
    int totalScore;
    /**
     * Number of time segments; it drops by one whenever timeLeft lands on a multiple of 4, and the
     * level ends when it reaches 0.
     */
    int timeBars;
    boolean started;
    boolean powerDepleted;
    /**
     * Direction of the animation: false while frame climbs toward frameCount, true while it falls
     * back to 0.
     */
    boolean flipped;
    boolean levelComplete;
    /**
     * Set to 1 by an accepted LEFT press and cleared to 0 by the RIGHT press that uses it.
     */
    int keyHeld;
    /**
     * Top frame index for the level, set in resetLevel; paint has a case for every frame from 0 to
     * this value.
     */
    int frameCount;
    int frame;
    /**
     * Counts accepted presses from 0 up to 8; reaching 8 costs one power point and resets it.
     */
    int repeatCount;
    /**
     * Ticks since timeLeft last dropped; it wraps at 15.
     */
    int tickCounter;
    boolean exiting;
    /**
     * Ticks since power ran out; the game-over image shows while it is positive, and the menu
     * takes over at 60.
     */
    int gameOverTimer;
    /**
     * Score kept from each of the four levels, written once when that level ends by power or by
     * time.
     */
    int scoreLevel1;
    int scoreLevel2;
    int scoreLevel3;
    int scoreLevel4;
    /**
     * totalScore plus money, set just before the menu is shown in state 25.
     */
    int finalScore;
    Image backgroundImage;
    Image panelImage;
    Image powerBarImage;
    Image powerFrameImage;
    Image timeBarFilled;
    Image timeBarEmpty;
    Image[] scoreDigits = new Image[10];
    Image[] moneyDigits = new Image[10];
    Image levelImage0;
    Image levelImage1;
    Image levelImage2;
    Image levelImage3;
    Image levelImage4;
    Image levelImage5;
    Image levelImage6;
    Image levelImage7;
    Image levelImage8;
    Image levelImage9;
    Image levelImage10;
    Image levelImage11;
    Image levelImage12;
    Image levelImage13;
    Image levelImage14;
    Image startImage;
    Image gameOverImage;
    Player midiPlayer;
    /**
     * When true, paint shows only the pause bar, tick does nothing but repaint, and keyPressed
     * ignores LEFT and RIGHT.
     */
    boolean paused;

    /**
     * Passing false to GameCanvas keeps key events delivered to keyPressed. The MIDI player is
     * created and realized once here. If either step throws, the error is printed and midiPlayer
     * stays null, and keyPressed wraps its start call so that any exception from it is ignored.
     */
    public GameView(MrsteelM3 midlet) {
        super(false);
        this.midlet = midlet;
        try {
            this.midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/key.mid"), "audio/midi");
            this.midiPlayer.realize();
        }
        catch (IOException ex) {
            System.out.println("" + ex);
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears per-level play state, then sets frameCount from midlet.menu.level; a level other than
     * 0 to 3 leaves it at 0. Score, money, power and time are not touched here. Images are
     * reloaded last, from the same level value.
     */
    public final void resetLevel() {
        this.started = false;
        this.keyHeld = 0;
        this.repeatCount = 0;
        this.frameCount = 0;
        this.frame = 0;
        this.powerDepleted = false;
        this.levelComplete = false;
        this.flipped = false;
        // Level 0 has seven frames (0 to 6), levels 1 and 2 have five, and level 3 has four,
        // matching the frame cases in paint.
        switch (this.midlet.menu.level) {
            case 0: {
                this.frameCount = 6;
                break;
            }
            case 1: {
                this.frameCount = 4;
                break;
            }
            case 2: {
                this.frameCount = 4;
                break;
            }
            case 3: {
                this.frameCount = 3;
                break;
            }
        }
        this.loadLevelImages();
    }

    /**
     * Loads the panel, digit, start and game-over images shared by all levels, then the current
     * level's set. Everything sits in one try, so the first failing resource leaves every later
     * one in the block unloaded. loadLevelImages still runs because it is outside the try.
     */
    final void loadImages() {
        try {
            this.backgroundImage = Image.createImage("/gameBg.png");
            this.panelImage = Image.createImage("/panel.png");
            this.powerBarImage = Image.createImage("/power1.png");
            this.powerFrameImage = Image.createImage("/power2.png");
            this.timeBarFilled = Image.createImage("/timeB.png");
            this.timeBarEmpty = Image.createImage("/timeW.png");
            this.scoreDigits[0] = Image.createImage("/score/0.png");
            this.scoreDigits[1] = Image.createImage("/score/1.png");
            this.scoreDigits[2] = Image.createImage("/score/2.png");
            this.scoreDigits[3] = Image.createImage("/score/3.png");
            this.scoreDigits[4] = Image.createImage("/score/4.png");
            this.scoreDigits[5] = Image.createImage("/score/5.png");
            this.scoreDigits[6] = Image.createImage("/score/6.png");
            this.scoreDigits[7] = Image.createImage("/score/7.png");
            this.scoreDigits[8] = Image.createImage("/score/8.png");
            this.scoreDigits[9] = Image.createImage("/score/9.png");
            this.moneyDigits[0] = Image.createImage("/money/0.png");
            this.moneyDigits[1] = Image.createImage("/money/1.png");
            this.moneyDigits[2] = Image.createImage("/money/2.png");
            this.moneyDigits[3] = Image.createImage("/money/3.png");
            this.moneyDigits[4] = Image.createImage("/money/4.png");
            this.moneyDigits[5] = Image.createImage("/money/5.png");
            this.moneyDigits[6] = Image.createImage("/money/6.png");
            this.moneyDigits[7] = Image.createImage("/money/7.png");
            this.moneyDigits[8] = Image.createImage("/money/8.png");
            this.moneyDigits[9] = Image.createImage("/money/9.png");
            this.startImage = Image.createImage("/start.png");
            this.gameOverImage = Image.createImage("/gameover.png");
        }
        catch (Exception ignored) {
            // images that fail to load stay null
        }
        this.loadLevelImages();
    }

    /**
     * Drops every image reference, including all fifteen level slots. Each caller sets paused
     * first, so a paint arriving afterwards takes the pause branch and touches none of the cleared
     * images.
     */
    private void releaseImages() {
        this.backgroundImage = null;
        this.panelImage = null;
        this.powerBarImage = null;
        this.powerFrameImage = null;
        this.timeBarFilled = null;
        this.timeBarEmpty = null;
        this.scoreDigits[0] = null;
        this.scoreDigits[1] = null;
        this.scoreDigits[2] = null;
        this.scoreDigits[3] = null;
        this.scoreDigits[4] = null;
        this.scoreDigits[5] = null;
        this.scoreDigits[6] = null;
        this.scoreDigits[7] = null;
        this.scoreDigits[8] = null;
        this.scoreDigits[9] = null;
        this.moneyDigits[0] = null;
        this.moneyDigits[1] = null;
        this.moneyDigits[2] = null;
        this.moneyDigits[3] = null;
        this.moneyDigits[4] = null;
        this.moneyDigits[5] = null;
        this.moneyDigits[6] = null;
        this.moneyDigits[7] = null;
        this.moneyDigits[8] = null;
        this.moneyDigits[9] = null;
        this.startImage = null;
        this.gameOverImage = null;
        this.levelImage0 = null;
        this.levelImage1 = null;
        this.levelImage2 = null;
        this.levelImage3 = null;
        this.levelImage4 = null;
        this.levelImage5 = null;
        this.levelImage6 = null;
        this.levelImage7 = null;
        this.levelImage8 = null;
        this.levelImage9 = null;
        this.levelImage10 = null;
        this.levelImage11 = null;
        this.levelImage12 = null;
        this.levelImage13 = null;
        this.levelImage14 = null;
    }

    /**
     * Fills only the slots the current level uses: 15 for level 0, 7 for level 1, 5 for level 2
     * and 9 for level 3. Other slots keep their previous references, and one failed load stops the
     * rest of that level's loads.
     */
    public final void loadLevelImages() {
        try {
            switch (this.midlet.menu.level) {
                case 0: {
                    this.levelImage0 = Image.createImage("/level1/man.png");
                    this.levelImage1 = Image.createImage("/level1/l1.png");
                    this.levelImage2 = Image.createImage("/level1/l2.png");
                    this.levelImage3 = Image.createImage("/level1/l3.png");
                    this.levelImage4 = Image.createImage("/level1/l4.png");
                    this.levelImage5 = Image.createImage("/level1/l5.png");
                    this.levelImage6 = Image.createImage("/level1/l6.png");
                    this.levelImage7 = Image.createImage("/level1/l7.png");
                    this.levelImage8 = Image.createImage("/level1/r1.png");
                    this.levelImage9 = Image.createImage("/level1/r2.png");
                    this.levelImage10 = Image.createImage("/level1/r3.png");
                    this.levelImage11 = Image.createImage("/level1/r4.png");
                    this.levelImage12 = Image.createImage("/level1/r5.png");
                    this.levelImage13 = Image.createImage("/level1/r6.png");
                    this.levelImage14 = Image.createImage("/level1/r7.png");
                    break;
                }
                case 1: {
                    this.levelImage0 = Image.createImage("/level2/table.png");
                    this.levelImage1 = Image.createImage("/level2/leg.png");
                    this.levelImage2 = Image.createImage("/level2/b1.png");
                    this.levelImage3 = Image.createImage("/level2/b2.png");
                    this.levelImage4 = Image.createImage("/level2/b3.png");
                    this.levelImage5 = Image.createImage("/level2/b4.png");
                    this.levelImage6 = Image.createImage("/level2/b5.png");
                    break;
                }
                case 2: {
                    this.levelImage0 = Image.createImage("/level3/l31.png");
                    this.levelImage1 = Image.createImage("/level3/l32.png");
                    this.levelImage2 = Image.createImage("/level3/l33.png");
                    this.levelImage3 = Image.createImage("/level3/l34.png");
                    this.levelImage4 = Image.createImage("/level3/l35.png");
                    break;
                }
                case 3: {
                    this.levelImage0 = Image.createImage("/level4/man4.png");
                    this.levelImage1 = Image.createImage("/level4/man41.png");
                    this.levelImage2 = Image.createImage("/level4/man42.png");
                    this.levelImage3 = Image.createImage("/level4/man43.png");
                    this.levelImage4 = Image.createImage("/level4/man44.png");
                    this.levelImage5 = Image.createImage("/level4/obj1.png");
                    this.levelImage6 = Image.createImage("/level4/obj2.png");
                    this.levelImage7 = Image.createImage("/level4/obj3.png");
                    this.levelImage8 = Image.createImage("/level4/obj4.png");
                    break;
                }
            }
        }
        catch (Exception ignored) {
            // images that fail to load stay null
        }
    }

    /**
     * Draws the background, then the level scene for the current frame, then the top panel and
     * overlays, so later images cover earlier ones. Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER.
     */
    public final void paint(Graphics g) {
        // The pause bar replaces the whole scene; this branch draws no images, so it works after
        // releaseImages.
        if (this.paused) {
            g.setColor(0, 0, 0);
            g.fillRect(5, 100, 230, 20);
            TextRenderer.drawText(g, "PAUSA", 120, 104, 20, TextRenderer.font);
            return;
        }
        // Once the level is over nothing is drawn, and tick moves to the menu on its next call.
        if (this.levelComplete) {
            return;
        }
        g.drawImage(this.backgroundImage, 0, 0, 20);
        switch (this.midlet.menu.level) {
            case 0: {
                // Level 0 draws levelImage0 centred, then a left and a right piece that mirror
                // each other. Frame f uses levelImage(7-f) on the left and levelImage(8+f) on the
                // right, so frame 0 pairs levelImage7 with levelImage8 and frame 6 pairs
                // levelImage1 with levelImage14.
                g.drawImage(this.levelImage0, 120, 64, 17);
                switch (this.frame) {
                    case 0: {
                        g.drawImage(this.levelImage7, 34, 119, 20);
                        g.drawImage(this.levelImage8, 127, 114, 20);
                        break;
                    }
                    case 1: {
                        g.drawImage(this.levelImage6, 36, 119, 20);
                        g.drawImage(this.levelImage9, 130, 118, 20);
                        break;
                    }
                    case 2: {
                        g.drawImage(this.levelImage5, 35, 119, 20);
                        g.drawImage(this.levelImage10, 131, 118, 20);
                        break;
                    }
                    case 3: {
                        g.drawImage(this.levelImage4, 37, 119, 20);
                        g.drawImage(this.levelImage11, 132, 118, 20);
                        break;
                    }
                    case 4: {
                        g.drawImage(this.levelImage3, 38, 118, 20);
                        g.drawImage(this.levelImage12, 133, 118, 20);
                        break;
                    }
                    case 5: {
                        g.drawImage(this.levelImage2, 39, 118, 20);
                        g.drawImage(this.levelImage13, 133, 118, 20);
                        break;
                    }
                    case 6: {
                        g.drawImage(this.levelImage1, 43, 115, 20);
                        g.drawImage(this.levelImage14, 134, 118, 20);
                        break;
                    }
                }
                break;
            }
            case 1: {
                // Level 1 keeps levelImage1 in place, shifted 4 px left on frame 4, while frame f
                // draws levelImage(f+2), moving up the screen from y 160 to y 83.
                g.drawImage(this.levelImage0, 31, 209, 20);
                switch (this.frame) {
                    case 0: {
                        g.drawImage(this.levelImage1, -17, 177, 20);
                        g.drawImage(this.levelImage2, 67, 160, 20);
                        break;
                    }
                    case 1: {
                        g.drawImage(this.levelImage1, -17, 177, 20);
                        g.drawImage(this.levelImage3, 67, 136, 20);
                        break;
                    }
                    case 2: {
                        g.drawImage(this.levelImage1, -17, 177, 20);
                        g.drawImage(this.levelImage4, 67, 105, 20);
                        break;
                    }
                    case 3: {
                        g.drawImage(this.levelImage1, -17, 177, 20);
                        g.drawImage(this.levelImage5, 67, 83, 20);
                        break;
                    }
                    case 4: {
                        g.drawImage(this.levelImage1, -21, 177, 20);
                        g.drawImage(this.levelImage6, 24, 83, 20);
                        break;
                    }
                }
                break;
            }
            case 2: {
                // Level 2 draws one image per frame, levelImage(frame), at x 90, with y growing
                // from 45 to 113.
                switch (this.frame) {
                    case 0: {
                        g.drawImage(this.levelImage0, 90, 45, 20);
                        break;
                    }
                    case 1: {
                        g.drawImage(this.levelImage1, 90, 57, 20);
                        break;
                    }
                    case 2: {
                        g.drawImage(this.levelImage2, 90, 67, 20);
                        break;
                    }
                    case 3: {
                        g.drawImage(this.levelImage3, 90, 90, 20);
                        break;
                    }
                    case 4: {
                        g.drawImage(this.levelImage4, 90, 113, 20);
                        break;
                    }
                }
                break;
            }
            case 3: {
                // Level 3 rebuilds the whole column for each frame, and frame f uses
                // levelImage(4-f) for the figure. levelImage7 is repeated once, twice, four times,
                // then four times as frame goes from 0 to 3.
                switch (this.frame) {
                    case 0: {
                        g.drawImage(this.levelImage8, 120, 182, 17);
                        g.drawImage(this.levelImage8, 120, 113, 17);
                        g.drawImage(this.levelImage5, 120, 0, 17);
                        g.drawImage(this.levelImage0, 116, 238, 17);
                        g.drawImage(this.levelImage4, 120, 59, 17);
                        g.drawImage(this.levelImage6, 120, 39, 17);
                        g.drawImage(this.levelImage7, 121, 24, 17);
                        break;
                    }
                    case 1: {
                        g.drawImage(this.levelImage8, 120, 182, 17);
                        g.drawImage(this.levelImage8, 120, 90, 17);
                        g.drawImage(this.levelImage5, 120, 0, 17);
                        g.drawImage(this.levelImage0, 116, 238, 17);
                        g.drawImage(this.levelImage3, 120, 83, 17);
                        g.drawImage(this.levelImage6, 120, 62, 17);
                        g.drawImage(this.levelImage7, 121, 47, 17);
                        g.drawImage(this.levelImage7, 121, 31, 17);
                        break;
                    }
                    case 2: {
                        g.drawImage(this.levelImage8, 120, 182, 17);
                        g.drawImage(this.levelImage8, 120, 85, 17);
                        g.drawImage(this.levelImage5, 120, 0, 17);
                        g.drawImage(this.levelImage0, 116, 238, 17);
                        g.drawImage(this.levelImage2, 120, 105, 17);
                        g.drawImage(this.levelImage6, 120, 84, 17);
                        g.drawImage(this.levelImage7, 121, 68, 17);
                        g.drawImage(this.levelImage7, 121, 52, 17);
                        g.drawImage(this.levelImage7, 121, 36, 17);
                        g.drawImage(this.levelImage7, 121, 20, 17);
                        break;
                    }
                    case 3: {
                        g.drawImage(this.levelImage8, 120, 182, 17);
                        g.drawImage(this.levelImage8, 120, 80, 17);
                        g.drawImage(this.levelImage5, 120, 0, 17);
                        g.drawImage(this.levelImage0, 116, 238, 17);
                        g.drawImage(this.levelImage1, 120, 108, 17);
                        g.drawImage(this.levelImage6, 120, 91, 17);
                        g.drawImage(this.levelImage7, 121, 75, 17);
                        g.drawImage(this.levelImage7, 121, 58, 17);
                        g.drawImage(this.levelImage7, 121, 41, 17);
                        g.drawImage(this.levelImage7, 121, 24, 17);
                        break;
                    }
                }
                break;
            }
        }
        g.drawImage(this.panelImage, 16, 0, 20);
        g.drawImage(this.powerFrameImage, 26, 2, 20);
        g.setColor(255, 0, 0);
        // fillArc with a negative sweep goes clockwise from the 9 o'clock position, so the red arc
        // grows by one degree per power point.
        g.fillArc(30, 5, 32, 26, 180, -this.power);
        // Integer percent of a 180-degree full gauge: power 180 gives 100, 90 gives 50, and 1
        // gives 0.
        int percent = this.power * 10 / 18;
        TextRenderer.drawText(g, percent + "%", 26, 32, 0, TextRenderer.font);
        // The bar image is drawn after the arc and the text, so it sits on top of them.
        g.drawImage(this.powerBarImage, 26, 14, 20);
        // Two digit images are always drawn. 7 shows as 0 then 7, and 16 shows as 1 then 6, taken
        // from the first character and the rest of the string. Values must stay within 0 to 99.
        if (this.score < 10) {
            g.drawImage(this.scoreDigits[0], 90, 3, 20);
            g.drawImage(this.scoreDigits[this.score], 105, 3, 20);
        } else {
            String scoreStr = String.valueOf(this.score);
            g.drawImage(this.scoreDigits[Integer.parseInt(scoreStr.substring(0, 1))], 90, 3, 20);
            g.drawImage(this.scoreDigits[Integer.parseInt(scoreStr.substring(1))], 105, 3, 20);
        }
        // The same two-digit scheme for money, at its own position with the money digit set.
        if (this.money < 10) {
            g.drawImage(this.moneyDigits[0], 197, 2, 20);
            g.drawImage(this.moneyDigits[this.money], 207, 2, 20);
        } else {
            String moneyStr = String.valueOf(this.money);
            g.drawImage(this.moneyDigits[Integer.parseInt(moneyStr.substring(0, 1))], 197, 2, 20);
            g.drawImage(this.moneyDigits[Integer.parseInt(moneyStr.substring(1))], 207, 2, 20);
        }
        // Draws timeBars-1 filled bars from x 133 rightward in 3 px steps; with timeBars 10 that
        // is nine bars at x 133 to 157.
        int i = 0;
        while (i < this.timeBars - 1) {
            g.drawImage(this.timeBarFilled, 133 + i * 3, 1, 20);
            ++i;
        }
        i = 0;
        // Empty bars run from x 172 leftward; with timeBars 10 there are five, at x 172 down to
        // 160.
        while (i < 15 - this.timeBars) {
            g.drawImage(this.timeBarEmpty, 172 - i * 3, 1, 20);
            ++i;
        }
        // The remaining time is drawn 7 px right of the last filled bar, so it follows the bars as
        // they are lost.
        TextRenderer.drawText(g, String.valueOf(this.timeLeft), 134 + this.timeBars * 3, 16, 20, TextRenderer.font);
        // The start prompt stays until FIRE sets started, and the game-over image covers the scene
        // during the 60-tick countdown after power runs out.
        if (!this.started) {
            g.drawImage(this.startImage, 120, 120, 17);
        }
        if (this.gameOverTimer > 0) {
            g.drawImage(this.gameOverImage, 120, 120, 17);
        }
    }

    /**
     * Game actions and their keypad digits share a case. A step needs a LEFT press, which sets
     * keyHeld, followed by a RIGHT press.
     */
    public final void keyPressed(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            case RIGHT: 
            case KEY_NUM6: {
                // All play input is ignored before FIRE starts the level, after power runs out,
                // and while paused.
                if (this.started && !this.powerDepleted && !this.paused) {
                    // Without a preceding LEFT, a RIGHT press still counts toward the power drain
                    // below but does not move the frame.
                    if (this.keyHeld == 1) {
                        if (!this.flipped) {
                            ++this.frame;
                            // Reaching the top frame flips the direction and scores; on level 0,
                            // with frameCount 6, that takes six LEFT-RIGHT pairs.
                            if (this.frame == this.frameCount) {
                                this.flipped = true;
                                ++this.score;
                                // bonus money at score milestones
                                if ((this.score == 1 || this.score == 10 || this.score == 16 || this.score == 21) && this.money < 90) {
                                    this.money += 10;
                                }
                            }
                        } else {
                            --this.frame;
                            // Returning to frame 0 flips back. Only level 0 scores on the way
                            // down, so a full up-and-down cycle earns 2 points there and 1 point
                            // on other levels.
                            if (this.frame == 0) {
                                this.flipped = false;
                                if (this.midlet.menu.level == 0) {
                                    ++this.score;
                                    if ((this.score == 1 || this.score == 10 || this.score == 16 || this.score == 21) && this.money < 90) {
                                        this.money += 10;
                                    }
                                }
                            }
                        }
                        // Clearing keyHeld means another LEFT press is needed before the next
                        // step, so repeated RIGHT alone does nothing.
                        this.keyHeld = 0;
                        try {
                            // The key sound plays only when soundSetting is 0.
                            if (this.midlet.menu.soundSetting == 0) {
                                this.midiPlayer.start();
                            }
                        }
                        catch (Exception ignored) {}
                    }
                    // Every eighth counted press costs one power point, for both RIGHT and LEFT; at
                    // zero the level score is recorded once and tick starts the game-over
                    // countdown.
                    ++this.repeatCount;
                    // The same power drain as the LEFT branch; both must stay in step because they
                    // share repeatCount.
                    if (this.repeatCount == 8) {
                        // Power is tested for exactly 0 after the decrement, so the level score is
                        // recorded only on the press that empties it. powerDepleted then blocks
                        // all later presses.
                        --this.power;
                        if (this.power == 0) {
                            this.powerDepleted = true;
                            switch (this.midlet.menu.level) {
                                case 0: {
                                    this.scoreLevel1 = this.score;
                                    break;
                                }
                                case 1: {
                                    this.scoreLevel2 = this.score;
                                    break;
                                }
                                case 2: {
                                    this.scoreLevel3 = this.score;
                                    break;
                                }
                                case 3: {
                                    this.scoreLevel4 = this.score;
                                    break;
                                }
                            }
                            // tick's time-out path adds the score separately; both cannot run for
                            // one level, because tick skips its clock branch once powerDepleted is
                            // set.
                            this.totalScore += this.score;
                        }
                        this.repeatCount = 0;
                    }
                }
                break;
            }
            case LEFT: 
            case KEY_NUM4: {
                if (this.started && !this.powerDepleted && !this.paused) {
                    // LEFT only arms the next RIGHT, and repeated LEFT presses each still count
                    // toward the drain.
                    this.keyHeld = 1;
                    ++this.repeatCount;
                    if (this.repeatCount == 8) {
                        --this.power;
                        // The press that takes power to 0 stores the level score and adds it to
                        // totalScore, as in the RIGHT branch.
                        if (this.power == 0) {
                            this.powerDepleted = true;
                            switch (this.midlet.menu.level) {
                                case 0: {
                                    this.scoreLevel1 = this.score;
                                    break;
                                }
                                case 1: {
                                    this.scoreLevel2 = this.score;
                                    break;
                                }
                                case 2: {
                                    this.scoreLevel3 = this.score;
                                    break;
                                }
                                case 3: {
                                    this.scoreLevel4 = this.score;
                                    break;
                                }
                            }
                            this.totalScore += this.score;
                        }
                        this.repeatCount = 0;
                    }
                }
                break;
            }
            case FIRE: 
            case KEY_NUM5: {
                // FIRE only starts play; once the level has started it does nothing.
                if (this.started) break;
                this.started = true;
                break;
            }
            // UP and DOWN are consumed with no effect, so they never reach the default branch's
            // exit and pause checks.
            case UP: 
            case KEY_NUM2: {
                break;
            }
            case DOWN: 
            case KEY_NUM8: {
                break;
            }
            default: {
                // soft key or '*' leaves to the menu, '#' toggles pause
                if (keyCode == 21 || keyCode == -21 || keyCode == KEY_STAR) {
                    // Sets paused before releasing images, so any repaint shows the pause bar. It
                    // then sends the menu to state 3 with a Continue entry and points the timer
                    // task at the menu through taskId 0.
                    this.exiting = true;
                    this.paused = true;
                    this.releaseImages();
                    this.midlet.menu.reset();
                    this.midlet.menu.selection = 0;
                    this.midlet.menu.menuItems[0] = "Continue Game";
                    this.midlet.menu.state = 3;
                    this.midlet.tickTask.taskId = 0;
                    this.midlet.display.setCurrent(this.midlet.menu);
                    break;
                }
                if (keyCode != 22 && keyCode != -22 && keyCode != KEY_POUND) break;
                // The toggle shows at once through repaint, and tick also stops advancing while
                // paused.
                this.paused = !this.paused;
                this.repaint();
                break;
            }
        }
    }

    /**
     * Called by TickTask while its taskId is 1. At most one of three phases runs: the game-over
     * countdown, the level-end handover, or the clock. Nothing advances while paused, but a
     * repaint is always requested.
     */
    public final void tick() {
        if (!this.paused) {
            if (this.powerDepleted) {
                ++this.gameOverTimer;
                // 60 ticks after power runs out, finalScore becomes totalScore plus money and the
                // menu is shown in state 25. gameOverTimer returns to 0, so the overlay is not
                // drawn again.
                if (this.gameOverTimer == 60) {
                    this.finalScore = this.totalScore + this.money;
                    this.gameOverTimer = 0;
                    this.paused = true;
                    this.releaseImages();
                    this.midlet.menu.reset();
                    this.midlet.menu.selection = 0;
                    this.midlet.menu.menuItems[0] = "Start Game";
                    this.midlet.menu.state = 25;
                    this.midlet.tickTask.taskId = 0;
                    this.midlet.display.setCurrent(this.midlet.menu);
                }
            } else if (this.levelComplete) {
                // level was already advanced when time ran out, so after level 3 it reads 4, and
                // the else branch ends the game with finalScore. Lower values go to menu state 24.
                if (this.midlet.menu.level < 4) {
                    this.paused = true;
                    this.releaseImages();
                    this.midlet.menu.reset();
                    this.midlet.menu.selection = 0;
                    this.midlet.menu.menuItems[0] = "Start Game";
                    this.midlet.menu.state = 24;
                    this.midlet.tickTask.taskId = 0;
                    this.midlet.display.setCurrent(this.midlet.menu);
                } else {
                    this.finalScore = this.totalScore + this.money;
                    this.paused = true;
                    this.releaseImages();
                    this.midlet.menu.reset();
                    this.midlet.menu.selection = 0;
                    this.midlet.menu.menuItems[0] = "Start Game";
                    this.midlet.menu.state = 25;
                    this.midlet.tickTask.taskId = 0;
                    this.midlet.display.setCurrent(this.midlet.menu);
                }
            } else if (this.started) {
                ++this.tickCounter;
                // Every 15 ticks timeLeft drops by one, and a bar is lost each time it lands on a
                // multiple of 4, for example going from 13 to 12 or from 9 to 8.
                if (this.tickCounter == 15) {
                    --this.timeLeft;
                    if (this.timeLeft % 4 == 0) {
                        --this.timeBars;
                    }
                    // When the last bar goes, the level score is stored and added to totalScore,
                    // and the level advances if below 4. levelComplete then makes the next tick
                    // hand over to the menu.
                    if (this.timeBars == 0) {
                        switch (this.midlet.menu.level) {
                            case 0: {
                                this.scoreLevel1 = this.score;
                                break;
                            }
                            case 1: {
                                this.scoreLevel2 = this.score;
                                break;
                            }
                            case 2: {
                                this.scoreLevel3 = this.score;
                                break;
                            }
                            case 3: {
                                this.scoreLevel4 = this.score;
                                break;
                            }
                        }
                        this.totalScore += this.score;
                        if (this.midlet.menu.level < 4) {
                            ++this.midlet.menu.level;
                        }
                        this.levelComplete = true;
                    }
                    // The counter restarts every 15 ticks, whether or not the level ended.
                    this.tickCounter = 0;
                }
            }
        }
        // A repaint on every tick keeps the time bars and overlays current.
        this.repaint();
    }
}
