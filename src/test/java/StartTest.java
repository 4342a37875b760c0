/*
 * Starts the game, waits up to 10000 ms for its canvas to show a LogoScreen, then waits for the
 * menu and checks that no error was shown.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Start. The logos show, then the menu loads and shows. */
public class StartTest {

    @Test
    public void logosThenMenu() throws Exception {
        GameDriver.start();
        GameDriver.await("the logo screen", 10000, () -> GameDriver.get(GameDriver.getStatic("SMIDlet", "instance"), "canvas") != null
                && "LogoScreen".equals(GameDriver.get(GameDriver.get(GameDriver.game(), "canvas"), "currentState").getClass().getName()));
        GameDriver.awaitMenu();
        assertFalse(GameDriver.errorShown());
    }
}
