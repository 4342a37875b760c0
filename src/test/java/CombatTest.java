import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {

    private static Object level;

    /** Job: combat. Shots kill soldiers, which leave drops; a soldier appears at its trigger; enemies hurt the player; a drop is collected. */
    @Test
    public void a_shootEnemiesMeetTriggerTakeHitsCollectDrop() throws Exception {
        GameDriver.start();
        Arrays.fill((boolean[]) GameDriver.getStatic("LevelScreen", "triggered"), true);
        level = GameDriver.enterLevel1();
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

    /** Level 1's first turret, shot down, stays as an inert wreck: with no key pressed its blasts die out and the score stands still. */
    @Test
    public void b_destroyedTurretRestsInert() throws Exception {
        Object turret = ((Object[]) GameDriver.get(level, "turrets"))[0];
        GameDriver.display().keyPressed(GameDriver.RIGHT);
        GameDriver.display().keyPressed(GameDriver.FIRE);
        try {
            GameDriver.await("the turret at x 460 shot down", 30000, () -> GameDriver.getBool(turret, "active")
                    && GameDriver.getInt(turret, "hitPoints") <= 0);
        } finally {
            GameDriver.display().keyReleased(GameDriver.FIRE);
            GameDriver.display().keyReleased(GameDriver.RIGHT);
        }
        GameDriver.await("the blasts to die out", 1500, () -> blasts() == 0);
        int score = GameDriver.getInt(level, "score");
        GameDriver.sleep(1000);
        assertEquals("no blast hits the wreck again", 0, blasts());
        assertEquals(score, GameDriver.getInt(level, "score"));
        assertTrue("the wreck stays on the map", GameDriver.getBool(turret, "active"));
    }

    /** Live blasts of the player's side (0): those of bullets, crates, turrets and trucks. */
    private static int blasts() throws Exception {
        int n = 0;
        for (Object e : (Object[]) GameDriver.get(level, "explosions")) {
            n += GameDriver.getBool(e, "alive") && GameDriver.getInt(e, "maxSpeed") == 0 ? 1 : 0;
        }
        return n;
    }
}
