/*
 * Tests the cheat entry, the cheat menu, key mode and tuning through the running MIDlet, with
 * phone.jad's properties read before any test runs. Each test first types the cheat sequence on
 * the main menu, then most start a run and open the cheat menu with key 0. They check the
 * two-second bonus dialog, what the unlock items open, and that key 1 skips a run without clearing
 * it. They also check that a tuned jump speed reaches the ball and that gamedata0 is left
 * unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cheat entry, the cheat menu, key mode and tuning, with the cheats phone.jad allows.
 */
public class CheatTest {

    @BeforeClass
    public static void withCheatsAllowed() {
        // The same switch being off is what lets FrameworkTest check that the sequence does
        // nothing.
        Phone.withJad = true;
    }

    // Types the cheat sequence on the main menu
    private static void enterCheat() throws Exception {
        Phone.toMenu();

        Phone.press('3', '2', '6', '4', '3', '7');
    }

    // From a run, key 0 opens the cheat menu; the item is chosen with FIRE
    private static void cheatMenuItem(int index) throws Exception {
        Phone.press('0');

        Phone.waitFor(35);

        // Setting the index directly avoids counting DOWN presses; an index that is out of range
        // or on a label falls back to the first item that can be selected.
        Phone.screen().setSelectedIndex(index);

        Phone.press(Phone.FIRE);
    }

    @Test
    public void theCheatSequenceShowsTheBonusForTwoSeconds() throws Exception {
        enterCheat();

        assertTrue(GameScene.cheatEntered);

        assertNotNull(Phone.field("bonusDialog"));

        // 2.5 s leaves half a second after the two seconds for the dialog to go.
        Thread.sleep(2500);

        assertNull(Phone.field("bonusDialog"));
    }

    @Test
    public void theCheatMenuUnlocksAndKeyOneSkipsTheRun() throws Exception {
        enterCheat();

        Phone.playFirstLevel();

        Progress career = GameBase.progress[0];

        // Item 3 opens every level of world 0 but no new world: level [0][9] is open while world 1
        // stays locked.
        cheatMenuItem(3);

        Phone.waitFor(47);

        assertTrue(career.levelUnlocked[0][9]);

        assertFalse(career.worldUnlocked[1]);

        // Unlock all and key mode on, then Apply
        cheatMenuItem(0);

        Phone.press(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);

        Phone.waitFor(47);

        assertTrue(career.levelUnlocked[5][9]);

        // Positions carry 10 fraction bits, so 16 << 10 is x 16.
        assertEquals(16 << 10, Engine.player.x);

        Phone.rolling();

        boolean cleared = career.levelCleared[0][0];

        Phone.press('1');

        Phone.waitFor(52);

        assertTrue(Gameplay.skipped);

        // A skipped run leaves the cleared flag as it was.
        assertEquals(cleared, career.levelCleared[0][0]);
    }

    @Test
    public void tuningChangesTheJumpAndNothingIsSaved() throws Exception {
        enterCheat();

        // Read before the run, so the final comparison shows that nothing a cheat run did was
        // written.
        byte[] saved = Device.loadRecord("gamedata0");

        Phone.playFirstLevel();

        cheatMenuItem(5);

        Phone.waitFor(36);

        assertEquals(String.valueOf(Stats.tuning[1]), Phone.screen().getItemText(1));

        int jump = Stats.tuning[1] + 2;

        // DOWN reaches the number item and each RIGHT adds one to it, so the default 300 becomes
        // 302; the two UPs move to the item that FIRE confirms.
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.UP, Phone.FIRE);

        Phone.waitFor(35);

        assertEquals(jump, Stats.tuning[1]);

        Phone.press(Phone.RIGHT_SOFT);

        Phone.waitFor(47);

        Phone.rolling();

        // Holding the scene's lock keeps a step from running between the jump and the reading. The
        // expected vy is the tuned speed, negated, in fixed point: 302 gives -302 << 10.
        synchronized (Phone.canvas.scene) {
            Phone.press(Phone.FIRE);

            assertEquals(-jump << 10, Engine.player.vy);
        }

        Phone.nearFinish();

        Phone.waitFor(52);

        assertArrayEquals(saved, Device.loadRecord("gamedata0"));
    }
}
