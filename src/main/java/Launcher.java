import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game's canvas, pauses and resumes it and ends when asked to.
 */
public final class Launcher extends MIDlet {

    static Launcher instance;

    // Set once the ad pages have been shown
    static boolean adsShown;

    // The frame loop ends the MIDlet once this is set
    boolean quitRequested;

    private RollRush game;

    protected final void startApp() {
        if (game == null) {
            instance = this;

            game = new RollRush();

            Display.getDisplay(this).setCurrent(game);
        } else {
            game.scene.onResume();
        }
    }

    protected final void pauseApp() {
        suspend();
    }

    protected final void destroyApp(boolean unconditional) {
        quitRequested = true;
    }

    // Pauses the game; the frame loop waits until the canvas is shown again
    final void suspend() {
        game.suspended = true;

        game.scene.onPause();
    }

    // Asks the phone to open the URL; false when it cannot
    static boolean openUrl(String url) {
        try {
            instance.platformRequest(url);

            return true;
        } catch (ConnectionNotFoundException cnfe) {
            return false;
        }
    }
}
