import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {

    private static Object level;

    /** Combat. Shots kill soldiers, which leave drops; a soldier appears at its trigger; enemies hurt the player; a drop is collected. */
    @Test
    public void a_shootEnemiesMeetTriggerTakeHitsCollectDrop() throws Exception {
        GameDriver.start();
        Arrays.fill((boolean[]) GameDriver.getStatic("LevelScreen", "hintShown"), true);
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

    /** On the frozen level: a soldier that meets the player waits out its mode-8 animation before it attacks; a ninja that chooses rockets turns to the player on its left. */
    @Test
    public void c_enemiesMeetAndFaceThePlayer() throws Exception {
        // The loop's update holds the canvas's lock, so once frozen is set under it no tick is under way.
        synchronized (GameDriver.get(GameDriver.game(), "canvas")) {
            GameDriver.set(level, "frozen", true);
        }
        Object p = GameDriver.get(level, "player");
        int x = GameDriver.getInt(p, "x"), ground = GameDriver.getInt(level, "groundY");
        Object soldier = ((Object[]) GameDriver.get(level, "soldiers"))[9];
        GameDriver.call(soldier, "deactivate");
        GameDriver.call(soldier, "spawn", 6, 4, x + 5, ground);
        GameDriver.set(soldier, "ready", true);
        GameDriver.call(soldier, "isDone");
        assertEquals("the player within 10 px", 8, GameDriver.getInt(soldier, "mode"));
        GameDriver.call(soldier, "isDone");
        assertEquals("mode 8's animation has not played", 8, GameDriver.getInt(soldier, "mode"));

        Object ninja = ((Object[]) GameDriver.get(level, "ninjas"))[0];
        GameDriver.call(ninja, "deactivate");
        GameDriver.call(ninja, "spawn", 0, 8, x + 60, ground);
        for (int i = 0; i < 200 && GameDriver.getInt(ninja, "mode") != 2; i++) {
            GameDriver.set(ninja, "x", x + 60);
            GameDriver.set(ninja, "y", ground);
            GameDriver.call(ninja, "setMode", 0);
            GameDriver.call(ninja, "setDirection", 8);
            GameDriver.call(GameDriver.get(ninja, "decisionTimer"), "reset");
            GameDriver.call(ninja, "isDone");
        }
        assertEquals("rockets chosen", 2, GameDriver.getInt(ninja, "mode"));
        assertEquals("facing the player", 4, GameDriver.getInt(ninja, "direction"));
    }

    /** Level 5's white boss, made as its load step makes it: facing left, mode 4 charges and mode 3 fires in place; enraged, mode 2 fires a volley of five, one for each angle. */
    @Test
    public void d_whiteBossChargesAndFiresItsVolley() throws Exception {
        Object p = GameDriver.get(level, "player");
        int x = GameDriver.getInt(p, "x") + 60, ground = GameDriver.getInt(level, "groundY");
        Method load = GameDriver.gameClass("LevelData").getMethod("loadFromResource", String.class);
        Object boss = GameDriver.gameClass("Shooter").getConstructors()[0].newInstance(load.invoke(null, "/ant/white.ant"), p, GameDriver.get(level, "levelLoader"), -100, -100);
        GameDriver.call(boss, "initBullets", load.invoke(null, "/ant/wave.ant"), null);
        GameDriver.call(boss, "createHurtMarkers");
        GameDriver.call(boss, "spawn", 3, 4, x, ground);
        assertFalse("mode 3 stands", GameDriver.getBool(boss, "attacking"));
        GameDriver.call(boss, "setMode", 4);
        assertTrue("mode 4 charges", GameDriver.getBool(boss, "attacking"));

        GameDriver.call(boss, "deactivate");
        GameDriver.call(boss, "spawn", 2, 8, x, ground);
        GameDriver.set(boss, "enraged", true);
        GameDriver.call(GameDriver.get(boss, "sprite"), "setFrame", 1);
        GameDriver.call(GameDriver.get(boss, "decisionTimer"), "start");
        GameDriver.call(boss, "isDone");
        StringBuilder volley = new StringBuilder();
        for (Object shot : (Object[]) GameDriver.get(boss, "waveBullets")) {
            if (GameDriver.getBool(shot, "alive")) {
                volley.append(GameDriver.getInt(shot, "velocityY")).append(' ');
            }
        }
        assertEquals("3 0 -3 4 -3 ", volley.toString());
    }

    /** Live blasts of the player's side (0): those of bullets, crates, turrets and trucks. */
    private static int blasts() throws Exception {
        int n = 0;
        for (Object e : (Object[]) GameDriver.get(level, "explosions")) {
            n += GameDriver.getBool(e, "alive") && GameDriver.getInt(e, "side") == 0 ? 1 : 0;
        }
        return n;
    }
}
