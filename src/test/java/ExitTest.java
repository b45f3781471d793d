import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void job03MenuExitEndsTheMidlet() {
        Emu.startAtMenu(Canvas.KEY_STAR);
        Emu.press(Emu.UP);
        assertSame(GMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        // An ended MIDlet's display runs nothing more, so the key is not followed by a sync.
        Emu.display().keyPressed(Emu.FIRE);
        Emu.waitFor("the game loop to stop", () -> !GMIDlet.gameLoop.running);
        Emu.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GMIDlet.instance);
    }
}
