import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs GMIDlet in MicroEmulator's headless host: keys go through the emulator's display, which
 * queues them with its own paints, and waits watch the game's state.
 */
final class Emu {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static void start() {
        if (GMIDlet.instance == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "GMIDlet"});
        }
    }

    // Starts the MIDlet and passes the sound prompt with the given key and the intro with FIRE.
    static void startAtMenu(int promptKey) {
        start();
        waitFor("the sound prompt", () -> GMIDlet.mainScreen.screenState == 10013);
        press(promptKey, FIRE);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GMIDlet.instance).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    // Runs on the emulator's event thread, after every key and paint queued before it. What the
    // task throws is thrown here, so that the event thread lives on.
    static void serially(Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] thrown = new Throwable[1];
        GMIDlet.display.callSerially(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                thrown[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("event thread did not answer");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    // Chooses a command of the current screen, as its soft key does.
    static void command(String label) {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current());
                serially(() -> { });
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    static void press(int... keys) {
        for (int key : keys) {
            display().keyPressed(key);
        }
        serially(() -> { });
    }

    // Paints the current screen into a 240x320 image, as the emulator's own repaint does.
    static Image paint() {
        Image image = Image.createImage(240, 320);
        serially(() -> ((BaseCanvas) current()).paint(image.getGraphics()));
        return image;
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }

    static boolean hasColour(Image image, int x, int y, int w, int h, int colour) {
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, x, y, w, h);
        for (int p : pixels) {
            if ((p & 0xffffff) == colour) {
                return true;
            }
        }
        return false;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // Shows ResultScreen in the given state, as the game's own key handlers do.
    static void show(int state) {
        serially(() -> {
            GMIDlet.mainScreen.screenState = state;
            GMIDlet.display.setCurrent(GMIDlet.mainScreen);
        });
        waitFor("the main screen", () -> current() == GMIDlet.mainScreen);
    }

    // The score card of a game that ended with the given score.
    static void scoreCard(int score) {
        GMIDlet.gameLoop.score = score;
        ResultScreen.loadGameOverImages();
        show(10006);
        paint();
    }

    // The score card, its score list, then '#' for the form.
    static ScoreSubmitForm openForm(int score) {
        scoreCard(score);
        press(Canvas.KEY_POUND, Canvas.KEY_POUND);
        waitFor("the submit form", () -> current() == GMIDlet.scoreSubmitForm);
        return GMIDlet.scoreSubmitForm;
    }

    // From character select through loading into the first stage, past its intro.
    static GameScreen play() {
        show(10003);
        press(FIRE);
        waitFor("the game screen", () -> current() == GMIDlet.gameLoop);
        waitFor("the stage intro to end", () -> !GMIDlet.gameLoop.intro);
        return GMIDlet.gameLoop;
    }
}
