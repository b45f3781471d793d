/*
 * Collects the player's name, email and country, stores the score in a five-entry local high score
 * table, and submits it to a score server on a worker thread. The table and player details live in
 * gameData as one delimited string, kept as record 1 of the "DDBB" record store. loadGameData
 * creates that record in an empty store; saveGame only overwrites it, so it needs the record to
 * exist. OK saves locally first, then starts the worker, which empties the form, so prepare() has
 * to restore it before the form is shown again.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreSubmitForm extends Form implements Runnable, CommandListener {
    private Command okCommand = new Command("OK", Command.SCREEN, 1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

    private TextField nameField;
    private TextField emailField;
    private TextField countryField;

    /**
     * Read by saveGame for the table and by run() for the submitted query.
     */
    static int score;
    private int httpResponseCode;
    private HttpConnection connection;
    private Thread thread;

    /**
     * Holds five name and score pairs after the markers '@', '*', '^', ')' and '#', then the
     * player's name, email and country after '%', '&' and '$', ending with '+'.
     */
    static String gameData;
    private static RecordStore recordStore;

    static {
        score = 0;
        // Kept only until loadGameData reads or writes the stored table.
        gameData = "0%A!B";
    }

    public ScoreSubmitForm() {
        super("Submit Your Score");
        // Each field starts as a single space unless a saved name or email is present. Name is
        // limited to 15 characters, email and country to 30.
        this.nameField = new TextField("Name:", " ", 15, TextField.ANY);
        this.emailField = new TextField("Email:", " ", 30, TextField.ANY);
        this.countryField = new TextField("Country:", " ", 30, TextField.ANY);
        this.httpResponseCode = 0;
        if (GMIDlet.playerName != null) {
            this.nameField.setString(GMIDlet.playerName);
        }
        if (GMIDlet.playerEmail != null) {
            this.emailField.setString(GMIDlet.playerEmail);
        }
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        this.append(this.nameField);
        this.append(this.emailField);
        this.append(this.countryField);
        // Created but not started; OK starts it.
        this.thread = new Thread(this);
        this.setCommandListener(this);
    }

    // run() empties the form and drops OK, and a thread starts only once, so each game gets the
    // fields, OK and a new thread back.
    final void prepare() {
        this.deleteAll();
        this.append(this.nameField);
        this.append(this.emailField);
        this.append(this.countryField);
        this.addCommand(this.okCommand);
        this.thread = new Thread(this);
    }

    static void loadGameData() {
        System.out.println("getRecord called...");
        try {
            // The true flag creates the store if it is missing.
            recordStore = RecordStore.openRecordStore("DDBB", true);
            // An empty store gets the default table as its first record, which the record store
            // numbers 1; the else branch and saveGame use that ID.
            if (recordStore.getNumRecords() == 0) {
                // First run: store the default high score table
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                try {
                    try {
                        gameData = "A@0/B*0~C^0(D)0!E#0%&$+";
                        // writeUTF adds a two-byte length before the modified UTF-8 bytes, and
                        // readUTF below reads the same layout.
                        dataOutputStream.writeUTF(gameData);
                        final byte[] byteArray = byteArrayOutputStream.toByteArray();
                        dataOutputStream.close();
                        recordStore.addRecord(byteArray, 0, byteArray.length);
                    } catch (IOException e) {
                        System.out.println(e);
                        // Turns a stream error into a RecordStoreException so that the inner catch
                        // closes the store.
                        throw new RecordStoreException();
                    }
                } catch (RecordStoreException e) {
                    closeStore();
                    System.out.println(e);
                }
            } else {
                final byte[] record = recordStore.getRecord(1);
                if (record != null) {
                    try {
                        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                        gameData = dataInputStream.readUTF();
                        System.out.println("gameData=" + gameData);
                        dataInputStream.close();
                        // An empty stored string falls back to the default table.
                        if (gameData.equals("")) {
                            gameData = "A@0/B*0~C^0(D)0!E#0%&$+";
                        }
                    } catch (IOException e) {}
                }
            }
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
        // Runs on every path; closeStore does nothing if the store is already closed.
        closeStore();
    }

    private static void closeStore() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {}
            // Cleared so a later closeStore call does nothing.
            recordStore = null;
        }
    }

    public final void saveGame() {
        System.out.println("saveGame is called...");
        int newScore = score;
        String newName = GMIDlet.playerName;
        // Insert the new score into the top five, shifting lower entries down
        for (int j = 0; j < 5; j++) {
            // Strict less-than puts a tied score below the entry already there.
            if (GMIDlet.mainScreen.highScores[j] < newScore) {
                final int lowerScore = GMIDlet.mainScreen.highScores[j];
                GMIDlet.mainScreen.highScores[j] = newScore;
                newScore = lowerScore;
                final String lowerName = GMIDlet.mainScreen.highScoreNames[j];
                GMIDlet.mainScreen.highScoreNames[j] = newName;
                newName = lowerName;
            }
        }
        // Writes the table and player details in the same layout loadGameData reads.
        gameData = GMIDlet.mainScreen.highScoreNames[0] + "@" + GMIDlet.mainScreen.highScores[0] + "/" + GMIDlet.mainScreen.highScoreNames[1] + "*" + GMIDlet.mainScreen.highScores[1] + "~" + GMIDlet.mainScreen.highScoreNames[2] + "^" + GMIDlet.mainScreen.highScores[2] + "(" + GMIDlet.mainScreen.highScoreNames[3] + ")" + GMIDlet.mainScreen.highScores[3] + "!" + GMIDlet.mainScreen.highScoreNames[4] + "#" + GMIDlet.mainScreen.highScores[4] + "%" + GMIDlet.playerName + "&" + GMIDlet.playerEmail + "$" + GMIDlet.playerCountry + "+";
        try {
            byte[] byteArray = null;
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeUTF(gameData);
                byteArray = byteArrayOutputStream.toByteArray();
                dataOutputStream.close();
            } catch (IOException e) {
                // Skips the store write if the bytes could not be built.
                throw new RecordStoreException();
            }
            recordStore = RecordStore.openRecordStore("DDBB", true);
            // Overwrites record 1. If it does not exist, the exception is swallowed and the new
            // table lives only in memory.
            recordStore.setRecord(1, byteArray, 0, byteArray.length);
            closeStore();
        } catch (RecordStoreException e) {}
    }

    // Percent-encodes a query value as UTF-8, so that a space, '&' or '=' stays inside the value.
    static String encode(String value) throws UnsupportedEncodingException {
        StringBuffer encoded = new StringBuffer();
        byte[] bytes = value.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            // Letters, digits and "-_.~" pass through unchanged.
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) != -1) {
                encoded.append((char) b);
            } else {
                // ORing in 0x100 always gives three hex digits, so dropping the first leaves two
                // with any leading zero: a newline, 0x0A, becomes "%0A", and "é" becomes "%C3%A9".
                encoded.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
            }
        }
        return encoded.toString();
    }

    @Override
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            GMIDlet.playerName = this.nameField.getString();
            GMIDlet.playerEmail = this.emailField.getString();
            GMIDlet.playerCountry = this.countryField.getString();
            // Name and email must both be non-empty. If not, a message is appended and OK stays,
            // so the player can correct the fields and press it again.
            if ((GMIDlet.playerName.equals("")) || (GMIDlet.playerName == null) || (GMIDlet.playerEmail.equals("")) || (GMIDlet.playerEmail == null)) {
                this.append("Please fill in name and e-mail\n");
            } else {
                this.append("Name:" + GMIDlet.playerName + "\nEmail: " + GMIDlet.playerEmail + "\nScore: " + score + "\n");
                // The local table is saved before submitting, so it keeps the score even if the
                // network call fails.
                this.saveGame();
                // A thread starts once: no second OK until prepare() gives the form a new one.
                this.removeCommand(this.okCommand);
                this.thread.start();
            }
        } else if (command == this.cancelCommand) {
            // Cancel is the only way back from the form, also after a failed submission.
            GMIDlet.mainScreen.screenState = 10002;
            GMIDlet.display.setCurrent(GMIDlet.mainScreen);
        }
    }

    @Override
    public final void run() {
        // Shown on the form while the worker connects.
        this.append("Please wait while retrieving online scores...");
        try {
            System.out.println("midlet.newlyname=" + GMIDlet.playerName);
            System.out.println("midlet.newlycountry=" + GMIDlet.playerCountry);
            System.out.println("midlet.newlyemai=" + GMIDlet.playerEmail);
            // Spaces in the name become underscores, then every value is encoded so user text
            // cannot add or split query parameters.
            this.connection = (HttpConnection)Connector.open("http://www.scoreserver.example/backend/scoresubmission.asp?game=UraniumInc&name=" + encode(GMIDlet.playerName.replace(' ', '_')) + "&score=" + score + "&series=N60&email=" + encode(GMIDlet.playerEmail) + "&country=" + encode(GMIDlet.playerCountry));
            // Asking for the response code sends the request and waits for the reply; the code is
            // only logged.
            this.httpResponseCode = this.connection.getResponseCode();
            System.out.println("xxxxxxxxxxxxx:" + this.httpResponseCode);
            // Empties the form before returning to the main screen, which is why prepare() must
            // rebuild it.
            while (this.size() > 0) {
                this.delete(this.size() - 1);
            }
            this.removeCommand(this.okCommand);
            GMIDlet.mainScreen.screenState = 10002;
            GMIDlet.display.setCurrent(GMIDlet.mainScreen);
        } catch (Exception e) {
            e.printStackTrace();
            // Clears the wait message and earlier notes so that only the failure notice shows.
            while (this.size() >= 1) {
                this.delete(this.size() - 1);
            }
            // Stays on show until Cancel returns to the menu.
            this.append("Connection Failed\n");
        } finally {
            // Closes the connection whether the submission worked or not; errors on close are
            // ignored.
            if (this.connection != null) {
                try {
                    this.connection.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
