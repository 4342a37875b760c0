import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of keys, cell drawing and text paging that every screen rests on; MIDP classes work once the emulator runs. */
public class CanvasRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
    }

    /** A method handle of the emulator's class (Method.invoke fails there after 15 calls of one method). */
    static MethodHandle handle(String cls, String name) throws Exception {
        for (Method m : GameDriver.gameClass(cls).getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return MethodHandles.lookup().unreflect(m);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** mapKey: each key the game knows is one bit of its own (soft keys from the codes given to create), digits 2/4/5/6/8 act as the arrows and fire, other keys map to 0. */
    @Test
    public void keysMapToOneBitEach() throws Throwable {
        Object canvas = GameDriver.get(GameDriver.game(), "canvas");
        MethodHandle mapKey = handle("GameCanvas", "mapKey").bindTo(canvas);
        MethodHandle action = handle("GameCanvas", "getGameAction").bindTo(canvas);
        Set<Integer> bits = new HashSet<>();
        int[] codes = {GameDriver.SOFT_LEFT, GameDriver.SOFT_RIGHT, GameDriver.STAR, GameDriver.POUND, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
            GameDriver.UP, GameDriver.DOWN, GameDriver.LEFT, GameDriver.RIGHT, GameDriver.FIRE};
        for (int code : codes) {
            int bit = (int) mapKey.invoke(code);
            assertTrue("key " + code + " gives " + bit, Integer.bitCount(bit) == 1 && bits.add(bit));
        }
        assertEquals("left soft key", 131072, (int) mapKey.invoke(GameDriver.SOFT_LEFT));
        assertEquals("right soft key", 262144, (int) mapKey.invoke(GameDriver.SOFT_RIGHT));
        int[] arrows = {GameDriver.UP, GameDriver.DOWN, GameDriver.LEFT, GameDriver.RIGHT, GameDriver.FIRE};
        int[] layerBits = {2, 4, 8, 16, 1};
        int[] digits = {50, 56, 52, 54, 53};
        for (int i = 0; i < arrows.length; i++) {
            assertEquals("arrow " + arrows[i], layerBits[i], (int) mapKey.invoke(arrows[i]));
            assertEquals("digit " + (char) digits[i], layerBits[i], (int) action.invoke((int) mapKey.invoke(digits[i])));
        }
        assertEquals("clear key", 0, (int) mapKey.invoke(-8));
    }

    static final int[][] TRANSFORMS = {{0, Sprite.TRANS_NONE}, {1, Sprite.TRANS_MIRROR}, {10, Sprite.TRANS_MIRROR},
        {2, Sprite.TRANS_MIRROR_ROT180}, {9, Sprite.TRANS_MIRROR_ROT180}, {3, Sprite.TRANS_ROT180}, {8, Sprite.TRANS_ROT180},
        {4, Sprite.TRANS_ROT90}, {16, Sprite.TRANS_ROT270}, {5, Sprite.TRANS_MIRROR_ROT270}, {18, Sprite.TRANS_MIRROR_ROT270},
        {6, Sprite.TRANS_MIRROR_ROT90}, {17, Sprite.TRANS_MIRROR_ROT90}};

    static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    static Image blank() {
        Image image = Image.createImage(24, 24);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 24, 24);
        return image;
    }

    /** GameCanvas.drawRegion (through the Nokia stand-in): for every transform code and anchor, only the cell shows, turned as MIDP's transform and placed where the anchor says; a bad anchor, transform or cell throws. */
    @Test
    public void drawRegionPlacesTheTurnedCellAtTheAnchor() throws Throwable {
        int[] rgb = new int[7 * 6];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = (i % 7) * 40 << 16 | (i / 7) * 50 << 8 | 0x80;
        }
        Image source = Image.createRGBImage(rgb, 7, 6, false);
        MethodHandle drawRegion = handle("GameCanvas", "drawRegion");
        int[] anchors = {Graphics.TOP | Graphics.LEFT, Graphics.TOP | Graphics.HCENTER, Graphics.TOP | Graphics.RIGHT,
            Graphics.VCENTER | Graphics.LEFT, Graphics.VCENTER | Graphics.HCENTER, Graphics.VCENTER | Graphics.RIGHT,
            Graphics.BOTTOM | Graphics.LEFT, Graphics.BOTTOM | Graphics.HCENTER, Graphics.BOTTOM | Graphics.RIGHT};
        for (int[] t : TRANSFORMS) {
            boolean turned = t[1] >= Sprite.TRANS_MIRROR_ROT270;
            int w = turned ? 3 : 4, h = turned ? 4 : 3;
            for (int anchor : anchors) {
                Image actual = blank(), expected = blank();
                drawRegion.invoke(actual.getGraphics(), source, 2, 1, 4, 3, t[0], 12, 12, anchor);
                int left = 12 - ((anchor & Graphics.RIGHT) != 0 ? w : (anchor & Graphics.HCENTER) != 0 ? w / 2 : 0);
                int top = 12 - ((anchor & Graphics.BOTTOM) != 0 ? h : (anchor & Graphics.VCENTER) != 0 ? h / 2 : 0);
                expected.getGraphics().drawRegion(source, 2, 1, 4, 3, t[1], left, top, Graphics.TOP | Graphics.LEFT);
                assertArrayEquals("transform " + t[0] + " anchor " + anchor, pixels(expected), pixels(actual));
            }
        }
        int[][] bad = {{2, 1, 4, 3, 0, 12}, {2, 1, 4, 3, 0, 64}, {2, 1, 4, 3, 7, 20}, {4, 1, 4, 3, 0, 20}, {2, -1, 4, 3, 0, 20}, {2, 4, 4, 3, 0, 20}};
        for (int[] b : bad) {
            try {
                drawRegion.invoke(blank().getGraphics(), source, b[0], b[1], b[2], b[3], b[4], 12, 12, b[5]);
                fail("must throw: " + java.util.Arrays.toString(b));
            } catch (IllegalArgumentException expected) {
                // rejected
            }
        }
    }

    /** GameUtils.wrapText: at any width the lines keep every character but the newlines, fit the width (or hold one character), are full up to a break, and only a double newline gives an empty line. */
    @Test
    public void wrapTextFillsLinesThatFit() {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        String text = "LThe quick brown fox jumps over the lazy dog.\nEFine\n\nLOk, again and again.";
        for (int width = 4; width <= 240; width += 3) {
            String[] lines = GameUtils.wrapText(text, width, font);
            int empty = 0, pos = 0;
            for (int i = 0; i < lines.length; i++) {
                assertTrue(width + ": lines keep the text in order", text.startsWith(lines[i], pos));
                assertTrue(width + ": " + lines[i], lines[i].length() <= 1 || font.stringWidth(lines[i]) <= width);
                empty += lines[i].isEmpty() ? 1 : 0;
                pos += lines[i].length();
                if (pos < text.length() && text.charAt(pos) == '\n') {
                    pos++;
                } else if (i + 1 < lines.length) {
                    assertTrue(width + ": room left after " + lines[i], font.stringWidth(lines[i] + text.charAt(pos)) >= width);
                }
            }
            assertEquals(text.length(), pos);
            assertEquals(width + ": empty lines", 1, empty);
        }
    }

    /** TextPager: pages hold as many lines as fit the height with the spacing between them, the last page the rest; pages outside 1..count throw, and too low a height gives no page. */
    @Test
    public void textPagerSplitsLinesIntoPages() {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int h = font.getHeight();
        String text = "L1\nL2\nL3\nL4\nL5\nL6\nL7";
        TextPager pager = new TextPager(text, 230, 3 * h + 2 * 3, 3, font);
        assertEquals(3, pager.pageCount);
        assertArrayEquals(new String[] {"L1", "L2", "L3"}, pager.getPage(1));
        assertArrayEquals(new String[] {"L4", "L5", "L6"}, pager.getPage(2));
        assertArrayEquals(new String[] {"L7"}, pager.getPage(3));
        assertEquals("one pixel less holds 2 lines", 4, new TextPager(text, 230, 3 * h + 2 * 3 - 1, 3, font).pageCount);
        TextPager tooLow = new TextPager(text, 230, h - 1, 3, font);
        assertEquals(0, tooLow.pageCount);
        for (Object[] p : new Object[][] {{pager, 0}, {pager, 4}, {tooLow, 1}}) {
            try {
                ((TextPager) p[0]).getPage((Integer) p[1]);
                fail("page " + p[1] + " must throw");
            } catch (IllegalArgumentException expected) {
                // no such page
            }
        }
    }
}
