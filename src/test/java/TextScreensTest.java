/*
 * Opens the help and level-words screens from the menu, turns their two pages with the keys while
 * reading the menu's pageNumber, compares screen pixels, and leaves with the right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The help and level-words texts. */
public class TextScreensTest {

    /** On both text screens the pages turn (forward wraps, back stops at page 1) and the back key returns to the menu. */
    @Test
    public void pagesTurnAndBackReturnsToMenu() throws Exception {
        Object menu = GameDriver.awaitMenu();
        String[] pagers = {"wordList", "levelWords"};
        // Items 2 and 3 open the screens whose pagers are wordList and levelWords, found at
        // pagers[item - 2].
        for (int item = 2; item <= 3; item++) {
            GameDriver.openItem(item, 6 - item);
            assertEquals(2, GameDriver.getInt(GameDriver.get(menu, pagers[item - 2]), "pageCount"));
            int[] page1 = pixels();
            GameDriver.menuKey(GameDriver.DOWN, "pageNumber", 2);
            assertFalse("page 2 shows other text", Arrays.equals(page1, pixels()));
            // With two pages, DOWN on page 2 wraps to page 1, while UP on page 1 stays on page 1.
            GameDriver.menuKey(GameDriver.DOWN, "pageNumber", 1);
            GameDriver.menuKey(GameDriver.DOWN, "pageNumber", 2);
            GameDriver.menuKey(GameDriver.UP, "pageNumber", 1);
            GameDriver.tap(GameDriver.UP);
            assertEquals(1, GameDriver.getInt(menu, "pageNumber"));
            GameDriver.menuKey(GameDriver.DOWN, "pageNumber", 2);
            // Leaving from page 2 resets pageNumber to 1 for the next screen.
            GameDriver.menuKey(GameDriver.SOFT_RIGHT, "screen", 2);
            assertEquals(1, GameDriver.getInt(menu, "pageNumber"));
        }
    }

    private static int[] pixels() {
        Image image = GameDriver.screen();
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }
}
