/*
 * Checks that submitted scores are saved even when sending fails: the game starts at the menu with
 * its HTTP proxy on a port nothing serves, the score form is filled, and each failed send must
 * still update the top-five names and scores, which must then come back in newly built screens and
 * be painted on screen 10011.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class SubmitTest {

    // Sending goes to a closed port on this machine and fails; saving is what is tested here.
    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(OnlineTest.freePort()));
        // KEY_STAR answers the sound prompt, which StartTest shows leaves sound off.
        Emu.startAtMenu(Canvas.KEY_STAR);
    }

    static void fill(ScoreSubmitForm form, String name, String email, String country) {
        // Items 0, 1 and 2 are the name, e-mail and country fields.
        Emu.serially(() -> {
            ((TextField) form.get(0)).setString(name);
            ((TextField) form.get(1)).setString(email);
            ((TextField) form.get(2)).setString(country);
        });
    }

    // The form shows that sending failed until Cancel returns to the menu.
    static void sendFails(ScoreSubmitForm form) {
        Emu.command("OK");
        // While sending, item 0 is not yet the StringItem, so the cast or lookup throws and the
        // wait counts that as still in progress.
        Emu.waitFor("the failure", () -> {
            try {
                return ((StringItem) form.get(0)).getText().equals("Connection Failed\n");
            } catch (RuntimeException stillSending) {
                return false;
            }
        });
        Emu.command("Cancel");
        assertEquals(10002, GMIDlet.mainScreen.screenState);
    }

    @Test
    public void job14And15SubmittedScoresEnterTheTopFiveAndComeBackAtStart() {
        ScoreSubmitForm form = Emu.openForm(40);
        fill(form, "", "ann@example.org", "UK");
        Emu.command("OK");
        // An empty name keeps the form open with a message at item 3 and saves nothing: the top
        // score stays 0 and gameData is unchanged.
        assertEquals("Please fill in name and e-mail\n", ((StringItem) form.get(3)).getText());
        assertEquals(0, GMIDlet.mainScreen.highScores[0]);
        assertEquals("A@0/B*0~C^0(D)0!E#0%&$+", ScoreSubmitForm.gameData);

        fill(form, "Ann", "ann@example.org", "UK");
        sendFails(form);

        // A new form for score 70 has only its three fields again and offers the last name used.
        form = Emu.openForm(70);
        assertEquals(3, form.size());
        assertEquals("Ann", ((TextField) form.get(0)).getString());
        fill(form, "Bob", "bob@example.org", "NL");
        sendFails(form);
        // 70 sorts ahead of 40, and the untouched placeholders C, D and E keep score 0.
        assertArrayEquals(new String[]{"Bob", "Ann", "C", "D", "E"}, GMIDlet.mainScreen.highScoreNames);
        assertArrayEquals(new int[]{70, 40, 0, 0, 0}, GMIDlet.mainScreen.highScores);

        // Clearing playerName and building new screens shows the table, name and country come back
        // from what was saved.
        GMIDlet.playerName = "";
        ResultScreen restarted = new ResultScreen();
        assertArrayEquals(new String[]{"Bob", "Ann", "C", "D", "E"}, restarted.highScoreNames);
        assertArrayEquals(new int[]{70, 40, 0, 0, 0}, restarted.highScores);
        assertEquals("Bob", ((TextField) new ScoreSubmitForm().get(0)).getString());
        assertEquals("NL", GMIDlet.playerCountry);

        Emu.show(10011);
        Image shown = Emu.paint();
        Image expected = Image.createImage(240, 320);
        Emu.serially(() -> {
            GMIDlet.imageFont.setImageIndex(1);
            GMIDlet.imageFont.drawString(expected.getGraphics(), "70", 145, 130, Graphics.TOP | Graphics.LEFT);
            GMIDlet.imageFont.drawString(expected.getGraphics(), "40", 145, 160, Graphics.TOP | Graphics.LEFT);
            GMIDlet.imageFont.drawString(expected.getGraphics(), "---", 145, 190, Graphics.TOP | Graphics.LEFT);
        });
        // The 60-by-75 box from (145,130) covers the three rows drawn 30 pixels apart, where a
        // zero score is expected as ---.
        int[] shownRows = new int[60 * 75];
        int[] expectedRows = new int[60 * 75];
        shown.getRGB(shownRows, 0, 60, 145, 130, 60, 75);
        expected.getRGB(expectedRows, 0, 60, 145, 130, 60, 75);
        assertArrayEquals(expectedRows, shownRows);
    }
}
