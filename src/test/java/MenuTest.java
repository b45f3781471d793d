/*
 * Drives the main menu and its side screens through the emulator and checks them by reading the
 * pixels of painted frames. Black marks the highlighted menu row and any text. A solid blue image
 * swapped into volume1Image shows the volume bar's width. Screen-state numbers show where each key
 * leads. One emulator is started for the whole class, with '#' at the sound prompt, and each test
 * first shows the state it needs, because all tests share one MIDlet.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void start() {
        Emu.startAtMenu(Canvas.KEY_POUND);
    }

    // The highlighted item is drawn black, the others grey.
    static int highlighted() {
        Image image = Emu.paint();
        for (int i = 0; i < SharedData.menuItems.length; i++) {
            // Row i is the 15-pixel band starting at 160 + 25i - 57, so item 0 starts at y=103 and
            // item 6 at y=253; any black pixel in the band marks that row.
            if (Emu.hasColour(image, 0, 160 + i * 25 - 57, 240, 15, 0x000000)) {
                return i;
            }
        }
        // The result is -1 when no band has black, for example when another state is on screen.
        return -1;
    }

    static void highlight(int item) {
        // At most seven DOWN presses, one for each item, reach any item in a menu that wraps; the
        // assert catches an item that is never reached.
        for (int i = 0; i < 7 && highlighted() != item; i++) {
            Emu.press(Emu.DOWN);
        }
        assertEquals(item, highlighted());
    }

    static int volumeBarWidth() {
        Image image = Emu.paint();
        int width = 0;
        // Counts blue pixels rightward from x=169 on row 160; volume1Image was painted solid blue,
        // so the count is the shown width of the bar.
        while (Emu.rgb(image, 169 + width, 160) == 0x0000ff) {
            width++;
        }
        return width;
    }

    @Test
    public void job03MenuMovesWrapsAndSetsSoundAndVolume() {
        Emu.show(10002);
        highlight(0);
        Emu.press(Emu.UP);
        // UP from the first item wraps to the last one, index 6.
        assertEquals(6, highlighted());
        Emu.press(Emu.DOWN);
        assertEquals(0, highlighted());
        // Number keys 8 and 2 move the highlight down and up, just as DOWN and UP do.
        Emu.press(Canvas.KEY_NUM8);
        assertEquals(1, highlighted());
        Emu.press(Canvas.KEY_NUM2);
        assertEquals(0, highlighted());

        // A solid 40x20 blue image replaces the volume bar so that its drawn width can be
        // measured; a full bar shows 25 pixels of it.
        Image bar = Image.createImage(40, 20);
        Graphics g = bar.getGraphics();
        g.setColor(0x0000ff);
        g.fillRect(0, 0, 40, 20);
        SharedData.volume1Image = bar;
        highlight(2);
        boolean wasOn = GMIDlet.mainScreen.soundOn;
        Emu.press(Emu.FIRE);
        // FIRE toggles sound; if sound was already on, a second press turns it back on, so the
        // test always goes on with sound on.
        if (wasOn) {
            Emu.press(Emu.FIRE);
        }
        assertTrue(GMIDlet.mainScreen.soundOn);
        assertTrue(GMIDlet.gameLoop.soundOn);
        assertEquals(Player.STARTED, GMIDlet.instance.players[0].getState());
        Emu.paint();
        assertEquals("Sound On", SharedData.menuItems[2]);
        // The bar starts at 25. RIGHT at the top leaves it there. LEFT and 4 each take away 5,
        // giving 15, and 6 adds 5, giving 20.
        assertEquals(25, volumeBarWidth());
        Emu.press(Emu.RIGHT);
        assertEquals(25, volumeBarWidth());
        Emu.press(Emu.LEFT, Canvas.KEY_NUM4);
        assertEquals(15, volumeBarWidth());
        Emu.press(Canvas.KEY_NUM6);
        assertEquals(20, volumeBarWidth());

        // Every player's volume follows the bar.
        Player[] players = GMIDlet.instance.players.clone();
        int[] levels = new int[players.length];
        for (int i = 0; i < players.length; i++) {
            int n = i;
            // Each proxy player answers every call with a volume control that records the level
            // passed to it. The LEFT press below therefore shows the level each player receives:
            // with the bar at 15, every player gets 60.
            VolumeControl volume = (VolumeControl) Proxy.newProxyInstance(VolumeControl.class.getClassLoader(),
                    new Class<?>[]{VolumeControl.class}, (p, m, a) -> levels[n] = (Integer) a[0]);
            GMIDlet.instance.players[i] = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
                    new Class<?>[]{Player.class}, (p, m, a) -> volume);
        }
        Emu.press(Emu.LEFT);
        // The real players are put back before any later key or paint can reach the proxies.
        GMIDlet.instance.players = players;
        assertArrayEquals(new int[]{60, 60, 60, 60, 60}, levels);

        Emu.press(Emu.FIRE);
        assertFalse(GMIDlet.mainScreen.soundOn);
        assertFalse(GMIDlet.gameLoop.soundOn);
        // FIRE on item 2 turns sound off again, stops the first player and empties the bar.
        assertNotEquals(Player.STARTED, GMIDlet.instance.players[0].getState());
        Emu.paint();
        assertEquals("Sound Off", SharedData.menuItems[2]);
        assertEquals(0, volumeBarWidth());
    }

    static int topTextRow(Image image) {
        // Returns the first black row between y=80 and y=299, or -1 while the story text is not
        // yet on screen.
        for (int y = 80; y < 300; y++) {
            if (Emu.hasColour(image, 0, y, 240, 1, 0x000000)) {
                return y;
            }
        }
        return -1;
    }

    @Test
    public void job04StoryRisesAndLeadsBackOrOnToCharacterSelect() {
        Emu.show(10002);
        highlight(1);
        Emu.press(Emu.FIRE);
        assertEquals(10008, GMIDlet.mainScreen.screenState);
        Emu.waitFor("story text", () -> topTextRow(Emu.paint()) > 0);
        Image[] frames = new Image[2];
        // Both paints run in one event-thread task, so no other paint comes between them. Each
        // paint moves the text up one pixel, giving a rise of 1. A rise of -19 happens when the
        // top line leaves the scanned band and the next line, 20 pixels lower, becomes the top
        // row.
        Emu.serially(() -> {
            for (int i = 0; i < 2; i++) {
                frames[i] = Image.createImage(240, 320);
                GMIDlet.mainScreen.paint(frames[i].getGraphics());
            }
        });
        int rise = topTextRow(frames[0]) - topTextRow(frames[1]);
        assertTrue("rose " + rise, rise == 1 || rise == -19);
        Emu.press(Emu.FIRE);
        assertEquals(10002, GMIDlet.mainScreen.screenState);

        highlight(0);
        Emu.press(Emu.FIRE);
        // New Game leads to state 10014 first, and FIRE there leads on to character select, 10003.
        assertEquals(10014, GMIDlet.mainScreen.screenState);
        Emu.press(Emu.FIRE);
        assertEquals(10003, GMIDlet.mainScreen.screenState);
    }

    @Test
    public void job12ScoreCardLeadsToScoreListOrMenu() {
        Emu.scoreCard(37);
        Emu.press(Canvas.KEY_POUND);
        assertEquals(10007, GMIDlet.mainScreen.screenState);
        Emu.show(10006);
        Emu.press(Emu.SOFT_LEFT);
        assertEquals(10002, GMIDlet.mainScreen.screenState);
    }

    @Test
    public void job13ScoreListOpensSubmitFormWithTheScoreOrMenu() {
        // openForm presses '#' twice, from the score card to the score list and then to the form;
        // the form holds the score and three items.
        Emu.openForm(37);
        assertEquals(37, ScoreSubmitForm.score);
        assertEquals(3, GMIDlet.scoreSubmitForm.size());
        Emu.show(10007);
        Emu.press(Canvas.KEY_STAR);
        assertEquals(10002, GMIDlet.mainScreen.screenState);
    }

    @Test
    public void job17HelpAndCreditsShowTheirLinesAndLeave() {
        // Help text is sought in a 130-pixel band from y=130. FIRE keeps help open and '*' leaves
        // it, while credits leave on FIRE.
        Emu.show(10009);
        assertTrue(Emu.hasColour(Emu.paint(), 0, 130, 240, 130, 0x000000));
        Emu.press(Emu.FIRE);
        assertEquals(10009, GMIDlet.mainScreen.screenState);
        Emu.press(Canvas.KEY_STAR);
        assertEquals(10002, GMIDlet.mainScreen.screenState);

        Emu.show(10010);
        assertTrue(Emu.hasColour(Emu.paint(), 0, 100, 240, 100, 0x000000));
        Emu.press(Emu.FIRE);
        assertEquals(10002, GMIDlet.mainScreen.screenState);
    }
}
