import javax.microedition.lcdui.Graphics;

/** The level being played: choosing and starting it, and the how-to-play run of screen 53. */
public final class Gameplay {

    // globalLevel = world * levelsPerWorld + level of the profile; levelIndex = level
    static int globalLevel, levelIndex;

    static boolean skipped, helpShown, pauseRequested;

    // The next start is a fresh run even when it comes back from the pause or cheat menu
    private static boolean restarted;

    // Entering the level menu after the results: the next level
    public static void prepare() {
        advance();

        levelIndex = globalLevel % GameBase.progress[GameBase.profile].levelsPerWorld;
    }

    public static void start(int cid, int screen) {
        if (screen == 53 || restarted || cid != 10 && cid != 35 && cid != 36) {
            Progress p = GameBase.progress[GameBase.profile];

            // The how-to-play run is the first career level
            levelIndex = screen == 53 ? 0 : p.level;

            globalLevel = screen == 53 ? 0 : p.world * p.levelsPerWorld + levelIndex;

            Engine.begin(screen == 53 ? 0 : GameBase.profile * 60 + globalLevel);

            skipped = restarted = false;
        }

        RenderState.active = true;
    }

    public static void restart() {
        restarted = true;
    }

    // Skip level: the level after progress world / level
    public static void advance() {
        Progress p = GameBase.progress[GameBase.profile];

        globalLevel = (p.world * p.levelsPerWorld + p.level + 1) % (p.worldCount * p.levelsPerWorld);
    }

    // After the pause menu the ball waits a second before it rolls on
    public static void resume() {
        Engine.state = 1;
    }

    public static void resetData() {
        globalLevel = levelIndex = 0;
    }

    // The item to focus: the mode (screen 2) or the language (9)
    public static int getFocusedItem(int screen) {
        return screen == 2 ? Menu.mode : Device.getLanguageIndex();
    }

    public static int update(int dt) {
        if (helpShown) {
            Engine.step(dt);
        }

        return Engine.state == 3 ? 2 : 0;
    }

    public static void paint(Graphics g) {
        Menu.paint(g);

        if (!helpShown) {
            BitmapFont f = GameBase.textFont;

            int w = Device.screenWidth() - 12;

            g.setColor(0x134800);

            g.fillRect(6, 6, w, Device.screenHeight() - Device.commandBarHeight() - 12);

            g.setColor(0xFFFFFF);

            String[] lines = f.wrap(Device.getText(153), w - 12);

            for (int i = 0; i < lines.length; i++) {
                f.draw(g, lines[i], 12, 12 + i * f.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // FIRE starts the run after the text, then jumps; a softkey ends it
    public static void handleKey(int keyCode, int direction) {
        int action = Device.getGameAction(keyCode);

        if (direction == 3) {
            Engine.state = 3;
        } else if (direction == 0 && (action == 53 || action == 50)) {
            Engine.jump();

            helpShown = true;
        }
    }
}
