/*
 * Checks the contact rules (collidesWith, overlaps) and moveBy on the classes as the test
 * classpath loads them, then moveBy's listener reporting inside the running game, whose classes
 * are reached by name through GameDriver.gameClass and called by reflection. box, frame and at
 * build a mover whose one frame holds at most one action and one condition box, given as offsets
 * from the mover's x and y; make, loadAnt and gameAnim do the same for the game's classes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;

/** Rules of sprite contact and movement that fights, shots and walking rest on. */
public class SpriteRulesTest {

    /**
     * Order is left, top, width, height, read as offsets from the sprite's x and y; frame hands
     * them to Region in that order.
     */
    static int[] box(int left, int top, int width, int height) {
        return new int[] {left, top, width, height};
    }

    static Trigger frame(int[] action, int[] condition) {
        Trigger t = new Trigger(0, 0, 0, 100, "", new SpriteGroup[0]);
        if (action != null) {
            t.addAction(new Region(action[0], action[1], action[2], action[3], ""));
        }
        if (condition != null) {
            t.addCondition(new Region(condition[0], condition[1], condition[2], condition[3], ""));
        }
        return t;
    }

    static SpriteMover at(int x, int y, Trigger... frames) {
        // Loops -1 with no countDown() leave the animation frozen on frame 0, so the first frame
        // passed in is the one every check uses.
        return new SpriteMover(new Animation(frames, "a", "", -1, 0, new SpriteGroup[0], null), x, y);
    }

    /** collidesWith: this sprite's action boxes against the other's condition or action boxes, on both axes, edges touching; no frame, no contact. overlaps: action boxes against a region. */
    @Test
    public void contactUsesActionAgainstConditionOrActionBoxes() {
        SpriteMover a = at(0, 0, frame(box(0, 0, 10, 10), null));
        // b's condition box sits at 20 - 15 = 5 to 10 on x, inside a's action box at 0 to 10,
        // while b's action box at 20 to 30 is clear of it.
        SpriteMover b = at(20, 0, frame(box(0, 0, 10, 10), box(-15, 0, 5, 10)));
        assertTrue("a's action box on b's condition box", a.collidesWith(b, true, null));
        assertFalse("the action boxes are apart", a.collidesWith(b, false, null));
        assertFalse("b's action box against a's (no) condition boxes", b.collidesWith(a, true, null));
        b.x = 8;
        assertTrue(a.collidesWith(b, false, null));
        assertFalse(a.collidesWith(b, true, null));
        // a's box ends at y 0 + 10 = 10, where b's now begins, so the two share an edge; at 11 a
        // one-pixel gap opens.
        b.y = 10;
        assertTrue("touching edges count", a.collidesWith(b, false, null));
        b.y = 11;
        assertFalse("apart on the y axis", a.collidesWith(b, false, null));
        b.y = 0;
        Trigger far = frame(box(100, 0, 5, 5), null);
        assertFalse("a frame passed in stands in for the current one", a.collidesWith(b, false, far));
        SpriteMover none = at(0, 0);
        assertFalse(none.collidesWith(a, false, null));
        assertFalse(a.collidesWith(none, false, null));

        assertTrue(a.overlaps(new Region(10, 5, 5, 5, ""), null));
        assertFalse(a.overlaps(new Region(11, 5, 5, 5, ""), null));
        assertFalse(a.overlaps(new Region(0, 0, 5, 5, ""), far));
        assertFalse(none.overlaps(new Region(0, 0, 50, 50, ""), null));
    }

    /** moveBy: in each direction the mover stops just short of the nearest obstacle, then cannot move on; ignoring tiles passes through; a blocking sprite stops it too. */
    @Test
    public void moveByStopsAtTheNearestObstacle() {
        TileMap map = new TileMap(10, 10, "事件");
        Region[] walls = {new Region(40, 0, 10, 300, "w"), new Region(150, 0, 10, 300, "e"),
            new Region(0, 40, 300, 10, "n"), new Region(0, 150, 300, 10, "s")};
        // Added before the walls, so the nearest obstacle, not the first one added, has to stop
        // the rightward move.
        map.addObstacle(new Region(250, 0, 10, 300, "far east"));
        for (Region w : walls) {
            map.addObstacle(w);
        }
        // Each row is {direction key, unit dx, unit dy}: 4 left toward w, 8 right toward e, 1 up
        // toward n, 2 down toward s, in the order of walls.
        int[][] dirs = {{4, -1, 0}, {8, 1, 0}, {1, 0, -1}, {2, 0, 1}};
        // The box spans x 95 to 105 and y 90 to 100 at the start; moving right toward e at 150 it
        // must end at x 144, right edge 149, since one more pixel puts it on the wall's edge,
        // which counts as contact.
        SpriteMover m = at(100, 100, frame(box(-5, -10, 10, 10), null));
        for (int i = 0; i < 4; i++) {
            m.x = 100;
            m.y = 100;
            assertTrue(m.moveBy(map, dirs[i][0], 200, 0, 0, false, true, true));
            assertFalse("stops short of wall " + i, m.overlaps(walls[i], null));
            assertTrue("stops next to wall " + i, at(m.x + dirs[i][1], m.y + dirs[i][2], m.sprite.getTrigger()).overlaps(walls[i], null));
            int x = m.x, y = m.y;
            // From one pixel short of the wall no step is free, so moveBy returns false and leaves
            // x and y as they were.
            assertFalse("blocked", m.moveBy(map, dirs[i][0], 5, 0, 0, false, true, true));
            assertEquals(x, m.x);
            assertEquals(y, m.y);
        }
        m.x = 100;
        m.y = 100;
        // With the sixth argument true the walls are passed, so e at 150 and far east at 250 are
        // both crossed and the whole 200 is moved.
        assertTrue(m.moveBy(map, 8, 200, 0, 0, true, true, true));
        assertEquals("ignoring tiles", 300, m.x);

        // A sprite stops the mover when its letsPass(mover) is false.
        SpriteObject blocker = new SpriteObject(m.sprite, 200, 100) {
            public boolean letsPass(SpriteObject other) {
                return false;
            }
        };
        // Both sprites use the mover's own animation, so each body spans x - 5 to x + 5; the one
        // at 170 keeps the default letsPass and must be passed.
        map.addSprite(new SpriteObject(m.sprite, 170, 100));
        map.addSprite(blocker);
        m.x = 100;
        // The blocker's box spans 195 to 205, so the mover ends at x 189 with its right edge at
        // 194, one pixel short.
        m.moveBy(map, 8, 200, 0, 0, true, false, true);
        assertFalse(m.collidesWith(blocker, false, null));
        m.x++;
        assertTrue("stops next to the blocking sprite, passing the other", m.collidesWith(blocker, false, null));
    }

    /** moveBy through the game's listener: a passable sprite's condition label is reported when swept over, its action label is not, and nothing is reported when events are ignored. */
    @Test
    public void moveByReportsSpriteLabelsToTheListener() throws Exception {
        GameDriver.start();
        GameDriver.awaitMenu();
        Object screen = make("LevelScreen");
        GameDriver.set(GameDriver.game(), "gameScreen", screen);
        // The listener's one visible reaction: "bulletOut" from the player (a GameLevel) sets player.shotArmed.
        Object player = make("GameLevel", loadAnt("/ant/leading.ant"), 100, 0);
        GameDriver.set(screen, "player", player);
        GameDriver.set(player, "lastShotFrame", -1);
        // The condition box sits 200 px right of the action box, so a walk can cross one without
        // reaching the other.
        GameDriver.set(player, "sprite", gameAnim(box(0, 0, 20, 20), box(200, 0, 20, 20)));
        Object map = make("TileMap", 10, 10, "事件");
        GameDriver.call(map, "addSprite", player);

        Object walker = make("SpriteMover", gameAnim(box(0, 0, 10, 10), null), 0, 0);
        GameDriver.set(walker, "listener", screen);
        GameDriver.call(walker, "moveBy", map, 8, 400, 0, 0, true, false, true);
        assertFalse("nothing is reported when events are ignored", GameDriver.getBool(player, "shotArmed"));
        GameDriver.set(walker, "x", 0);
        // Only the action box is crossed by this walk; the next one, on to x 400, sweeps the
        // condition box as well.
        GameDriver.call(walker, "moveBy", map, 8, 150, 0, 0, true, false, false);
        assertEquals("the player lets a walker pass", 150, GameDriver.getInt(walker, "x"));
        assertFalse("a passable sprite's action box is no event", GameDriver.getBool(player, "shotArmed"));
        GameDriver.call(walker, "moveBy", map, 8, 250, 0, 0, true, false, false);
        assertTrue("a condition box swept over is reported", GameDriver.getBool(player, "shotArmed"));
    }

    /**
     * Picks the first declared constructor with as many parameters as arguments, whatever their
     * types, and opens it even if not public; if none matches, throws NoSuchMethodException naming
     * the class.
     */
    static Object make(String cls, Object... args) throws Exception {
        for (Constructor<?> c : GameDriver.gameClass(cls).getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(cls);
    }

    static Object loadAnt(String name) throws Exception {
        Method m = GameDriver.gameClass("LevelData").getMethod("loadFromResource", String.class);
        return m.invoke(null, name);
    }

    /** A one-frame Animation of the emulator's classes; both boxes are labelled "bulletOut". */
    static Object gameAnim(int[] action, int[] condition) throws Exception {
        // The arrays must be of the game's own SpriteGroup and Trigger classes, not the test
        // classpath's, or the game's constructors reject them.
        Object groups = Array.newInstance(GameDriver.gameClass("SpriteGroup"), 0);
        Object t = make("Trigger", 0, 0, 0, 100L, "", groups);
        if (action != null) {
            GameDriver.call(t, "addAction", make("Region", action[0], action[1], action[2], action[3], "bulletOut"));
        }
        if (condition != null) {
            GameDriver.call(t, "addCondition", make("Region", condition[0], condition[1], condition[2], condition[3], "bulletOut"));
        }
        Object frames = Array.newInstance(GameDriver.gameClass("Trigger"), 1);
        Array.set(frames, 0, t);
        return make("Animation", frames, "t", "", -1, 0, groups, null);
    }
}
