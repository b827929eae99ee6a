import javax.microedition.lcdui.Canvas;

/** Cheat key mode during a run: 1 ends it as skipped, 3 shows the next tuning value, 5 gives a coin. */
public final class DebugKeys {

    // Tuning value shown in the HUD, -1 none
    static int selected = -1;

    public static void press(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            Gameplay.skipped = true;

            // State 3 ends the run.
            Engine.state = 3;
        } else if (keyCode == Canvas.KEY_NUM3) {
            // Cycles 0 to 6, and never returns to -1.
            selected = (selected + 1) % 7;
        } else {
            Stats.pickups++;

            Engine.score += Stats.tuning[4];
        }
    }
}
