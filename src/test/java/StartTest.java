/*
 * Checks that the MIDlet started in the emulator shows the game's canvas at the title, and that
 * its own loop keeps raising stateTicks with no tick calls from the test.
 */
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {
    @Test
    public void midletPutsTheTitleOnTheDisplayAndItsLoopTicks() throws Exception {
        Emulator.canvas();
        assertTrue(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof PlaneCanvas);
        assertEquals(0, PlaneCanvas.gameState);
        int ticks = PlaneCanvas.stateTicks;
        Thread.sleep(500);
        assertTrue(PlaneCanvas.stateTicks > ticks);
    }
}
