/*
 * Checks Progress on its own, without the MIDlet: unlockNext at the end of a world, and the saved
 * form. The round trip is judged by writing the read copy again and comparing bytes, so any field
 * that write emits must also be restored by read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * Unlocking and saving the progress of a profile.
 */
public class ProgressTest {

    @Test
    public void theLastLevelOfAWorldOpensTheNextWorld() {
        // Ten levels per world and six worlds, going by how StatisticsTest passes levelsPerWorld
        // and worldCount to the constructor; level 9 is thus the last of world 0.
        Progress p = new Progress(10, 6);

        p.level = 9;

        p.unlockNext();

        assertTrue(p.nextUnlocked && p.pendingSave);

        assertTrue(p.worldUnlocked[1] && p.levelUnlocked[1][0]);

        assertEquals(1, p.maxWorld);

        assertEquals(0, p.maxLevel);

        assertEquals(2, p.unlockedCount);

        // Level stays 9, so this is the last level of the last world (5 of 0 to 5), leaving
        // nothing to unlock.
        p.world = 5;

        p.unlockNext();

        assertFalse(p.nextUnlocked);
    }

    @Test
    public void writeAndReadGiveTheSameProgress() throws Exception {
        Progress p = new Progress(5, 5);

        p.level = 4;

        p.unlockNext();

        p.stars[0][4] = 3;

        p.bestScore[0][4] = 1234;

        p.levelCleared[0][4] = true;

        p.totalJumps = 17;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        p.write(new DataOutputStream(bytes)).close();

        Progress q = new Progress(5, 5);

        q.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        ByteArrayOutputStream again = new ByteArrayOutputStream();

        q.write(new DataOutputStream(again)).close();

        assertArrayEquals(bytes.toByteArray(), again.toByteArray());

        assertTrue(q.levelUnlocked[1][0]);

        assertEquals(1234, q.bestScore[0][4]);
    }
}
