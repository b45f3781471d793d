/*
 * Drives the game through an emulator harness, booted once, and checks startup objects, the splash
 * and the sound prompt, the music choice, the bitmap font's palettes and skipped characters,
 * loading the font from a stream that reads in small pieces, and the CRC written into a rewritten
 * PNG chunk. Screens are followed through GMIDlet.mainScreen.screenState and through pixel colours
 * read back from painted images.
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The splash and the sound prompt can't be shown once the menu has freed their images, so these
// run in order, before anything opens the menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    /**
     * Runs once for the whole class, so every test shares one started game and GMIDlet's static
     * fields; under NAME_ASCENDING the crc and font-loading tests sort ahead of job01 and run
     * first.
     */
    @BeforeClass
    public static void start() {
        Emu.start();
    }

    @Test
    public void job01StartBuildsScreensLoadsSoundsAndMovesFromSplashToPrompt() {
        assertNotNull(GMIDlet.imageFont);
        assertNotNull(GMIDlet.gameLoop);
        assertNotNull(GMIDlet.scoreListCanvas);
        assertNotNull(GMIDlet.scoreSubmitForm);
        for (Player player : GMIDlet.instance.players) {
            assertNotNull(player);
        }
        assertEquals("A@0/B*0~C^0(D)0!E#0%&$+", ScoreSubmitForm.gameData);
        // Startup must reach screenState 10013 with the main screen current.
        Emu.waitFor("the sound prompt", () -> GMIDlet.mainScreen.screenState == 10013);
        assertSame(GMIDlet.mainScreen, Emu.current());

        // Going back to 10000 repaints the splash, where (67,241) must be pure red and (10,10)
        // white, and the screen must then move on to 10013 by itself.
        Emu.show(10000);
        Image splash = Emu.paint();
        assertEquals(0xff0000, Emu.rgb(splash, 67, 241));
        assertEquals(0xffffff, Emu.rgb(splash, 10, 10));
        Emu.waitFor("the sound prompt again", () -> GMIDlet.mainScreen.screenState == 10013);
    }

    @Test
    public void job02SoundPromptChoosesMusicAndIntroOpensMenu() {
        Emu.show(10013);
        // With KEY_STAR at the prompt, the main screen and the game loop both keep sound off and
        // player 0 is not started; either key leads to 10001.
        Emu.press(Canvas.KEY_STAR);
        assertEquals(10001, GMIDlet.mainScreen.screenState);
        assertFalse(GMIDlet.mainScreen.soundOn);
        assertFalse(GMIDlet.gameLoop.soundOn);
        assertNotEquals(Player.STARTED, GMIDlet.instance.players[0].getState());

        Emu.show(10013);
        // The right soft key turns sound on in both places and starts player 0.
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(10001, GMIDlet.mainScreen.screenState);
        assertTrue(GMIDlet.mainScreen.soundOn);
        assertTrue(GMIDlet.gameLoop.soundOn);
        assertEquals(Player.STARTED, GMIDlet.instance.players[0].getState());

        // KEY_NUM5 moves from 10001 to 10002, the state SubmitTest's Cancel check takes as the
        // menu.
        Emu.press(Canvas.KEY_NUM5);
        assertEquals(10002, GMIDlet.mainScreen.screenState);
    }

    @Test
    public void job19FontDrawsTextInWhiteBlackAndGreyOverWhatIsBehind() {
        // Palette 0 draws white, 1 black and 2 grey, in the order setImageIndex takes them.
        int[] colours = {0xffffff, 0x000000, 0x545454};
        Image image = Image.createImage(240, 60);
        Emu.serially(() -> {
            Graphics g = image.getGraphics();
            g.setColor(0xff0000);
            g.fillRect(0, 0, 240, 60);
            for (int i = 0; i < 3; i++) {
                GMIDlet.imageFont.setImageIndex(i);
                GMIDlet.imageFont.drawString(g, "MW", 10, i * 20, Graphics.TOP | Graphics.LEFT);
            }
        });
        // Each 30-by-15 box over the drawn text must hold both the palette colour and the red
        // fill, so glyph cells leave their background showing.
        for (int i = 0; i < 3; i++) {
            assertTrue("palette " + i, Emu.hasColour(image, 10, i * 20, 30, 15, colours[i]));
            assertTrue("transparent cell " + i, Emu.hasColour(image, 10, i * 20, 30, 15, 0xff0000));
        }
        // A character past the font's table is skipped, as one the font lacks.
        Image[] both = {Image.createImage(60, 20), Image.createImage(60, 20)};
        // Centring both strings on x = 30 checks that U+0141 adds no width as well as no pixels:
        // any advance would shift the text and the pixel arrays would differ.
        Emu.serially(() -> {
            GMIDlet.imageFont.setImageIndex(1);
            GMIDlet.imageFont.drawString(both[0].getGraphics(), "MW", 30, 0, Graphics.TOP | Graphics.HCENTER);
            GMIDlet.imageFont.drawString(both[1].getGraphics(), "M\u0141W", 30, 0, Graphics.TOP | Graphics.HCENTER);
        });
        int[][] pixels = new int[2][60 * 20];
        for (int i = 0; i < 2; i++) {
            both[i].getRGB(pixels[i], 0, 60, 0, 0, 60, 20);
        }
        assertArrayEquals(pixels[0], pixels[1]);
        try {
            // Only indices 0 to 2 exist, so index 3 must throw.
            GMIDlet.imageFont.setImageIndex(3);
            fail("no fourth palette");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    // ImageFont defined anew by a loader whose resource streams give 100 bytes a read and count
    // none as available, as a stream may.
    @Test
    public void fontLoadsFromAStreamThatReadsInPieces() throws Exception {
        // Only ImageFont is defined by this loader; every other name goes to the parent, so
        // Graphics and Image stay the parent's types and the reflective drawString call accepts
        // the test's Graphics.
        ClassLoader parent = ImageFont.class.getClassLoader();
        ClassLoader loader = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("ImageFont")) {
                    return super.loadClass(name, resolve);
                }
                try {
                    byte[] code = parent.getResourceAsStream("ImageFont.class").readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(parent.getResourceAsStream(name)) {
                    @Override
                    public int available() {
                        return 0;
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 100));
                    }
                };
            }
        };
        // Reflection is needed because the freshly defined class is not the statically linked
        // ImageFont, so a cast to it would fail; the palette given is one row of two black
        // entries.
        Object font = loader.loadClass("ImageFont").getMethod("load", String.class, int[][].class)
                .invoke(null, "/text_N240_320.fnt", new int[][]{{0x000000, 0x000000}});
        Image image = Image.createImage(60, 20);
        font.getClass().getMethod("drawString", Graphics.class, String.class, int.class, int.class, int.class)
                .invoke(font, image.getGraphics(), "MW", 0, 0, Graphics.TOP | Graphics.LEFT);
        // Black in the first box shows the font file was read in full despite reads capped at 100
        // bytes and available() reporting 0.
        assertTrue(Emu.hasColour(image, 0, 0, 30, 15, 0x000000));
    }

    @Test
    public void crcOfARewrittenChunkMatchesPng() {
        // Bytes 0 to 3 are the chunk type, 4 to 9 six data bytes, and the last four zeros for the
        // CRC to fill.
        byte[] chunk = {'P', 'L', 'T', 'E', 1, 2, 3, (byte) 0xfe, 5, 6, 0, 0, 0, 0};
        Crc32.appendCrc32(chunk, 4, 6);
        CRC32 expected = new CRC32();
        // The CRC covers type and data, bytes 0 to 9; the int cast keeps the low 32 bits, so a
        // value above 0x7fffffff matches the signed big-endian int read from bytes 10 to 13.
        expected.update(chunk, 0, 10);
        assertEquals((int) expected.getValue(), ByteBuffer.wrap(chunk, 10, 4).getInt());
    }
}
