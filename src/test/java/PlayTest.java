/*
 * Exercises basic play in level 1 through key input and reads the results by reflection. After
 * spawning, the player lands on groundY. Walking right must scroll the camera and move the player
 * while keeping them in view. A jump must rise and land on the ground line again, and DOWN must
 * crouch. The pound key picks weapon 2, whose shot uses ammo and puts a live bullet in the pool,
 * and the star key switches to weapon 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PlayTest {

    /** Play. Walking moves the player and the camera, UP jumps and lands, DOWN crouches, FIRE shoots, * and # switch weapons. */
    @Test
    public void walkJumpCrouchFireAndSwitch() throws Exception {
        GameDriver.start();
        // Every hint is marked as shown so that only the tutorial stands between entry and play.
        Arrays.fill((boolean[]) GameDriver.getStatic("LevelScreen", "hintShown"), true);
        Object level = GameDriver.enterLevel1();
        GameDriver.playOn(level);
        Object p = GameDriver.get(level, "player");
        int ground = GameDriver.getInt(level, "groundY");
        GameDriver.await("the landing after the spawn", 3000, () -> !GameDriver.getBool(p, "falling"));
        assertEquals("standing on the ground line", ground, GameDriver.getInt(p, "y"));

        int x = GameDriver.getInt(p, "x");
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.await("the camera to follow", 5000, () -> GameDriver.getInt(level, "cameraX") > 16);
        GameDriver.release(GameDriver.RIGHT);
        assertTrue(GameDriver.getInt(p, "x") > x + 64);
        assertEquals(8, GameDriver.getInt(p, "facing"));
        // Screen x is world x minus cameraX, and the bounds 10 and 230 sit inside the
        // 240-pixel-wide screen.
        int onScreen = GameDriver.getInt(p, "x") - GameDriver.getInt(level, "cameraX");
        assertTrue("the player stays in view: " + onScreen, onScreen > 10 && onScreen < 230);

        GameDriver.tap(GameDriver.UP);
        // y grows downward, so rising more than 40 pixels means y below ground - 40.
        GameDriver.await("the jump to rise", 2000, () -> GameDriver.getInt(p, "y") < ground - 40);
        GameDriver.await("the landing", 3000, () -> !GameDriver.getBool(p, "airborne") && !GameDriver.getBool(p, "falling"));
        assertEquals(ground, GameDriver.getInt(p, "y"));

        GameDriver.press(GameDriver.DOWN);
        GameDriver.await("the crouch", 2000, () -> GameDriver.getBool(p, "crouched"));
        GameDriver.release(GameDriver.DOWN);

        // The ammo array is read once, and the wait below watches the live values through this
        // reference, so it needs the player to keep the same array.
        int[] ammo = (int[]) GameDriver.get(p, "ammo");
        GameDriver.tap(GameDriver.POUND);
        assertEquals(2, GameDriver.getInt(p, "weapon"));
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.await("a shot and ammo counting down", 3000, () -> ammo[2] < 300
                && GameDriver.count(level, "bullets", "alive") > 0);
        GameDriver.tap(GameDriver.STAR);
        assertEquals(1, GameDriver.getInt(p, "weapon"));
        assertFalse(GameDriver.errorShown());
    }
}
