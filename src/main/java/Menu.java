import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The play screen 47: steps the run and turns keys into jumps, the pause and the cheat menu. */
public final class Menu {

    // 0 career / normal, 1 timed, 2 training
    static int mode;

    static int submenu;

    static boolean trainingMode, levelPassed;

    private static boolean cheats;

    // What the next update returns: 1 pause, 35 the cheat menu
    private int request;

    // 1 to pause, 2 when the run is over, 35 for the cheat menu, else 0
    public final int update(int dt) {
        int r = request;

        request = 0;

        if (Gameplay.pauseRequested) {
            Gameplay.pauseRequested = false;

            return 1;
        }

        if (r != 0) {
            return r;
        }

        Engine.step(dt);

        return Engine.state == 3 ? 2 : 0;
    }

    public final void handleKey(int keyCode, int direction) {
        int action = Device.getGameAction(keyCode);

        if (direction == 3) {
            if (Device.getSoftkeyIndex(keyCode) == 1) {
                request = 1;
            }
        } else if (direction == 0) {
            if (action == 53 || action == 50) {
                Engine.jump();
            } else if (keyCode == Canvas.KEY_NUM0 && cheats) {
                request = 35;
            }
        }
    }

    public final void reset() {
        trainingMode = mode == 2;

        levelPassed = false;
    }

    // Quits the run to the menu
    public final void close() {
        Engine.state = 0;

        RenderState.active = false;
    }

    public static void paint(Graphics g) {
        Engine.scene.render(g);
    }

    // View group 2 is the run's
    public static void load(int group, int state) {
        if (group == 2 && state == 0) {
            Engine.scene = new RenderState();
        }
    }

    public static void unload(int group) {
        if (group == 2) {
            Engine.scene = null;
        }
    }

    public static void startIntro() {
        Engine.state = 0;
    }

    public static void enableCheats() {
        cheats = true;
    }
}
