import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real Midlet once in MicroEmulator's headless mode, as the tests' host, and waits for its loop.
public final class Emulator {
    /**
     * Static, so every test class in the JVM shares one emulator and Midlet.
     */
    private static boolean started = false;

    public static PlaneCanvas canvas() throws InterruptedException {
        if (!started) {
            started = true;
            // The 176x320 screen is the 320-pixel view height the plane tests check against.
            Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "176", "320", "Midlet"});
            // Waits at most 100 x 50 ms = 5 s; after that current() may still be null.
            for (int i = 0; i < 100 && (PlaneCanvas.stateTicks == 0 || current() == null); i++) {
                Thread.sleep(50);
            }
        }
        return current();
    }

    // the MIDlet's current Displayable, once it is the game's canvas
    private static PlaneCanvas current() {
        Object current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        return current instanceof PlaneCanvas ? (PlaneCanvas) current : null;
    }
}
