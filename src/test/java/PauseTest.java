/*
 * Pauses and resumes play with the right soft key, then drives the in-game menu opened by the left
 * soft key. Level state 0 is play, 1 is paused and 2 is the in-game menu. From that menu the test
 * continues play, opens the settings sub-screen (subState 1) to toggle MusicPlayer.musicOn and
 * soundOn, and exits. The final checks require the game's gameScreen and the level's player and
 * bgMusic to be null, with no error Alert.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Pause and the in-game menu. */
public class PauseTest {

    private static Object level;

    /**
     * The tap alone takes about 240 ms, and the wait then allows up to 5 seconds for the level to
     * reach the state.
     */
    private static void key(int key, int state) throws Exception {
        GameDriver.tap(key);
        GameDriver.await("state " + state, 5000, () -> GameDriver.getInt(level, "state") == state);
    }

    private static boolean flag(String name) throws Exception {
        return (Boolean) GameDriver.getStatic("MusicPlayer", name);
    }

    /** Right soft key pauses (pause band) and resumes; the left soft key's menu continues, toggles settings and exits to the main menu, releasing the level. */
    @Test
    public void pauseMenuSettingsExit() throws Exception {
        level = GameDriver.enterLevel();
        key(GameDriver.SOFT_RIGHT, 1);
        // Pausing draws the white pause band, sampled at (2,160).
        assertEquals(0xFFFFFF, GameDriver.pixel(GameDriver.screen(), 2, 160));
        key(GameDriver.SOFT_RIGHT, 0);
        assertEquals(0, GameDriver.getInt(GameDriver.get(level, "bgMusic"), "playerState"));

        key(GameDriver.SOFT_LEFT, 2);
        key(GameDriver.FIRE, 0);

        key(GameDriver.SOFT_LEFT, 2);
        // RIGHT then FIRE selects the second entry, which opens settings.
        GameDriver.tap(GameDriver.RIGHT);
        GameDriver.tap(GameDriver.FIRE);
        assertEquals(1, GameDriver.getInt(level, "subState"));
        // Each FIRE on a settings line flips its flag, so two taps restore the original value.
        GameDriver.tap(GameDriver.FIRE);
        assertFalse(flag("musicOn"));
        GameDriver.tap(GameDriver.FIRE);
        assertTrue(flag("musicOn"));
        // DOWN moves from the music line to the sound line.
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.tap(GameDriver.FIRE);
        assertFalse(flag("soundOn"));
        GameDriver.tap(GameDriver.FIRE);
        assertTrue(flag("soundOn"));
        // SOFT_RIGHT leaves settings for the in-game menu, keeping the selection from before.
        GameDriver.tap(GameDriver.SOFT_RIGHT);
        assertEquals(0, GameDriver.getInt(level, "subState"));
        assertEquals(2, GameDriver.getInt(level, "state"));

        // One more RIGHT from the settings entry reaches the exit entry.
        GameDriver.tap(GameDriver.RIGHT);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.awaitMenu();
        assertNull(GameDriver.get(GameDriver.game(), "gameScreen"));
        assertNull(GameDriver.get(level, "player"));
        assertNull(GameDriver.get(level, "bgMusic"));
        assertFalse(GameDriver.errorShown());
    }
}
