/*
 * Plays the game screen in the emulator: character select, loading, throwing, time-up, an emptied
 * bar, pause and the in-game menu. Each test enters play through Emu.play, so it starts at stage 1
 * after the intro. Changes that must land between frames are made inside Emu.serially, on the
 * event thread, so the game loop's paints see them whole. Waits poll GameScreen fields that the
 * loop updates.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

    @BeforeClass
    public static void start() {
        Emu.startAtMenu(Canvas.KEY_STAR);
    }

    @Test
    public void job05CharacterSelectPicksAPlayerAndStartsLoading() {
        Emu.show(10003);
        // RIGHT moves the choice right, and key 4 moves it back left.
        Emu.press(Emu.RIGHT);
        assertTrue(GMIDlet.mainScreen.charSelectRight);
        Emu.press(Canvas.KEY_NUM4);
        assertFalse(GMIDlet.mainScreen.charSelectRight);
        Emu.press(Emu.FIRE);
        assertEquals(10004, GMIDlet.mainScreen.screenState);
        Emu.waitFor("the game screen", () -> Emu.current() == GMIDlet.gameLoop);
    }

    @Test
    public void job06LoadingFreesMenuLoadsLevelAndResetsTheGame() {
        // Score and level get other values first, so that the asserts show loading reset them.
        GMIDlet.gameLoop.score = 99;
        GMIDlet.gameLoop.level = 3;
        Emu.show(10003);
        Emu.press(Emu.FIRE);
        // While loading runs, the loading bar is found by its colour in a 200x18 box at (21,151).
        Emu.waitFor("the loading bar", () -> Emu.hasColour(Emu.paint(), 21, 151, 200, 18, 0x38b0de));
        Emu.waitFor("the game screen", () -> Emu.current() == GMIDlet.gameLoop);
        // Loading frees menu images and fills the panel digits, all four level images, the last
        // boss frame, the ninth person and the fourth paper.
        assertNull(SharedData.menuBackground);
        assertNull(SharedData.selectMenuHighlight);
        assertNotNull(SharedData.panelDigits[10]);
        assertNotNull(SharedData.level4Image);
        assertNotNull(SharedData.boss2FrontWalk4Frame0);
        assertNotNull(Assets.person9_1);
        assertNotNull(Assets.paperImages[3]);
        assertEquals(0, GMIDlet.gameLoop.score);
        assertEquals(1, GMIDlet.gameLoop.level);
    }

    @Test
    public void job07ThrowScoresFliesAndHitsWhileTheBossWalks() {
        GameScreen game = Emu.play();
        int[] height = new int[1];
        Emu.serially(() -> {
            // The bar height is read in the same event-thread task as the key, so it is the height
            // the throw scored against; the score is 11 minus it, so height 5 gives 6 points.
            height[0] = game.slotHeights[1];
            game.keyPressed(Canvas.KEY_NUM1);
        });
        assertEquals(11 - height[0], game.score);
        assertTrue(game.slotActive[1]);
        // A phase of 5 or more marks the paper in flight, and hitTimes reaching 1 is the first
        // hit.
        Emu.waitFor("the paper in flight", () -> game.phase >= 5);
        Emu.waitFor("the hit", () -> game.hitTimes == 1);
        assertFalse(game.gameOver);
        Emu.waitFor("the boss to walk", () -> game.offsetX > 0);
        Emu.waitFor("a second of play", () -> game.elapsedTime > 0);
    }

    @Test
    public void job08TimeUpShowsOopsAndFireOpensScoreCard() {
        GameScreen game = Emu.play();
        // Moving timeMark back 21 seconds makes elapsed minus mark 21, more than the 20 that
        // RulesTest shows is not yet enough for time-up.
        Emu.serially(() -> game.timeMark = game.elapsedTime - 21);
        Emu.waitFor("time-up", () -> game.timeUp);
        Emu.press(Emu.FIRE);
        Emu.waitFor("the score card", () -> Emu.current() == GMIDlet.mainScreen);
        assertEquals(10006, GMIDlet.mainScreen.screenState);
    }

    @Test
    public void job09EmptyBarEndsTheGameAndFireOpensScoreCard() {
        GameScreen game = Emu.play();
        Emu.serially(() -> {
            // With bars 0 to 4 empty, the check after the throw ends the game; the loop then runs
            // the empty-bar markers and shows state 10005.
            for (int i = 0; i < 5; i++) {
                game.slotHeights[i] = 0;
            }
            game.keyPressed(Canvas.KEY_NUM1);
        });
        Emu.waitFor("game over", () -> game.gameOver);
        Emu.waitFor("the empty-bar markers", () -> game.overAnimating);
        Emu.waitFor("the game-over screen", () -> Emu.current() == GMIDlet.mainScreen);
        assertEquals(10005, GMIDlet.mainScreen.screenState);
        Emu.paint();
        Emu.press(Emu.FIRE);
        assertEquals(10006, GMIDlet.mainScreen.screenState);
    }

    @Test
    public void job10PauseStopsTheClockAndResumes() throws InterruptedException {
        GameScreen game = Emu.play();
        // Sound is forced on so the test can see pause turn it off and resume turn it back on.
        Emu.serially(() -> GMIDlet.mainScreen.soundOn = game.soundOn = true);
        Emu.press(Canvas.KEY_POUND);
        assertTrue(game.drawSuspended);
        assertFalse(game.soundOn);
        Image banner = Emu.paint();
        // The pause banner has both white and black pixels in the band from y=150 to y=174.
        assertTrue(Emu.hasColour(banner, 0, 150, 240, 25, 0xffffff));
        assertTrue(Emu.hasColour(banner, 0, 150, 240, 25, 0x000000));
        // A second already begun when the pause came still counts.
        Thread.sleep(1100);
        // After that wait, the count must stay the same for two more seconds while paused.
        int seconds = game.elapsedTime;
        Thread.sleep(2000);
        assertEquals(seconds, game.elapsedTime);
        // SOFT_RIGHT resumes the game and restores the sound.
        Emu.press(Emu.SOFT_RIGHT);
        assertFalse(game.drawSuspended);
        assertTrue(game.soundOn);
        Emu.waitFor("the clock", () -> game.elapsedTime > seconds);
    }

    @Test
    public void job11InGameMenuResumesRestartsAndLeaves() {
        GameScreen game = Emu.play();
        Emu.serially(() -> game.keyPressed(Canvas.KEY_NUM1));
        assertTrue(game.score > 0);
        Emu.press(Canvas.KEY_STAR);
        Emu.waitFor("the pause menu", () -> Emu.current() == GMIDlet.mainScreen);
        assertEquals(10012, GMIDlet.mainScreen.screenState);
        // Four UP presses on the four-item pause menu come back round to Resume; the kept score
        // shows the game went on.
        for (int i = 0; i < 4; i++) {
            Emu.press(Emu.UP);
        }
        Emu.press(Emu.FIRE);
        Emu.waitFor("the game again", () -> Emu.current() == game);
        assertTrue(game.score > 0);

        // SOFT_LEFT also opens the pause menu. DOWN then FIRE picks Restart, which goes through
        // loading (10004) and resets score and level.
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor("the pause menu", () -> Emu.current() == GMIDlet.mainScreen);
        Emu.press(Emu.DOWN, Emu.FIRE);
        assertEquals(10004, GMIDlet.mainScreen.screenState);
        Emu.waitFor("the restarted game", () -> Emu.current() == game);
        assertEquals(0, game.score);
        assertEquals(1, game.level);

        Emu.waitFor("the stage intro to end", () -> !game.intro);
        Emu.press(Canvas.KEY_STAR);
        Emu.waitFor("the pause menu", () -> Emu.current() == GMIDlet.mainScreen);
        // DOWN then FIRE reaches Main Menu here, so the highlight was left on Restart from the
        // previous visit.
        Emu.press(Emu.DOWN, Emu.FIRE);
        assertEquals(10002, GMIDlet.mainScreen.screenState);
    }
}
