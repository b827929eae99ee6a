/*
 * Drives the running MIDlet through Phone to check the statistics screen and the reset of
 * progress. Each test begins with toMenu, because the tests share one started MIDlet and a test
 * may be left on any screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/**
 * The statistics screen and resetting the progress, through the real MIDlet.
 */
public class StatisticsTest {

    // The figures of the statistics screen: play time, levels cleared, jumps, ...
    private static String[] figures() throws Exception {
        return ((GameView[]) Phone.field("views"))[0].values;
    }

    @Test
    public void statisticsGrowAfterARun() throws Exception {
        Phone.toMenu();

        Phone.choose(9);

        Phone.waitFor(54);

        // Index 2 holds the jumps; it is read before the run so that the check holds whatever
        // earlier tests left in the count.
        int jumps = Integer.parseInt(figures()[2]);

        Phone.press(Phone.FIRE);

        Phone.waitFor(0);

        Phone.playFirstLevel();

        // This single FIRE during the run is the one jump the figure must grow by; the ball is
        // then placed near the finish so the level ends.
        Phone.press(Phone.FIRE);

        Phone.nearFinish();

        Phone.waitFor(52);

        Phone.toMenu();

        Phone.choose(9);

        Phone.waitFor(54);

        assertEquals(String.valueOf(jumps + 1), figures()[2]);

        Phone.press(Phone.RIGHT_SOFT);

        Phone.waitFor(0);
    }

    @Test
    public void resetProgressClearsBothProfilesOnlyOnYes() throws Exception {
        Phone.toMenu();

        GameBase.progress[0].levelUnlocked[0][1] = true;

        GameBase.progress[0].totalJumps = 5;

        GameBase.progress[1].levelUnlocked[0][1] = true;

        // Options, Reset progress, No
        Phone.choose(6);

        Phone.waitFor(4);

        Phone.press(Phone.UP, Phone.FIRE);

        Phone.waitFor(18);

        // DOWN picks No, which goes back to the options without clearing anything.
        Phone.press(Phone.DOWN, Phone.FIRE);

        Phone.waitFor(4);

        assertTrue(GameBase.progress[0].levelUnlocked[0][1]);

        Phone.press(Phone.UP, Phone.FIRE);

        Phone.waitFor(18);

        Phone.press(Phone.FIRE);

        Phone.waitFor(4);

        for (int i = 0; i < 2; i++) {
            DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Device.loadRecord("gamedata" + i)));

            // One byte precedes the progress in each record and is skipped, so read starts where
            // the progress data begins.
            saved.read();

            Progress read = new Progress(GameBase.progress[i].levelsPerWorld, GameBase.progress[i].worldCount);

            read.read(saved);

            assertTrue(read.levelUnlocked[0][0]);

            assertFalse(read.levelUnlocked[0][1]);
        }

        assertEquals("0", figures()[2]);
    }
}
