/*
 * Starts the game application: the constructor builds the shared font and the result, game,
 * score-list and score-submit screens and keeps them in static fields so other classes can reach
 * them, then startApp shows the result screen. Five MIDI players sit in an array indexed by sound
 * id. Each load method fills its own slot once, and startSound and stopSound act on a slot only
 * when it holds a player. destroyApp clears the game loop's running flag and cancels the three
 * screens' timers, so it relies on the constructor having created them all.
 */
import com.me4android.me4android.Me4Android;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class GMIDlet extends MIDlet {
    
    // Midlet instance.
    public static GMIDlet instance;
    
    /**
     * Game screen; destroyApp clears its running flag and cancels its timer.
     */
    public static GameScreen gameLoop;
    
    // First screen shown on start.
    public static ResultScreen mainScreen;
    
    // Font picture.
    public static ImageFont imageFont;
    
    public static ScoreSubmitForm scoreSubmitForm;
    
    public static ScoreListCanvas scoreListCanvas;
        
    // Display instance.
    public static Display display;
    
	/**
	 * Player details start as empty strings rather than null, so they can be read or concatenated
	 * before any are entered.
	 */
	public static String playerName = "";
    public static String playerEmail = "";
    public static String playerCountry = "";
    
    // Sound players.
    Player []players = new Player[5];

    /**
     * The static instance is set before any screen is built. A font that fails to load only prints
     * a message and leaves imageFont null; the screens are still built.
     */
    public GMIDlet() {
        instance = this;
        
        try {
            // fontPalettes is already filled here: instance field initialisers run before the
            // constructor body, even though the field is declared at the end of the class.
            imageFont = ImageFont.load("/text_N240_320.fnt", fontPalettes);
        } catch (Exception ex) {
            System.out.println("Font is not create!!");
        }
        
        mainScreen = new ResultScreen();
        
        gameLoop = new GameScreen();
        
        scoreListCanvas = new ScoreListCanvas();
        
        scoreSubmitForm = new ScoreSubmitForm();
    }
    
    /**
     * Load introduction sound.
     */
    public final void loadIntroSound() {
        InputStream is = null;
        try {
            // Slot 0 is the intro tune. The null check makes repeated calls load it only once; if
            // createPlayer fails the slot stays null, so a later call tries again and
            // startSound(0) does nothing meanwhile.
            if (players[0] == null) {
                is = Me4Android.getResourceAsStream(getClass(), "/sound/PTintro.mid");
                players[0] = Manager.createPlayer(is, "audio/midi");
                players[0].prefetch();
                players[0].realize();
                // A loop count of -1 makes the player repeat without end until stopSound(0); it is
                // set right after creation, before the player is first started.
                players[0].setLoopCount(-1);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Load game over sound.
     */
    public final void loadGameOverSound() {
        InputStream is = null;
        try {
            // Slot 4 is the game-over tune; no loop count is set, so it plays once per start.
            if (players[4] == null) {
                is = Me4Android.getResourceAsStream(getClass(), "/sound/Gameover.mid");
                players[4] = Manager.createPlayer(is, "audio/midi");
                players[4].prefetch();
                players[4].realize();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Load throw sound.
     */
    public final void loadThrowSound() {
        InputStream is = null;
        try {
            // Slot 1 is the throw sound, with the same load-once rule as the intro.
            if (players[1] == null) {
                is = Me4Android.getResourceAsStream(getClass(), "/sound/throw.mid");
                players[1] = Manager.createPlayer(is, "audio/midi");
                players[1].prefetch();
                players[1].realize();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Load hit sound.
     */
    public final void loadHitSound() {
        InputStream is = null;
        try {
            // Slot 2 is the hit sound, played once per start.
            if (players[2] == null) {
                is = Me4Android.getResourceAsStream(getClass(), "/sound/Hit.mid");
                players[2] = Manager.createPlayer(is, "audio/midi");
                players[2].prefetch();
                players[2].realize();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Load laugh sound.
     */
    public final void loadLaughSound() {
        InputStream is = null;
        try {
            // Slot 3 is the laugh, and like slot 0 it loops until stopped.
            if (players[3] == null) {
                is = Me4Android.getResourceAsStream(getClass(), "/sound/laugh.mid");
                players[3] = Manager.createPlayer(is, "audio/midi");
                players[3].prefetch();
                players[3].realize();
                players[3].setLoopCount(-1);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Start sound.
     */
    public final void startSound(int id) {
        // Ids 0 to 4 match the slots filled by the load methods; any other id, or an id whose
        // sound never loaded, does nothing. A MediaException is printed and not passed on, so
        // callers never see a playback failure.
        switch (id) {
            case 0:
                try {
                    if (players[0] != null) {
                        players[0].start();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
                break;
            case 1:
                try {
                    if (players[1] != null) {
                        players[1].start();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                try {
                    if (players[2] != null) {
                        players[2].start();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
                break;
            case 3:
                try {
                    if (players[3] != null) {
                        players[3].start();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
                break;
            case 4:
                try {
                    if (players[4] != null) {
                        players[4].start();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }
    
    /**
     * Stop sound.
     */
    public final void stopSound(int id) {
        // Stopping pauses at the current media time, so a later startSound with the same id
        // resumes from there rather than from the beginning. Unknown or unloaded ids are ignored.
        switch (id) {
            case 0:
                try {
                    if (players[0] != null) {
                        players[0].stop();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
                break;
            case 1:
                try {
                    if (players[1] != null) {
                        players[1].stop();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                try {
                    if (players[2] != null) {
                        players[2].stop();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
                break;
            case 3:
                try {
                    if (players[3] != null) {
                        players[3].stop();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
                break;
            case 4:
                try {
                    if (players[4] != null) {
                        players[4].stop();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }
    
    /**
     * Pause midlet.
     */
    @Override
    public void pauseApp() {
        
    }

    /**
     * Destroy midlet.
     */
    @Override
    public void destroyApp(boolean unconditional) {
        // Ends the game's and the score list's threads, and the screens' repaint timers.
        gameLoop.running = false;
        mainScreen.timer.cancel();
        gameLoop.timer.cancel();
        scoreListCanvas.timer.cancel();
    }

    /**
     * Start or activate midlet.
     */
    @Override
    public void startApp() {
        // startApp runs at launch and again each time the application resumes; the display is
        // looked up only once, but the result screen is made current every time, so resuming
        // always returns to it.
        try {
            
            // Create display instance.
            if (display == null) {
                display = Display.getDisplay(this);
            }
            // Display main screen.
            display.setCurrent(mainScreen);
        } catch (Exception ex) {
            // A startup failure is only printed; no other screen is shown.
            System.out.println("start up exception." + ex);
        }
    }
    
    /**
     * Three two-colour palettes, so the font is built with three images and setImageIndex accepts
     * 0, 1 or 2. Each pair must match the colour count of the font image's own palette, or that
     * image keeps its stored colours.
     */
    private int[][] fontPalettes = 
    {
        { 0xffffff, 0x000000 },
        { 0x000000, 0x000000 },
        { 0x545454, 0x000000 } };
}
