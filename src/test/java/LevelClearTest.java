import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level clear, the next level, and the ending after level 5. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelClearTest {

    private static Object level;

    /** Puts the camera and the player at the map's right end, then waits for the level-clear state. */
    private static void reachMapEnd() throws Exception {
        int width = GameDriver.getInt(GameDriver.get(GameDriver.get(level, "levelLoader"), "map"), "width");
        int camera = width - GameDriver.getInt(level, "viewWidth");
        GameDriver.set(level, "cameraLimit", camera);
        GameDriver.set(level, "cameraX", camera);
        GameDriver.set(GameDriver.get(level, "player"), "x", width - 12);
        GameDriver.await("the level-clear state", 5000, () -> GameDriver.getInt(level, "state") == 7);
    }

    /** Reaching the map end shows level clear; a key loads level 2 with lives, health, ammo and score carried, and unlocks it. */
    @Test
    public void a_clearLoadsNextLevel() throws Exception {
        level = GameDriver.enterLevel();
        Object player = GameDriver.get(level, "player");
        GameDriver.set(player, "lives", 2);
        GameDriver.set(player, "health", 37);
        ((int[]) GameDriver.get(player, "ammo"))[2] = 123;
        GameDriver.set(level, "score", 456);
        reachMapEnd();
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.await("level 2 in play", 30000, () -> GameDriver.getInt(level, "level") == 2
                && GameDriver.getInt(level, "state") != 4 && !GameDriver.getBool(level, "loadingNextLevel"));
        player = GameDriver.get(level, "player");
        assertEquals(2, GameDriver.getInt(player, "lives"));
        assertEquals(37, GameDriver.getInt(player, "health"));
        assertEquals(123, ((int[]) GameDriver.get(player, "ammo"))[2]);
        assertEquals(456, GameDriver.getInt(level, "score"));
        assertEquals(1, ((Number) GameDriver.getStatic("Draw", "unlockedLevel")).intValue());
        assertFalse(GameDriver.errorShown());
    }

    /** Clearing level 5 shows the ending (state 6) and the left soft key returns to the menu. */
    @Test
    public void b_lastLevelShowsEnding() throws Exception {
        GameDriver.await("play", 30000, () -> {
            if (GameDriver.getInt(level, "state") == 3) {
                GameDriver.tap(GameDriver.FIRE);
            }
            return GameDriver.getInt(level, "state") == 0;
        });
        reachMapEnd();
        GameDriver.set(level, "level", 5);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.await("the ending", 5000, () -> GameDriver.getInt(level, "state") == 6);
        assertEquals(4, ((Number) GameDriver.getStatic("Draw", "unlockedLevel")).intValue());
        GameDriver.tap(GameDriver.SOFT_LEFT);
        GameDriver.awaitMenu();
        assertNull(GameDriver.get(level, "player"));
        assertFalse(GameDriver.errorShown());
    }
}
