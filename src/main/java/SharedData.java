/*
 * Holds, in static fields, the screen size, two anchor combinations, the front-end and in-game
 * images, and the menu, story, help, credit and soft-key texts that the screens draw. Images start
 * null until loading code sets them. Loading a level clears front-end images such as
 * menuBackground and selectMenuHighlight, and fills the panel, level, boss and person images.
 * Screens read these fields directly and tests overwrite them, so a value set here stays until
 * some code replaces it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images, texts and screen facts of the front-end screens, and the in-game images that the
 * level-loading state of ResultScreen loads for GameScreen.
 */
public final class SharedData {
    /**
     * Matches the 240x320 device that the tests start the emulator with and paint into.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * TOP|LEFT places an image by its top-left corner; Assets copies this value once, for both of
     * its top-left anchors.
     */
    public static int anchorTopLeft = Graphics.TOP | Graphics.LEFT;
    public static int anchorCenter = Graphics.HCENTER | Graphics.VCENTER;

    public static Image loadingImage, soundImage, introImage;
    public static Image menuBackground, volume0Image, volume1Image, selectMenuHighlight;
    public static Image selectCharacter, maleImage, maleText, femaleImage, femaleText;
    public static Image gameOverText, scoreTitle, totalScoreTitle;
    public static Image[] gameOverFrames = new Image[3];
    public static Image[] scoreDigits = new Image[10];

    public static Image panelBackground, panelHitText, panelTimeText;
    /**
     * Eleven entries, one more than scoreDigits; loading fills index 10 as well, as PlayTest
     * checks.
     */
    public static Image[] panelDigits = new Image[11];
    public static Image level1Background, level234Background;
    public static Image level1Image, level2Image, level3Image, level4Image;
    public static Image copierImage, deskImage, garbageCanImage;
    public static Image boss1BackWalk1Frame0, boss1BackWalk1Frame1, boss1BackWalk2Frame0, boss1BackWalk2Frame1,
            boss1BackWalk3Frame0, boss1BackWalk3Frame1, boss1BackWalk4Frame0, boss1BackWalk4Frame1;
    public static Image boss1FrontWalk1Frame0, boss1FrontWalk1Frame1, boss1FrontWalk2Frame0, boss1FrontWalk2Frame1,
            boss1FrontWalk3Frame0, boss1FrontWalk3Frame1, boss1FrontWalk4Frame0, boss1FrontWalk4Frame1;
    public static Image boss2BackWalk1Frame0, boss2BackWalk1Frame1, boss2BackWalk2Frame0, boss2BackWalk2Frame1,
            boss2BackWalk3Frame0, boss2BackWalk3Frame1, boss2BackWalk4Frame0, boss2BackWalk4Frame1;
    public static Image boss2FrontWalk1Frame0, boss2FrontWalk1Frame1, boss2FrontWalk2Frame0, boss2FrontWalk2Frame1,
            boss2FrontWalk3Frame0, boss2FrontWalk3Frame1, boss2FrontWalk4Frame0, boss2FrontWalk4Frame1;

    // In the order of ResultScreen's main-menu switch; paint rewrites item 2 with the sound state.
    public static String[] menuItems = {"New Game", "Story", "Sound On", "High Scores", "Help", "Credits", "Exit"};
    /**
     * With four items, four UP presses bring the highlight back to where it began, which PlayTest
     * uses to reach Resume.
     */
    public static String[] pauseItems = {"Resume", "Restart", "Main Menu", "Exit"};
    public static String[] scrollText = {
        "Another day at the office.",
        "The boss walks the floor",
        "and nobody is working.",
        "Keep your colleagues awake:",
        "throw paper balls at them",
        "before their bars run dry.",
        "Miss one, and you are out!"
    };
    public static String[] helpLines = {
        "Keys 0-9 throw a paper",
        "ball at that colleague.",
        "A fuller bar scores less.",
        "Let no bar run empty.",
        "# pauses, * opens the menu."
    };
    /**
     * The first entry is a heading, and the other three are drawn under it.
     */
    public static String[] creditLines = {"Credits", "Code: the game team", "Art: the game team", "Music: the game team"};
    public static String[] scoreLines = {"Submit your score", "to the online", "high score table?"};

    // Soft-key labels: each names what the key under it does.
    public static String footerLeft = "Menu";
    public static String footerRight = "Online";
    public static String footerRightNext = "Next";
    public static String footerLeftBack = "Back";
    /**
     * These are short words only; after a paint, menuItems[2] reads "Sound On" or "Sound Off", as
     * MenuTest checks.
     */
    public static String soundOnLabel = "On";
    public static String soundOffLabel = "Off";
}
