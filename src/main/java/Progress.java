/*
 * Holds one profile's progress as grids indexed [world][level] plus running totals, and stores it
 * as 14 ints followed, for each world, by its unlock flag and then, for each level, two flags, a
 * star byte and two ints. reset sizes the grids from the counts given to the constructor. Neither
 * read nor write stores those counts, so data must be read with the same counts it was written
 * with. unlockNext opens the following level and sets pendingSave for the caller to act on.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** What a profile has reached: unlocks, stars, best scores and the totals of the statistics. */
public final class Progress {

    boolean[] worldUnlocked;

    boolean[][] levelUnlocked, levelCleared;

    int world, level, worldCount, levelsPerWorld;

    boolean pendingSave, nextUnlocked;

    int[][] stars, bestScore, playCount;

    int totalPlayTime, totalJumps, totalBounces, totalPickups, totalFalls, totalHits, totalDistance,
        totalRetries, unlockedCount, maxWorld, maxLevel, flags;

    public Progress(int levelsPerWorld, int worldCount) {
        this.levelsPerWorld = levelsPerWorld;

        this.worldCount = worldCount;

        // reset creates the grids here, so read can fill them right after construction.
        reset();
    }

    /**
     * Fills the grids that already exist in place, so their sizes come from worldCount and
     * levelsPerWorld, not from the stream.
     */
    public final void read(DataInputStream in) throws IOException {
        world = in.readInt();

        level = in.readInt();

        flags = in.readInt();

        maxWorld = in.readInt();

        maxLevel = in.readInt();

        unlockedCount = in.readInt();

        totalPlayTime = in.readInt();

        totalJumps = in.readInt();

        totalBounces = in.readInt();

        totalPickups = in.readInt();

        totalFalls = in.readInt();

        totalHits = in.readInt();

        totalDistance = in.readInt();

        totalRetries = in.readInt();

        for (int i = 0; i < worldCount; i++) {
            worldUnlocked[i] = in.readBoolean();

            for (int j = 0; j < levelsPerWorld; j++) {
                levelUnlocked[i][j] = in.readBoolean();

                levelCleared[i][j] = in.readBoolean();

                // Stars go through one byte, so only values from -128 to 127 come back unchanged.
                stars[i][j] = in.readByte();

                bestScore[i][j] = in.readInt();

                playCount[i][j] = in.readInt();
            }
        }
    }

    // The same order as read
    public final DataOutputStream write(DataOutputStream out) throws IOException {
        // The order of this array must match the order of the reads, one for one.
        int[] v = {
            world, level, flags, maxWorld, maxLevel, unlockedCount, totalPlayTime, totalJumps,
            totalBounces, totalPickups, totalFalls, totalHits, totalDistance, totalRetries
        };

        for (int i = 0; i < v.length; i++) {
            out.writeInt(v[i]);
        }

        for (int i = 0; i < worldCount; i++) {
            out.writeBoolean(worldUnlocked[i]);

            for (int j = 0; j < levelsPerWorld; j++) {
                out.writeBoolean(levelUnlocked[i][j]);

                out.writeBoolean(levelCleared[i][j]);

                out.writeByte(stars[i][j]);

                out.writeInt(bestScore[i][j]);

                out.writeInt(playCount[i][j]);
            }
        }

        return out;
    }

    // Only world 0 level 0 open, every figure zero
    public final void reset() {
        worldUnlocked = new boolean[worldCount];

        levelUnlocked = new boolean[worldCount][levelsPerWorld];

        levelCleared = new boolean[worldCount][levelsPerWorld];

        stars = new int[worldCount][levelsPerWorld];

        bestScore = new int[worldCount][levelsPerWorld];

        playCount = new int[worldCount][levelsPerWorld];

        // Opening the first world and level makes unlockedCount start at one below.
        worldUnlocked[0] = levelUnlocked[0][0] = true;

        world = level = flags = maxWorld = maxLevel = totalPlayTime = totalJumps = totalBounces = totalPickups
            = totalFalls = totalHits = totalDistance = totalRetries = 0;

        unlockedCount = 1;
    }

    // Opens the level after world / level, the next world after a world's last level
    public final void unlockNext() {
        // With 10 levels per world, world 2 level 9 gives w 3 and l 0. With 6 worlds, world 5
        // level 9 gives w 6, so nextUnlocked is false and nothing changes.
        int w = world + (level + 1) / levelsPerWorld;

        int l = (level + 1) % levelsPerWorld;

        nextUnlocked = w < worldCount;

        // A level that is already open adds nothing to the count and asks for no save.
        if (nextUnlocked && !levelUnlocked[w][l]) {
            worldUnlocked[w] = levelUnlocked[w][l] = true;

            unlockedCount++;

            // Compares the linear indexes: max world 1 level 9 is 19, and world 2 level 0 is 20,
            // so the maximum moves.
            if (w * levelsPerWorld + l > maxWorld * levelsPerWorld + maxLevel) {
                maxWorld = w;

                maxLevel = l;
            }

            pendingSave = true;
        }
    }
}
