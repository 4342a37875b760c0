/*
 * Stand-in for the Nokia UI interface of the same name, which no package registry serves.
 * Only the member that the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /**
     * Draws the whole image with a manipulation: a counter-clockwise rotation of 0, 90, 180 or
     * 270 degrees, optionally added to one flip (8192 horizontal, 16384 vertical); the rotation applies first, then the flip.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
