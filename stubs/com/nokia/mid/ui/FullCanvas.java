/*
 * Stand-in for the Nokia UI class of the same name, which no package registry serves.
 * A FullCanvas is a MIDP 2 Canvas in full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
