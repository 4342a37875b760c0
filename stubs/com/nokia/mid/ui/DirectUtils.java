/*
 * Stand-in for the Nokia UI class of the same name, which no package registry serves.
 * Its DirectGraphics does the work through MIDP 2's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

    private DirectUtils() {
    }

    /** Returns a DirectGraphics that draws on the given Graphics; never null. */
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), toTransform(manipulation), x, y, anchor);
            }
        };
    }

    /** The MIDP Sprite transform that a Nokia manipulation value gives. */
    static int toTransform(int manipulation) {
        switch (manipulation) {
            case 0:
                return Sprite.TRANS_NONE;
            case 8192: // flip horizontal
                return Sprite.TRANS_MIRROR;
            case 16384: // flip vertical
                return Sprite.TRANS_MIRROR_ROT180;
            case 90:
                return Sprite.TRANS_ROT270;
            case 180:
                return Sprite.TRANS_ROT180;
            case 270:
                return Sprite.TRANS_ROT90;
            case 8282: // flip horizontal after 90
                return Sprite.TRANS_MIRROR_ROT90;
            case 8462: // flip horizontal after 270
                return Sprite.TRANS_MIRROR_ROT270;
            default:
                throw new IllegalArgumentException();
        }
    }
}
