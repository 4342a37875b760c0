import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import javax.imageio.ImageIO;

/**
 * Writes the game's placeholder data into src/main/resources: flat-coloured PNGs, .bin packs of
 * PNGs, .ant animation sets, the 5 maps, .str texts and silent .mp3 files.
 * Run from the project root: java tools/ResourceGen.java
 */
public class ResourceGen {
    static final Path OUT = Paths.get("src/main/resources");

    // Plain images: path width height colour (backgrounds dark).
    static final String IMAGES = "logo/monternet 120 60 3050a0, logo/box 120 60 a05030, loading 20 13 406080,"
        + " menu/0 60 16 c0a060, menu/1 60 16 a0c060, menu/2 60 16 60c0a0, menu/3 60 16 6080c0,"
        + " menu/4 60 16 a060c0, menu/5 10 10 e0e000, menu/6 60 16 c06060, menu/7 60 16 60a0a0,"
        + " menu/level1 32 32 60c060, menu/level2 32 32 60c090, menu/level3 32 32 60c0c0,"
        + " menu/level4 32 32 6090c0, menu/level5 32 32 6060c0, menu/levelbg 240 320 203040,"
        + " menu/name 120 30 c04040, menu/back 40 20 808080, menu/wordbg 100 20 604020,"
        + " menu/feng 240 320 302018, sky1 240 320 203050, sky3 240 64 8090a8, sky5 240 320 202020,"
        + " head1 40 48 a03030, head3 40 48 806030, head5 40 48 603080, leadinghead 40 48 2060e0,"
        + " box 16 16 102030, ui 102 42 404040, icongun 71 42 c0c0c0, bossblood 26 12 c00000,"
        + " arraw 12 12 ffff80, readwhite 48 64 ff6060";

    // Actors: name, sequence count (>= highest index read + 1), width, height, colour, and
    // "pack" when the image is read from /bin/name.bin instead of /name.png. The whole image
    // is the one cell of every frame.
    static final String ACTORS = "leading 99 24 40 2060e0, soldier 24 24 40 40a040, ninja 10 24 36 8030a0,"
        + " traitor 14 24 40 a0a000, gunmen 14 24 40 c08040, officer 9 40 56 e04040,"
        + " force 17 48 56 c02080, machine 8 32 32 808080, truck 12 64 40 606030,"
        + " carter 4 48 32 a06020, bullet 20 6 4 ffff00, bulletEnemy 10 6 4 ff6000,"
        + " hurt 2 16 16 ff0000, wave 1 32 24 00e0e0, explosion 1 32 32 ff8000 pack,"
        + " fall 12 20 20 ffa0c0 pack, white 9 48 64 f0f0f0 pack, menu 1 24 40 2060e0 pack";

    // The sequences each enemy shows once destroyed: those of its selectFrame's death mode (3; 5
    // in Shooter, white; 8 in Monster2, force). Turret variant 2 (machine 2, 3) shows the same
    // sequences alive and dead. The player's dying sequences (state 4) are leading 1 and 2.
    static final String DEAD = "soldier 11 23, ninja 4 9, traitor 6 13, gunmen 6 13, officer 4 8,"
        + " white 8, force 8 16, machine 1 6 7, truck 2 3 8 9 11, leading 1 2";

    public static void main(String[] args) throws IOException {
        for (String e : IMAGES.split(",")) {
            String[] f = e.trim().split(" ");
            write("/" + f[0] + ".png", png(f[1], f[2], f[3]));
        }
        for (String e : ACTORS.split(",")) {
            String[] f = e.trim().split(" ");
            int n = Integer.parseInt(f[1]), w = Integer.parseInt(f[2]), h = Integer.parseInt(f[3]);
            byte[] img = png(f[2], f[3], f[4]);
            if (f.length > 5) write("/bin/" + f[0] + ".bin", pack(img));
            else write("/" + f[0] + ".png", img);
            write("/ant/" + f[0] + ".ant", ant(n, w, h, f[0]));
        }
        for (String s : "1 2 3 5".split(" ")) write("/ant/" + s + ".ant", ant(0, 0, 0, s));
        // Map sprite images (none needed) and 64x64 map tiles: tile 0 ground, level 5 also tile 1.
        for (String s : "1 3 5".split(" ")) write("/bin/" + s + ".bin", pack());
        write("/bin/dizhuan1.bin", pack(png("64", "64", "6a4a2a")));
        write("/bin/dizhuan3.bin", pack(png("64", "64", "505050")));
        write("/bin/dizhuan5.bin", pack(png("64", "64", "2a4a2a"), png("64", "64", "141420")));
        // {level, columns (64 px; width > largest script X), groundY = 320 - 17/64/15/62/50}
        // then pass-through platforms {left, width, height above the ground} where LevelScreen.runLevelEvents
        // puts enemies at groundY - 104 or - 80, each over or beside a truck to climb from.
        int[][] maps = {{1, 20, 303}, {2, 40, 256, 540, 160, 104, 830, 170, 104, 1780, 460, 104},
            {3, 39, 305}, {4, 40, 258, 280, 230, 104, 540, 170, 80, 1330, 120, 80, 1830, 130, 104, 2030, 120, 80},
            {5, 40, 270}};
        for (int[] m : maps) write("/map/" + m[0] + ".map", map(m, 5));
        // Dialogs: one short line per page, each starting with L (player) or E (enemy).
        for (int i = 0; i < 15; i++)
            write("/str/" + i + ".str", pack(utf("LDialog " + i + ", line one.\nEEnemy answers " + i + ".\nLLet's go!")));
        for (int i = 0; i < 10; i++) write("/str/first" + i + ".str", pack(utf("LHint " + i + ": keep moving.")));
        // Help (0) and level words (1): 20 lines each, two menu pages (15 lines a page).
        StringBuilder help = new StringBuilder("Arrows move and jump.\nFIRE shoots.\n* and # switch weapons.");
        StringBuilder words = new StringBuilder("Five levels. Reach the right end of each one.");
        for (int i = 4; i <= 20; i++) help.append("\nHelp line ").append(i).append('.');
        for (int i = 2; i <= 20; i++) words.append("\nLevel ").append((i + 3) / 4).append(", line ").append(i).append('.');
        write("/str/string.str", pack(utf(help.toString()), utf(words.toString())));
        for (String s : "0 soundbg machine role0 role1 role2 role3".split(" ")) write("/" + s + ".mp3", new byte[0]);
    }

    /** An opaque PNG of one flat colour (hex RGB). */
    static byte[] png(String w, String h, String colour) throws IOException {
        BufferedImage im = new BufferedImage(Integer.parseInt(w), Integer.parseInt(h), BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(colour, 16);
        for (int y = 0; y < im.getHeight(); y++)
            for (int x = 0; x < im.getWidth(); x++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }

    static byte[] utf(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** .bin/.str container: int count, then per entry UTF name, int length, data. */
    static byte[] pack(byte[]... entries) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(entries.length);
        for (int i = 0; i < entries.length; i++) {
            o.writeUTF(String.valueOf(i));
            o.writeInt(entries[i].length);
            o.write(entries[i]);
        }
        return b.toByteArray();
    }

    static void ints(DataOutputStream o, int... v) throws IOException {
        for (int i : v) o.writeInt(i);
    }

    /**
     * .ant: one sprite group (the whole image as one cell, placed with its feet at the anchor),
     * then n animations of 3 frames of 100 ms, looping (-1), each frame with one action and one
     * condition box over the body. Player sequences 63-74 fire on frames 1 and 2 ("bulletOut").
     * The player's condition box is its melee attack box: only on the melee sequences (weapon 0,
     * state 3; GameLevel.selectFrame). Those of the actors it can stand on (truck, machine, fall)
     * reach 2 px above the body: moveBy stops a falling player 1 px above the body, and
     * LevelScreen.checkGround stands it there only if it touches the condition box. The sequences in DEAD
     * (an enemy's once destroyed, the player's while dying) have no action box: a wreck that stays
     * on the map is passable and no longer hit, and a dying player is not hit again.
     */
    static byte[] ant(int n, int w, int h, String name) throws IOException {
        boolean player = name.equals("leading");
        int raise = java.util.List.of("truck", "machine", "fall").contains(name) ? 2 : 0;
        String dead = "";
        for (String e : DEAD.split(",")) if (e.trim().startsWith(name + " ")) dead = e.trim() + " ";
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(n > 0 ? 1 : 0);
        if (n > 0) {
            ints(o, 1, 0, 0, 0, w, h);       // cells: {image, srcX, srcY, w, h}
            ints(o, 1, 0, -w / 2, -h, 0);    // placements: {cell, dx, dy, transform}
        }
        o.writeInt(n);
        for (int i = 0; i < n; i++) {
            o.writeUTF("a" + i);
            o.writeUTF("");
            ints(o, -1, 0, 3);               // loops, frameIndex, frame count
            for (int f = 0; f < 3; f++) {
                ints(o, 0, 0, 0);            // group, dx, dy
                o.writeLong(100);
                o.writeUTF(player && i >= 63 && i <= 74 && f > 0 ? "bulletOut" : "");
                if (dead.contains(" " + i + " ")) {
                    ints(o, 0);              // no action box
                } else {
                    ints(o, 1, -w / 2, -h, w, h);  // one action box
                    o.writeUTF("");
                }
                boolean box = !player || java.util.List.of(39, 45, 51, 57, 76, 88).contains(i);
                ints(o, box ? 1 : 0);        // one condition box
                if (box) {
                    ints(o, -w / 2, -h - raise, w, h + raise);
                    o.writeUTF("");
                }
            }
        }
        return b.toByteArray();
    }

    /**
     * .map {level, columns, groundY, platforms...}: floor layer (\u5730\u677f) with a ground row of
     * tile 0 (level 5: tile 1 above it); event layer (\u4e8b\u4ef6) with the pass-through ground
     * event {0, groundY, width, 20}, then the platform events {left, groundY - height, width, 20},
     * and one obstacle just under the ground line: a fall of any speed (off a truck or crate top,
     * or DOWN+0 on the ground) stops on the line and lands, instead of skipping LevelScreen.checkGround's
     * 15-px window and falling for ever. Tiles are 64x64.
     */
    static byte[] map(int[] m, int rows) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        int level = m[0], cols = m[1], groundY = m[2];
        o.writeUTF("map" + level);
        ints(o, 2, cols, rows);
        o.writeUTF("\u5730\u677f");   // floor
        o.writeBoolean(true);
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++) o.writeShort(r == rows - 1 ? 0 : level == 5 ? 1 : -1);
        ints(o, 0, 0, 0);                    // sprites, events, obstacles
        o.writeUTF("\u4e8b\u4ef6");   // events
        o.writeBoolean(false);
        ints(o, 0, 1 + (m.length - 3) / 3, 0, groundY, cols * 64, 20);
        o.writeUTF("");
        for (int i = 3; i < m.length; i += 3) {
            ints(o, m[i], groundY - m[i + 2], m[i + 1], 20);
            o.writeUTF("");
        }
        ints(o, 1, 0, groundY + 1, cols * 64, 20);
        o.writeUTF("");
        return b.toByteArray();
    }

    static void write(String path, byte[] data) throws IOException {
        Path p = OUT.resolve(path.substring(1));
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }
}
