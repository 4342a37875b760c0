/*
 * Walks the five-item main menu. RIGHT steps through every item, wrapping from 4 to 0, and checks
 * each item's picture colour at (120,295). LEFT, UP and DOWN also wrap across the 4 to 0 boundary.
 * Items 0 to 3 open screens 5, 6, 4 and 3, SOFT_RIGHT returns to screen 2, and FIRE on item 4 ends
 * the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Main menu. */
public class MenuTest {

    /** Items cycle and wrap both ways, show their picture, each item opens its screen, the exit item ends the MIDlet. */
    @Test
    public void itemsCycleOpenTheirScreensAndExit() throws Exception {
        GameDriver.awaitMenu();
        int[] itemColours = {0xc0a060, 0xa0c060, 0x60c0a0, 0x6080c0, 0xa060c0};
        for (int i = 1; i <= 5; i++) {
            // On i = 5 the expected item is 5 % 5 = 0, so the fifth step checks the wrap and item
            // 0's colour.
            GameDriver.menuKey(GameDriver.RIGHT, "selected", i % 5);
            assertEquals(itemColours[i % 5], GameDriver.pixel(GameDriver.screen(), 120, 295));
        }
        GameDriver.menuKey(GameDriver.LEFT, "selected", 4);
        GameDriver.menuKey(GameDriver.DOWN, "selected", 0);
        GameDriver.menuKey(GameDriver.UP, "selected", 4);
        GameDriver.menuKey(GameDriver.DOWN, "selected", 0);
        int[] screens = {5, 6, 4, 3};
        for (int i = 0; i < screens.length; i++) {
            GameDriver.menuKey(GameDriver.FIRE, "screen", screens[i]);
            GameDriver.menuKey(GameDriver.SOFT_RIGHT, "screen", 2);
            // Each pass moves one item on, so the loop leaves item 4 selected for the final FIRE.
            GameDriver.menuKey(GameDriver.RIGHT, "selected", i + 1);
        }
        GameDriver.press(GameDriver.FIRE);
        GameDriver.await("the MIDlet to end", 5000, () -> GameDriver.getBool(GameDriver.game(), "destroyed"));
    }
}
