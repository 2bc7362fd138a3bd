import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real Midlet once in MicroEmulator's headless mode, as the tests' host, and waits for its loop.
public final class Emulator {
    private static boolean started = false;

    public static PlaneCanvas canvas() throws InterruptedException {
        if (!started) {
            started = true;
            Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "176", "320", "Midlet"});
            for (int i = 0; i < 100 && PlaneCanvas.stateTicks == 0; i++) {
                Thread.sleep(50);
            }
        }
        return (PlaneCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }
}
