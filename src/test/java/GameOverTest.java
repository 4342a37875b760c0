import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/** Game over. */
public class GameOverTest {

    /** A death in contact with enemies costs one life, and a hit while dying none; a death that leaves lives 0 respawns with full health; the next death shows game over (state 5) and the left soft key returns to the menu. */
    @Test
    public void lastLifeLostEndsGame() throws Exception {
        GameDriver.start();
        Arrays.fill((boolean[]) GameDriver.getStatic("LevelScreen", "hintShown"), true);
        Object level = GameDriver.enterLevel();
        Object player = GameDriver.get(level, "player");
        GameDriver.display().keyPressed(GameDriver.RIGHT);
        try {
            GameDriver.await("a death walking into the soldiers", 30000, () -> GameDriver.getInt(player, "state") == 4);
        } finally {
            GameDriver.display().keyReleased(GameDriver.RIGHT);
        }
        GameDriver.call(player, "takeDamage", 1);
        GameDriver.await("the respawn", 10000, () -> GameDriver.getInt(player, "state") != 4);
        assertEquals("one death, one life", 2, GameDriver.getInt(player, "lives"));
        GameDriver.set(player, "lives", 1);
        GameDriver.call(player, "takeDamage", GameDriver.getInt(player, "health"));
        GameDriver.await("the respawn", 10000, () -> GameDriver.getInt(player, "state") == 0
                && GameDriver.getInt(player, "health") == GameDriver.getInt(player, "maxHealth"));
        GameDriver.sleep(200);
        assertEquals(0, GameDriver.getInt(level, "state"));
        assertEquals(0, GameDriver.getInt(player, "lives"));

        GameDriver.call(player, "takeDamage", GameDriver.getInt(player, "health"));
        GameDriver.await("game over", 10000, () -> GameDriver.getInt(level, "state") == 5);
        GameDriver.tap(GameDriver.FIRE);
        assertEquals(5, GameDriver.getInt(level, "state"));
        GameDriver.tap(GameDriver.SOFT_LEFT);
        GameDriver.awaitMenu();
        assertNull(GameDriver.get(level, "player"));
        assertFalse(GameDriver.errorShown());
    }
}
