/*
 * Toggles music and sound on the settings screen (menu item 1, screen 6) and leaves it with
 * SOFT_RIGHT while unlockedLevel is 3. The test then overwrites all three statics and calls
 * loadSettings to check that the stored values come back. The emulator runs with in-memory RMS, so
 * the values last only for this JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Settings. */
public class SettingsTest {

    /** Music and sound toggle on the settings screen, are saved on leaving it, with the unlocked level, and load on the next start. */
    @Test
    public void togglesAreSavedAndLoadAgain() throws Exception {
        GameDriver.awaitMenu();
        GameDriver.openItem(1, 6);
        assertTrue(music() && sound());
        // hold keeps FIRE down until the flag flips and releases it even on timeout.
        GameDriver.hold(GameDriver.FIRE, "music off", () -> !music());
        GameDriver.menuKey(GameDriver.DOWN, "soundIndex", 1);
        GameDriver.hold(GameDriver.FIRE, "sound off", () -> !sound());
        // Sound is toggled three times and so ends off, which checks that repeated presses each
        // register.
        GameDriver.hold(GameDriver.FIRE, "sound on", () -> sound());
        GameDriver.hold(GameDriver.FIRE, "sound off", () -> !sound());
        assertFalse(music());
        GameDriver.setStatic("Draw", "unlockedLevel", 3);
        GameDriver.menuKey(GameDriver.SOFT_RIGHT, "screen", 2);
        // The statics are set opposite to what was stored, so only loadSettings can make the
        // assertions below pass.
        GameDriver.setStatic("MusicPlayer", "musicOn", true);
        GameDriver.setStatic("MusicPlayer", "soundOn", true);
        GameDriver.setStatic("Draw", "unlockedLevel", 0);
        GameDriver.call(GameDriver.game(), "loadSettings");
        assertFalse(music() || sound());
        assertEquals(3, GameDriver.getStatic("Draw", "unlockedLevel"));
    }

    private static boolean music() throws Exception {
        return (Boolean) GameDriver.getStatic("MusicPlayer", "musicOn");
    }

    private static boolean sound() throws Exception {
        return (Boolean) GameDriver.getStatic("MusicPlayer", "soundOn");
    }
}
