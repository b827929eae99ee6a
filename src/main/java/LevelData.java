/**
 * The levels, computed from their number: 0..59 career (6 worlds of 10), 60..84 quick play (5 of
 * 5). Higher numbers give more and narrower platforms, wider gaps and more spikes and bumpers.
 */
public final class LevelData {

    // Level n: finish x, platform count, object count, par time in ms, start x, start y, then the
    // platforms (x0, x1, top y) and the objects (type 0 coin, 1 spike, 2 bumper; x, y); pixels,
    // y grows downwards from the first platform's top
    static int[][] levels;

    static int[][] targetScores = new int[6][10];

    static int[][] targetScoresHard = new int[5][5];

    private static int seed;

    public static void init() {
        levels = new int[85][];

        int[] t = Stats.tuning;

        for (int n = 0; n < 85; n++) {
            // Quick play starts at difficulty 10 and climbs twice as fast
            int d = n < 60 ? n : n * 2 - 110;

            int count = 6 + d / 4;

            int[] plat = new int[count * 3];

            int[] obj = new int[count * 18];

            int o = 0;

            int x = 0;

            int y = 0;

            int coins = 0;

            int last = count - 1;

            seed = n * 7919 + 17;

            for (int k = 0; k < count; k++) {
                int w = k == 0 || k == last ? 120 : 70 + random(70) - d / 3;

                plat[k * 3] = x;

                plat[k * 3 + 1] = x + w;

                plat[k * 3 + 2] = y;

                if (k == last) {
                    break;
                }

                if (k > 0) {
                    // A spike in the middle of a wide platform, its coins above it
                    boolean spike = w >= 90 && random(100) < 25 + d * 2;

                    if (spike) {
                        obj[o++] = 1;

                        obj[o++] = x + w / 2;

                        obj[o++] = y - 6;
                    }

                    for (int c = random(3); c >= 0; c--) {
                        obj[o++] = 0;

                        obj[o++] = x + w / 2 - 14 + c * 14;

                        obj[o++] = spike ? y - 50 : y - 6;

                        coins++;
                    }
                }

                // A bumper at the edge throws the ball over a wide gap
                boolean bumper = d > 2 && random(100) < 10 + d;

                int gap = bumper ? 40 + d / 4 + random(10) : 18 + d / 3 + random(8 + d / 6);

                if (bumper) {
                    obj[o++] = 2;

                    obj[o++] = x + w - 12;

                    obj[o++] = y - 6;
                }

                // A coin over the gap
                obj[o++] = 0;

                obj[o++] = x + w + gap / 2;

                obj[o++] = y - (bumper ? 90 : 40);

                coins++;

                x += w + gap;

                if (!bumper) {
                    int step = Math.min(d, 24);

                    y = Math.max(-48, Math.min(0, y + random(step + 1) - step / 2));
                }
            }

            int[] lv = new int[6 + plat.length + o];

            lv[0] = x + 90;

            lv[1] = count;

            lv[2] = o / 3;

            int length = lv[0] - 16;

            int ideal = length * 1000 / t[2];

            lv[3] = ideal * t[6] / 100;

            lv[4] = 16;

            lv[5] = -6;

            System.arraycopy(plat, 0, lv, 6, plat.length);

            System.arraycopy(obj, 0, lv, 6 + plat.length, o);

            levels[n] = lv;

            // Nine tenths of a perfect run: every coin, the whole track, the whole time bonus
            int target = (coins * t[4] + length / 4 + (lv[3] - ideal) / 20) * 9 / 10;

            if (n < 60) {
                targetScores[n / 10][n % 10] = target;
            } else {
                targetScoresHard[(n - 60) / 5][(n - 60) % 5] = target;
            }
        }
    }

    // Cheat "reset levels": computes them again (with the tuning values of now)
    public static void reset() {
        init();
    }

    // After the cheat Apply has put the ball at the level start, the run goes on from there
    public static void restart() {
        Engine.place(6);

        Engine.state = 1;
    }

    private static int random(int k) {
        seed = seed * 1103515245 + 12345;

        return (seed >>> 16) % k;
    }
}
