import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Assert;

/**
 * Starts the real MIDlet headless (once a JVM: each test class runs in a JVM of its own) and
 * drives it through its canvas as a user would.
 */
final class Phone {

    /**
     * Key codes passed as they are to keyPressed and keyReleased.
     */
    static final int UP = -1;

    static final int DOWN = -2;

    static final int LEFT = -3;

    static final int RIGHT = -4;

    static final int FIRE = -5;

    static final int LEFT_SOFT = -6;

    static final int RIGHT_SOFT = -7;

    static RollRush canvas;

    // Start with the properties of src/test/resources/phone.jad
    static boolean withJad;

    /**
     * Runs the emulator only while canvas is still null, so later calls in the same JVM reuse the
     * first MIDlet.
     */
    static void start() throws Exception {
        if (canvas == null) {
            // The JAD is read only on this first start, so withJad must be set before it.
            String[] jad = withJad ? new String[] { "--propertiesjad", "src/test/resources/phone.jad" } : new String[0];

            String[] args = { "--usesystemclassloader", "--rms", "memory", "--quiet" };

            String[] all = new String[args.length + jad.length + 1];

            System.arraycopy(args, 0, all, 0, args.length);

            System.arraycopy(jad, 0, all, args.length, jad.length);

            // The MIDlet class name must come after all the options.
            all[all.length - 1] = "Launcher";

            org.microemu.app.Headless.main(all);

            // Polls for up to 100 × 50 ms = 5 s until the MIDlet shows its canvas.
            for (int i = 0; i < 100 && canvas == null; i++) {
                Thread.sleep(50);

                canvas = (RollRush) Display.getDisplay(Launcher.instance).getCurrent();
            }
        }
    }

    // Starts the MIDlet, skipping the logo and picking English, or goes back to the main menu
    static void toMenu() throws Exception {
        if (canvas == null) {
            start();

            waitFor(40);

            press(FIRE);

            waitFor(8);

            press(FIRE);
        }

        // The run pauses; the pause and level menus quit with their last item
        for (int i = 0; i < 8 && GameBase.screenId != 0; i++) {
            if (GameBase.screenId == 10 || GameBase.screenId == 24) {
                screen().setSelectedIndex(screen().itemCount - 1);

                press(FIRE);
            } else {
                // Any other screen is left with the right soft key.
                press(RIGHT_SOFT);
            }

            Thread.sleep(100);
        }

        waitFor(0);
    }

    static void press(int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);

            canvas.keyReleased(keys[i]);

            // Each key is pressed and released, then given 120 ms before the next.
            Thread.sleep(120);
        }
    }

    // Chooses the item with the id on the screen shown
    static void choose(int id) throws Exception {
        screen().setSelectedIndex(screen().indexOf(id));

        press(FIRE);
    }

    static void waitFor(int screen) throws Exception {
        // Waits up to 200 × 50 ms = 10 s, then the assertion reports the screen actually shown.
        for (int i = 0; i < 200 && GameBase.screenId != screen; i++) {
            Thread.sleep(50);
        }

        Assert.assertEquals(screen, GameBase.screenId);
    }

    // A field of the scene
    static Object field(String name) throws Exception {
        Field field = GameScene.class.getDeclaredField(name);

        // The scene's fields are not public, so reflection must lift the access check.
        field.setAccessible(true);

        return field.get(canvas.scene);
    }

    // The widget of the screen shown
    static Widget screen() throws Exception {
        return (Widget) field("currentScreen");
    }

    // From the main menu: Play, Career, world 0, level 0, Play, until the ball rolls
    static void playFirstLevel() throws Exception {
        toMenu();

        choose(3);

        press(FIRE, FIRE);

        waitFor(21);

        press(FIRE, FIRE);

        waitFor(47);

        rolling();
    }

    static void rolling() throws Exception {
        // Waits up to 60 × 50 ms = 3 s for Engine.state 2.
        for (int i = 0; i < 60 && Engine.state != 2; i++) {
            Thread.sleep(50);
        }

        Assert.assertEquals(2, Engine.state);
    }

    // Puts the ball at the start of the last platform, from where it rolls to the finish
    static void nearFinish() {
        // Locks the scene as frame() does, so placing and painting never overlap.
        synchronized (canvas.scene) {
            // With 4 in column 1 of the level's row this places at 6 + 3 × 3 = 15.
            Engine.place(6 + (LevelData.levels[Engine.player.levelIndex][1] - 1) * 3);
        }
    }


    // The pixels of the frame the scene paints now
    static int[] frame() {
        int w = Device.screenWidth();

        int h = Device.screenHeight();

        Image image = Image.createImage(w, h);

        synchronized (canvas.scene) {
            canvas.scene.paint(image.getGraphics());
        }

        // getRGB with scan length w fills the array row by row, so pixel (x, y) is rgb[y * w + x].
        int[] rgb = new int[w * h];

        image.getRGB(rgb, 0, w, 0, 0, w, h);

        return rgb;
    }
}
