/*
 * Starts the game and keeps it across pauses: the first startApp loads the one sprite sheet into
 * the shared images array and builds a single PlaneCanvas, and every startApp then shows that
 * canvas and starts its loop. pauseApp and destroyApp stop the loop, and destroyApp also releases
 * the tune. Each spriteFrames row names a region of the sheet as {image index, source x, source y,
 * width, height}.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Midlet extends MIDlet {
    // {image, sx, sy, w, h}: 0-6 map tiles, 7-9 planes, 10 charge glow, 11-14 enemies, 15-18 their hit flash,
    // 19-21 items, 22 bullet, 23 shot, 24 charged shot, 25-27 explosion, 28 spark
    public static int[][] spriteFrames = {
        {0, 0, 0, 16, 16},
        {0, 32, 0, 16, 16},
        {0, 64, 0, 16, 16},
        {0, 96, 0, 16, 16},
        {0, 128, 0, 16, 16},
        {0, 160, 0, 16, 16},
        {0, 192, 0, 16, 16},
        {0, 224, 0, 24, 24},
        {0, 0, 32, 24, 24},
        {0, 32, 32, 24, 24},
        {0, 64, 32, 30, 30},
        {0, 96, 32, 16, 16},
        {0, 128, 32, 20, 20},
        {0, 160, 32, 28, 28},
        {0, 192, 32, 32, 32},
        {0, 224, 32, 16, 16},
        {0, 0, 64, 20, 20},
        {0, 32, 64, 28, 28},
        {0, 64, 64, 32, 32},
        {0, 96, 64, 12, 12},
        {0, 128, 64, 12, 12},
        {0, 160, 64, 12, 12},
        {0, 192, 64, 6, 6},
        {0, 224, 64, 4, 10},
        {0, 0, 96, 12, 24},
        {0, 32, 96, 20, 20},
        {0, 64, 96, 14, 14},
        {0, 96, 96, 8, 8},
        {0, 128, 96, 6, 6}};
    /**
     * Indexed by spriteFrames[][0], and only index 0 is filled; if loading fails the error is only
     * printed and images stays null.
     */
    public static Image[] images;
    private PlaneCanvas canvas;

    public final void startApp() {
        // startApp runs again after pauseApp, so the sheet and canvas are built once and reused,
        // and start() is a no-op while a loop thread is alive.
        if (canvas == null) {
            try {
                images = new Image[]{Image.createImage("/res/sprites.png")};
            } catch (IOException e) {
                System.out.println((new StringBuffer()).append("images:").append(e).toString());
            }
            canvas = new PlaneCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    public final void pauseApp() {
        // This only clears the loop reference; the thread leaves run after its current tick and
        // sleep.
        canvas.stop();
    }

    public final void destroyApp(boolean unconditional) {
        canvas.stop();
        PlaneCanvas.releaseTune();
    }
}
