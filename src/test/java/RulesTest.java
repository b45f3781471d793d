/*
 * Checks the rules of play frame by frame. One game is started for the class, every public
 * SharedData field is captured after loading, and before each test those fields are restored and
 * the game is put back mid-stage. step lifts drawSuspended, applies a change, paints one frame
 * into a throwaway image and suspends again, all in one event-thread task; key sends a key the
 * same way. The tests then read GameScreen fields to check scoring, hits, time-up, stage ends,
 * score-card digits, the saved record format and sound timing.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of play, one frame at a time: while drawSuspended holds, the emulator's own paints
 * leave the game alone, and each step paints it once on the event thread.
 */
public class RulesTest {
    static GameScreen game;
    // What loading put in SharedData; stage ends free some of it.
    static Object[] loaded = new Object[SharedData.class.getFields().length];

    @BeforeClass
    public static void start() throws IllegalAccessException {
        Emu.startAtMenu(Canvas.KEY_STAR);
        game = Emu.play();
        Emu.serially(() -> game.drawSuspended = true);
        // getFields gives the public fields, all of them static here, so get(null) reads their
        // values.
        Field[] fields = SharedData.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            loaded[i] = fields[i].get(null);
        }
    }

    // A stage under way: intro over, all bars half full, no throw, no time passed.
    @Before
    public void midStage() throws IllegalAccessException {
        Field[] fields = SharedData.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            // Restoring brings back images that a stage end in an earlier test freed.
            fields[i].set(null, loaded[i]);
        }
        Emu.serially(() -> {
            game.level = 1;
            game.introTimer = 10;
            game.intro = false;
            game.started = true;
            game.score = 0;
            game.hitTimes = 0;
            game.elapsedTime = 1;
            game.timeMark = 1;
            game.timeUp = false;
            game.gameOver = false;
            game.checkPending = false;
            game.slotSelected = false;
            game.phase = 0;
            for (int i = 0; i < 10; i++) {
                // All ten slots are set, which covers level 4's ten, though lower levels use
                // fewer.
                game.slotHeights[i] = 5;
                game.slotActive[i] = false;
            }
        });
    }

    static void step(Runnable setup) {
        Emu.serially(() -> {
            // Suspension is lifted only for this one paint, so the emulator's own repaints between
            // steps do nothing.
            game.drawSuspended = false;
            setup.run();
            game.paint(Image.createImage(240, 320).getGraphics());
            game.drawSuspended = true;
        });
    }

    static void key(int keyCode) {
        Emu.serially(() -> game.keyPressed(keyCode));
    }

    @Test
    public void throwScoresElevenMinusBarHeightOnlyInPlay() {
        // Heights 1 and 10 score 10 and 1, that is 11 minus the height, and height 0 scores
        // nothing; the throws leave checkPending set.
        int[][] heightAndPoints = {{1, 10}, {10, 1}, {0, 0}};
        int total = 0;
        for (int[] hp : heightAndPoints) {
            game.slotHeights[2] = hp[0];
            key(Canvas.KEY_NUM2);
            total += hp[1];
            assertEquals(total, game.score);
        }
        assertTrue(game.checkPending);
        game.slotHeights[2] = 1;
        // No throw scores during game over or during the intro.
        game.gameOver = true;
        key(Canvas.KEY_NUM2);
        assertEquals(total, game.score);
        game.gameOver = false;
        game.intro = true;
        key(Canvas.KEY_NUM2);
        assertEquals(total, game.score);
    }

    @Test
    public void hitNeedsEverySlotOfTheLevelAndOneEmptyBarEndsTheGame() {
        // Slots in use per level: 5, 7, 9 and 10.
        int[] slots = {5, 7, 9, 10};
        for (int level = 1; level <= 4; level++) {
            int count = slots[level - 1];
            int lvl = level;
            step(() -> {
                game.level = lvl;
                // Emptying the last slot of the level ends the game.
                game.slotHeights[count - 1] = 0;
                game.overAnimating = true;
                game.checkPending = true;
            });
            assertTrue("level " + level, game.gameOver);
            game.gameOver = false;
            game.slotHeights[count - 1] = 5;
            if (count < 10) {
                int hits = game.hitTimes;
                step(() -> {
                    // Emptying the slot just past the level's count does not end the game, and
                    // that check counts one hit.
                    game.slotHeights[count] = 0;
                    game.overAnimating = true;
                    game.checkPending = true;
                });
                assertFalse("level " + level, game.gameOver);
                assertEquals(hits + 1, game.hitTimes);
                game.slotHeights[count] = 5;
            }
        }
    }

    @Test
    public void timeUpComesAfterTwentyIdleSecondsButNotAsTheStageEnds() {
        // midStage set timeMark to 1, so 20 seconds since the mark is not time-up and 21 seconds
        // is.
        step(() -> game.elapsedTime = 21);
        assertFalse(game.timeUp);
        step(() -> game.elapsedTime = 22);
        assertTrue(game.timeUp);
        game.timeUp = false;
        step(() -> {
            // At 180 seconds on level 3 the stage ends instead, moving to level 4, and time-up is
            // not set even though the mark is 179 seconds back.
            game.level = 3;
            game.elapsedTime = 180;
        });
        assertFalse(game.timeUp);
        assertEquals(4, game.level);
    }

    @Test
    public void stageEndsEverySixtySecondsAndTheFourthOpensScoreCard() {
        // At 60 seconds the stage ends: level 2, a new intro, and the mark moved to 60 so idle
        // time starts again.
        step(() -> game.elapsedTime = 60);
        assertEquals(2, game.level);
        assertTrue(game.intro);
        assertEquals(60, game.timeMark);
        step(() -> {
            // At 240 seconds on level 4, level becomes 5, and the next frame leaves for the score
            // card.
            game.level = 4;
            game.elapsedTime = 240;
        });
        assertEquals(5, game.level);
        step(() -> { });
        Emu.waitFor("the score card", () -> Emu.current() == GMIDlet.mainScreen);
        assertEquals(10006, GMIDlet.mainScreen.screenState);
    }

    static int paintScoreCard(int score, int x, int y) {
        Image image = Image.createImage(240, 320);
        Emu.serially(() -> {
            GMIDlet.gameLoop.score = score;
            GMIDlet.mainScreen.screenState = 10006;
            GMIDlet.mainScreen.paint(image.getGraphics());
        });
        // Reads the pixel just inside a digit's top-left corner to tell which digit was drawn
        // there.
        return Emu.rgb(image, x + 1, y + 1);
    }

    @Test
    public void scoreCardDrawsEachDigitUpToFourDigits() {
        ResultScreen.loadGameOverImages();
        ResultScreen.loadMenuImages();
        for (int d = 0; d < 10; d++) {
            Image digit = Image.createImage(4, 4);
            Graphics g = digit.getGraphics();
            // Digit d is a solid 4x4 square of colour 0x100000*(d+1), so reading 0x500000 means
            // digit 4.
            g.setColor(0x100000 * (d + 1));
            g.fillRect(0, 0, 4, 4);
            SharedData.scoreDigits[d] = digit;
        }
        // 4725 puts 4, 7, 2 and 5 at x 36, 70, 110 and 147 on y=181. 38 puts 3 and 8 at x 75 and
        // 112 on y=182. 7 alone goes at x=94 on y=187. For 10000, white is read at the first
        // place.
        assertEquals(0x400000 + 0x100000, paintScoreCard(4725, 36, 181));
        assertEquals(0x700000 + 0x100000, paintScoreCard(4725, 70, 181));
        assertEquals(0x200000 + 0x100000, paintScoreCard(4725, 110, 181));
        assertEquals(0x500000 + 0x100000, paintScoreCard(4725, 147, 181));
        assertEquals(0x300000 + 0x100000, paintScoreCard(38, 75, 182));
        assertEquals(0x800000 + 0x100000, paintScoreCard(38, 112, 182));
        assertEquals(0x700000 + 0x100000, paintScoreCard(7, 94, 187));
        assertEquals(0xffffff, paintScoreCard(10000, 36, 181));
        Emu.show(10002);
    }

    /**
     * Writes one UTF string over record 1 of the store "DDBB", which ResultScreen's constructor
     * then reads.
     */
    static void saveRecord(String data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(data);
        RecordStore store = RecordStore.openRecordStore("DDBB", true);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    @Test
    public void savedRecordParsesIntoTableAndPlayerAndStopsAtABrokenField() throws Exception {
        // Name and score pairs use @, *, ^, ) and # between name and score, and /, ~, (, ! and %
        // between pairs; then come the player's name, & email, $ country, and +.
        saveRecord("Ann@50/Bob*40~Cy^30(Di)20!Ed#10%Ann&ann@example.org$UK+");
        ResultScreen screen = new ResultScreen();
        assertArrayEquals(new String[]{"Ann", "Bob", "Cy", "Di", "Ed"}, screen.highScoreNames);
        assertArrayEquals(new int[]{50, 40, 30, 20, 10}, screen.highScores);
        assertEquals("Ann", GMIDlet.playerName);
        assertEquals("ann@example.org", GMIDlet.playerEmail);
        assertEquals("UK", GMIDlet.playerCountry);

        // The "x" in the second score stops the parse: the later scores stay 0, the names are
        // still read, and the player fields keep their earlier values.
        saveRecord("Zed@5/Yo*x~C^0(D)0!E#0%Zed&z@example.org$NL+");
        screen = new ResultScreen();
        assertArrayEquals(new String[]{"Zed", "Yo", "C", "D", "E"}, screen.highScoreNames);
        assertArrayEquals(new int[]{5, 0, 0, 0, 0}, screen.highScores);
        assertEquals("Ann", GMIDlet.playerName);
    }

    static boolean playing(int sound) {
        return GMIDlet.instance.players[sound].getState() == Player.STARTED;
    }

    @Test
    public void soundsStartAndStopAtTheirPhases() {
        ResultScreen.loadGameOverImages();
        ResultScreen.loadMenuImages();
        GMIDlet.mainScreen.soundOn = true;
        game.soundOn = true;
        game.hitTimes = 10;
        // One throw and then frames: sound 1 plays on the first frame and stops on the next, sound
        // 2 plays by the fifth frame and stops on the sixth, and sound 3 plays once phase reaches
        // 15 and stops when phase returns to 0. The hit raises hitTimes from 10 to 11.
        key(Canvas.KEY_NUM1);
        step(() -> { });
        assertTrue(playing(1));
        step(() -> { });
        assertFalse(playing(1));
        for (int phase = 3; phase <= 5; phase++) {
            step(() -> { });
        }
        assertTrue(playing(2));
        step(() -> { });
        assertFalse(playing(2));
        while (game.phase < 15) {
            step(() -> { });
        }
        assertTrue(playing(3));
        while (game.phase != 0) {
            step(() -> { });
        }
        assertFalse(playing(3));
        assertEquals(11, game.hitTimes);

        // Painting the score card and then the game-over state starts sound 4, and a later
        // score-card paint stops it.
        Emu.serially(() -> {
            Graphics g = Image.createImage(240, 320).getGraphics();
            GMIDlet.mainScreen.screenState = 10006;
            GMIDlet.mainScreen.paint(g);
            GMIDlet.mainScreen.screenState = 10005;
            GMIDlet.mainScreen.paint(g);
        });
        assertTrue(playing(4));
        paintScoreCard(0, 0, 0);
        assertFalse(playing(4));
    }
}
