/*
 * Plays the game through the real MIDlet: the career's worlds and levels, the rolling and falling
 * ball, the objects, pausing, the results of a finished run and the saved progress. It also covers
 * quick play, training and the how-to-play demo. Some tests take the scene's lock and set Engine
 * fields or call Engine.step and onScript directly. This places the ball or the score exactly and
 * leaves no frame in between.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/**
 * Worlds and levels, the run, the pause, the results and the progress they leave, through the
 * real MIDlet.
 */
public class GameTest {

    // From the main menu: Play, Quick play, the mode (the list starts on the last one), world 0,
    // level 0, Play
    private static void playQuickFirstLevel(int mode) throws Exception {
        Phone.choose(3);

        Phone.press(Phone.DOWN, Phone.FIRE);

        Phone.waitFor(2);

        // The mode list wraps, so DOWN is pressed until Menu.mode reaches the target. From mode 2
        // to 1 this is 2 → 0 → 1, two presses.
        for (int i = Menu.mode; i != mode; i = (i + 1) % 3) {
            Phone.press(Phone.DOWN);
        }

        Phone.press(Phone.FIRE, Phone.FIRE);

        Phone.waitFor(22);

        Phone.press(Phone.FIRE, Phone.FIRE);

        Phone.waitFor(47);
    }

    @Test
    public void careerLeadsThroughWorldsAndLevelsToTheRun() throws Exception {
        Phone.toMenu();

        Phone.choose(3);

        Phone.press(Phone.FIRE);

        Phone.waitFor(19);

        Widget worlds = Phone.screen();

        assertEquals(5, worlds.itemCount);

        // World 1's entry ends with text 28 in brackets.
        assertTrue(worlds.getItemText(1).endsWith("(" + Device.getText(28) + ")"));

        Phone.press(Phone.DOWN, Phone.FIRE);

        Phone.waitFor(70);

        Phone.press(Phone.FIRE);

        Phone.waitFor(19);

        // World 0 is open: its dialog is passed by, and the level list picks the level
        Phone.press(Phone.UP, Phone.FIRE);

        Phone.waitFor(21);

        Widget levels = Phone.screen();

        // The level list opens on the career's highest level.
        assertEquals(GameBase.progress[0].maxLevel, levels.getSelectedIndex());

        // A locked level goes back to the list
        Phone.press(Phone.DOWN, Phone.FIRE);

        // The screen id stays 21, so a pause and a different widget show that the list was
        // rebuilt.
        Thread.sleep(300);

        assertEquals(21, GameBase.screenId);

        assertTrue(levels != Phone.screen());

        Phone.press(Phone.UP, Phone.FIRE);

        Phone.waitFor(71);

        Phone.press(Phone.FIRE);

        Phone.waitFor(47);

        Phone.rolling();
    }

    @Test
    public void theBallRollsJumpsAndAFallCostsARetry() throws Exception {
        Phone.playFirstLevel();

        int x = Engine.player.x;

        Thread.sleep(300);

        // The ball moves forward within 300 ms with no key pressed.
        assertTrue(Engine.player.x > x);

        assertTrue(Engine.distance > 0);

        Phone.press(Phone.FIRE);

        assertEquals(1, Stats.jumps);

        // Level entries 7 and 9 bound the gap after the first platform, and 8 is its top; they are
        // pixels, shifted into fixed point.
        int[] level = LevelData.levels[Engine.player.levelIndex];

        synchronized (Phone.canvas.scene) {
            // In the gap after the first platform, below its top
            Engine.player.x = (level[7] + level[9]) / 2 << 10;

            Engine.player.y = level[8] + 20 << 10;

            // Ground -1 takes the ball off any platform, so the next steps let it fall.
            Engine.player.ground = -1;
        }

        // Polls for up to 40 × 50 ms, two seconds.
        for (int i = 0; i < 40 && Engine.retries == 0; i++) {
            Thread.sleep(50);
        }

        assertEquals(1, Engine.retries);

        assertEquals(1, Stats.falls);

        // The retry puts the ball back above the platform's top.
        assertTrue(Engine.player.y < level[8] << 10);
    }

    @Test
    public void coinsSpikesAndBumpersCount() throws Exception {
        Phone.toMenu();

        synchronized (Phone.canvas.scene) {
            // A late career level has all three kinds of object
            Engine.begin(59);

            Engine.state = 2;

            int[] level = LevelData.levels[59];

            int[] seen = new int[3];

            // Objects follow the level[1] triples after the first six entries, each a kind, an x
            // and a y. The first object of each of the three kinds gets the ball placed on it for
            // one step.
            for (int i = 6 + level[1] * 3, k = 0; i < level.length; i += 3, k++) {
                if (seen[level[i]]++ == 0) {
                    Engine.player.x = level[i + 1] << 10;

                    Engine.player.y = level[i + 2] << 10;

                    Engine.player.vy = 0;

                    Engine.step(1);
                }
            }

            // State 0 ends the level before the lock is released.
            Engine.state = 0;
        }

        assertEquals(1, Stats.pickups);

        assertEquals(1, Stats.hits);

        assertEquals(1, Stats.bounces);

        // One coin minus one spike hit: with the default tuning, 50 - 25 = 25.
        assertEquals(Stats.tuning[4] - Stats.tuning[5], Engine.score);
    }

    @Test
    public void theRightSoftkeyAndAnAppPauseOpenThePauseMenu() throws Exception {
        Phone.playFirstLevel();

        Phone.press(Phone.RIGHT_SOFT);

        Phone.waitFor(10);

        Phone.press(Phone.RIGHT_SOFT);

        Phone.waitFor(47);

        Phone.rolling();

        // An application pause followed by a resume and showNotify also lands on the pause menu
        // (screen 10).
        Launcher.instance.pauseApp();

        Launcher.instance.startApp();

        Phone.canvas.showNotify();

        Phone.waitFor(10);
    }

    @Test
    public void aRunToTheFinishScoresAndOpensTheNextLevel() throws Exception {
        Phone.playFirstLevel();

        Phone.nearFinish();

        Phone.waitFor(52);

        Progress career = GameBase.progress[0];

        // The stars stored for level 0 are the rating the results showed.
        assertEquals(LevelView.rating, career.stars[0][0]);

        assertTrue(LevelView.rating >= 3);

        assertTrue(career.levelUnlocked[0][1]);

        assertEquals(1, career.playCount[0][0]);

        Phone.press(Phone.FIRE);

        Phone.waitFor(75);

        Phone.press(Phone.FIRE);

        Phone.waitFor(24);

        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Device.loadRecord("gamedata0")));

        // The first byte of the record is skipped before Progress reads the rest; the unlock and
        // the best score must match the data in memory.
        saved.read();

        Progress read = new Progress(10, 6);

        read.read(saved);

        assertTrue(read.levelUnlocked[0][1]);

        assertEquals(career.bestScore[0][0], read.bestScore[0][0]);

        // Next level (below Skip level and Retry) plays level 1
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);

        Phone.waitFor(47);

        assertEquals(1, Engine.player.levelIndex);
    }

    @Test
    public void ratingFollowsTheTargetAndTheBestScoreStays() throws Exception {
        Phone.toMenu();

        Progress career = GameBase.progress[0];

        GameBase.profile = 0;

        career.world = 0;

        career.level = 0;

        int target = LevelData.targetScores[0][0];

        int[][] runs = {
            { target, 5 }, { target * 6 / 10, 3 }, { target * 6 / 10 - 1, 2 }, { target / 5 - 1, 0 }
        };

        synchronized (Phone.canvas.scene) {
            Engine.begin(0);

            for (int i = 0; i < runs.length; i++) {
                Engine.score = runs[i][0];

                // Script 12 rates the run straight from Engine.score, without playing it.
                Phone.canvas.scene.onScript(12);

                assertEquals(runs[i][1], LevelView.rating);

                assertEquals(i == 0, LevelView.newRecord);
            }

            Engine.state = 0;
        }

        // Worse runs afterwards keep the 5 stars and the best score.
        assertEquals(5, career.stars[0][0]);

        assertEquals(target, career.bestScore[0][0]);

        assertTrue(career.levelUnlocked[0][1]);
    }

    @Test
    public void quickPlayRunsEndOnTimeAndTrainingHasNoResults() throws Exception {
        Phone.toMenu();

        playQuickFirstLevel(1);

        assertEquals(1, GameBase.profile);

        Phone.rolling();

        synchronized (Phone.canvas.scene) {
            // Setting the play time to level entry 3 ends the quick-play run, which counts one
            // play for profile 1.
            Engine.playTime = LevelData.levels[Engine.player.levelIndex][3];
        }

        Phone.waitFor(52);

        assertEquals(1, GameBase.progress[1].playCount[0][0]);

        Phone.toMenu();

        playQuickFirstLevel(2);

        assertTrue(Menu.trainingMode);

        Phone.rolling();

        Phone.nearFinish();

        // Training ends on screen 65 instead of the results, and the play count stays at one.
        Phone.waitFor(65);

        assertEquals(1, GameBase.progress[1].playCount[0][0]);

        Phone.press(Phone.FIRE);

        Phone.waitFor(2);
    }

    @Test
    public void howToPlayRunsItsDemoAndReturns() throws Exception {
        Phone.toMenu();

        Phone.choose(14);

        Phone.waitFor(53);

        // The help flag is set only by the FIRE press on the demo's screen.
        assertFalse(Gameplay.helpShown);

        Phone.press(Phone.FIRE);

        assertTrue(Gameplay.helpShown);

        Phone.rolling();

        Phone.press(Phone.RIGHT_SOFT);

        Phone.waitFor(0);
    }
}
