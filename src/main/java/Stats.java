/**
 * The physics constants the run reads every step (the cheat menu edits them) and the counters of
 * one run, which GameScene adds into the profile's totals.
 */
public final class Stats {

    // 0 gravity px/s/s, 1 jump speed px/s, 2 roll speed px/s, 3 bumper speed px/s, 4 points of a
    // coin, 5 points a spike hit costs, 6 par time in percent of the time of a perfect run
    static int[] tuning = new int[40];

    static int jumps, bounces, pickups, falls, hits;

    static {
        // Only the first seven slots get defaults here; the other thirty-three of the forty stay
        // zero.
        System.arraycopy(new int[] {
            800, 300, 90, 430, 50, 25, 140
        }, 0, tuning, 0, 7);
    }
}
