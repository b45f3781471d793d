/*
 * Runs one play session on a MIDP canvas. Its paint method both draws each frame and advances the
 * game, while the thread started by the constructor counts whole seconds into elapsedTime. Each
 * level shows numbered slots whose bars in slotHeights drain from 10 to 0 and refill as paint
 * draws them. A digit key scores the chosen slot's current height and arms a check. Paint then
 * plays a 20-frame throw through drawEffectPhase, and when it ends the check counts a hit only if
 * no bar of the level is empty, otherwise it sets gameOver. keyPressed, paint and run share flags
 * such as intro, drawSuspended, effectActive, timeUp and gameOver, which decide what paint does
 * and whether the clock runs; every 60 counted seconds the level rises, and after level 4 control
 * returns to the main screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that run, on its own thread, can count seconds while the platform calls
 * paint and keyPressed.
 */
public final class  GameScreen extends BaseCanvas implements Runnable{
    /**
     * Paint counter, raised once per full frame and wrapped from 2000 back to 0; walking uses
     * every third value, the walk animation every second value and the blink icon every sixth.
     */
    public int frameCounter;
    /**
     * Walk frame index for the slot 0 figure, kept in 0..8 by drawAnimatedSprite, where each pair
     * of values picks one of four images.
     */
    public int animStep;
    /**
     * Counts stage ends; it only decides whether the loading text is drawn, and it goes back to 0
     * at 25.
     */
    private int clearedStages;
    /**
     * Frames spent in the game-over popup display; reaching 15 leaves the screen.
     */
    private int gameOverTimer;
    /**
     * Pixels the points figure has risen during the current throw; set back to 0 when the throw
     * ends.
     */
    private int riseOffset;
    /**
     * score sums addScore points; offsetX and offsetY move the slot 0 figure from its start;
     * hitTimes counts passed checks; elapsedTime is run's second count; timeMark is the second at
     * which the current 20-second throw window began; introTimer counts intro frames; phase counts
     * frames of the current throw.
     */
    public int score,offsetX, offsetY,hitTimes,elapsedTime,timeMark,introTimer,phase;
    /**
     * Toggled by the pound key; while true, paint draws only the pause banner.
     */
    private boolean paused;
    /**
     * These are volatile so a write on the run thread or the key and paint calls is seen by the
     * other. drawSuspended skips the whole frame and stops the clock; effectActive freezes bars,
     * walking and the check while a throw plays; overAnimating freezes bars and the clock during
     * the game-over display; timeUp blocks digit keys and lets FIRE leave; checkPending asks paint
     * to test the bars once the throw ends.
     */
    public volatile boolean soundOn,reversing,gameOver,checkPending,
            timeUp,overAnimating,effectActive,hintVisible,slotSelected,started,
            menuToggled,drawSuspended,ready;
    /**
     * Starts true, so the clock stays stopped and menu, pause and digit keys are ignored until
     * paint has shown the stage intro for 10 frames.
     */
    public volatile boolean intro=true;
    /**
     * One flag per slot, plus index 10, the no-selection value of selectedSlot, so
     * slotActive[selectedSlot] is a valid read before any digit is pressed. keyPressed leaves
     * exactly one entry true.
     */
    public boolean[] slotActive = new boolean[11];
    /**
     * Per-slot direction: true while that bar drains, false while it refills.
     */
    private boolean[] slotOpen = new boolean[10];
    /**
     * Bar level per slot, from 0 (empty) to 10 (full); slots 0 to 9 are read. resetGame does not
     * touch these, so heights carry over between levels.
     */
    public int[] slotHeights = new int[12];
    /**
     * Per-slot frame counters, raised each full frame and wrapped at 2000; drawProgressBar moves a
     * bar only when its counter is a multiple of that slot's rate.
     */
    private int[] slotTicks = new int[10];
    /**
     * 10 means no slot is chosen; it falls outside every level's accepted range in keyPressed, so
     * no check is armed until a digit is pressed.
     */
    public int selectedSlot=10;
    /**
     * run keeps looping while this stays true.
     */
    public volatile boolean running;
    /**
     * Current stage, 1 to 4; 5 means all stages are cleared and paint returns to the main screen.
     * The stage also fixes its end second, level * 60.
     */
    public int level;

    /**
     * Every bar starts full, so the first drawProgressBar call flips each slotOpen to true and the
     * bars drain before they ever refill. The clock thread starts here but counts nothing until
     * intro ends.
     */
    public GameScreen() {
        for (int i = 0; i < slotHeights.length; ++i) {
            slotHeights[i] = 10;
        }

        // Set before the thread starts so that run's loop condition already holds.
        running = true;
        level=1;
        (new Thread(this)).start();
    }

    /**
     * Fills the shared effect, popup, paper, bar and hand images in Assets, loading each one only
     * while its field is still null, so a repeat call reuses the images already loaded.
     */
    public static void loadCommonImages() {
        if(Assets.effect1==null){
            Assets.effect1 = loadImage("/effect_1.png");
        }
        if(Assets.effect2==null){
            Assets.effect2 = loadImage("/effect_2.png");
        }
        if(Assets.hey1==null){
            Assets.hey1 = loadImage("/hey_1.png");
        }
        if(Assets.hey2==null){
            Assets.hey2 = loadImage("/hey_2.png");
        }
        if(Assets.oopsImage==null){
            Assets.oopsImage = loadImage("/Oops.png");
        }
        // Resource names are 1-based: index 0 loads paper_1.png.
        for(int i = 0; i < Assets.paperImages.length; ++i) {
            if(Assets.paperImages[i] == null) {
                Assets.paperImages[i] = loadImage("/paper_" + (i + 1) + ".png");
            }
        }
        if(Assets.tpop0==null){
            Assets.tpop0 = loadImage("/tpop0.png");
        }
        if(Assets.tpop1==null){
            Assets.tpop1 = loadImage("/tpop1.png");
        }
        if(Assets.progressBar0==null){
            Assets.progressBar0 = loadImage("/pbar0.png");
        }
        if(Assets.progressBar1==null){
            Assets.progressBar1 = loadImage("/pbar1.png");
        }
        if(Assets.femaleHand1==null){
            Assets.femaleHand1 = loadImage("/female_hand_1.png");
        }
        if(Assets.femaleHand0==null){
            Assets.femaleHand0 = loadImage("/female_hand_0.png");
        }
        if(Assets.femaleNaughty0==null){
            Assets.femaleNaughty0 = loadImage("/female_naughty_0.png");
        }
        if(Assets.femaleNaughty1==null){
            Assets.femaleNaughty1 = loadImage("/female_naughty_1.png");
        }
        if(Assets.maleNaughty0==null){
            Assets.maleNaughty0 = loadImage("/male_naughty_0.png");
        }
        if(Assets.maleNaughty1==null){
            Assets.maleNaughty1 = loadImage("/male_naughty_1.png");
        }
        if(Assets.maleHand0==null){
            Assets.maleHand0 = loadImage("/male_hand_0.png");
        }
        if(Assets.maleHand1==null){
            Assets.maleHand1 = loadImage("/male_hand_1.png");
        }
    }

    /**
     * Points are 11 minus the height for heights 1 to 10, so a fuller bar is worth less: height 1
     * gives 10, height 4 gives 7 and height 10 gives 1. Height 0, or any value outside 0..10, adds
     * nothing.
     */
    private void addScore(int slot) {
        if(slotHeights[slot]==0){
            score+=0;
        }else if(slotHeights[slot]==1){
            score+=10;
        }else if(slotHeights[slot]==2){
            score+=9;
        }else if(slotHeights[slot]==3){
            score+=8;
        }else if(slotHeights[slot]==4){
            score+=7;
        }else if(slotHeights[slot]==5){
            score+=6;
        }else if(slotHeights[slot]==6){
            score+=5;
        }else if(slotHeights[slot]==7){
            score+=4;
        }else if(slotHeights[slot]==8){
            score+=3;
        }else if(slotHeights[slot]==9){
            score+=2;
        }else if(slotHeights[slot]==10){
            score+=1;
        }

    }
    /**
     * Draws a plate and a digit image for each badge: digits 2 and 1 on level 1, and 1 to 4 on
     * levels 2 to 4. Together with drawFooterNumbers, the slot 0 badge and level 4's digit 9, this
     * shows digits 0 to 4, 0 to 6, 0 to 8 and 0 to 9, matching the keys each level accepts.
     */
    private void drawLevelBadges(Graphics g){
        if(level==1){
            g.drawImage(Assets.numberBg, 37 , 181, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[2], 42, 184, Assets.imageAnchor);
            g.drawImage(Assets.numberBg, 64, 165, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[1], 71, 168, Assets.imageAnchor);
        }else if(level==2){
            g.drawImage(Assets.numberBg, 159 , 83, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[1], 166, 86, Assets.imageAnchor);
            g.drawImage(Assets.numberBg, 135 , 97, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[2], 141, 100, Assets.imageAnchor);
            g.drawImage(Assets.numberBg, 65, 127, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[3], 71, 129, Assets.imageAnchor);
            g.drawImage(Assets.numberBg, 40, 141, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[4], 45, 144, Assets.imageAnchor);
        }else if(level==3||level==4){
            g.drawImage(Assets.numberBg, 157 , 80, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[1], 163, 83, Assets.imageAnchor);
            g.drawImage(Assets.numberBg, 132 , 93, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[2], 138, 96, Assets.imageAnchor);
            g.drawImage(Assets.numberBg, 61, 127, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[3], 67, 130, Assets.imageAnchor);
            g.drawImage(Assets.numberBg, 36, 141, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[4], 41, 144, Assets.imageAnchor);
        }
    }   
    // Each slot's bar drains from full to empty and refills, at its own tick rate.
    private void drawProgressBar(Graphics g, int slot, int x, int y) {
        // Heights change only here, and only while neither a throw nor the game-over display is
        // playing, so both see frozen bars. A bar also changes only when paint draws that slot,
        // which is why level 1 leaves slots 5 to 9 full.
        if(!overAnimating&&!effectActive){
            // Direction flips only at the ends: reaching 10 starts a drain, reaching 0 starts a
            // refill, and in between the flag keeps its value. All ten flags are updated before
            // any move, so a bar at 0 has already turned to refill and a bar at 10 to drain, which
            // keeps heights inside 0..10.
            if(slotHeights[8] == 10) {
                slotOpen[8] = true;
            }
            if(slotHeights[7] == 10) {
                slotOpen[7] = true;
            }
            if(slotHeights[8] == 0) {
                slotOpen[8] = false;
            }

            if(slotHeights[7] == 0) {
                slotOpen[7] = false;
            }

            if(slotHeights[6] == 10) {
                slotOpen[6] = true;
            }

            if(slotHeights[5] == 10) {
                slotOpen[5] = true;
            }

            if(slotHeights[6] == 0) {
                slotOpen[6] = false;
            }

            if(slotHeights[5] == 0) {
                slotOpen[5] = false;
            }

            if(slotHeights[4] == 10) {
                slotOpen[4] = true;
            }

            if(slotHeights[3] == 10) {
                slotOpen[3] = true;
            }

            if(slotHeights[4] == 0) {
                slotOpen[4] = false;
            }

            if(slotHeights[3] == 0) {
                slotOpen[3] = false;
            }

            if(slotHeights[2] == 10) {
                slotOpen[2] = true;
            }

            if(slotHeights[1] == 10) {
                slotOpen[1] = true;
            }

            if(slotHeights[2] == 0) {
                slotOpen[2] = false;
            }

            if(slotHeights[1] == 0) {
                slotOpen[1] = false;
            }

            if(slotHeights[9] == 10) {
                slotOpen[9] = true;
            }

            if(slotHeights[0] == 10) {
                slotOpen[0] = true;
            }

            if(slotHeights[9] == 0) {
                slotOpen[9] = false;
            }

            if(slotHeights[0] == 0) {
                slotOpen[0] = false;
            }

            // Each test moves only the bar of the slot being drawn, by one unit when its tick
            // counter is a multiple of its rate: 9 down to 5 for slots 9 to 5, 14 down to 11 for
            // slots 4 to 1, and 10 for slot 0's refill. Slot 5, for example, drops one unit every
            // 5 frames, so a full drain takes 50 frames.
            if(slotHeights[9] <= 10 && slotOpen[9] && slot == 9 && slotTicks[9] % 9 == 0) {
                --slotHeights[slot];
            }

            if(slotHeights[9] >= 0 && !slotOpen[9] && slot == 9 && slotTicks[9] % 9 == 0) {
                ++slotHeights[slot];
            }

            if(slotHeights[8] <= 10 && slotOpen[8] && slot == 8 && slotTicks[8] % 8 == 0) {
                --slotHeights[8];
            }

            if(slotHeights[8] >= 0 && !slotOpen[8] && slot == 8 && slotTicks[8] % 8 == 0) {
                ++slotHeights[slot];
            }

            if(slotHeights[7] <= 10 && slotOpen[7] && slot == 7 && slotTicks[7] % 7 == 0) {
                --slotHeights[slot];
            }

            if(slotHeights[7] >= 0 && !slotOpen[7] && slot == 7 && slotTicks[7] % 7 == 0) {
                ++slotHeights[slot];
            }

            if(slotHeights[6] <= 10 && slotOpen[6] && slot == 6 && slotTicks[6] % 6 == 0) {
                --slotHeights[slot];
            }

            if(slotHeights[6] >= 0 && !slotOpen[6] && slot == 6 && slotTicks[6] % 6 == 0) {
                ++slotHeights[slot];
            }

            if(slotHeights[5] <= 10 && slotOpen[5] && slot == 5 && slotTicks[5] % 5 == 0) {
                --slotHeights[slot];
            }

            if(slotHeights[5] >= 0 && !slotOpen[5] && slot == 5 && slotTicks[5] % 5 == 0) {
                ++slotHeights[slot];
            }

            if(slotHeights[4] <= 10 && slotOpen[4] && slot == 4 && slotTicks[4] % 14 == 0) {
                --slotHeights[slot];
            }

            if(slotHeights[4] >= 0 && !slotOpen[4] && slot == 4 && slotTicks[4] % 14 == 0) {
                ++slotHeights[slot];
            }

            if(slotHeights[3] <= 10 && slotOpen[3] && slot == 3 && slotTicks[3] % 13 == 0) {
                --slotHeights[slot];
            }

            if(slotHeights[3] >= 0 && !slotOpen[3] && slot == 3 && slotTicks[3] % 13 == 0) {
                ++slotHeights[slot];
            }

            if(slotHeights[2] <= 10 && slotOpen[2] && slot == 2 && slotTicks[2] % 12 == 0) {
                --slotHeights[slot];
            }

            if(slotHeights[2] >= 0 && !slotOpen[2] && slot == 2 && slotTicks[2] % 12 == 0) {
                ++slotHeights[slot];
            }

            if(slotHeights[1] <= 10 && slotOpen[1] && slot == 1 && slotTicks[1] % 11 == 0) {
                --slotHeights[slot];
            }

            if(slotHeights[1] >= 0 && !slotOpen[1] && slot == 1 && slotTicks[1] % 11 == 0) {
                ++slotHeights[slot];
            }

            if(slotHeights[0] <= 10 && slotOpen[0] && slot == 0 && slotTicks[1] % 10 == 0) {
                --slotHeights[slot];
            }

            if(slotHeights[0] >= 0 && !slotOpen[0] && slot == 0 && slotTicks[0] % 10 == 0) {
                ++slotHeights[slot];
            }
        }


        // The empty bar is drawn first, then the full bar is clipped to 5 pixels per unit and 7
        // pixels high, so height 6 shows a 30-pixel fill and height 0 shows none.
        g.drawImage(Assets.progressBar0, x, y, Assets.imageAnchor);
        g.setClip(x, y, slotHeights[slot] * 5, 7);
        g.drawImage(Assets.progressBar1, x, y, Assets.imageAnchor);
        // Restores a full-screen clip so later drawing in the frame is not cut to the bar.
        g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
    }

    /**
     * Shows effect1 on frames where frameCounter is a multiple of 6 and effect2 on the other five,
     * at the given position shifted by the given offset.
     */
    private void drawBlinkIcon(Graphics g, int x, int y, int dx, int dy) {
        if(frameCounter % 6 == 0) {
            g.drawImage(Assets.effect1, x + dx, y + dy, Assets.imageAnchor);
        }else{
            g.drawImage(Assets.effect2, x+dx , y+dy, Assets.imageAnchor);
        }
    }
    /**
     * Plays one frame of a throw toward the given slot and advances phase. Paint calls it each
     * frame while the slot stays selected, and at phase 20 it clears that selection itself. Paper
     * images 1, 2 and 3 appear in turn at the start, middle and end points.
     */
    private void drawEffectPhase(Graphics g, int slot, int maleHandX, int maleHandY, int femaleHandX, int femaleHandY, int paperStartX, int paperStartY, int paperMidX, int paperMidY, int paperEndX, int paperEndY) {
        // Set on every call. While it is true, drawProgressBar leaves heights alone, the slot 0
        // figure stops walking and animating, and paint holds back the pending check, so the check
        // and the points figure see the bars as they stood when the throw began.
        effectActive = true;
        hintVisible = true;
        // For phase values 5 to 19, read before this call's increment, the figure rises one pixel
        // per frame, 15 pixels in all, above the middle point. It shows panelDigits[10] followed
        // by the points addScore gives for the slot's current height.
        if(phase >= 5 && phase < 20) {
            ++riseOffset;
            g.drawImage(SharedData.panelDigits[10], paperMidX, paperMidY - 30 - riseOffset, Assets.imageAnchor);
            // Heights 2 to 10 give a single digit, 11 minus the height, so height 4 shows 7.
            // Height 1 needs the two images 1 and 0 to show 10, and height 0 shows 0.
            if(slotHeights[slot] != 0 && slotHeights[slot] != 1) {
                g.drawImage(SharedData.panelDigits[11 - slotHeights[slot]], paperMidX + 15, paperMidY - 30 - riseOffset, Assets.imageAnchor);
            } else{
                if(slotHeights[slot] == 0) {
                    g.drawImage(SharedData.panelDigits[0], paperMidX + 15, paperMidY - 30 - riseOffset, Assets.imageAnchor);
                } else if(slotHeights[slot] == 1) {
                    g.drawImage(SharedData.panelDigits[1], paperMidX + 15, paperMidY - 30 - riseOffset, Assets.imageAnchor);
                    g.drawImage(SharedData.panelDigits[0], paperMidX + 10 + 15, paperMidY - 30 - riseOffset, Assets.imageAnchor);
                }
            }
        }
        // hintVisible has just been set, so the throwing hand frame is drawn on every call, and
        // paint skips its resting paper and hand for as long as the flag stays true.
        if(hintVisible) {
            if(GMIDlet.mainScreen.charSelectRight) {
                g.drawImage(Assets.femaleHand0, 188, 271, Assets.imageAnchor);
            } else{
                g.drawImage(Assets.maleHand1, 176 , 259, Assets.imageAnchor);
            }
        }
        // After this increment, phase 1 shows paper 1 at the start point and starts sound 1; 2 to
        // 3 show paper 2 at the middle point; 4 to 14 show paper 3 at the end point with the
        // slot's icon blinking; 15 to 19 may show the reaction; 20 resets everything, so one throw
        // lasts 20 frames.
        ++phase;
        if(phase < 2) {
            if(GMIDlet.mainScreen.soundOn && soundOn) {
                GMIDlet.instance.startSound(1);
            }
            g.drawImage(Assets.paperImages[1], paperStartX, paperStartY, Assets.imageAnchor);
        } else if(phase < 4) {
            GMIDlet.instance.stopSound(1);
            g.drawImage(Assets.paperImages[2], paperMidX, paperMidY, Assets.imageAnchor);
        } else if(phase < 15) {
            // Only the selected slot's icon blinks, since keyPressed leaves one slotActive entry
            // true. Positions depend on the level, and slot 0's icon adds the figure's offsets so
            // it follows the walk.
            if(slotActive[0]) {
                if(level == 1) {
                    drawBlinkIcon(g, 3, 184, offsetX, offsetY);
                } else if(level == 2) {
                    drawBlinkIcon(g, 36, 152, offsetX, offsetY);
                } else if(level == 3 || level == 4) {
                    drawBlinkIcon(g, 126, 195, offsetX, offsetY);
                }
            }

            if(slotActive[1]) {
                if(level == 1) {
                    drawBlinkIcon(g, 60, 118, 0, 0);
                } else if(level == 2) {
                    drawBlinkIcon(g, 148, 47, 0, 0);
                } else if(level == 3 || level == 4) {
                    drawBlinkIcon(g, 146, 47, 0, 0);
                }
            }

            if(slotActive[2]) {
                if(level == 1) {
                    drawBlinkIcon(g, 5, 142, 0, 0);
                } else if(level == 2) {
                    drawBlinkIcon(g, 113, 73, 0, 0);
                } else if(level == 3 || level == 4) {
                    drawBlinkIcon(g, 109, 74, 0, 0);
                }
            }

            if(slotActive[3]) {
                if(level == 1) {
                    drawBlinkIcon(g, 120, 202, 0, 0);
                } else if(level == 2) {
                    drawBlinkIcon(g, 63, 95, 0, 0);
                } else if(level == 3 || level == 4) {
                    drawBlinkIcon(g, 62, 96, 0, 0);
                }
            }

            if(slotActive[4]) {
                if(level == 1) {
                    drawBlinkIcon(g, 70,  230, 0, 0);
                } else if(level == 2) {
                    drawBlinkIcon(g, 9, 121, 0, 0);
                } else if(level == 3 || level == 4) {
                    drawBlinkIcon(g, 8, 116, 0, 0);
                }
            }


            if(slotActive[5]) {
                if(level == 2) {
                    drawBlinkIcon(g, 177, 152, 0, 0);
                } else if(level == 3 || level == 4) {
                    drawBlinkIcon(g, 207, 66, 0, 0);
                }
            }

            if(slotActive[6]) {
                if(level == 2) {
                    drawBlinkIcon(g, 130, 185, 0, 0);
                } else if(level == 3 || level == 4) {
                    drawBlinkIcon(g, 158, 94, 0, 0);
                }

            }

            if(slotActive[7]) {
                if(level == 3 || level == 4) {
                    drawBlinkIcon(g, 120, 110, 0, 0);
                }

            }

            if(slotActive[8]) {
                if(level == 3 || level == 4) {
                    drawBlinkIcon(g, 71, 142, 0, 0);
                }

            }

            if(slotActive[9]) {
                if(level == 4) {
                    drawBlinkIcon(g, 185, 196, 0, 0);
                }

            }


            // Sound 2 starts only at phase 5 and is stopped on every other frame of this stretch.
            if(GMIDlet.mainScreen.soundOn && soundOn) {
                if(phase == 5) {
                    GMIDlet.instance.startSound(2);
                } else {
                    GMIDlet.instance.stopSound(2);
                }
            }

            g.drawImage(Assets.paperImages[3], paperEndX, paperEndY, Assets.imageAnchor);
        } else if(phase < 20) {
            // Uses the hit count from earlier throws, because this throw's check waits until
            // effectActive clears. After the tenth hit, for example, the next throw shows the
            // reaction images and starts sound 3.
            if(hitTimes % 10 == 0 && hitTimes != 0) {
                if(!gameOver) {
                    if(GMIDlet.mainScreen.charSelectRight) {
                        if(frameCounter % 2 == 0) {
                            g.drawImage(Assets.femaleNaughty1, 0, 199, Assets.imageAnchor);
                            g.drawImage(Assets.femaleNaughty0, 25 , 276, Assets.imageAnchor);
                        } else {

                            g.drawImage(Assets.femaleNaughty1, 0, 200, Assets.imageAnchor);
                            g.drawImage(Assets.femaleNaughty0, 25, 277, Assets.imageAnchor);
                        }
                    } else if(frameCounter % 2 == 0) {
                        g.drawImage(Assets.maleNaughty1, 2, 188, Assets.imageAnchor);
                        g.drawImage(Assets.maleNaughty0, 20, 275, Assets.imageAnchor);

                    } else {

                        g.drawImage(Assets.maleNaughty1, 2, 189, Assets.imageAnchor);
                        g.drawImage(Assets.maleNaughty0, 20, 276, Assets.imageAnchor);

                    }



                    g.drawImage(Assets.hey1, 11, 134, Assets.imageAnchor);
                    g.drawImage(Assets.hey2, 55, 154, Assets.imageAnchor);
                    if(GMIDlet.mainScreen.soundOn && soundOn) {
                        GMIDlet.instance.startSound(3);
                    }
                }

            }
        } else {
            // Ends the throw. Clearing effectActive lets paint run the pending check in this same
            // frame, and timeMark restarts the 20-second window. Clearing slotSelected and
            // slotActive[selectedSlot] stops paint from calling here until a later key press arms
            // a slot again.
            riseOffset = 0;
            effectActive = false;
	     GMIDlet.instance.stopSound(3);
            slotSelected = false;
            hintVisible = false;
            timeMark = elapsedTime;
            slotActive[selectedSlot] = false;
            phase = 0;
        }
    }
    /**
     * Draws the walking slot 0 figure, with its bar and badge carried along by offsetX and
     * offsetY. img0 to img3 are used while slot 0's bar is empty, and img4 to img7 otherwise, each
     * for a pair of animStep values.
     */
    private void drawAnimatedSprite(Graphics g, int spriteX, int spriteY,
                                    Image img0, Image img1, Image img2, Image img3,
                                    Image img4, Image img5, Image img6, Image img7) {
        // A call that finds 8 resets animStep to 0; otherwise it advances by one on even frames
        // unless a throw plays. Steps 6 to 8 therefore all show the fourth image.
        if (animStep >= 8) {
            animStep = 0;
        } else if (frameCounter % 2 == 0 && !effectActive) {
            animStep++;
        }

        // The bar sits 5 pixels left of the figure and 10 pixels above it, so it moves with the
        // walk; this call is also what advances slot 0's height.
        drawProgressBar(g, 0, offsetX + spriteX - 5, offsetY + spriteY - 10);

        if (slotHeights[0] == 0) {
            if (animStep < 2) {
                g.drawImage(img0, offsetX + spriteX, offsetY + spriteY, Assets.imageAnchor);
            } else if (animStep < 4) {
                g.drawImage(img1, offsetX + spriteX, offsetY + spriteY, Assets.imageAnchor);
            } else if (animStep < 6) {
                g.drawImage(img2, offsetX + spriteX, offsetY + spriteY, Assets.imageAnchor);
            } else if (animStep <= 8) {
                g.drawImage(img3, offsetX + spriteX, offsetY + spriteY, Assets.imageAnchor);
            }
        } else {
            if (animStep < 2) {
                g.drawImage(img4, offsetX + spriteX, offsetY + spriteY, Assets.imageAnchor);
            } else if (animStep < 4) {
                g.drawImage(img5, offsetX + spriteX, offsetY + spriteY, Assets.imageAnchor);
            } else if (animStep < 6) {
                g.drawImage(img6, offsetX + spriteX, offsetY + spriteY, Assets.imageAnchor);
            } else if (animStep <= 8) {
                g.drawImage(img7, offsetX + spriteX, offsetY + spriteY, Assets.imageAnchor);
            }
        }

        // Slot 0's badge, digit 0, also follows the offsets; any level other than 1 or 2 uses the
        // spot for levels 3 and 4.
        if (level == 1) {
            g.drawImage(Assets.numberBg,offsetX + 9,offsetY + 226,Assets.imageAnchor);
            g.drawImage(Assets.numberImages[0],offsetX + 14,offsetY + 229,Assets.imageAnchor);
        } else if (level == 2) {
            g.drawImage(Assets.numberBg,offsetX + 40,offsetY + 182,Assets.imageAnchor);
            g.drawImage(Assets.numberImages[0],offsetX + 46,offsetY + 185,Assets.imageAnchor);
        } else {
            g.drawImage(Assets.numberBg,offsetX + 132,offsetY + 226,Assets.imageAnchor);
            g.drawImage(Assets.numberImages[0],offsetX + 138,offsetY + 228,Assets.imageAnchor);
        }
    }

    /**
     * Fills the badge plate, the digit images and the two frames of persons 1 to 9, again loading
     * only fields that are still null. Digit files are 0-based, so index 0 loads number/0.png.
     */
    public static void loadPeopleImages() {
        if(Assets.numberBg==null){
            Assets.numberBg = loadImage("/number/bg.png");
        }
        for (int i = 0; i < Assets.numberImages.length; ++i) {
            if(Assets.numberImages[i] == null) {
                Assets.numberImages[i] = loadImage("/number/" + i + ".png");
            }
        }
        if(Assets.person1_0==null){
            Assets.person1_0 = loadImage("/people/p1_0.png");
        }
        if(Assets.person1_1==null){
            Assets.person1_1 = loadImage("/people/p1_1.png");
        }
        if(Assets.person2_0 ==null){
            Assets.person2_0 = loadImage("/people/p2_0.png");
        }
        if(Assets.person2_1==null){
            Assets.person2_1 = loadImage("/people/p2_1.png");
        }
        if(Assets.person3_0 ==null){
            Assets.person3_0 = loadImage("/people/p3_0.png");
        }
        if(Assets.person3_1==null){
            Assets.person3_1 = loadImage("/people/p3_1.png");
        }
        if(Assets.person4_0 ==null){
            Assets.person4_0 = loadImage("/people/p4_0.png");
        }
        if(Assets.person4_1==null){
            Assets.person4_1 = loadImage("/people/p4_1.png");
        }


        if(Assets.person5_0 ==null){
            Assets.person5_0 = loadImage("/people/p5_0.png");
        }
        if(Assets.person5_1==null){
            Assets.person5_1 = loadImage("/people/p5_1.png");
        }
        if(Assets.person6_0 ==null){
            Assets.person6_0 = loadImage("/people/p6_0.png");
        }
        if(Assets.person6_1==null){
            Assets.person6_1 = loadImage("/people/p6_1.png");
        }
        if(Assets.person7_0 ==null){
            Assets.person7_0 = loadImage("/people/p7_0.png");
        }
        if(Assets.person7_1==null){
            Assets.person7_1 = loadImage("/people/p7_1.png");
        }

        if(Assets.person8_0 ==null){
            Assets.person8_0 = loadImage("/people/p8_0.png");
        }
        if(Assets.person8_1==null){
            Assets.person8_1 = loadImage("/people/p8_1.png");
        }
        if(Assets.person9_0 ==null){
            Assets.person9_0 = loadImage("/people/p9_0.png");
        }
        if(Assets.person9_1==null){
            Assets.person9_1 = loadImage("/people/p9_1.png");
        }
        
    }
    /**
     * Draws the remaining badges: 4 and 3 on level 1, 5 and 6 on level 2, and 5 to 8 on levels 3
     * and 4.
     */
    private void drawFooterNumbers(Graphics g) {
        if(level == 1) {
            g.drawImage(Assets.numberBg, 104, 265, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[4], 109, 268, Assets.imageAnchor);
            g.drawImage(Assets.numberBg, 135, 246, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[3], 140, 249, Assets.imageAnchor);
        } else if(level == 2) {
            g.drawImage(Assets.numberBg, 180, 200, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[5], 186, 203, Assets.imageAnchor);
            g.drawImage(Assets.numberBg, 156, 213, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[6], 162, 216, Assets.imageAnchor);
        } else if(level == 3 || level == 4) {
            g.drawImage(Assets.numberBg, 212, 108, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[5], 218, 111, Assets.imageAnchor);
            g.drawImage(Assets.numberBg, 188, 123, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[6], 194, 126, Assets.imageAnchor);
            g.drawImage(Assets.numberBg, 121, 156, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[7], 128, 159, Assets.imageAnchor);
            g.drawImage(Assets.numberBg, 96, 170, Assets.imageAnchor);
            g.drawImage(Assets.numberImages[8], 102, 173, Assets.imageAnchor);
        }
    }

    /**
     * Prepares the stage for its intro by clearing movement, selection, throw and time-up state.
     * It keeps score, hitTimes, elapsedTime, gameOver, level and the bar heights.
     */
    private void resetGame() {
        // Restarts the 20-second throw window from the current second, so a new stage does not
        // begin already timed out.
        timeMark = elapsedTime;
        introTimer = 0;
        offsetX = 0;
        offsetY = 0;
        timeUp = false;
        reversing = false;
        // With intro true again, run's clock stops and paint shows the stage picture for another
        // 10 frames.
        intro = true;
        checkPending = false;

        for (int i = 0; i < slotActive.length; ++i) {
            slotActive[i] = false;
        }

        hintVisible = false;
        slotSelected = false;
        started = false;
        phase = 0;
        // Back to the no-selection index; slotActive's eleventh entry keeps
        // slotActive[selectedSlot] a valid read.
        selectedSlot = 10;
        frameCounter = 0;
        animStep = 0;
    }

    @Override
    public final void keyPressed(int keyCode) {
        // Used only for the FIRE test; digits, star and pound are matched by raw key code.
        int gameAction = this.getGameAction(keyCode);
        // Menu and pause keys take effect only after the intro.
        if(!intro) {
            // The star key or -6 flips the menu flag, and paint acts on that flag
            // by leaving for the main screen.
            if(keyCode == KEY_STAR || keyCode == -6) {
                // Opening the menu also sets drawSuspended, which halts frame logic and the clock;
                // pressing again clears both.
                if(menuToggled) {
                    menuToggled = false;
                    drawSuspended = false;
                } else {
                    drawSuspended = true;
                    menuToggled = true;
                }
            }
            // The pound key or -7 pauses. Pausing sets drawSuspended, so paint draws only the pause
            // banner and run stops counting seconds.
            if(keyCode == KEY_POUND || keyCode == -7) {
                // Pausing clears this screen's soundOn when the main screen's sound is on, and
                // resuming sets it again. Sounds here need both flags, so they stay off until play
                // resumes.
                if(paused) {
                    if(GMIDlet.mainScreen.soundOn) {
                        soundOn = true;
                    }
                    drawSuspended = false;
                    paused = false;
                } else if(!paused) {
                    if(GMIDlet.mainScreen.soundOn) {
                        soundOn = false;
                    }
                    drawSuspended = true;
                    paused = true;
                }
            }
        }

        // A digit key picks that slot and scores its current height at once, before any FIRE
        // press. Digits are ignored during the intro and after time-up, and they give no points
        // after game over.
        if(!timeUp && !intro) {
            if(keyCode == KEY_NUM0) {
                selectedSlot = 0;
                if(!gameOver) {
                    addScore(0);
                }

            } else if(keyCode == KEY_NUM1) {
                selectedSlot = 1;
                if(!gameOver) {
                    addScore(1);
                }

            } else if(keyCode == KEY_NUM2) {
                selectedSlot = 2;
                if(!gameOver) {
                    addScore(2);
                }

            } else if(keyCode == KEY_NUM3) {
                selectedSlot = 3;
                if(!gameOver) {
                    addScore(3);
                }

            } else if(keyCode == KEY_NUM4) {
                selectedSlot = 4;
                if(!gameOver) {
                    addScore(4);
                }

            } else if(keyCode == KEY_NUM5) {
                selectedSlot = 5;
                if(!gameOver) {
                    addScore(5);
                }

            } else if(keyCode == KEY_NUM6) {
                selectedSlot = 6;
                if(!gameOver) {
                    addScore(6);
                }

            } else if(keyCode == KEY_NUM7) {
                selectedSlot = 7;
                if(!gameOver) {
                    addScore(7);
                }

            } else if(keyCode == KEY_NUM8) {
                selectedSlot = 8;
                if(!gameOver) {
                    addScore(8);
                }

            } else if(keyCode == KEY_NUM9) {
                selectedSlot = 9;
                if(!gameOver) {
                    addScore(9);
                }
            }

            // Runs for any key that gets this far, digit or not, and re-marks the current
            // selectedSlot as the one active entry; with selectedSlot at 10, only the extra entry
            // is marked.
            for (int i = 0; i < slotActive.length; ++i) {
                if(i == selectedSlot) {
                    slotActive[i] = true;
                } else {
                    slotActive[i] = false;
                }
            }
        }

        // FIRE drops the selection, and after time-up switches to the main screen in state 10006.
        if(gameAction == FIRE) {
            slotSelected = false;
            checkPending = false;
            if(timeUp) {
                ResultScreen.loadGameOverImages();
                ResultScreen.loadMenuImages();
                GMIDlet.display.setCurrent(GMIDlet.mainScreen);
                GMIDlet.mainScreen.screenState = 10006;
            }
        } else if(!timeUp) {
            if(level == 1) {
                if(selectedSlot < 5 && selectedSlot >= 0) {
                    slotSelected = true;
                    checkPending = true;
                }
            } else if(level == 2) {
                if(selectedSlot < 7 && selectedSlot >= 0) {
                    slotSelected = true;
                    checkPending = true;
                }
            } else if(level == 3) {
                if(selectedSlot < 9 && selectedSlot >= 0) {
                    slotSelected = true;
                    checkPending = true;
                }
            } else if(level == 4) {
                if(selectedSlot < 10 && selectedSlot >= 0) {
                    slotSelected = true;
                    checkPending = true;
                }
            }
        }

    }

    /**
     * Draws a frame and runs one step of the game logic. Order matters: bars move as they are
     * drawn, the throw runs before the check so effectActive can hold the check back, and the
     * stage-end test comes last.
     */
    @Override
    public final void paint(Graphics g) {
        // The banner is a band filled in the current colour with the pause text. drawSuspended is
        // held true so the rest of paint does nothing, which also keeps run from counting seconds.
        if(paused) {
            GMIDlet.imageFont.setImageIndex(0);
            g.fillRect(0, Assets.screenHeight / 2 - 10, Assets.screenWidth, 25);
            GMIDlet.imageFont.drawString(g, Assets.pauseText,Assets.screenWidth / 2, Assets.screenHeight / 2, Assets.centerAnchor);
            drawSuspended = true;
        }

        // The switch to the pause menu repeats on every paint while menuToggled stays true.
        if(menuToggled) {
            ResultScreen.loadGameOverImages();
            ResultScreen.loadMenuImages();
            GMIDlet.display.setCurrent(GMIDlet.mainScreen);
            GMIDlet.mainScreen.screenState = 10012;
            drawSuspended = true;
        }

        // All drawing and game logic from here to the end run only while the frame is not
        // suspended, so pausing or opening the menu freezes ticks, bars, throws, checks and stage
        // changes.
        if(!drawSuspended) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
            // Wraps from 2000 to 0; since 0 is a multiple of 2, 3 and 6, the wrap can give the
            // every-other and every-third steps one extra frame.
            if(frameCounter < 2000) {
                ++frameCounter;
            } else {
                frameCounter = 0;
            }

            // Tick counters wrap the same way; 2000 followed by 0 can give a slot whose rate
            // divides 2000 one extra bar step.
            for(int i = 0; i < slotTicks.length; ++i) {
                if(slotTicks[i] < 2000) {
                    ++slotTicks[i];
                } else {
                    slotTicks[i] = 0;
                }
            }

            // The background goes down first. Level 1 has its own background and desk; levels 2 to
            // 4 share one, with a garbage can added on level 2 and a copier on level 3.
            if(level == 1) {
                g.drawImage(SharedData.level1Background, 0, 0, Assets.imageAnchor);
                g.drawImage(SharedData.deskImage, 58, 216, Assets.imageAnchor);
            }

            if(level >= 2) {
                g.drawImage(SharedData.level234Background, 0, 0, Assets.imageAnchor);
            }

            if(level == 3) {
                g.drawImage(SharedData.copierImage, 185, 231, Assets.imageAnchor);
            }

            if(level == 2) {
                g.drawImage(SharedData.garbageCanImage, 216, 160, Assets.imageAnchor);
            }


            g.drawImage(SharedData.panelBackground, 0, 0, Assets.imageAnchor);
            g.drawImage(SharedData.panelHitText, 14, 2, Assets.imageAnchor);
            g.drawImage(SharedData.panelTimeText, 138, 2, Assets.imageAnchor);
            // Counts of 10 or more draw tens and then units, so 37 draws 3 and 7.
            if(hitTimes >= 10) {
                g.drawImage(SharedData.panelDigits[hitTimes / 10], 48, 3, Assets.imageAnchor);
                g.drawImage(SharedData.panelDigits[hitTimes - hitTimes / 10 * 10], 58, 3, Assets.imageAnchor);
            } else if(hitTimes >= 0 && hitTimes < 10) {
                g.drawImage(SharedData.panelDigits[hitTimes], 48, 3, Assets.imageAnchor);
            }

            // Seconds show up to three digits: 125 gives 125 / 100 = 1, (125 - 100) / 10 = 2 and
            // 125 - 120 = 5.
            if(elapsedTime >= 100) {
                g.drawImage(SharedData.panelDigits[elapsedTime / 100], 183, 3, Assets.imageAnchor);
                g.drawImage(SharedData.panelDigits[(elapsedTime - elapsedTime / 100 * 100) / 10], 196, 3, Assets.imageAnchor);
                g.drawImage(SharedData.panelDigits[elapsedTime - elapsedTime / 10 * 10], 206, 3, Assets.imageAnchor);
            } else if(elapsedTime >= 10 && elapsedTime < 100) {
                g.drawImage(SharedData.panelDigits[elapsedTime / 10], 183, 3, Assets.imageAnchor);
                g.drawImage(SharedData.panelDigits[elapsedTime - elapsedTime / 10 * 10], 195, 3, Assets.imageAnchor);
            } else if(elapsedTime >= 0 && elapsedTime < 10) {
                g.drawImage(SharedData.panelDigits[elapsedTime], 183, 3, Assets.imageAnchor);
            }




            // The slot 0 figure moves only after the intro and never during a throw, one step
            // every third frame. Forward it walks away from its start; once reversing is set, it
            // walks back until both offsets reach 0.
            if(!intro&&!effectActive) {
            // On level 1, forward steps add 2 to offsetX up to 174 and subtract 1 from offsetY
            // until offsetY + 194 reaches 105; walking back undoes both.
            if(level == 1) {
                if(reversing) {
                    if(offsetX > 0 && frameCounter % 3 == 0) {
                        offsetX -= 2;
		
                    }
                } else if(offsetX < 174 && frameCounter % 3 == 0) {
                    offsetX += 2;

                }

                if(reversing) {
                    if(offsetY + 194 < 194 && frameCounter % 3 == 0) {
                        ++offsetY;
            
                    }
                } else if(offsetY + 194 > 105 && frameCounter % 3 == 0) {
                    --offsetY;

                }
            } else if(level == 2) {
                // Level 2 works the same way: offsetX grows while offsetX + 37 stays below 201, so
                // it stops at 164, and offsetY + 153 falls to 60.
                if(reversing) {
                    if(offsetX > 0 && frameCounter % 3 == 0) {
                        offsetX -= 2;
			
                    }
                } else if(offsetX + 37 < 201 && frameCounter % 3 == 0) {
                    offsetX += 2;

                }

                if(reversing) {
                    if(offsetY + 153 < 153 && frameCounter % 3 == 0) {
                        ++offsetY;
			
                    }
                } else if(offsetY + 153 > 60 && frameCounter % 3 == 0) {
                    --offsetY;

                }
            } else if(level == 3 || level == 4) {
                // Levels 3 and 4 move left instead: forward steps subtract 2 until offsetX + 118
                // reaches 6, that is offsetX = -112, and offsetY drops until offsetY + 196 reaches
                // 143; walking back raises both to 0.
                if(reversing) {
                    if(offsetY + 196 < 196 && frameCounter % 3 == 0) {
                        ++offsetY;

                    }
                } else if(offsetY + 196 > 143 && frameCounter % 3 == 0) {
                    --offsetY;

                }

                if(reversing) {
                    if(offsetX < 0 && frameCounter % 3 == 0) {
                        offsetX += 2;
			
                    }
                } else if(offsetX + 118 > 6 && frameCounter % 3 == 0) {
                    offsetX -= 2;
			
                }
            }
            }

            // Level 1 scene: bars and figures for slots 1 to 4, the badges and the walking slot 0
            // figure. Each figure switches from its _0 image to its _1 image while its bar is at
            // 0.
            if(level  == 1) {
            	drawProgressBar(g, 1, 55, 120);
            	drawProgressBar(g, 2, 1, 143);
            	if(slotHeights[1] == 0) {
                	g.drawImage(Assets.person8_1, 28, 126, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person8_0, 28, 126, Assets.imageAnchor);
            	}
            	if(slotHeights[2] == 0) {
                	g.drawImage(Assets.person7_1, 1, 153, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person7_0, 1, 153, Assets.imageAnchor);
            	}
	    drawLevelBadges(g);
            // The turn points are hit exactly because offsetX moves in steps of 2 from 0: 174 is
            // 87 steps out, and 0 ends the way back. Only X sets the turn, so offsetY may not yet
            // be at its own limit.
            if(offsetX == 174) {
                reversing = true;
	
            }

            if(offsetX == 0) {
                reversing = false;

            }

            // BackWalk frames are used while walking out and FrontWalk frames while walking back;
            // drawAnimatedSprite also draws slot 0's bar and badge.
            if(offsetX < 174 && !reversing) {
                drawAnimatedSprite(g, 6, 194, SharedData.boss1BackWalk1Frame1, SharedData.boss1BackWalk2Frame1, SharedData.boss1BackWalk3Frame1, SharedData.boss1BackWalk4Frame1, SharedData.boss1BackWalk1Frame0, SharedData.boss1BackWalk2Frame0, SharedData.boss1BackWalk3Frame0, SharedData.boss1BackWalk4Frame0);
            } else if(reversing){
                drawAnimatedSprite(g, 6, 194, SharedData.boss1FrontWalk1Frame1,SharedData.boss1FrontWalk2Frame1, SharedData.boss1FrontWalk3Frame1,SharedData.boss1FrontWalk4Frame1, SharedData.boss1FrontWalk1Frame0,SharedData.boss1FrontWalk2Frame0,SharedData.boss1FrontWalk3Frame0,SharedData.boss1FrontWalk4Frame0);
            }



            drawProgressBar(g, 3, 112, 206);
            drawProgressBar(g, 4, 67, 231);
            if(slotHeights[3] == 0){
                g.drawImage(Assets.person4_1, 97, 206, Assets.imageAnchor);
            } else {
                g.drawImage(Assets.person4_0, 97, 206, Assets.imageAnchor);
            }
	    if(slotHeights[4] == 0){
                g.drawImage(Assets.person1_1, 67, 236, Assets.imageAnchor);
            } else {
                g.drawImage(Assets.person1_0, 67, 236, Assets.imageAnchor);
            }           
            drawFooterNumbers(g);

            } else if(level == 2) {
            	// Level 2 draws slots 1 to 4 before the figure and slots 5 and 6 after it, so
            	// those two appear over the figure where they overlap.
            	drawProgressBar(g, 1, 143, 47);
            	drawProgressBar(g, 2, 101, 72);
            	drawProgressBar(g, 3, 51, 93);
            	drawProgressBar(g, 4, 6, 114);
            	if(slotHeights[1] == 0) {
                	g.drawImage(Assets.person4_1, 123, 52, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person4_0, 123, 52, Assets.imageAnchor);
            	}
            	if(slotHeights[2] == 0) {
                	g.drawImage(Assets.person3_1, 101, 77, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person3_0, 101, 77, Assets.imageAnchor);
            	}
            	if(slotHeights[3] == 0) {
                	g.drawImage(Assets.person2_1, 31, 98, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person2_0, 31, 98, Assets.imageAnchor);
            	}
            	if(slotHeights[4] == 0) {
                	g.drawImage(Assets.person1_1, 6, 119, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person1_0, 6, 119, Assets.imageAnchor);
            	}		    
		    drawLevelBadges(g);
            	// 164 is 82 steps of 2, the first even offsetX for which offsetX + 37 is no longer
            	// below 201.
            	if(offsetX == 164) {
                	reversing = true;
            	}

            	if(offsetX == 0) {
                	reversing = false;
            	}

            	if(offsetX + 37 < 201 && !reversing) {
                	drawAnimatedSprite(g, 37, 153, SharedData.boss1BackWalk1Frame1, SharedData.boss1BackWalk2Frame1, SharedData.boss1BackWalk3Frame1, SharedData.boss1BackWalk4Frame1, SharedData.boss1BackWalk1Frame0, SharedData.boss1BackWalk2Frame0, SharedData.boss1BackWalk3Frame0, SharedData.boss1BackWalk4Frame0);
            	} else  if(reversing){
                	drawAnimatedSprite(g, 37, 153, SharedData.boss1FrontWalk1Frame1,SharedData.boss1FrontWalk2Frame1, SharedData.boss1FrontWalk3Frame1,SharedData.boss1FrontWalk4Frame1, SharedData.boss1FrontWalk1Frame0,SharedData.boss1FrontWalk2Frame0,SharedData.boss1FrontWalk3Frame0,SharedData.boss1FrontWalk4Frame0);
            	}
            	drawProgressBar(g, 5, 166, 152);
            	drawProgressBar(g, 6, 120, 182);
            	if(slotHeights[5] == 0){
                	g.drawImage(Assets.person6_1, 146, 157, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person6_0, 146, 157, Assets.imageAnchor);
            	}
            	if(slotHeights[6] == 0){
                	g.drawImage(Assets.person5_1, 120, 187, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person5_0, 120, 187, Assets.imageAnchor);
            	}                   	    
            	drawFooterNumbers(g);

            } else if(level == 3 || level == 4) {
            	// Levels 3 and 4 share slots 1 to 8 in the same layout; level 4 also draws slot 9,
            	// its badge and a garbage can.
            	drawProgressBar(g, 1, 141, 46);
            	drawProgressBar(g, 2, 98, 72);
            	drawProgressBar(g, 3, 49, 94);
            	drawProgressBar(g, 4, 3, 113);
            	if(slotHeights[1] == 0) {
                	g.drawImage(Assets.person4_1, 121, 51, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person4_0, 121, 51, Assets.imageAnchor);
            	}
            	if(slotHeights[2] == 0) {
                	g.drawImage(Assets.person3_1, 98, 77, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person3_0, 98, 77, Assets.imageAnchor);
            	}
          	if(slotHeights[3] == 0) {
                	g.drawImage(Assets.person2_1, 29, 99, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person2_0, 29, 99, Assets.imageAnchor);
            	}
            	if(slotHeights[4] == 0) {
                	g.drawImage(Assets.person1_1, 3, 118, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person1_0, 3, 118, Assets.imageAnchor);
            	}
		    drawLevelBadges(g);
            	// offsetX reaches -112 after 56 steps of 2, which is the turn point on these
            	// levels.
            	if(offsetX + 118 == 6) {
                	reversing = true;
            	}

       	  	if(offsetX == 0) {
                	reversing = false;
            	}

	   	drawProgressBar(g, 5, 197, 67);
           	drawProgressBar(g, 6, 153, 92);
            	drawProgressBar(g, 7, 108, 109);
            	drawProgressBar(g, 8, 60, 140);
            	if(slotHeights[5] == 0){
                	g.drawImage(Assets.person8_1, 177, 72, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person8_0, 177, 72, Assets.imageAnchor);
            	}
            	if(slotHeights[6] == 0){
                	g.drawImage(Assets.person7_1, 153, 97, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person7_0, 153, 97, Assets.imageAnchor);
            	}
            	if(slotHeights[7] == 0){
                	g.drawImage(Assets.person6_1, 88, 114, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person6_0, 88, 114, Assets.imageAnchor);
            	}
            	if(slotHeights[8] == 0){
                	g.drawImage(Assets.person5_1, 60, 145, Assets.imageAnchor);
            	} else {
                	g.drawImage(Assets.person5_0, 60, 145, Assets.imageAnchor);
            	}
            	
            	drawFooterNumbers(g);
		    if(level==4){
			g.drawImage(SharedData.garbageCanImage, 208, 205, Assets.imageAnchor);
            		drawProgressBar(g, 9, 180, 194);
            		if(slotHeights[9] == 0){
                		g.drawImage(Assets.person9_1, 180, 199, Assets.imageAnchor);
            		} else {
                		g.drawImage(Assets.person9_0, 180, 199, Assets.imageAnchor);
            		}
			if(level==4){
				g.drawImage(Assets.numberBg, 216, 222, Assets.imageAnchor);
                		g.drawImage(Assets.numberImages[9], 221, 225, Assets.imageAnchor);
            		}
           	}


            // The boss2 frames take the place of boss1's on these levels; they are drawn after
            // slots 5 to 9, so the figure covers those where they overlap.
            if(offsetX + 118 > 6 && !reversing) {
                drawAnimatedSprite(g, 118, 196, SharedData.boss2BackWalk1Frame1, SharedData.boss2BackWalk2Frame1, SharedData.boss2BackWalk3Frame1, SharedData.boss2BackWalk4Frame1, SharedData.boss2BackWalk1Frame0, SharedData.boss2BackWalk2Frame0, SharedData.boss2BackWalk3Frame0, SharedData.boss2BackWalk4Frame0);
            } else if(reversing) {
                drawAnimatedSprite(g, 118, 196, SharedData.boss2FrontWalk1Frame1, SharedData.boss2FrontWalk2Frame1, SharedData.boss2FrontWalk3Frame1, SharedData.boss2FrontWalk4Frame1, SharedData.boss2FrontWalk1Frame0, SharedData.boss2FrontWalk2Frame0, SharedData.boss2FrontWalk3Frame0, SharedData.boss2FrontWalk4Frame0);
            }
		 
            }

            // The resting paper and hand are drawn only while no throw plays; during a throw,
            // drawEffectPhase draws the other hand frame instead.
            if(GMIDlet.mainScreen.charSelectRight) {
                if(!hintVisible) {
                    g.drawImage(Assets.paperImages[0], 173, 254, Assets.imageAnchor);
                    g.drawImage(Assets.femaleHand1, 190, 258, Assets.imageAnchor);
                }
            } else if(!hintVisible) {
                g.drawImage(Assets.paperImages[0], 170, 250, Assets.imageAnchor);
                g.drawImage(Assets.maleHand0, 182, 254, Assets.imageAnchor);
            }

            // A throw plays only after the intro, without a game over and with a slot armed. The
            // first active slot in the level's order is used, and slot 9 only on level 4.
            if(!gameOver && started && slotSelected) {
            if(level == 1) {
            if(slotActive[0]) {
            	// Slot 0 aims at the moving figure: its middle and end points add the full
            	// offsets, while its start point adds half of them, so the start moves half as
            	// far.
            	drawEffectPhase(g, 0, 176, 259, 188, 271, offsetX / 2 + 86, offsetY / 2 + 218, offsetX + 16, offsetY + 191, offsetX + 21, offsetY + 231);
            } else if(slotActive[1]) {
            	drawEffectPhase(g, 1, 176, 259, 188, 271, 117, 178, 66, 120, 71, 144);
            } else if(slotActive[2]) {
            	drawEffectPhase(g, 2, 176, 259, 188, 271, 75, 188, 9, 145, 1, 174);
            } else if(slotActive[3]) {
            	drawEffectPhase(g, 3, 176, 259, 188, 271, 149, 222, 130, 203, 153, 220);
            } else if(slotActive[4]) {
            	drawEffectPhase(g, 4, 176, 259, 188, 271, 120, 235, 81, 233, 91, 265);
            }

            } else if(level == 2) {
            if(slotActive[0]) {
            	drawEffectPhase(g, 0, 176, 259, 188, 271, offsetX / 2 + 104, offsetY / 2 + 203, offsetX + 43, offsetY + 155, offsetX + 51, offsetY + 196);
            } else if(slotActive[1]) {
            	drawEffectPhase(g, 1, 176, 259, 188, 271, 169, 158, 155, 47, 174, 67);
            } else if(slotActive[2]) {
            	drawEffectPhase(g, 2, 176, 259, 188, 271, 151, 172, 117, 68, 117, 109);
            } else if(slotActive[3]) {
            	drawEffectPhase(g, 3, 176, 259, 188, 271, 128, 181, 73, 96, 92, 120);
            } else if(slotActive[4]) {
            	drawEffectPhase(g, 4, 176, 259, 188, 271, 106, 209, 16, 120, 24, 157);
            } else if(slotActive[5]) {
            	drawEffectPhase(g, 5, 176, 259, 188, 271, 188, 207, 183, 154, 204, 185);
            } else if(slotActive[6]) {
            	drawEffectPhase(g, 6, 176, 259, 188, 271, 152, 219, 135, 187, 127, 219);
            }

            } else if(level == 3|| level == 4) {
            if(slotActive[0]) {
            	drawEffectPhase(g, 0, 176, 259, 188, 271, offsetX / 2 + 147, offsetY / 2 + 222, offsetX + 125, offsetY + 196, offsetX + 115, offsetY + 259);
            } else if(slotActive[1]) {
            	drawEffectPhase(g, 1, 176, 259, 188, 271, 164, 147, 152, 47, 173, 68);
            } else if(slotActive[2]) {
            	drawEffectPhase(g, 2, 176, 259, 188, 271, 142, 153, 110, 78, 105, 109);
            } else if(slotActive[3]) {
            	drawEffectPhase(g, 3, 176, 259, 188, 271, 110, 167, 70, 100, 89, 127);
            } else if(slotActive[4]) {
            	drawEffectPhase(g, 4, 176, 259, 188, 271, 74, 181, 8, 119, 0, 148);
            } else if(slotActive[5]) {
            	drawEffectPhase(g, 5, 176, 259, 188, 271, 197, 153, 212, 69, 197, 95);
            } else if(slotActive[6]) {
            	drawEffectPhase(g, 6, 176, 259, 188, 271, 163, 168, 162, 98, 155, 139);
            } else if(slotActive[7]) {
            	drawEffectPhase(g, 7, 176, 259, 188, 271, 143, 174, 125, 113, 110, 145);
            } else if(slotActive[8]) {
            	drawEffectPhase(g, 8, 176, 259, 188, 271, 107, 186, 76, 143, 69, 179);
            } else if(level == 4&&slotActive[9]) {
            	drawEffectPhase(g, 9, 176, 259, 188, 271, 182, 217, 188, 197, 163, 222);
            }

            }

            }

            // These desks are drawn after the scene and the throw, so they cover whatever lies
            // beneath them.
            if(level == 3||level == 4) {
            g.drawImage(SharedData.deskImage, 149, 187, Assets.imageAnchor);
            g.drawImage(SharedData.deskImage, 214, 152, Assets.imageAnchor);
            }



        // The stage picture shows for the first 10 frames after a reset; intro stays true
        // throughout, so run's clock is stopped.
        if(introTimer < 10) {
            ++introTimer;
		if(level == 1){
		  g.drawImage(SharedData.level1Image, Assets.screenWidth / 2, Assets.screenHeight / 2, Assets.centerAnchor);
		} else if(level == 2){
		  g.drawImage(SharedData.level2Image, Assets.screenWidth / 2, Assets.screenHeight / 2, Assets.centerAnchor);
		} else if(level == 3){
		  g.drawImage(SharedData.level3Image, Assets.screenWidth / 2, Assets.screenHeight / 2, Assets.centerAnchor);
		} else if(level == 4){
		  g.drawImage(SharedData.level4Image, Assets.screenWidth / 2, Assets.screenHeight / 2, Assets.centerAnchor);
		}
        } else {
            // From the eleventh frame on, the stage is live: keys, walking, throws and the clock
            // all depend on intro being false or started being true.
            intro = false;
            started = true;
            ready = true;
            // Time-up means more than 20 seconds since timeMark with no throw armed: with timeMark
            // 30, second 51 gives 51 - 30 = 21 and triggers it. The level * 60 test keeps the
            // second a stage ends from counting. timeUp stops the clock and digit keys and lets
            // FIRE leave.
            if(elapsedTime != level * 60 && elapsedTime - timeMark > 20 && ready && (!slotSelected || !slotActive[selectedSlot])) {
                if(GMIDlet.mainScreen.soundOn && soundOn) {
                    GMIDlet.instance.startSound(4);
                }

                g.drawImage(Assets.oopsImage, Assets.screenWidth / 2, Assets.screenHeight / 2, Assets.centerAnchor);
                timeUp = true;
            }
        }

            // On game over, popups show for 14 frames over each of the level's slots whose bar is
            // empty, while overAnimating freezes the bars and the clock; from the fifteenth frame,
            // paint switches to the main screen.
            if(gameOver) {
                overAnimating = true;
                ++gameOverTimer;
                if(gameOverTimer < 15) {
                    if(level == 1) {
                        if(slotHeights[0] == 0) {
                            g.drawImage(Assets.tpop0, offsetX + 21 - 10, offsetY + 231 - 80, Assets.imageAnchor);
                        }

                        if(slotHeights[1] == 0) {
                            g.drawImage(Assets.tpop0, 56, 78, Assets.imageAnchor);
                        }

                        if(slotHeights[2] == 0) {
                            g.drawImage(Assets.tpop0, 5, 99, Assets.imageAnchor);
                        }
			   if(slotHeights[3] == 0) {
                            g.drawImage(Assets.tpop1, 78, 160, Assets.imageAnchor);
                        }

                        if(slotHeights[4] == 0) {
                            g.drawImage(Assets.tpop0, 71, 185, Assets.imageAnchor);
                        }			   
                    } else if(level == 2) {
                        if(slotHeights[0] == 0) {
                            g.drawImage(Assets.tpop0, offsetX + 51 - 10, offsetY + 196 - 90, Assets.imageAnchor);
                        }

                        if(slotHeights[1] == 0) {
                            g.drawImage(Assets.tpop0, 144, 7, Assets.imageAnchor);
                        }

                        if(slotHeights[2] == 0) {
                            g.drawImage(Assets.tpop0, 102, 32, Assets.imageAnchor);
                        }

                        if(slotHeights[3] == 0) {
                            g.drawImage(Assets.tpop1, 22, 45, Assets.imageAnchor);
                        }

                        if(slotHeights[4] == 0) {
                            g.drawImage(Assets.tpop0, 9, 62, Assets.imageAnchor);
                        }

                        if(slotHeights[5] == 0) {
                            g.drawImage(Assets.tpop1, 134, 105, Assets.imageAnchor);
                        }

                        if(slotHeights[6] == 0) {
                            g.drawImage(Assets.tpop0, 127, 144, Assets.imageAnchor);
                        }
                    } else if(level == 3 || level == 4) {
                        if(slotHeights[0] == 0) {
                            g.drawImage(Assets.tpop1, offsetX + 115 - 30, offsetY + 259 - 110, Assets.imageAnchor);
                        }

                        if(slotHeights[1] == 0) {
                            g.drawImage(Assets.tpop0, 144, 7, Assets.imageAnchor);
                        }

                        if(slotHeights[2] == 0) {
                            g.drawImage(Assets.tpop0, 102, 32, Assets.imageAnchor);
                        }

                        if(slotHeights[3] == 0) {
                            g.drawImage(Assets.tpop1, 22, 45, Assets.imageAnchor);
                        }

                        if(slotHeights[4] == 0) {
                            g.drawImage(Assets.tpop0, 9, 62, Assets.imageAnchor);
                        }

                        if(slotHeights[5] == 0) {
                            g.drawImage(Assets.tpop1, 162, 15, Assets.imageAnchor);
                        }

                        if(slotHeights[6] == 0) {
                            g.drawImage(Assets.tpop0, 145, 44, Assets.imageAnchor);
                        }

                        if(slotHeights[7] == 0) {
                            g.drawImage(Assets.tpop1, 70, 65, Assets.imageAnchor);
                        }

                        if(slotHeights[8] == 0) {
                            g.drawImage(Assets.tpop0, 69, 104, Assets.imageAnchor);
                        }

                        if(level == 4&&slotHeights[9] == 0) {
                            g.drawImage(Assets.tpop1, 143, 147, Assets.imageAnchor);
                        }
                    }
                } else {
                    // Result and menu images are loaded before the main screen takes over in state
                    // 10005.
                    System.out.println("----------------gameover--------------");
                    ResultScreen.loadGameOverImages();
                    ResultScreen.loadMenuImages();
                    GMIDlet.display.setCurrent(GMIDlet.mainScreen);
                    GMIDlet.mainScreen.screenState = 10005;
                }
            } else {
                // Without a game over, the freeze is lifted and the popup counter stays at 0.
                overAnimating = false;
                gameOverTimer = 0;
            }

            // Runs once the throw that armed it has finished: while effectActive holds, the test
            // waits, and drawEffectPhase clears that flag earlier in the same frame. A hit needs
            // every bar of the level above 0, and a single empty bar ends the game.
            if(checkPending && !effectActive) {
                if(level == 1) {
                    // Level 1 tests slots 0 to 4, level 2 slots 0 to 6, level 3 slots 0 to 8 and
                    // level 4 slots 0 to 9, matching the slots each level draws and accepts.
                    if(slotHeights[0] != 0 && slotHeights[1] != 0 &&  slotHeights[2] != 0 &&  slotHeights[3] != 0 &&  slotHeights[4] != 0) {
                        ++hitTimes;
                        System.out.println("hit_ok_times==" + hitTimes);
                        checkPending = false;
                    } else {
                        gameOver = true;
                    }
                } else if(level == 2) {

                    if(slotHeights[0] != 0 && 
                    slotHeights[4] != 0 &&
                    slotHeights[3] != 0 &&
                    slotHeights[2] != 0 &&
                    slotHeights[1] != 0 &&
                    slotHeights[6] != 0 &&
                    slotHeights[5] != 0) {
                        ++hitTimes;
                        checkPending = false;
                    } else {
                        gameOver = true;
                    }
                } else if(level == 3) {

                    if(slotHeights[0] != 0 && 
                    slotHeights[4] != 0 &&
                    slotHeights[3] != 0 &&
                    slotHeights[2] != 0 &&
                    slotHeights[1] != 0 &&
                    slotHeights[8] != 0 &&
                    slotHeights[7] != 0 &&
                    slotHeights[6] != 0 &&
                    slotHeights[5] != 0) {
                        ++hitTimes;
                        checkPending = false;
                    } else {
                        gameOver = true;
                    }
                } else if(level == 4) {


                    if(slotHeights[0] != 0 && 
                    slotHeights[4] != 0 &&
                    slotHeights[3] != 0 &&
                    slotHeights[2] != 0 &&
                    slotHeights[1] != 0 &&
                    slotHeights[8] != 0 &&
                    slotHeights[7] != 0 &&
                    slotHeights[6] != 0 &&
                    slotHeights[5] != 0&&slotHeights[9] != 0) {
                        ++hitTimes;
                        checkPending = false;
                    } else {
                        gameOver = true;
                    }
                }
            }

            // Stages end at fixed clock values because nothing here resets elapsedTime: 60 ends
            // level 1, 120 level 2, 180 level 3 and 240 level 4, after which level is 5.
            if(level < 5) {
                if(elapsedTime == level * 60) {
	            // All four sounds are stopped so that none carries over into the next stage.
	            GMIDlet.instance.stopSound(2);
        	    GMIDlet.instance.stopSound(4);
		    GMIDlet.instance.stopSound(1);
		    GMIDlet.instance.stopSound(3);
                    ++clearedStages;
                    ++level;
                    // Images that later stages no longer draw are released for garbage collection.
                    // The stage 1 background and intro go at level 2. The boss 1 frames go at level
                    // 3, since levels 3 and 4 draw boss 2. The stage 3 intro goes at level 4.
                    if(level == 2) {
                        if(SharedData.level1Background != null) {
                            SharedData.level1Background=null;
                        }
                        if(SharedData.level1Image != null) {
                            SharedData.level1Image=null;
                        }
                    }

                    if(level == 3) {
                        if(SharedData.level2Image != null) {
                            SharedData.level2Image = null;
                        }
                        if(SharedData.boss1BackWalk1Frame0 != null) {
                            SharedData.boss1BackWalk1Frame0 = null;
                        }
                        if(SharedData.boss1BackWalk1Frame1 != null) {
                            SharedData.boss1BackWalk1Frame1 = null;
                        }
                        if(SharedData.boss1BackWalk2Frame0 != null) {
                            SharedData.boss1BackWalk2Frame0 = null;
                        }
                        if(SharedData.boss1BackWalk2Frame1 != null) {
                            SharedData.boss1BackWalk2Frame1 = null;
                        }
                        if(SharedData.boss1BackWalk3Frame0 != null) {
                            SharedData.boss1BackWalk3Frame0 = null;
                        }
                        if(SharedData.boss1BackWalk3Frame1 != null) {
                            SharedData.boss1BackWalk3Frame1 = null;
                        }
                        if(SharedData.boss1BackWalk4Frame1 != null) {
                            SharedData.boss1BackWalk4Frame1 = null;
                        }
                        if(SharedData.boss1BackWalk4Frame0 != null) {
                            SharedData.boss1BackWalk4Frame0 = null;
                        }
                        if(SharedData.boss1FrontWalk1Frame0 != null) {
                             SharedData.boss1FrontWalk1Frame0 = null;
                        }
                        if(SharedData.boss1FrontWalk1Frame1 != null) {
                            SharedData.boss1FrontWalk1Frame1 = null;
                        }
                        if(SharedData.boss1FrontWalk2Frame0 != null) {
                            SharedData.boss1FrontWalk2Frame0 = null;
                        }
                        if(SharedData.boss1FrontWalk2Frame1 != null) {
                            SharedData.boss1FrontWalk2Frame1 = null;
                        }
                        if(SharedData.boss1FrontWalk3Frame0 != null) {
                            SharedData.boss1FrontWalk3Frame0 = null;
                        }
                        if(SharedData.boss1FrontWalk3Frame1!= null) {
                            SharedData.boss1FrontWalk3Frame1 = null;
                        }
                        if(SharedData.boss1FrontWalk4Frame0 != null) {
                            SharedData.boss1FrontWalk4Frame0 = null;
                        }
                        if(SharedData.boss1FrontWalk4Frame1 != null) {
                            SharedData.boss1FrontWalk4Frame1 = null;
                        }
                    }
                    if(level == 4) {
                        if(SharedData.level3Image != null) {
                            SharedData.level3Image = null;
                        }		  
                    }

                    // The loading text is drawn on this last frame before the new intro, unless
                    // this is the 25th stage end, which resets the counter to 0 instead.
                    if(clearedStages < 25){
                        GMIDlet.imageFont.setImageIndex(0);
                        GMIDlet.imageFont.drawString(g, "loading...", Assets.screenWidth / 2, Assets.screenHeight / 2, Assets.centerAnchor);
                    } else {
                        clearedStages = 0;
                    }

                    // resetGame sets intro again, which holds the clock at the boundary second
                    // until the next stage's intro ends.
                    resetGame();
                }
            } else if(level == 5) {
                resetGame();
                ResultScreen.loadGameOverImages();
                ResultScreen.loadMenuImages();
                GMIDlet.display.setCurrent(GMIDlet.mainScreen);
                GMIDlet.mainScreen.screenState = 10006;
            }

        }
    }

    @Override
    public final void run() {
        // Counts whole seconds while play is live: the one-second sleep and the increment happen
        // only when nothing is suspended, the intro is over, and none of game over, time-up or the
        // game-over display is active.
        while(running) {
            // Any exception from sleep is caught and ignored, so the loop keeps running.
            try {
                if(!drawSuspended && !intro && !gameOver && !timeUp && !overAnimating) {
                    Thread.sleep(1000L);
                    ++elapsedTime;
                }
            } catch (Exception e) {
            }
        }

    }
}
