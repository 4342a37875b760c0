import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.Test;

/** Music and sounds. */
public class SoundTest {

    /** Menu music plays while music is on, stops when it is switched off and starts again when on; a level's music follows the setting and its sounds load (silent placeholders). */
    @Test
    public void musicFollowsTheSetting() throws Exception {
        Object menu = GameDriver.awaitMenu();
        Object music = GameDriver.get(menu, "music");
        assertNotNull(GameDriver.get(music, "player"));
        assertEquals("started", 0, GameDriver.getInt(music, "playerState"));
        // The emulator's silent player always reports CLOSED; this one reports STARTED until closed, as on a phone.
        final boolean[] closed = {false};
        GameDriver.set(music, "player", Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
                (p, m, a) -> {
                    closed[0] |= m.getName().equals("close");
                    return m.getName().equals("getState") ? (closed[0] ? Player.CLOSED : Player.STARTED) : null;
                }));
        GameDriver.openItem(1, 6);
        GameDriver.hold(GameDriver.FIRE, "music off", () -> !(Boolean) GameDriver.getStatic("MusicPlayer", "musicOn"));
        assertTrue("menu music closed", closed[0]);
        assertNull(GameDriver.get(music, "player"));
        GameDriver.hold(GameDriver.FIRE, "music on again", () -> GameDriver.getInt(music, "playerState") == 0);
        assertNotNull(GameDriver.get(music, "player"));
        GameDriver.hold(GameDriver.FIRE, "music off", () -> !(Boolean) GameDriver.getStatic("MusicPlayer", "musicOn"));
        GameDriver.menuKey(GameDriver.SOFT_RIGHT, "screen", 2);
        GameDriver.openItem(0, 5);
        GameDriver.press(GameDriver.FIRE);
        Object level = GameDriver.awaitLevel();
        GameDriver.release(GameDriver.FIRE);
        assertEquals("level music loaded, not started", 3, GameDriver.getInt(GameDriver.get(level, "bgMusic"), "playerState"));
        assertNotNull(GameDriver.get(GameDriver.get(level, "machineSound"), "player"));
        for (Object sound : (Object[]) GameDriver.get(level, "roleSounds")) {
            assertNotNull(GameDriver.get(sound, "player"));
        }
    }
}
