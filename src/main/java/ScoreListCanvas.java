/*
 * Shows an online score list. A background thread polls while the game runs; when fetchState is 1
 * it downloads the list over HTTP, parses it into entries and entryCount, and the inherited
 * repaint timer draws up to six rows from them. The fire key, or a failed download, switches the
 * display back to the main screen.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

final class ScoreListCanvas extends BaseCanvas implements Runnable {
    /**
     * Only the value 1 starts a download. Any positive value is raised by one on each pass of
     * run(), so each time it is set to 1 there is one download, and 0 keeps the thread idle.
     */
    int fetchState = 0;

    private HttpConnection connection;
    private Thread thread;
    private String entries[];
    private String responseData;
    private int entryCount;
    /**
     * Vertical distance in pixels between score rows.
     */
    private int rowHeight = 25;

    ScoreListCanvas() {
        // Started at construction; it loops until the game's running flag is cleared.
        thread = new Thread(this);
        thread.start();
    }

    // Response holds entries separated by "~~" and the entry count after '{'
    private void parseResponse() {
        try {
            // The count is the text from just after the first '{' to the end. A non-numeric count
            // throws; the catch below then leaves entries and entryCount as they were.
            int count = Integer.parseInt(responseData.substring(responseData.indexOf('{') + 1, responseData.length()));
            int available = 0;
            // Counts the "~~" separators so that a negative or too large count is cut down to the
            // number of entries present.
            for (int p = responseData.indexOf("~~"); p != -1; p = responseData.indexOf("~~", p + 2)) {
                available++;
            }
            if (count < 0 || count > available) {
                count = available;
            }
            final String[] parsed = new String[count];
            // Takes segments off the front of responseData. Example: "Ann-120~~Bob-90~~{2" gives
            // count 2 and entries "Ann-120" and "Bob-90", leaving "{2". Once i reaches count - 1
            // it stops, so any further segments go into the last slot.
            for (int i = 0; responseData.indexOf("~~") != -1; ) {
                parsed[i] = responseData.substring(0, responseData.indexOf("~~"));
                responseData = responseData.substring(responseData.indexOf("~~") + 2);
                if (i < count - 1) {
                    i++;
                }
            }
            // Both fields change only after parsing completes, so a failed parse keeps the list
            // shown before.
            entries = parsed;
            entryCount = count;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void keyPressed(final int keyCode) {
        // Closes any open download connection, then returns to the main screen; any exception on
        // the way is ignored.
        if (getGameAction(keyCode) == FIRE) {
            try {
                if (connection != null) {
                    connection.close();
                }
                System.gc();
                GMIDlet.mainScreen.screenState = 10002;
                GMIDlet.display.setCurrent(GMIDlet.mainScreen);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);

        // Loaded on the first paint and kept in Assets; if loading fails it stays null and is
        // tried again on the next paint.
        if (Assets.backgroundImage == null) {
            Assets.backgroundImage = loadImage("/mbg.png");
        }

        g.drawImage(Assets.backgroundImage, 0, 0, Assets.anchor);

        GMIDlet.imageFont.setImageIndex(1);
        GMIDlet.imageFont.drawString(g, "Name", 51, 85, Assets.anchor);
        GMIDlet.imageFont.drawString(g, "Score", 160, 85, Assets.anchor);

        // entryCount starts at 0, so nothing is drawn and entries, still null, is not read before
        // the first successful parse. Only six rows fit.
        for (int i = 0; i < entryCount && i < entries.length; i++) {
            if (i < 6) {
                // If the first entry has no comma, the first two entries are not drawn and rows
                // start at entries[2]; the loop stops when that index runs past the array.
                if (entries[0].indexOf(",") == -1) {
                    if (i + 2 >= entries.length) {
                        break;
                    }
                    if (entries[i + 2].indexOf(",") != -1) {
                        // The name is the text before a comma if there is one, otherwise before
                        // the first '-'. Example: "Ann,NZ-1200" shows "Ann" and "1200", "Bob-900"
                        // shows "Bob" and "900". Rows fall at y = 25 * i + 110, so 110 to 235.
                        GMIDlet.imageFont.drawString(g, entries[i + 2].substring(0, entries[i + 2].indexOf(",")), 34, rowHeight * i + 110, Assets.anchor);
                    } else {
                        GMIDlet.imageFont.drawString(g, entries[i + 2].substring(0, entries[i + 2].indexOf("-")), 34, rowHeight * i + 110, Assets.anchor);
                    }

                    GMIDlet.imageFont.drawString(g, entries[i + 2].substring(entries[i + 2].indexOf("-") + 1), 163, rowHeight * i + 110, Assets.anchor);
                } else {
                    if (entries[i].indexOf(",") != -1) {
                        GMIDlet.imageFont.drawString(g, entries[i].substring(0, entries[i].indexOf(",")), 34, rowHeight * i + 110, Assets.anchor);
                    } else {
                        GMIDlet.imageFont.drawString(g, entries[i].substring(0, entries[i].indexOf("-")), 34, rowHeight * i + 110, Assets.anchor);
                    }

                    GMIDlet.imageFont.drawString(g, entries[i].substring(entries[i].indexOf("-") + 1), 163, rowHeight * i + 110, Assets.anchor);
                }
            }
        }
    }

    @Override
    public final void run() {
        // destroyApp clears the game's running flag, which ends this loop too.
        while (GMIDlet.gameLoop.running) {
            if (fetchState == 1) {
                try {
                    // Cleared so a new download does not append to the previous response.
                    responseData = "";

                    // Spaces in the name become underscores before encoding, and the email is
                    // encoded too, so neither can break the query string.
                    connection = (HttpConnection) Connector.open("http://www.scoreserver.example/backend/globalhighscore1.asp?game=UraniumInc&series=N60&name=" + ScoreSubmitForm.encode(GMIDlet.playerName.replace(' ', '_')) + "&email=" + ScoreSubmitForm.encode(GMIDlet.playerEmail));
                    InputStream inputStream = connection.openInputStream();
                    connection.getType();
                    connection.getLength();
                    connection.getResponseCode();

                    int i;

                    // Each byte becomes one char, so multi-byte UTF-8 text is not decoded.
                    while ((i = inputStream.read()) != -1) {
                        responseData += (char) i;
                    }
                    inputStream.close();

                    // Parsing starts only once the whole stream has been read.
                    parseResponse();
                } catch (Exception exception) {
                    // Any failure while connecting, reading or parsing sends the player back to
                    // the main screen.
                    GMIDlet.mainScreen.screenState = 10002;
                    GMIDlet.display.setCurrent(GMIDlet.mainScreen);
                    exception.printStackTrace();
                } finally {
                    // Closes the connection on success and on failure alike; errors while closing
                    // are ignored.
                    if (connection != null) {
                        try {
                            connection.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // Moves a state of 1 to 2 right after the download, so the next pass does not fetch
            // again.
            if (fetchState > 0) {
                fetchState++;
            }

            try {
                // Paces the polling at about 60 ms per pass.
                Thread.sleep(60L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
