/*
 * Enters level 1 and checks the loading transition. The level is the canvas's current state while
 * the canvas steps through 23 transition frames. Partway through, the progress screen is black at
 * (5,5) and not black at (20,162). After the last frame the level number is 1, play begins, and
 * the centre of the screen is drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelLoadTest {

    /** Level loading. Level 1 runs its 23 load steps behind the progress screen, then play begins. */
    @Test
    public void levelOneLoadsAndPlayBegins() throws Exception {
        GameDriver.start();
        Arrays.fill((boolean[]) GameDriver.getStatic("LevelScreen", "hintShown"), true);
        Object level = GameDriver.enterLevel1();
        Object canvas = GameDriver.get(GameDriver.game(), "canvas");
        assertEquals(level, GameDriver.get(canvas, "currentState"));
        assertEquals(23, GameDriver.getInt(canvas, "transitionFrames"));
        // Waiting for more than five frames places the screenshot inside the load rather than at
        // its start.
        GameDriver.await("a load step", 5000, () -> GameDriver.getInt(canvas, "transitionFrame") > 5);
        Image progress = GameDriver.screen();
        // pixel masks off alpha, so 0 here means black.
        assertEquals(0, GameDriver.pixel(progress, 5, 5));
        assertNotEquals(0, GameDriver.pixel(progress, 20, 162));
        GameDriver.await("all load steps", 20000, () -> !GameDriver.getBool(canvas, "transitioning"));
        assertEquals(23, GameDriver.getInt(canvas, "transitionFrame"));
        assertEquals(1, GameDriver.getInt(level, "level"));
        // playOn taps FIRE whenever the level is in state 3, paging any dialog away.
        GameDriver.playOn(level);
        assertNotNull(GameDriver.get(level, "player"));
        assertNotEquals("the level is drawn", 0, GameDriver.pixel(GameDriver.screen(), 120, 100));
    }
}
