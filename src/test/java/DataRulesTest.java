import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the data loaders (DataFile, .ant, .map) that every level load rests on; run in the emulator, which alone finds the resources. */
public class DataRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
        GameDriver.awaitMenu();
    }

    static Object callStatic(String cls, String name, Object... args) throws Exception {
        for (Method m : GameDriver.gameClass(cls).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length
                    && (args.length == 0 || m.getParameterTypes()[0] == String.class)) {
                m.setAccessible(true);
                try {
                    // A method handle: Method.invoke fails after 15 calls, when the JDK defines an accessor class in the emulator's loader.
                    return MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
                } catch (Throwable e) {
                    throw e instanceof Exception ? (Exception) e : new RuntimeException(e);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object[] sprites(String ant) throws Exception {
        return (Object[]) GameDriver.get(callStatic("LevelData", "loadFromResource", ant), "sprites");
    }

    /** DataFile: the entry count is the first int, each chunk is its own entry's bytes, also from a stream that skips less than asked; an index past either end gives null, a missing file throws. */
    @Test
    public void dataFileReadsChunksAndEntryCount() throws Exception {
        String tiles = "/bin/dizhuan5.bin";
        assertEquals(2, callStatic("DataFile", "readEntryCount", tiles));
        int[] colours = {0x2a4a2a, 0x141420};
        for (int i = 0; i < 2; i++) {
            byte[] png = (byte[]) callStatic("DataFile", "readChunk", tiles, i);
            Image image = Image.createImage(png, 0, png.length);
            assertEquals(64, image.getWidth());
            assertEquals("tile " + i, colours[i], GameDriver.pixel(image, 63, 63));
        }
        assertNull("past the end", callStatic("DataFile", "readChunk", tiles, 2));
        assertNull("before the start", callStatic("DataFile", "readChunk", tiles, -1));
        try {
            callStatic("DataFile", "readChunk", "/bin/none.bin", 0);
            fail("a missing file must throw, so that the load step reports it");
        } catch (NullPointerException expected) {
            // DataInputStream over no stream
        }

        // A stream that skips one byte at a time, as a jar's inflating stream may skip less than asked.
        byte[] file = {0, 0, 0, 2, 0, 1, 'a', 0, 0, 0, 5, 9, 9, 9, 9, 9, 0, 2, 'b', 'b', 0, 0, 0, 3, 1, 2, 3};
        InputStream slow = new FilterInputStream(new ByteArrayInputStream(file)) {
            public long skip(long n) throws IOException {
                return super.skip(Math.min(n, 1));
            }
        };
        Method read = DataFile.class.getDeclaredMethod("readChunk", InputStream.class, int.class);
        read.setAccessible(true);
        assertArrayEquals("the second entry, past a partly skipped first", new byte[] {1, 2, 3}, (byte[]) read.invoke(null, slow, 1));
    }

    /** .ant: every set has the sequences its readers index, each sequence loops for ever with frames that carry a body box, except an enemy's once destroyed and the player's while dying, and the player's condition box (its melee attack box) only on melee; the boxes and group bounds parse in file order. */
    @Test
    public void antSetsHoldWhatTheirReadersNeed() throws Exception {
        String[] minimum = ("leading 99 soldier 24 ninja 10 traitor 14 gunmen 14 officer 9 white 9 force 17 machine 8 truck 12"
                + " carter 4 bullet 20 bulletEnemy 10 fall 12 hurt 2 explosion 1 wave 1 menu 1 1 0 2 0 3 0 5 0").split(" ");
        // The sequences of each enemy's death mode in its selectFrame, and the player's dying ones: a wreck is passable and no longer hit.
        String dead = " leading 1 leading 2 soldier 11 soldier 23 ninja 4 ninja 9 traitor 6 traitor 13 gunmen 6 gunmen 13 officer 4 officer 8 white 8"
                + " force 8 force 16 machine 1 machine 6 machine 7 truck 2 truck 3 truck 8 truck 9 truck 11 ";
        for (int i = 0; i < minimum.length; i += 2) {
            Object[] set = sprites("/ant/" + minimum[i] + ".ant");
            assertTrue(minimum[i] + " has " + set.length, set.length >= Integer.parseInt(minimum[i + 1]));
            for (int a = 0; a < set.length; a++) {
                assertEquals(minimum[i] + " loops", -1, GameDriver.getInt(set[a], "loops"));
                Object[] frames = (Object[]) GameDriver.get(set[a], "frames");
                assertTrue(minimum[i] + " frames", frames.length > 0);
                boolean condition = !minimum[i].equals("leading") || java.util.Arrays.asList(39, 45, 51, 57, 76, 88).contains(a);
                for (Object f : frames) {
                    assertEquals(minimum[i] + " " + a + " body box", !dead.contains(" " + minimum[i] + " " + a + " "),
                            !((Vector<?>) GameDriver.get(f, "actions")).isEmpty());
                    assertEquals(minimum[i] + " " + a + " condition box", condition, !((Vector<?>) GameDriver.get(f, "conditions")).isEmpty());
                }
            }
        }
        Object[] frames = (Object[]) GameDriver.get(sprites("/ant/soldier.ant")[7], "frames");
        Object action = GameDriver.call(frames[2], "getAction", 0), group = GameDriver.call(frames[2], "getSource");
        int[] expected = {-12, -40, 24, 40};
        String[] region = {"left", "top", "width", "height"}, bounds = {"originX", "originY", "width", "height"};
        for (int k = 0; k < 4; k++) {
            assertEquals(region[k], expected[k], GameDriver.getInt(action, region[k]));
            assertEquals(bounds[k], expected[k], GameDriver.getInt(group, bounds[k]));
        }
        assertEquals(100L, GameDriver.get(frames[2], "time"));
    }

    /** LevelData: loaded animations already count down, and a copy plays and changes apart from the original. */
    @Test
    public void loadedAndCopiedAnimationsPlayApart() throws Exception {
        Object data = callStatic("LevelData", "loadFromResource", "/ant/leading.ant");
        Object[] original = (Object[]) GameDriver.get(data, "sprites");
        Object[] copy = (Object[]) GameDriver.get(GameDriver.call(data, "copy"), "sprites");
        assertEquals(original.length, copy.length);
        GameDriver.sleep(200);
        for (Object[] set : new Object[][] {original, copy}) {
            GameDriver.call(set[5], "update");
            assertEquals("counting since loaded or copied", 1, GameDriver.call(set[5], "getFrameIndex"));
        }
        GameDriver.call(copy[6], "setFrame", 2);
        assertEquals(0, GameDriver.call(original[6], "getFrameIndex"));
        Object copiedBox = GameDriver.call(((Object[]) GameDriver.get(copy[6], "frames"))[0], "getAction", 0);
        Object originalBox = GameDriver.call(((Object[]) GameDriver.get(original[6], "frames"))[0], "getAction", 0);
        assertNotSame(originalBox, copiedBox);
        GameDriver.set(copiedBox, "left", 500);
        assertEquals(-12, GameDriver.getInt(originalBox, "left"));
    }

    /** .map through the level's own load step: floor and event layers, wide enough for every scripted event, one pass-through ground on the event layer at the level's groundY with one obstacle just under it, platforms where levels 2 and 4 put enemies; tiles index the level's tile images. */
    @Test
    public void mapsLoadWithFloorEventLayerAndGround() throws Exception {
        int[] largestScriptX = {0, 1180, 2500, 2450, 2500, 2500};
        for (int level = 1; level <= 5; level++) {
            GameDriver.setStatic("Draw", "selectedLevel", level - 1);
            Constructor<?> c = GameDriver.gameClass("LevelScreen").getDeclaredConstructor();
            Object screen = c.newInstance();
            GameDriver.set(GameDriver.game(), "gameScreen", screen);
            GameDriver.call(screen, "onEnter");
            assertEquals(true, GameDriver.call(screen, "loadStep", 1));
            assertFalse(GameDriver.errorShown());
            Object map = GameDriver.get(GameDriver.get(screen, "levelLoader"), "map");
            assertNotNull("map " + level, map);
            Object events = GameDriver.call(map, "findPart", "事件");
            assertSame("actors and moveBy use parts[1], the event layer", ((Object[]) GameDriver.get(map, "parts"))[1], events);
            Object floor = GameDriver.call(map, "findPart", "地板");
            assertNotNull(floor);
            int width = GameDriver.getInt(map, "width"), groundY = GameDriver.getInt(screen, "groundY");
            assertTrue("level " + level + " width " + width, width > largestScriptX[level]);
            assertTrue(GameDriver.getInt(map, "height") >= 320);
            Vector<?> obstacles = (Vector<?>) GameDriver.get(events, "obstacles");
            assertEquals("one obstacle, under the ground line: a fall stops on the line and lands", 1, obstacles.size());
            assertEquals(groundY + 1, GameDriver.getInt(obstacles.get(0), "top"));
            assertEquals(width, GameDriver.getInt(obstacles.get(0), "width"));
            boolean ground = false;
            java.util.Set<Integer> heights = new java.util.HashSet<>();
            for (Object r : (Vector<?>) GameDriver.get(events, "events")) {
                ground |= GameDriver.getInt(r, "top") == groundY && GameDriver.getInt(r, "left") <= 0
                        && GameDriver.getInt(r, "left") + GameDriver.getInt(r, "width") >= width;
                heights.add(groundY - GameDriver.getInt(r, "top"));
            }
            assertTrue("level " + level + " ground event at " + groundY, ground);
            assertTrue("level " + level + " platforms " + heights, level != 2 && level != 4 || heights.contains(104) && (level == 2 || heights.contains(80)));
            int tileImages = ((Object[]) GameDriver.get(screen, "mapImages")).length;
            for (short[] row : (short[][]) GameDriver.get(floor, "tiles")) {
                for (short t : row) {
                    assertTrue("level " + level + " tile " + t, t >= -1 && t < tileImages);
                }
            }
        }
        GameDriver.setStatic("Draw", "selectedLevel", 0);
    }
}
