import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Runs the game inside the emulator in this JVM, as a player would: keys in, pixels and state out.
 * The emulator loads its own instrumented copy of the game's classes, so state is read by
 * reflection. One game per JVM: surefire forks a new JVM for each test class.
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int STAR = 42, POUND = 35;

    private static Object midlet;

    /** Starts SMIDlet once in this JVM and waits for its display. */
    static synchronized Object start() throws Exception {
        if (midlet != null) {
            return midlet;
        }
        System.setProperty("java.awt.headless", "true");
        final String[] args = {"--resizableDevice", "240", "320", "--rms", "memory", "--logCallLocation", "false",
                "--appclasspath", new File("target/classes").getAbsolutePath(), "SMIDlet"};
        Thread host = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        });
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            if (access != null && access.getDisplayAccess() != null) {
                midlet = access.midlet;
                return midlet;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** True when GameCanvas.reportError has put up its error Alert. */
    static boolean errorShown() {
        return display().getCurrent() instanceof Alert;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void press(int key) {
        display().keyPressed(key);
        sleep(120);
    }

    static void release(int key) {
        display().keyReleased(key);
        sleep(120);
    }

    /** Presses and releases a key, with game ticks between. */
    static void tap(int key) {
        press(key);
        release(key);
    }

    /** Paints the current screen into a 240x320 image. */
    static Image screen() {
        Image image = Image.createImage(240, 320);
        display().paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** A class of the game as the emulator loaded it. */
    static Class<?> gameClass(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** SMIDlet.instance, the running game. */
    static Object game() throws Exception {
        return getStatic("SMIDlet", "instance");
    }

    private static Field field(Class<?> type, String name) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static int getInt(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    static boolean getBool(Object target, String name) throws Exception {
        return (Boolean) get(target, name);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static Object getStatic(String className, String name) throws Exception {
        return field(gameClass(className), name).get(null);
    }

    static void setStatic(String className, String name, Object value) throws Exception {
        field(gameClass(className), name).set(null, value);
    }

    /** Calls a method by name and argument count. */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds, failing on an error Alert or after the timeout. */
    static void await(String what, long timeoutMs, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (errorShown()) {
                throw new AssertionError("error alert while waiting for " + what);
            }
            if (condition.holds()) {
                return;
            }
            sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    // Screens and levels
    /** Starts the game and waits for the loaded main menu; returns the MenuCanvas. */
    static Object awaitMenu() throws Exception {
        start();
        return awaitState("the menu", "menuScreen");
    }

    /** Waits until a level has loaded; returns the LevelScreen. */
    static Object awaitLevel() throws Exception {
        return awaitState("the level", "gameScreen");
    }

    private static Object awaitState(String what, String field) throws Exception {
        await(what, 30000, () -> get(game(), field) != null && get(game(), field) == get(get(game(), "canvas"), "currentState")
                && !getBool(get(game(), "canvas"), "transitioning"));
        return get(game(), field);
    }

    /** Holds a key until the game has acted on it (the condition holds), then releases it. */
    static void hold(int key, String what, Condition done) throws Exception {
        display().keyPressed(key);
        try {
            await(what, 5000, done);
        } finally {
            display().keyReleased(key);
        }
    }

    /** In the menu: holds a key until MenuCanvas.field is value and the key is used up, then releases it. */
    static void menuKey(int key, String field, int value) throws Exception {
        Object menu = get(game(), "menuScreen");
        hold(key, field + " " + value, () -> getInt(menu, field) == value && getInt(menu, "pendingKey") == 0);
    }

    /** In the main menu: moves right to the item, then opens it with FIRE. */
    static void openItem(int item, int screen) throws Exception {
        Object menu = get(game(), "menuScreen");
        while (getInt(menu, "selected") != item) {
            menuKey(RIGHT, "selected", (getInt(menu, "selected") + 1) % 5);
        }
        menuKey(FIRE, "screen", screen);
    }

    /** Enters level 1 from the menu by keys (item 0, level picker, FIRE); returns the LevelScreen. */
    static Object enterLevel1() throws Exception {
        Object menu = awaitMenu();
        hold(FIRE, "the level picker", () -> getInt(menu, "screen") == 5);
        hold(FIRE, "the level screen", () -> get(game(), "gameScreen") != null);
        return get(game(), "gameScreen");
    }

    /** Waits for play after level 1's opening tutorial, paging dialogs away with FIRE. */
    static void playOn(Object level) throws Exception {
        await("play", 30000, () -> {
            if (getInt(level, "state") == 3) {
                tap(FIRE);
            }
            boolean[] shown = (boolean[]) get(level, "tutorialShown");
            return shown != null && shown[0] && getInt(level, "state") == 0 && !getBool(level, "curtainsShown")
                    && getInt(get(level, "player"), "state") != 5;
        });
    }

    /** Enters level 1 and waits for play; returns the LevelScreen. */
    static Object enterLevel() throws Exception {
        Object level = enterLevel1();
        playOn(level);
        return level;
    }

    /** How many members of a pool of the target (e.g. "soldiers") have the boolean flag (e.g. "active") set. */
    static int count(Object target, String pool, String flag) throws Exception {
        int n = 0;
        for (Object member : (Object[]) get(target, pool)) {
            n += getBool(member, flag) ? 1 : 0;
        }
        return n;
    }
}
