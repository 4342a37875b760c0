/*
 * Hosts one GameLayer at a time on a full-screen canvas and drives it from a MainThread loop.
 * setState enters a new layer; if the layer asks for load steps, they run one per 50 ms tick while
 * drawProgress is painted, then onLoaded runs and the earlier tick returns. Key codes become bits
 * in keyState and reach the layer through onKeyPressed and onKeyReleased, but not during loading.
 * Errors thrown by layer callbacks are printed and shown in an Alert instead of escaping.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends FullCanvas {
    public static final Font defaultFont;
    public final int screenWidth;
    public final int screenHeight;
    public final int halfWidth;
    public final int halfHeight;
    public final int softKeyLeft;
    public final int softKeyRight;
    public final MIDlet midlet;
    public final Display display;
    /**
     * Most recent canvas built by create; the constructor sets it, and create halts the previous
     * canvas's loop first.
     */
    private static GameCanvas instance;
    private MainThread mainThread;
    private Timer timer;
    /**
     * Layer that gets ticks, keys, show and hide events and paints the screen; with null,
     * drawState draws only the white background and any message.
     */
    private GameLayer currentState;
    /**
     * Secondary layer stepped through loadStep after the main layer each tick while overlayActive
     * is set; drawState does not paint it.
     */
    private GameLayer overlayState;
    /**
     * Bitmask of held keys built from mapKey bits; cleared on screen changes and before onLoaded.
     */
    private int keyState;
    private int transitionFrame;
    private int transitionFrames;
    private int overlayFrame;
    private int overlayFrames;
    private String message;
    /**
     * Tick duration to restore when loading ends; while a transition runs, setTickDuration writes
     * here instead of to the timer.
     */
    private long savedTickDuration;
    private Image buffer;
    private Graphics bufferGraphics;
    private boolean useBuffer;
    private boolean bufferReady;
    private boolean keysAccumulate;
    private boolean alertOnError;
    /**
     * Checked by MainThread after each update; when set, a repaint is requested for that tick.
     */
    public boolean dirty;
    /**
     * True from a setState with load steps until onLoaded has run; key input and the onResume and
     * onPause calls are skipped meanwhile.
     */
    private boolean transitioning;
    /**
     * Set on the tick after the last load step, so onLoaded waits one more tick.
     */
    private boolean transitionHold;
    private boolean overlayActive;
    private boolean paused;

    static {
        defaultFont = Font.getDefaultFont();
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    private GameCanvas(MIDlet midlet, int width, int height, int softKeyLeft, int softKeyRight) {
        this.softKeyLeft = softKeyLeft;
        this.softKeyRight = softKeyRight;
        this.screenWidth = width;
        this.screenHeight = height;
        this.halfWidth = width >> 1;
        this.halfHeight = height >> 1;
        this.midlet = midlet;
        this.display = Display.getDisplay(this.midlet);
        this.timer = new Timer(100L);
        this.keyState = 0;
        this.alertOnError = true;
        this.useBuffer = !this.isDoubleBuffered();
        if (this.useBuffer) {
            // setBuffered reads useBuffer, so useBuffer must be set before this call.
            this.setBuffered(true);
        } else {
            this.bufferReady = true;
        }

        // Starts paused so that the first start launches the loop thread.
        this.paused = true;
        instance = this;
    }

    public final void paint(Graphics graphics) {
        // The whole frame is drawn offscreen, then copied at the top left, so a half-drawn frame
        // never reaches the screen.
        if (this.useBuffer && this.bufferReady) {
            this.drawState(this.bufferGraphics);
            graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            this.drawState(graphics);
        }
    }

    public final void keyPressed(int keyCode) {
        if (this.transitioning) {
            return;
        }
        // Mapped keys become bits, e.g. KEY_NUM5 gives 1024; unmapped codes give 0 and go to the
        // layer raw, with false.
        int mapped = mapKey(keyCode);

        try {
            if (mapped != 0) {
                // When accumulating, the bits of several held keys are ORed; otherwise only the
                // latest key's bit stays, so pressing 2 (128) then 4 (512) leaves 512.
                if (this.keysAccumulate) {
                    this.keyState |= mapped;
                } else {
                    this.keyState = mapped;
                }
                if (this.currentState != null) {
                    this.currentState.onKeyPressed(mapped, true);
                }
                return;
            }
            if (this.currentState == null) {
                return;
            }

            this.currentState.onKeyPressed(keyCode, false);
        } catch (Throwable e) {
            this.reportError(e, "FrameCanvas.keyPressed(" + keyCode + ")");
        }
    }

    public final void keyReleased(int keyCode) {
        if (this.transitioning) {
            return;
        }
        int mapped = mapKey(keyCode);

        try {
            if (mapped != 0) {
                // Clears only this key's bit; in non-accumulating mode, releasing 2 after pressing
                // 2 then 4 leaves 512 held.
                this.keyState &= ~mapped;
                if (this.currentState != null) {
                    this.currentState.onKeyReleased(mapped, true);
                }
                return;
            }
            if (this.currentState == null) {
                return;
            }
            this.currentState.onKeyReleased(keyCode, false);
        } catch (Throwable e) {
            this.reportError(e, "FrameCanvas.keyReleased(" + keyCode + ")");
        }
    }

    public final void pointerDragged(int posX, int posY) {
        if (this.currentState == null || this.transitioning) {
            return;
        }
    }

    public final void pointerPressed(int posX, int posY) {
        if (this.currentState == null || this.transitioning) {
            return;
        }
    }

    public final void pointerReleased(int posX, int posY) {
        if (this.currentState == null || this.transitioning) {
            return;
        }
    }

    public final void showNotify() {
        if (this.currentState != null) {
            try {
                this.currentState.onShow();
            } catch (Throwable e) {
                this.reportError(e, "FrameCanvas.showNotify()");
            }
        }
    }

    public final void hideNotify() {
        if (this.currentState != null) {
            try {
                this.currentState.onHide();
            } catch (Throwable e) {
                this.reportError(e, "FrameCanvas.hideNotify()");
            }
        }
    }

    private void repeatKeys() {
        if (this.transitioning || this.currentState == null) {
            return;
        }

        try {
            if ((keyState & 1 << 16) == 0) {
                return;
            }
            return;
        } catch (Throwable err) {
            this.reportError(err, "FrameCanvas.callKeyRepeated()");
            return;
        }
    }

    /**
     * Called once per loop pass by MainThread through runUpdate; being synchronized like setState,
     * it cannot interleave with a state switch.
     */
    private synchronized void update() {
        if (this.currentState != null) {
            if (this.transitioning) {
                // transitionFrame advances only when the layer reports it can handle the current
                // step, so a slow step repeats on the next tick. After the last step, one extra
                // tick sets transitionHold, so a repaint of the finished progress is requested at
                // least once before onLoaded runs.
                if (this.transitionFrame < this.transitionFrames) {
                    try {
                        // A false return keeps transitionFrame, so the same step runs again on the
                        // next tick; with 3 steps, steps 0, 1 and 2 run, then the hold tick, then
                        // onLoaded.
                        if (this.currentState.loadStep(this.transitionFrame)) {
                            ++this.transitionFrame;
                        }
                    } catch (Throwable e) {
                        this.reportError(e, "FrameCanvas.update()");
                    }
                } else if (!this.transitionHold) {
                    this.transitionHold = true;
                } else {
                    // Keys held before loading would otherwise stay set, because keyPressed and
                    // keyReleased ignore input during the transition.
                    this.keyState = 0;

                    try {
                        this.currentState.onLoaded();
                    } catch (Throwable e) {
                        this.reportError(e, "FrameCanvas.update()");
                    }

                    // transitioning is cleared first so that setTickDuration restores the timer duration
                    // saved in setState instead of writing savedTickDuration.
                    this.transitioning = false;
                    setTickDuration(this.savedTickDuration);
                }
            } else {
                try {
                    this.currentState.onTick();
                } catch (Throwable e) {
                    this.reportError(e, "FrameCanvas.update()");
                }
            }
        }

        // The overlay steps like a transition but with no hold tick: on the pass after its last
        // step, overlayActive is cleared.
        if (this.overlayState != null && this.overlayActive) {
            synchronized (this) {
                if (this.overlayFrame < this.overlayFrames) {
                    try {
                        if (this.overlayState.loadStep(this.overlayFrame)) {
                            ++this.overlayFrame;
                        }
                    } catch (Throwable e) {
                        this.reportError(e, "FrameCanvas.update()");
                    }
                } else {
                    this.overlayActive = false;
                }
            }
        }
    }

    private void drawState(Graphics graphics) {
        // Each frame starts as a white screen, with black as the layer's starting colour.
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.currentState != null) {
            graphics.setColor(0);
            try {
                if (this.transitioning) {
                    // While loading, the layer draws its own progress from the steps done so far
                    // and the total.
                    this.currentState.drawProgress(graphics, this.transitionFrame, this.transitionFrames);
                } else {
                    this.currentState.render(graphics);
                }
            } catch (Throwable err) {
                this.reportError(err, "FrameCanvas.paint(g)");
            }
            // Undoes any clip, font, colour, stroke or translation the layer left, so the message
            // and the next frame start from defaults; the last step moves the origin back to (0,
            // 0).
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setFont(defaultFont);
            graphics.setGrayScale(0);
            graphics.setStrokeStyle(0);
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        }
        if (this.message != null) {
            graphics.setColor(16777215);
            // Anchored at its top right, the text ends 2 pixels from the right edge, with a grey
            // (0x6C6C6C) copy offset by one pixel behind it.
            drawShadowText(graphics, 7105644, this.message, this.screenWidth - 2, 1, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public static GameCanvas create(MIDlet midlet, int width, int height, int softKeyLeft, int softKeyRight) {
        // Keeps to one loop: the previous canvas's thread is halted before the new canvas replaces
        // it.
        if (instance != null) {
            instance.stop();
        }

        instance = new GameCanvas(midlet, width, height, softKeyLeft, softKeyRight);
        return instance;
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    /**
     * The shadow is drawn one pixel right and down in shadowColor, then the text is drawn in the
     * colour the Graphics already had, which is put back first.
     */
    private static void drawShadowText(Graphics graphics, int shadowColor, String text, int x, int y, int anchor) {
        int currentColor = graphics.getColor();
        graphics.setColor(shadowColor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(currentColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Does a region draw through the Nokia DirectGraphics API: the clip is set to the cell's
     * on-screen rectangle and the whole image is drawn, shifted so that only that cell shows.
     * setClip replaces the caller's clip, and it is not put back.
     */
    public static void drawRegion(Graphics graphics, Image image, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x, int y, int anchor) throws IllegalArgumentException {
        // Only the nine MIDP anchors that pair one horizontal and one vertical flag are accepted,
        // such as TOP | LEFT or BOTTOM | RIGHT.
        switch (anchor) {
            case Graphics.VCENTER | Graphics.HCENTER:
            case Graphics.VCENTER | Graphics.LEFT:
            case Graphics.VCENTER | Graphics.RIGHT:
            case Graphics.TOP | Graphics.HCENTER:
            case Graphics.TOP | Graphics.LEFT:
            case Graphics.TOP | Graphics.RIGHT:
            case Graphics.BOTTOM | Graphics.HCENTER:
            case Graphics.BOTTOM | Graphics.LEFT:
            case Graphics.BOTTOM | Graphics.RIGHT:
                break;
            default:
                throw new IllegalArgumentException();
        }

        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // The source rectangle must lie fully inside the image; otherwise IllegalArgumentException
        // is thrown.
        if (srcX >= 0 && srcY >= 0 && srcWidth >= 0 && srcHeight >= 0 && srcX + srcWidth <= imageWidth && srcY + srcHeight <= imageHeight) {
            int xPos = 0;
            int yPos = 0;
            int dstX;
            int dstY;
            int rotation;
            // Shift so the anchor point lands on (x, y); transposing transforms swap the cell's
            // on-screen size first. With anchor BOTTOM | RIGHT and a 16 by 8 cell, xPos is -16 and
            // yPos is -8.
            if ((transform & 4) == 0 && (transform & 16) == 0) {
                // This branch is for codes that keep the cell's width and height; codes with bit 4
                // or bit 16 set (4, 5, 6, 16, 17 and 18) take the swapped branch below.
                xPos = -((anchor & Graphics.RIGHT) != 0 ? srcWidth : (anchor & Graphics.HCENTER) != 0 ? srcWidth >> 1 : 0);
                yPos = -((anchor & Graphics.BOTTOM) != 0 ? srcHeight : (anchor & Graphics.VCENTER) != 0 ? srcHeight >> 1 : 0);
            } else {
                xPos = -((anchor & Graphics.RIGHT) != 0 ? srcHeight : (anchor & Graphics.HCENTER) != 0 ? srcHeight >> 1 : 0);
                yPos = -((anchor & Graphics.BOTTOM) != 0 ? srcWidth : (anchor & Graphics.VCENTER) != 0 ? srcWidth >> 1 : 0);
            }

            // dstX and dstY are the cell's top-left corner inside the transformed image, so
            // drawing the image at the anchor point minus them puts the cell there. Codes with the
            // same layout share a case; any other code throws.
            switch (transform) {
                case 0:
                    // Example for code 0: srcX 32, x 100 and TOP | LEFT give a clip starting at
                    // 100 and the image drawn at 68, so image column 32 lands at 100.
                    dstX = srcX;
                    dstY = srcY;
                    rotation = 0;
                    graphics.setClip(x + xPos, y + yPos, srcWidth, srcHeight);
                    break;
                case 1:
                case 10:
                    // Here the cell's left edge is measured from the right: a 16-wide cell at srcX
                    // 0 in a 64-wide image gives dstX 48.
                    dstX = imageWidth - srcX - srcWidth;
                    dstY = srcY;
                    rotation = 8192;
                    graphics.setClip(x + xPos, y + yPos, srcWidth, srcHeight);
                    break;
                case 2:
                case 9:
                    dstX = srcX;
                    dstY = imageHeight - srcY - srcHeight;
                    rotation = 16384;
                    graphics.setClip(x + xPos, y + yPos, srcWidth, srcHeight);
                    break;
                case 3:
                case 8:
                    dstX = imageWidth - srcX - srcWidth;
                    dstY = imageHeight - srcY - srcHeight;
                    rotation = 180;
                    graphics.setClip(x + xPos, y + yPos, srcWidth, srcHeight);
                    break;
                case 4:
                    dstX = imageHeight - srcY - srcHeight;
                    dstY = srcX;
                    rotation = 270;
                    graphics.setClip(x + xPos, y + yPos, srcHeight, srcWidth);
                    break;
                case 5:
                case 18:
                    dstX = srcY;
                    dstY = srcX;
                    rotation = 8462;
                    graphics.setClip(x + xPos, y + yPos, srcHeight, srcWidth);
                    break;
                case 6:
                case 17:
                    dstX = imageHeight - srcY - srcHeight;
                    dstY = imageWidth - srcX - srcWidth;
                    rotation = 8282;
                    graphics.setClip(x + xPos, y + yPos, srcHeight, srcWidth);
                    break;
                case 16:
                    dstX = srcY;
                    dstY = imageWidth - srcX - srcWidth;
                    rotation = 90;
                    graphics.setClip(x + xPos, y + yPos, srcHeight, srcWidth);
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            // Drawn at the TOP | LEFT corner; the clip set above hides every other part of the
            // image.
            directGraphics.drawImage(image, x - dstX + xPos, y - dstY + yPos, Graphics.TOP | Graphics.LEFT, rotation);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Ignored while a transition runs. The order is onEnter, then either a transition of
     * getLoadStepCount() steps or an immediate onLoaded, then the old state's onDispose and a garbage
     * collection.
     */
    public final synchronized void setState(GameLayer state) {
        if (this.transitioning) {
            return;
        }

        // The duration in force before the switch is kept so it can be restored when a transition
        // ends; it is saved even when no transition starts.
        this.savedTickDuration = getTickDuration();
        if (state != null) {
            state.onEnter();
            this.transitionFrame = 0;
            this.transitionFrames = state.getLoadStepCount();
            if (this.transitionFrames > 0) {
                // Loading ticks run every 50 ms; a setTickDuration call made during loading, even
                // from onLoaded, is stored and applied when loading ends.
                this.setTickDuration(50L);
                this.transitionHold = false;
                this.transitioning = true;
            } else {
                // With no load steps the state is ready at once, so held keys are cleared just as
                // at the end of a transition.
                this.keyState = 0;
                state.onLoaded();
            }
        }

        GameLayer last = this.currentState;
        // Null is allowed and leaves only the background drawn; a previous state is disposed
        // either way.
        this.currentState = state;
        if (last != null) {
            last.onDispose();
            System.gc();
        }
    }

    public final void setTickDuration(long duration) {
        if (this.transitioning) {
            // Deferred so that the 50 ms loading tick holds: setTickDuration(80) from onLoaded
            // stores 80, and update applies it after clearing transitioning.
            this.savedTickDuration = duration;
        } else {
            this.timer.durationMs = duration;
        }
    }

    private long getTickDuration() {
        return this.timer.durationMs;
    }

    private int mapKey(int keyCode) {
        // Soft keys are tested first, so they win over any keypad or game-action mapping of the
        // same code.
        if (keyCode == this.softKeyLeft) {
            return 131072;
        } else if (keyCode == this.softKeyRight) {
            return 262144;
        } else {
            // Bits: fire 1, up 2, down 4, left 8, right 16, keys 0 to 9 from 32 doubling to 16384,
            // star 32768, pound 65536, soft keys 131072 and 262144.
            switch (keyCode) {
                case Canvas.KEY_POUND:
                    return 65536;
                case Canvas.KEY_STAR:
                    return 32768;
                case Canvas.KEY_NUM0:
                    return 32;
                case Canvas.KEY_NUM1:
                    return 64;
                case Canvas.KEY_NUM2:
                    return 128;
                case Canvas.KEY_NUM3:
                    return 256;
                case Canvas.KEY_NUM4:
                    return 512;
                case Canvas.KEY_NUM5:
                    return 1024;
                case Canvas.KEY_NUM6:
                    return 2048;
                case Canvas.KEY_NUM7:
                    return 4096;
                case Canvas.KEY_NUM8:
                    return 8192;
                case Canvas.KEY_NUM9:
                    return 16384;
                default:
                    // super is needed because this class's getGameAction takes key bits, not key
                    // codes; codes with no game action map to 0.
                    switch (super.getGameAction(keyCode)) {
                        case Canvas.UP:
                            return 2;
                        case Canvas.LEFT:
                            return 8;
                        case Canvas.RIGHT:
                            return 16;
                        case Canvas.DOWN:
                            return 4;
                        case Canvas.FIRE:
                            return 1;
                        default:
                            return 0;
                    }
            }
        }
    }

    /**
     * Maps the bits of number keys 2, 4, 5, 6 and 8 to the up, left, fire, right and down bits
     * that mapKey uses, e.g. 128 gives 2; any other value is returned unchanged.
     */
    public final int getGameAction(int keyBit) {
        switch (keyBit) {
            case 128:
                return 2;
            case 512:
                return 8;
            case 1024:
                return 1;
            case 2048:
                return 16;
            case 8192:
                return 4;
            default:
                return keyBit;
        }
    }

    private void setBuffered(boolean enabled) {
        // Only a canvas that owns a buffer changes it; with useBuffer false, enabling or disabling
        // does nothing.
        if (this.useBuffer) {
            if (enabled) {
                this.buffer = Image.createImage(this.screenWidth, this.screenHeight);
                this.bufferGraphics = this.buffer.getGraphics();
            } else {
                this.buffer = null;
                this.bufferGraphics = null;
            }

            this.bufferReady = enabled;
        }
    }

    public final void showCanvas() {
        this.setCurrent(this);
    }

    private void setCurrent(Displayable displayable) {
        this.display.setCurrent(displayable);
        // Cleared so that no key bit stays set across a screen change, such as when an error Alert
        // is shown.
        this.keyState = 0;
    }

    public final void reportError(Throwable err, String msg) {
        if (err != null) {
            err.printStackTrace();
        }

        if (this.alertOnError) {
            // While an Alert is already current, later errors are only printed, so only one alert
            // shows at a time.
            if (!(this.display.getCurrent() instanceof Alert)) {
                Alert alert = new Alert("BUG报告", "调试信息:" + (err == null ? "" : err.toString()) + (msg == null ? "" : "\n信息来源:" + msg), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                this.setCurrent(alert);
            }
        }
    }

    public final void start() {
        // Each start makes a new MainThread, because a halted one has left its loop.
        if (this.paused) {
            this.paused = false;
            this.mainThread = new MainThread(this);

            // During loading the layer gets no onResume; loading simply goes on in the new thread.
            if (this.currentState != null && !this.transitioning) {
                this.currentState.onResume();
            }

            new Thread(this.mainThread).start();
        }
    }

    public final void stop() {
        if (!this.paused) {
            if (this.mainThread != null) {
                // This only clears the thread's running flag; the pass in progress, including its
                // sleep, can still finish after stop returns.
                MainThread.haltThread(this.mainThread);
                this.mainThread = null;
            }

            this.paused = true;
            if (this.currentState != null && !this.transitioning) {
                this.currentState.onPause();
            }
        }
    }

    public final void destroy() {
        this.stop();
        this.midlet.notifyDestroyed();
    }

    /**
     * These static accessors give MainThread the private timer, steps and flag it calls in a fixed
     * order each pass.
     */
    public static Timer getTimer(GameCanvas canvas) {
        return canvas.timer;
    }

    public static void runKeyRepeat(GameCanvas canvas) {
        canvas.repeatKeys();
    }

    public static void runUpdate(GameCanvas canvas) {
        canvas.update();
    }

    public static boolean isTransitioning(GameCanvas canvas) {
        return canvas.transitioning;
    }
}
