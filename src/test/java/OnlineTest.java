/*
 * Runs the scoreserver package's server in this process on a free port and sets it as the HTTP
 * proxy before the emulator starts, so the game's submit and fetch requests go to it. The tests
 * check submission and listing, a fetch with nothing listening, and the ScoreListCanvas parser.
 * Listed text is compared pixel by pixel with text drawn by the game's own image font over the
 * same background, and private fields are read and set through reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class OnlineTest {
    static int serverPort;

    static int freePort() throws Exception {
        // Binding port 0 lets the system choose a free port; the socket closes on leaving the
        // block, so the number can be handed to the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // The stand-in score server, and the game pointed at it as its HTTP proxy.
    @BeforeClass
    public static void start() throws Exception {
        serverPort = freePort();
        scoreserver.ScoreServer.main(new String[]{String.valueOf(serverPort)});
        // With the proxy set to the local server, requests for any host go to it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(serverPort));
        Emu.startAtMenu(Canvas.KEY_STAR);
    }

    static boolean shows(Image shown, String text, int x, int y) {
        Image expected = Image.createImage(240, 320);
        Emu.serially(() -> {
            expected.getGraphics().drawImage(Assets.backgroundImage, 0, 0, Assets.anchor);
            GMIDlet.imageFont.setImageIndex(1);
            GMIDlet.imageFont.drawString(expected.getGraphics(), text, x, y, Graphics.TOP | Graphics.LEFT);
        });
        // Only a 70x15 box at the text's origin is compared, so a text is matched by its first 70
        // pixels of width.
        int[] a = new int[70 * 15];
        int[] b = new int[70 * 15];
        shown.getRGB(a, 0, 70, x, y, 70, 15);
        expected.getRGB(b, 0, 70, x, y, 70, 15);
        return Arrays.equals(a, b);
    }

    @Test
    public void job14And16SubmittedScoreIsListedOnlineWithItsName() throws Exception {
        ScoreSubmitForm form = Emu.openForm(42);
        SubmitTest.fill(form, "Cleo", "cleo@example.org", "FR");
        Emu.command("OK");
        Emu.waitFor("the menu after sending", () -> Emu.current() == GMIDlet.mainScreen);
        // The form is emptied once its score has been sent.
        assertEquals(0, form.size());

        // '#' in state 10009 fetches the online list and shows it.
        Emu.show(10009);
        Emu.press(Canvas.KEY_POUND);
        Emu.waitFor("the online scores", () -> Emu.current() == GMIDlet.scoreListCanvas);
        Emu.waitFor("the listed score", () -> {
            Image shown = Emu.paint();
            // The first list row has the name at x=34 and the score at x=163, both at y=110.
            return shows(shown, "Cleo", 34, 110) && shows(shown, "42", 163, 110);
        });
        Emu.press(Emu.FIRE);
        Emu.waitFor("the menu", () -> Emu.current() == GMIDlet.mainScreen);
        assertEquals(10002, GMIDlet.mainScreen.screenState);

        // The country as the form first gives it, a space, reaches the server whole.
        form = Emu.openForm(30);
        SubmitTest.fill(form, "Cleo Dee", "dee@example.org", " ");
        Emu.command("OK");
        Emu.waitFor("the menu after sending", () -> Emu.current() == GMIDlet.mainScreen);
        Emu.show(10009);
        Emu.press(Canvas.KEY_POUND);
        // The space in the name is shown as an underscore, on the second row at y=135, 25 pixels
        // below the first.
        Emu.waitFor("the second listed score", () -> shows(Emu.paint(), "Cleo_Dee", 34, 135));
        // The stored entry holds the name, a comma, the one-space country, a dash and the score.
        assertEquals("Cleo_Dee, -30", entries()[1]);
    }

    @Test
    public void fetchWithNoServerReturnsToMenu() throws Exception {
        // A port that was just freed has no listener, so the fetch fails; the finally block
        // restores the server's port for later tests.
        System.setProperty("http.proxyPort", String.valueOf(freePort()));
        try {
            Emu.show(10009);
            Emu.press(Canvas.KEY_POUND);
            // A failed fetch must lead back to the menu state instead of leaving the list on
            // screen.
            Emu.waitFor("the menu", () -> Emu.current() == GMIDlet.mainScreen && GMIDlet.mainScreen.screenState == 10002);
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(serverPort));
        }
    }

    static String[] entries() throws Exception {
        Field entries = ScoreListCanvas.class.getDeclaredField("entries");
        entries.setAccessible(true);
        return (String[]) entries.get(GMIDlet.scoreListCanvas);
    }

    static String[] parse(String response) throws Exception {
        ScoreListCanvas canvas = GMIDlet.scoreListCanvas;
        // parseResponse reads responseData and writes entries, so the test sets the first and
        // reads back the second.
        Field data = ScoreListCanvas.class.getDeclaredField("responseData");
        Method parse = ScoreListCanvas.class.getDeclaredMethod("parseResponse");
        data.setAccessible(true);
        parse.setAccessible(true);
        data.set(canvas, response);
        parse.invoke(canvas);
        return entries();
    }

    @Test
    public void parseResponseHoldsToTheCountAndToTheEntriesThereAre() throws Exception {
        // Entries are split by "~~" and the last part is "{" followed by a count. A count below
        // the number of entries trims the list, a larger count keeps only the entries present, and
        // "{0" gives none.
        assertArrayEquals(new String[]{"A,UK-9", "B,NL-5"}, parse("A,UK-9~~B,NL-5~~{2"));
        assertEquals(1, parse("A,UK-9~~B,NL-5~~{1").length);
        assertArrayEquals(new String[]{"A,UK-9", "B,NL-5"}, parse("A,UK-9~~B,NL-5~~{7"));
        assertArrayEquals(new String[0], parse("{0"));
    }

    // With no comma in the first entry, rows start at the third, each cut at its own comma or dash.
    @Test
    public void rowsAfterAnEntryWithNoCommaAreCutAtTheirOwnSeparators() throws Exception {
        parse("Top-0~~A,UK-9~~B-5~~{3");
        Image shown = Image.createImage(240, 320);
        Emu.serially(() -> GMIDlet.scoreListCanvas.paint(shown.getGraphics()));
        // The first row shows "B" and "5", because "B-5" is cut at its dash.
        assertTrue(shows(shown, "B", 34, 110));
        assertTrue(shows(shown, "5", 163, 110));
    }
}
