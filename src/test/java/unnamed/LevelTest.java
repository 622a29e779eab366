/*
 * Plays levels end to end through the launcher activity. GameHarness.field reads and sets private
 * game state to reach cases that normal play would make slow or left to chance. Each test saves
 * progress with ShopTest.save before booting, goes through the menu to level select, and waits in
 * level until a screen of the right class and index has loaded. In the level picker's variants,
 * the slot after the cursor shows the level number and the one after that its stars, which move
 * and assertPreview read. tearDown stops the game thread so every test boots afresh.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.GameHarness.field;
import static unnamed.ShopTest.ints;
import static unnamed.ShopTest.save;
import static unnamed.ShopTest.saved;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Level select, levels and their ends, the pause menu, and the timed and boss levels, each
 * reached from the launcher activity through the menus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {
    /**
     * One minute for any screen load; every wait for a level or for level select uses it.
     */
    private static final long LOAD = 60000;
    private final GameHarness game = new GameHarness();

    @After
    public void tearDown() throws InterruptedException {
        game.stop();
    }

    @Test
    public void levelSelectStartsOnlyUnlockedLevelsAndPauseResumesAndQuits() throws Exception {
        // Level 1 unlocked; level 0 has 2 stars.
        int[] progress = new int[28];
        progress[0] = 1;
        progress[1] = 2;
        // Saved to record 1 before boot, so level select reads it on entry. Index 0 is the level
        // it opens on; index 1 is level 0's stars.
        save(1, progress);
        StageScreen select = toLevelSelect();
        GridSelector picker = field(select, "selector");
        // cursorSlot is read once, because the cursor stays in place while the level variants
        // scroll under it.
        int cursor = field(picker, "cursorSlot");
        // The preview shows the level's number and its stars (frame stars + 4).
        assertPreview(picker, cursor, 1, 4);
        move(picker, KeyEvent.KEYCODE_DPAD_LEFT, 0);
        assertPreview(picker, cursor, 0, 6);
        move(picker, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
        move(picker, KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        // Level 2 is the first locked one: locked frames, and it does not start.
        assertPreview(picker, cursor, 2, 4);
        // The cursor slot itself shows variant 0 for the locked level.
        assertEquals(0, variant(picker, cursor));
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Two seconds with no change of screen counts as the key having done nothing.
        game.sleep(2000);
        assertSame("a locked level does not start", select, Stage.current.screen);
        move(picker, KeyEvent.KEYCODE_DPAD_LEFT, 1);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        PlayScreen level = level(9, PlayScreen.class, 1);

        // Pause: the pause button stops the ship; resume runs it again; quit goes to level select.
        PlayerShip hero = field(level, "ship");
        // These fields are looked up by name at run time, so renaming them in the game breaks
        // these tests without any compile error.
        FlipperPair pauseMenu = field(level, "pauseMenu");
        SpriteGroup pauseButton = field(level, "pauseButton");
        SpriteGroup choices = field(pauseMenu, "group");
        game.tapBox(pauseButton.getItemBounds(0));
        // Both the menu and the ship's paused flag are checked, so the pause must reach gameplay
        // and not only show the menu.
        assertTrue("paused", game.waitFor(() -> pauseMenu.isEnabled() && hero.isPaused(), 3000));
        game.tapBox(choices.getItemBounds(0));
        assertTrue("resumed", game.waitFor(() -> !pauseMenu.isEnabled() && !hero.isPaused(), 3000));
        game.tapBox(pauseButton.getItemBounds(0));
        assertTrue("paused again", game.waitFor(pauseMenu::isEnabled, 3000));
        game.tapBox(choices.getItemBounds(1));
        assertTrue("quit to level select", game.waitForScreen(12, StageScreen.class, LOAD));
    }

    @Test
    public void levelEndsInClearThenNextLevelEndsInGameOver() throws Exception {
        // Gold 5; level 0 played once (1 star), so its tutorial is not shown.
        save(0, 5, 0, 0, 0);
        PlayScreen level = playLevelZero();
        PlayerShip hero = field(level, "ship");
        ScoreDialog result = field(level, "clearDialog");

        // A full hold (what beamed-up creatures give; level 0 needs 30) is flown up to the base
        // with a held touch above the ship; its delivery fills the lanes and clears the level.
        hero.addLoad(30);
        int x = hero.getX() - level.cameraX;
        // The touch at y 4, near the top of the view, is above the ship, and it is held until the
        // dialog shows.
        game.touch(MotionEvent.ACTION_DOWN, x, 4);
        assertTrue("cleared", game.waitFor(result::isEnabled, 20000));
        game.touch(MotionEvent.ACTION_UP, x, 4);
        // Three stars, and gold goes from 5 to 8, so the clear added 3.
        assertEquals(3, result.getStarCount());
        assertEquals(8, GameStats.gold);

        // Next: the progress is saved and level 1 is unlocked and started.
        SpriteGroup choices = field(result, "choices");
        game.tapBox(choices.getItemBounds(1));
        level = level(9, PlayScreen.class, 1);
        assertEquals(1, GameStats.stage);
        // Record 0 now holds gold 8. Record 1 opens on level 1 and gives level 0 its 3 stars.
        assertArrayEquals(ints(8, 0, 0, 0), saved(0));
        int[] progress = new int[28];
        progress[0] = 1;
        progress[1] = 3;
        assertArrayEquals(ints(progress), saved(1));

        // A hit that takes all the health (as from bullets) ends in game over; its button goes
        // back to level select.
        hero = field(level, "ship");
        MenuPanel gameOver = field(level, "failDialog");
        // takeDamage is called from the test thread while the game thread runs the level; the wait
        // below covers the delay.
        hero.takeDamage(100);
        assertTrue("game over", game.waitFor(gameOver::isEnabled, 10000));
        SpriteGroup button = field(gameOver, "button");
        game.tapBox(button.getItemBounds(0));
        assertTrue("level select", game.waitForScreen(12, StageScreen.class, LOAD));
        // Losing leaves the stage at 1; it does not fall back to level 0.
        assertEquals(1, GameStats.stage);
    }

    @Test
    public void shipBeamsUpACreatureAndDeliversItToTheBase() throws Exception {
        PlayScreen level = playLevelZero();
        // More than four colours shows the level is drawn, not only loaded.
        assertTrue("level draws", game.waitFor(() -> game.colourCount() > 4, 3000));
        PlayerShip hero = field(level, "ship");
        GameScreen base = field(level, "base");
        int x = hero.getX() - level.cameraX;
        // A world y; the check below only needs it to grow.
        int y = hero.getY();
        // Held below the ship, the touch steers it down until its beam reaches the creatures
        // on the ground and pulls one up.
        game.touch(MotionEvent.ACTION_DOWN, x, 476);
        assertTrue("ship moves down", game.waitFor(() -> hero.getY() > y, 3000));
        assertTrue("creature beamed up", game.waitFor(() -> !hero.isLoadEmpty(), 20000));
        game.touch(MotionEvent.ACTION_UP, x, 476);
        // Held above, it flies the ship up to the base, whose lane counts the load.
        game.touch(MotionEvent.ACTION_DOWN, x, 4);
        assertTrue("delivered", game.waitFor(() -> hero.isLoadEmpty(), 20000));
        game.touch(MotionEvent.ACTION_UP, x, 4);
        // One count per lane; any delivery raises the sum.
        int[] lanes = field(base, "laneScores");
        assertTrue("counted", lanes[0] + lanes[1] + lanes[2] > 0);
        // A single creature is far below the 30 that level 0 needs, so the base is not cleared.
        assertFalse(base.isCleared());
    }

    @Test
    public void creatureLeftBehindByTheBeamFallsToTheGroundAndIsSpawnedAgain() throws Exception {
        PlayScreen level = playLevelZero();
        PlayerShip hero = field(level, "ship");
        EnemyManager board = field(level, "creatures");
        int[] states = field(board, "states");
        boolean[] dead = field(board, "dead");
        int ground = field(board, "groundY");
        // The pool spawns only once 40% of the creatures are back in it; at 0% the one dropped
        // here comes back alone.
        SpawnPool pool = field(board, "spawnPool");
        pool.setMinFillPercent(0);
        pool.setReleaseFillPercent(0);
        int x = hero.getX() - level.cameraX;
        game.touch(MotionEvent.ACTION_DOWN, x, 476);
        // A one-element array lets the lambda hand back the index it found.
        int[] lifted = {-1};
        assertTrue("creature in the beam", game.waitFor(() -> {
            for (int i = 0; i < states.length; i++) {
                // State 7 with y above the home position picks a creature already rising in the
                // beam, not one still on the ground.
                if (states[i] == 7 && board.getY(i) < board.getHomePosition(i)[1]) {
                    lifted[0] = i;
                    return true;
                }
            }
            return false;
        }, 20000));
        int i = lifted[0];
        // It chases the ship (set here, since only a grab with behaviour 0, a chance, gives that):
        // dropped, it falls (9) and does not walk in the air (4, 5).
        ((boolean[]) field(board, "chasing"))[i] = true;
        // The ship flies off sideways at its height and leaves the creature behind in the air.
        int away = x < 160 ? 316 : 4;
        int y = hero.getY() - level.cameraY;
        game.touch(MotionEvent.ACTION_MOVE, away, y);
        // Waits until the creature is in neither state 7 nor state 1, then requires that first
        // other state to be falling, 9.
        assertTrue("out of the beam", game.waitFor(() -> states[i] != 7 && states[i] != 1, 3000));
        assertEquals("falls", 9, states[i]);
        assertTrue("dropped", game.waitFor(() -> states[i] == 9, 3000));
        game.touch(MotionEvent.ACTION_UP, away, y);
        // Either landing, 10, or already dead passes, since a short landing can fall between two
        // polls.
        assertTrue("falls to the ground", game.waitFor(() -> states[i] == 10 || dead[i], 5000));
        assertTrue("dies", game.waitFor(() -> dead[i], 5000));
        assertTrue("spawned again", game.waitFor(() -> !dead[i], 10000));
        // A creature that spawns again starts on the ground line, groundY.
        assertEquals(ground, board.getY(i));
    }

    @Test
    public void heroShootsAShipWithCreaturesInItsHoldUntilItsHullRunsOut() throws Exception {
        // Level 5 has one hero, a HeroC: its bullet costs 30 hull and a quarter of the hold.
        int[] progress = new int[28];
        progress[0] = 5;
        // progress[0] set to 5 makes level select open on level 5.
        PlayScreen level = playLevel(5, progress);
        PlayerShip ship = field(level, "ship");
        HeroC heroC = field(level, "enemyC");
        MenuPanel gameOver = field(level, "failDialog");
        // A hero locks on only to a ship with creatures in its hold (as beamed-up ones give); the
        // touch, held low beside the hero, keeps the ship hovering in its range.
        ship.addLoad(10);
        game.touch(MotionEvent.ACTION_DOWN, besideHero(level, ship, heroC), 420);
        assertTrue("hit", followHero(level, ship, heroC, () -> ship.getHealthPercent() < 100));
        // One bullet: health goes from 100 to 100 - 30 = 70.
        assertEquals(70, ship.getHealthPercent());
        assertEquals(7, (int) field(ship, "load"));
        // The bullet that hit (state 2) frees its slot once its hit frame has played.
        int[] bullets = field(field(level, "bullets"), "state");
        // indexOf finds the first bullet in state 2. If none were found it would be -1, and the
        // read in the wait would throw ArrayIndexOutOfBoundsException.
        int slot = Arrays.stream(bullets).boxed().toList().indexOf(2);
        assertTrue("bullet freed", game.waitFor(() -> bullets[slot] != 2, 5000));
        // At 30 per hit, health goes 70, 40, 10, then -20, so three more hits end the game.
        assertTrue("game over", followHero(level, ship, heroC, gameOver::isEnabled));
        assertTrue(ship.getHealthPercent() <= 0);
    }

    /** Keeps the held touch 80 pixels beside the hero, on the ship's side, until the condition. */
    private boolean followHero(PlayScreen level, PlayerShip ship, HeroC hero, BooleanSupplier until) {
        // At most 150 rounds, each a 200 ms wait plus the move and a looper run: about 30 s or
        // more in all.
        for (int i = 0; i < 150; i++) {
            // The touch is moved before each wait, so it keeps up with the hero as the hero moves.
            game.touch(MotionEvent.ACTION_MOVE, besideHero(level, ship, hero), 420);
            if (game.waitFor(until, 200)) {
                return true;
            }
        }
        return false;
    }

    private static int besideHero(PlayScreen level, PlayerShip ship, HeroC hero) {
        // Example: hero at 500, ship at 600, camera at 400 gives 500 + 80 - 400 = 180. The result
        // is then clamped to 4..316, inside the 320-pixel view.
        int x = hero.getX(0) + (ship.getX() > hero.getX(0) ? 80 : -80) - level.cameraX;
        return Math.max(4, Math.min(316, x));
    }

    @Test
    public void bossAndTimedLevelsLoad() throws Exception {
        // Every level unlocked: level select opens on 26, the boss level; up is 18, a timed one.
        int[] progress = new int[28];
        progress[0] = 26;
        save(1, progress);
        StageScreen select = toLevelSelect();
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Boss and timed levels load as GameScreen2 under state 11, not as PlayScreen under 9.
        GameScreen2 boss = level(11, GameScreen2.class, 26);
        EnemyBehavior enemy = field(boss, "boss");
        assertNotNull("boss", enemy);
        // The ship, held low, sinks into the column of the boss's beam (x 305..335, y 350..550).
        PlayerShip ship = field(boss, "ship");
        int[] frames = field(enemy, "variants");
        int x = ship.getX() - boss.cameraX;
        game.touch(MotionEvent.ACTION_DOWN, x, 470);
        // y above 360 puts the ship inside the rows of the beam's column.
        assertTrue("ship over the boss", game.waitFor(() -> ship.getY() > 360, 10000));
        game.touch(MotionEvent.ACTION_UP, x, 470);
        // Each attack (about every 6 s) is a beam or a shot by chance, and the timed level ends
        // within a minute, so the beam (kind 0) is set during the warm-up (frame 23).
        assertTrue("warm-up", game.waitFor(() -> frames[1] == 23, 10000));
        java.lang.reflect.Field kind = EnemyBehavior.class.getDeclaredField("attackKind");
        kind.setAccessible(true);
        kind.setInt(enemy, 0);
        assertTrue("beam", game.waitFor(() -> frames[1] == 15, 3000));
        // 300 ms lets the beam take hold before speedFactor is read.
        game.sleep(300);
        // 1 inside the beam against 2 normally, as the check after the boss dies shows.
        assertEquals("slowed in the beam", 1, (int) field(ship, "speedFactor"));
        // A hit that takes the health to 0 during the recover (frame 11) of another ends in death
        // (frame 27), not in idle; the death frees the ship from the beam.
        enemy.takeDamage((int) field(enemy, "health") - 1);
        assertTrue("recover", game.waitFor(() -> frames[0] == 11, 3000));
        enemy.takeDamage(1);
        // The recover frame must end first; the death frames then have to follow within a second.
        assertTrue(game.waitFor(() -> frames[0] != 11, 3000));
        assertTrue("dies", game.waitFor(() -> frames[1] >= 27, 1000));
        assertTrue(game.waitFor(enemy::isFinished, 5000));
        assertEquals("speed back", 2, (int) field(ship, "speedFactor"));
        FlipperPair pauseMenu = field(boss, "pauseMenu");
        SpriteGroup pauseButton = field(boss, "pauseButton");
        game.tapBox(pauseButton.getItemBounds(0));
        assertTrue("paused", game.waitFor(pauseMenu::isEnabled, 3000));
        SpriteGroup choices = field(pauseMenu, "group");
        game.tapBox(choices.getItemBounds(1));
        select = (StageScreen) waitScreen(12, StageScreen.class);
        // move returns only once the preview shows level 18 at rest.
        move(field(select, "selector"), KeyEvent.KEYCODE_DPAD_UP, 18);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GameScreen2 timed = level(11, GameScreen2.class, 18);
        // A null boss field is what tells the timed level apart from the boss level.
        assertEquals(null, field(timed, "boss"));
        GameScreen base = field(timed, "base");
        assertTrue("timed", (boolean) field(base, "timedMode"));
        assertFalse(base.isCleared() || base.isFailed());
        assertTrue("timed level draws", game.waitFor(() -> game.colourCount() > 4, 3000));
        // A kind-3 unit (a kind 2 leaves one) on the ship slows it; the round's end (retreatAll)
        // frees the unit and gives the speed back.
        UnitPool pool = field(timed, "units");
        PlayerShip hero = field(timed, "ship");
        int[] kinds = field(pool, "kinds");
        boolean[] alarmed = field(pool, "alarmed");
        // Spawned at the ship's own position, so it is on the ship from the start.
        pool.spawnUnit(0, 3, hero.getPosX(), hero.getPosY());
        int unit = Arrays.stream(kinds).boxed().toList().indexOf(3);
        assertTrue("slowed", game.waitFor(() -> alarmed[unit], 2000));
        pool.retreatAll();
        // The unit leaving kind 3 shows that it was freed, not just calmed.
        assertTrue("freed", game.waitFor(() -> kinds[unit] != 3, 3000));
        assertEquals("speed back", 2, (int) field(hero, "speedFactor"));
        // A kind-2 unit that rises past its threshold (192 or more) in the ship's target box, below
        // its core box, ends (3) and is not engaged (1).
        int[] states = field(pool, "states");
        // Placed 30 pixels below the top of the ship's target box.
        pool.spawnUnit(0, 2, hero.getPosX(), hero.getTargetBox()[1] + 30);
        int rising = Arrays.stream(kinds).boxed().toList().indexOf(2);
        assertTrue(game.waitFor(() -> states[rising] != 0, 3000));
        assertEquals("ends", 3, states[rising]);
        // A hit that leaves under 1% empties the timer bar, which shows in its row again as time
        // refills; running out of time fails the level.
        BarPanel timerBar = field(timed, "topBar");
        int[][] bars = field(timerBar, "currentRects");
        int[][] rows = field(timerBar, "originRects");
        // Cuts the time down to 3 units. bars[3] is the timer bar's rectangle, and index 2, its
        // width, must drop to 1.
        base.reduceTime((int) field(base, "timeLeft") - 3);
        assertTrue("timer bar empty", game.waitFor(() -> bars[3][2] == 1, 3000));
        assertTrue("timer bar refills", game.waitFor(() -> bars[3][2] > 1, 10000));
        // Index 1, the y, must match the row of the origin rectangle.
        assertEquals("timer bar in its row", rows[3][1], bars[3][1]);
        // A cut of 1000 runs the clock out.
        base.reduceTime(1000);
        assertTrue("time up fails", game.waitFor(base::isFailed, 3000));
    }

    /** Level 0, played once before (1 star, so no tutorial), started from level select. */
    private PlayScreen playLevelZero() throws Exception {
        int[] progress = new int[28];
        // Only level 0's stars are set; index 0 stays 0, so level select opens on level 0.
        progress[1] = 1;
        return playLevel(0, progress);
    }

    /** With the progress saved, starts the level that level select opens on. */
    private PlayScreen playLevel(int index, int[] progress) throws Exception {
        // Saved before boot, so the game reads the progress when it starts.
        save(1, progress);
        toLevelSelect();
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        return level(9, PlayScreen.class, index);
    }

    private StageScreen toLevelSelect() {
        game.start();
        assertTrue("menu", game.bootToMenu());
        // From the menu, centre opens level select, state 12.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        return (StageScreen) waitScreen(12, StageScreen.class);
    }

    private GameScreen3 waitScreen(int state, Class<?> screen) {
        assertTrue("state " + state, game.waitForScreen(state, screen, LOAD));
        // Stage.current.screen is returned as GameScreen3, and callers cast it to the class they
        // waited for.
        return Stage.current.screen;
    }

    @SuppressWarnings("unchecked")
    private <T extends GameLevelScreen> T level(int state, Class<T> screen, int index) {
        // levelIndex is checked as well, so a level left over from before does not pass for the
        // new one.
        if (!game.waitFor(() -> screen.isInstance(Stage.current.screen) && Stage.current.screen.phase == 4
                && ((GameLevelScreen) Stage.current.screen).levelIndex == index, LOAD)) {
            // On timeout the game thread's stack goes into the message, showing where loading
            // stalled.
            fail("state " + state + " not loaded; game thread at "
                    + Arrays.toString(GameCanvas.getGameThread().getStackTrace()));
        }
        // The cast is unchecked, but screen.isInstance held in the wait above.
        T level = (T) Stage.current.screen;
        assertEquals("level", index, level.levelIndex);
        return level;
    }

    /** A key press in level select, then the preview of the level reached, at rest. */
    private void move(GridSelector picker, int keyCode, int level) throws Exception {
        int cursor = field(picker, "cursorSlot");
        game.key(keyCode);
        assertTrue("to level " + level, game.waitFor(() -> {
            try {
                // Waits for both the level number in the preview and animState -1, the picker at
                // rest, so the next key is never sent in the middle of a scroll.
                return variant(picker, cursor + 1) == level && (int) field(picker, "animState") == -1;
            } catch (Exception e) {
                // Reflection errors are rethrown unchecked so the check fits a BooleanSupplier.
                throw new RuntimeException(e);
            }
        }, 5000));
    }

    private static void assertPreview(GridSelector picker, int cursor, int level, int starFrame)
            throws Exception {
        assertEquals("level", level, variant(picker, cursor + 1));
        assertEquals("stars", starFrame, variant(picker, cursor + 2));
    }

    private static int variant(SpriteLayer layer, int slot) throws Exception {
        // One frame per slot of the layer, indexed the same way as its sprites.
        int[] variants = field(layer, "variants");
        return variants[slot];
    }
}
