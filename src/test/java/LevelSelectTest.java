/*
 * Checks that the level picker respects Draw.unlockedLevel. At 0, RIGHT and LEFT stay on index 0.
 * Raised to 2, RIGHT wraps 0, 1, 2, 0 and LEFT wraps back to 2. Level 3 is then drawn highlighted,
 * and FIRE stores selectedLevel 2 and loads level 3.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Level select. */
public class LevelSelectTest {

    /** Only unlocked levels can be picked (the picker wraps within them) and FIRE starts the chosen one. */
    @Test
    public void onlyUnlockedLevelsAndFireStartsTheChosenOne() throws Exception {
        Object menu = GameDriver.awaitMenu();
        assertEquals(0, GameDriver.getStatic("Draw", "unlockedLevel"));
        GameDriver.openItem(0, 5);
        GameDriver.tap(GameDriver.RIGHT);
        GameDriver.tap(GameDriver.LEFT);
        assertEquals(0, GameDriver.getInt(menu, "levelIndex"));
        GameDriver.menuKey(GameDriver.SOFT_RIGHT, "screen", 2);
        // The limit is raised after leaving the picker and before reopening it.
        GameDriver.setStatic("Draw", "unlockedLevel", 2);
        GameDriver.menuKey(GameDriver.FIRE, "screen", 5);
        GameDriver.menuKey(GameDriver.RIGHT, "levelIndex", 1);
        GameDriver.menuKey(GameDriver.RIGHT, "levelIndex", 2);
        GameDriver.menuKey(GameDriver.RIGHT, "levelIndex", 0);
        GameDriver.menuKey(GameDriver.LEFT, "levelIndex", 2);
        assertEquals("level 3 highlighted", 0x60c0c0, GameDriver.pixel(GameDriver.screen(), 110, 160));
        // FIRE stays pressed until awaitLevel sees the level current and not transitioning, and
        // only then is released.
        GameDriver.press(GameDriver.FIRE);
        Object level = GameDriver.awaitLevel();
        GameDriver.release(GameDriver.FIRE);
        // selectedLevel is the picker index 2, while the level reports its number 3.
        assertEquals(2, GameDriver.getStatic("Draw", "selectedLevel"));
        assertEquals(3, GameDriver.getInt(level, "level"));
    }
}
