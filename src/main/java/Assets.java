/*
 * Holds the screen size, drawing anchors, pause text and in-game images as static fields. The ints
 * are copied from SharedData once, when the class initialises, so later writes to SharedData's
 * fields do not reach them.
 */
import javax.microedition.lcdui.Image;

/**
 * Images, anchors and screen facts that GameScreen, BaseCanvas and ScoreListCanvas draw with.
 */
public final class Assets {
    public static int screenWidth = SharedData.screenWidth;
    public static int screenHeight = SharedData.screenHeight;
    public static int anchor = SharedData.anchorTopLeft;
    public static int imageAnchor = SharedData.anchorTopLeft;
    public static int centerAnchor = SharedData.anchorCenter;

    public static String pauseText = "Paused";

    public static Image backgroundImage;
    public static Image effect1, effect2, hey1, hey2, oopsImage, tpop0, tpop1;
    public static Image progressBar0, progressBar1;
    public static Image femaleHand0, femaleHand1, maleHand0, maleHand1;
    public static Image femaleNaughty0, femaleNaughty1, maleNaughty0, maleNaughty1;
    /**
     * Four entries that level loading fills; PlayTest expects index 3 to be set once a level has
     * loaded.
     */
    public static Image[] paperImages = new Image[4];
    public static Image numberBg;
    public static Image[] numberImages = new Image[10];
    public static Image person1_0, person1_1, person2_0, person2_1, person3_0, person3_1;
    public static Image person4_0, person4_1, person5_0, person5_1, person6_0, person6_1;
    public static Image person7_0, person7_1, person8_0, person8_1, person9_0, person9_1;
}
