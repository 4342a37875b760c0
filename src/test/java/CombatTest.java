import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CombatTest {

    /** Job: combat. Shots kill soldiers, which leave drops; a soldier appears at its trigger; enemies hurt the player; a drop is collected. */
    @Test
    public void shootEnemiesMeetTriggerTakeHitsCollectDrop() throws Exception {
        GameDriver.start();
        Arrays.fill((boolean[]) GameDriver.getStatic("LevelScreen", "triggered"), true);
        Object level = GameDriver.enterLevel1();
        GameDriver.playOn(level);
        Object p = GameDriver.get(level, "player");
        boolean[] done = (boolean[]) GameDriver.get(level, "eventDone");
        assertEquals("the soldiers whose triggers are in view at the start", 3, GameDriver.count(level, "soldiers", "active"));

        GameDriver.tap(GameDriver.POUND);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.await("the shots to kill them", 15000, () -> GameDriver.count(level, "soldiers", "active") == 0);
        assertEquals("each dead soldier leaves a drop", 3, GameDriver.count(level, "fallers", "alive"));
        assertTrue(GameDriver.getInt(level, "score") > 0);
        assertEquals("killed from afar", 25, GameDriver.getInt(p, "x"));
        assertFalse(done[4]);

        GameDriver.press(GameDriver.RIGHT);
        GameDriver.await("the soldier of the trigger at x 315", 5000, () -> GameDriver.count(level, "soldiers", "active") > 0);
        assertTrue(done[4] && GameDriver.getInt(level, "cameraX") > 45);
        GameDriver.await("a drop to be collected", 5000, () -> GameDriver.count(level, "fallers", "alive") < 3);
        assertTrue("the pick-up shows its text", GameDriver.getInt(level, "textIndex") > 0);
        GameDriver.await("an enemy to hurt the player", 5000, () -> GameDriver.getInt(p, "health") < 100);
        GameDriver.release(GameDriver.RIGHT);
    }
}
