import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Going to the background and back. */
public class BackgroundTest {

    /** Pausing the MIDlet in the menu stops the loop and resuming restarts it; hiding the canvas in a level pauses play, and after showing it the player resumes and moves. */
    @Test
    public void pauseAndHideStopTheLoopAndResumeRestartsIt() throws Exception {
        Object menu = GameDriver.awaitMenu();
        assertEquals(1, loops());
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        midlet.pauseApp();
        GameDriver.await("the loop to stop", 3000, () -> loops() == 0);
        GameDriver.tap(GameDriver.RIGHT);
        assertEquals("no key while paused", 0, GameDriver.getInt(menu, "selected"));
        midlet.startApp();
        GameDriver.menuKey(GameDriver.RIGHT, "selected", 1);
        assertEquals(1, loops());

        GameDriver.menuKey(GameDriver.LEFT, "selected", 0);
        GameDriver.menuKey(GameDriver.FIRE, "screen", 5);
        GameDriver.press(GameDriver.FIRE);
        Object level = GameDriver.awaitLevel();
        GameDriver.release(GameDriver.FIRE);
        GameDriver.playOn(level);
        Object canvas = GameDriver.get(GameDriver.game(), "canvas");
        GameDriver.call(canvas, "hideNotify");
        GameDriver.await("the loop to stop", 3000, () -> loops() == 0);
        assertEquals("paused", 1, GameDriver.getInt(level, "state"));
        GameDriver.call(canvas, "showNotify");
        GameDriver.hold(GameDriver.SOFT_RIGHT, "play again", () -> GameDriver.getInt(level, "state") == 0);
        assertEquals(1, loops());
        Object player = GameDriver.get(level, "player");
        int x = GameDriver.getInt(player, "x");
        GameDriver.hold(GameDriver.RIGHT, "the player to walk", () -> GameDriver.getInt(player, "x") > x + 10);
    }

    /** Number of running game loops (threads in MainThread.run). */
    private static int loops() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                n += frame.getClassName().equals("MainThread") && frame.getMethodName().equals("run") ? 1 : 0;
            }
        }
        return n;
    }
}
