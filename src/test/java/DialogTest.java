/*
 * Drives level 1's opening tutorial by key taps and checks its state by reflection. The first FIRE
 * only completes the growing panel, and each later FIRE turns one page. After the last page the
 * level is back in state 0 with the curtains opening, and the player can walk. Every hintShown
 * flag is set before the level is entered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class DialogTest {

    /** Dialogs. Level 1's opening tutorial opens, FIRE finishes the panel and pages it, the last page returns to play. */
    @Test
    public void openingTutorialPagesAndCloses() throws Exception {
        GameDriver.start();
        // hintShown is a static of the LevelScreen class that the emulator loaded, so it is
        // reached through GameDriver.getStatic rather than a direct reference.
        Arrays.fill((boolean[]) GameDriver.getStatic("LevelScreen", "hintShown"), true);
        Object level = GameDriver.enterLevel1();
        GameDriver.await("the opening tutorial", 20000, () -> GameDriver.getInt(level, "state") == 3);
        Object pager = GameDriver.get(level, "currentPager");
        // The pager in use must be the level's first pager.
        assertSame(((Object[]) GameDriver.get(level, "pagers"))[0], pager);
        GameDriver.tap(GameDriver.FIRE);
        assertEquals("the first FIRE only finishes the growing panel", 1, GameDriver.getInt(level, "dialogIndex"));
        assertEquals(240, GameDriver.getInt(level, "textWidth"));
        int pages = GameDriver.getInt(pager, "pageCount");
        // With pageCount N, the test waits before each tap until the panel is at least 240 by 30,
        // then taps once, so the tap on page N is the one that ends the dialog.
        for (int page = 1; page <= pages; page++) {
            assertEquals(3, GameDriver.getInt(level, "state"));
            assertEquals(page, GameDriver.getInt(level, "dialogIndex"));
            GameDriver.await("the panel of page " + page, 5000, () -> GameDriver.getInt(level, "textWidth") >= 240
                    && GameDriver.getInt(level, "textHeight") >= 30);
            GameDriver.tap(GameDriver.FIRE);
        }
        assertEquals(0, GameDriver.getInt(level, "state"));
        assertTrue(GameDriver.getBool(level, "curtainsOpening"));
        Object player = GameDriver.get(level, "player");
        int x = GameDriver.getInt(player, "x");
        GameDriver.press(GameDriver.RIGHT);
        // Holding RIGHT must carry the player more than 16 pixels within 3 seconds.
        GameDriver.await("the player to walk again", 3000, () -> GameDriver.getInt(player, "x") > x + 16);
        GameDriver.release(GameDriver.RIGHT);
    }
}
