/**
 * The run: the ball (the instance Engine.player, positions in <<10 fixed point) rolls right along
 * the platforms of LevelData.levels[levelIndex]; the statics hold the run's figures.
 */
public final class Engine {

    // Ball radius
    private static final int R = 6 << 10;

    // 0 no run, 1 ready (one second before the ball rolls), 2 running, 3 over
    static int state;

    /**
     * lv[0] is the finish x, lv[1] the platform count, lv[2] the object count, lv[3] the time
     * compared with playTime, and lv[4] the x that furthest counts from.
     */
    static int playTime, distance, retries;

    // Points of coins and hits, the furthest pixel reached, ms spent ready
    static int score, furthest, ready;

    // Coins taken and spikes hit, by object
    static boolean[] taken;

    static RenderState scene;

    static Engine player = new Engine();

    // ground and checkpoint are offsets of platforms in the level array, ground -1 in the air
    int x, y, vy, levelIndex, ground, checkpoint;

    static void begin(int index) {
        player.levelIndex = index;

        // One flag for each object.
        taken = new boolean[LevelData.levels[index][2]];

        // Offset 6 is the first platform. Platforms are triples of left x, right x and top y.
        place(6);

        playTime = distance = retries = score = furthest = ready = 0;

        state = 1;

        resetStats();
    }

    // Puts the ball at the start of the platform at offset i
    static void place(int i) {
        int[] lv = LevelData.levels[player.levelIndex];

        // The ball starts 16 pixels into the platform.
        player.x = (lv[i] + 16) << 10;

        // The centre is one radius above the top, so the ball rests on it.
        player.y = (lv[i + 2] << 10) - R;

        player.vy = 0;

        player.ground = player.checkpoint = i;
    }

    static void jump() {
        if (state == 2 && player.ground >= 0) {
            player.vy = -Stats.tuning[1] << 10;

            player.ground = -1;

            Stats.jumps++;
        }
    }

    static void step(int dt) {
        // Counts only while ready, and is reset once the ball rolls.
        if (state == 1 && (ready += dt) >= 1000) {
            state = 2;

            ready = 0;
        }

        if (state != 2) {
            return;
        }

        int[] t = Stats.tuning;

        Engine p = player;

        int[] lv = LevelData.levels[p.levelIndex];

        // Longer steps would carry the ball past objects
        dt = Math.min(dt, 60);

        playTime += dt;

        int bx = p.x >> 10;

        // Speed t[2] in pixels a second. With 100, (100 << 10) / 1000 = 102 units a ms, since
        // division comes first; 60 ms move about 6 pixels.
        p.x += (t[2] << 10) / 1000 * dt;

        distance += (p.x >> 10) - bx;

        bx = p.x >> 10;

        // Running past the right edge of the ground starts a fall.
        if (p.ground >= 0 && bx > lv[p.ground + 1]) {
            p.ground = -1;
        }

        if (p.ground < 0) {
            // The bottom before the move tells a landing from a ball already below the top.
            int bottom = p.y + R;

            p.vy += (t[0] << 10) / 1000 * dt;

            p.y += p.vy / 1000 * dt;

            for (int i = 6; i < 6 + lv[1] * 3; i += 3) {
                int top = lv[i + 2] << 10;

                // Overlap within the 6-pixel radius, with the bottom below the top.
                if (bx + 6 > lv[i] && bx - 6 < lv[i + 1] && p.y + R > top) {
                    if (bottom > top) {
                        // Below the top the side of the platform stops the ball, and it drops
                        if (bx < lv[i]) {
                            p.x = (lv[i] - 6) << 10;
                        }
                    } else if (p.vy >= 0 && bx + 4 >= lv[i] && bx <= lv[i + 1]) {
                        p.y = top - R;

                        p.vy = 0;

                        // Each landing makes that platform the checkpoint.
                        p.ground = p.checkpoint = i;
                    }
                }
            }

            // Below y 160 counts as a fall; the ball goes back to the start of its checkpoint
            // platform.
            if (p.y > 160 << 10) {
                retries++;

                Stats.falls++;

                Device.vibrate(300);

                place(p.checkpoint);
            }
        }

        int by = p.y >> 10;

        // Objects: type, x, y where the centre of the ball meets them
        for (int i = 6 + lv[1] * 3, k = 0; i < lv.length; i += 3, k++) {
            int dx = bx - lv[i + 1];

            int dy = by - lv[i + 2];

            // Hit box: centre within 10 pixels across, from 12 above to 10 below.
            if (!taken[k] && dx > -10 && dx < 10 && dy > -12 && dy < 10) {
                // Springs (type 2) are never marked taken, so they act every time the ball meets
                // them while falling or still.
                if (lv[i] == 2) {
                    if (p.vy >= 0) {
                        p.vy = -t[3] << 10;

                        p.ground = -1;

                        Stats.bounces++;
                    }
                } else {
                    taken[k] = true;

                    if (lv[i] == 0) {
                        Stats.pickups++;

                        score += t[4];
                    } else {
                        Stats.hits++;

                        score -= t[5];

                        Device.vibrate(100);

                        // A hit knocks the ball up at half the jump speed (<< 9, not << 10).
                        p.vy = -t[1] << 9;

                        p.ground = -1;
                    }
                }
            }
        }

        // Pixels past lv[4], capped at the finish.
        furthest = Math.max(furthest, Math.min(bx, lv[0]) - lv[4]);

        // && binds first: the finish is reached, or in mode 1 the time lv[3] has run out.
        if (bx >= lv[0] || Menu.mode == 1 && playTime >= lv[3]) {
            state = 3;
        }
    }

    // Coins less hits, a point for every 4 pixels of the track, and on reaching the finish a point
    // for every 20 ms left of the par time
    public static int getScore() {
        int[] lv = LevelData.levels[player.levelIndex];

        // Score 30 and furthest 400 give 130. At the finish, with lv[3] 60000 and playTime 50000,
        // 500 more make 630.
        int s = score + furthest / 4;

        if (furthest >= lv[0] - lv[4]) {
            s += Math.max(0, lv[3] - playTime) / 20;
        }

        // Never below 0.
        return Math.max(0, s);
    }

    public static void resetStats() {
        Stats.jumps = Stats.bounces = Stats.pickups = Stats.falls = Stats.hits = 0;
    }
}
