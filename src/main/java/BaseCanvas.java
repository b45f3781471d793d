/*
 * Base for the game's full-screen canvases: each instance owns a timer that repaints it every 40
 * ms from construction on. A static helper loads images and logs each attempt. The default paint
 * clears the screen to black for subclasses to build on.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas extends Canvas {

    private static int imageCounter = 0;

    // GMIDlet.destroyApp cancels it.
    Timer timer = new Timer();

    public BaseCanvas() {
        setFullScreenMode(true);

        // Starts at once and repeats every 40 ms, about 25 repaint requests per second, for as
        // long as the timer runs.
        timer.schedule(new CanvasRepaintTask(this), 0, 40);
    }

    public static Image loadImage(String filename) {
        Image image;

        try {
            // Counts every attempt, failed ones included, so the logged number is the attempt's
            // order.
            imageCounter++;
            image = Image.createImage(filename);
            System.out.println(imageCounter + "." + filename + "\t loaded");
        } catch (Exception e) {
            System.out.println(imageCounter + "." + filename + "\t load failed");
            // Callers get null on any failure and must check before drawing.
            image = null;
        }

        return image;
    }

    @Override
    public void paint(Graphics g) {
        g.setColor(0x00000);
        g.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
    }

}
