/*
 * Sets up the full-screen canvas, its three fonts and the scene, then runs the frame loop on its
 * own thread. Each pass updates the scene with the milliseconds since the last pass, repaints, and
 * sleeps out the rest of the frame period. Updates, paints and key events all hold the scene's
 * lock, so none of them overlaps another. Key presses arrive as direction 0, or 3 for a softkey,
 * releases as 1 and repeats as 2. The loop ends with notifyDestroyed once Launcher's quitRequested
 * is set.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: full screen, it runs the frame loop of the scene and hands it the keys.
 */
public final class RollRush extends Canvas implements Runnable {

    GameScene scene;

    // The frame loop waits while the canvas is hidden
    boolean suspended;

    public RollRush() {
        setFullScreenMode(true);

        Device.width = getWidth();

        Device.height = getHeight();

        // When Device.getProperty(7) is null, the locale is set to null instead of the phone's
        // microedition.locale.
        Device.setLocale(Device.getProperty(7) != null ? System.getProperty("microedition.locale") : null);

        try {
            BitmapFont menuFont = new BitmapFont(null, null, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0, -1);

            BitmapFont textFont = new BitmapFont(null, null, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0, -1);

            BitmapFont titleFont = new BitmapFont(null, null, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE), 0, -1);

            scene = new GameScene(this, menuFont, textFont, titleFont);
        } catch (IOException ioe) {
        }

        // The thread starts last, once the scene exists; run reads Launcher.instance, which
        // Launcher sets before it creates this canvas.
        new Thread(this).start();
    }

    // Sets the locale of language n, which reloads the texts
    public final void setLanguage(int n) {
        Device.setLocale(Device.getLanguages()[n][1]);
    }

    public final void run() {
        synchronized (scene) {
            scene.start();
        }

        long last = System.currentTimeMillis();

        while (!Launcher.instance.quitRequested) {
            long now = System.currentTimeMillis();

            synchronized (scene) {
                scene.update((int) (now - last));
            }

            last = now;

            repaint();

            serviceRepaints();

            int period = scene.getFramePeriod(GameBase.screenId);

            try {
                // The sleep is the frame period, 40 when it is not positive, minus the time this
                // pass took, but never under 5. For example, at period 40 a 12 ms pass sleeps 28
                // and a 50 ms pass sleeps 5.
                Thread.sleep(Math.max(5, (period > 0 ? period : 40) - (System.currentTimeMillis() - now)));

                // While suspended, last keeps being reset, so the first update after resuming gets
                // a short dt instead of the whole pause.
                while (suspended && !Launcher.instance.quitRequested) {
                    Thread.sleep(100);

                    last = System.currentTimeMillis();
                }
            } catch (InterruptedException ie) {
            }
        }

        Launcher.instance.notifyDestroyed();
    }

    protected final void paint(Graphics g) {
        synchronized (scene) {
            scene.paint(g);
        }
    }

    protected final void keyPressed(int keyCode) {
        // A softkey index of -1 means an ordinary key.
        key(keyCode, Device.getSoftkeyIndex(keyCode) == -1 ? 0 : 3);
    }

    protected final void keyReleased(int keyCode) {
        key(keyCode, 1);
    }

    protected final void keyRepeated(int keyCode) {
        key(keyCode, 2);
    }

    private void key(int keyCode, int direction) {
        synchronized (scene) {
            scene.keyEvent(keyCode, direction);
        }
    }

    protected final void showNotify() {
        // suspended is set by Launcher.suspend and cleared only here; hideNotify leaves it alone.
        suspended = false;

        scene.onFocusChanged(true);
    }

    protected final void hideNotify() {
        scene.onFocusChanged(false);
    }

    protected final void sizeChanged(int w, int h) {
        Device.width = w;

        Device.height = h;
    }

    // A plain loading bar
    static void drawLoading(Graphics g, int percent) {
        int w = Device.screenWidth();

        int h = Device.screenHeight();

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);

        g.setColor(0x000000);
        // The bar spans the middle three quarters of the width; at width 240 and 50 percent, the
        // outline runs from 30 to 210 and the fill is 90 wide.
        g.drawRect(w >> 3, (h >> 1) - 4, (w * 3) >> 2, 8);
        g.fillRect(w >> 3, (h >> 1) - 4, ((w * 3) >> 2) * percent / 100, 8);
    }
}
