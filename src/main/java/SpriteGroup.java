import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Sprites are drawn in groups of several cells.
 * Each frame is an array:
 * {image index, source x, source y, source width, source height}
 * - image index: the index into the image array passed to draw
 * - source x: x-coordinate of the cell's location in the image
 * - source y: y-coordinate of the cell's location in the image
 * - source width: width of the cell
 * - source height: height of the cell
 * Each placement is an array:
 * {frame index, x offset, y offset, transformation code}
 */

public final class SpriteGroup {
    /*
     * Bounding box relative to the drawing position
     */
    public final int originX;
    public final int originY;
    public final int width;
    public final int height;

    private final int[][] frames;
    private final int[][] placements;

    /**
     * Bounds are the union of every placement's cell. Transform bit 4 or 16 means the cell is
     * drawn transposed, so its width and height swap. A 16 by 8 frame placed at (4, 2) with bit 4
     * covers x 4 to 12 and y 2 to 18.
     */
    public SpriteGroup(int[][] frames, int[][] placements) {
        this.frames = frames;
        this.placements = placements;
        // Start from an empty range so the first placement sets every edge. With no placements
        // these values stay: originX is Integer.MAX_VALUE, and width overflows to MIN_VALUE minus
        // MAX_VALUE, which is 1. overlaps checks the placement count for this reason.
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < placements.length; i++) {
            int[] placement = placements[i];
            int[] frame = frames[placement[0]];
            int candLeft = placement[1];
            int candTop = placement[2];
            int candRight;
            int candBottom;
            if ((placement[3] & 4) == 0 && (placement[3] & 16) == 0) {
                candRight = placement[1] + frame[3];     // non-transposed
                candBottom = placement[2] + frame[4];
            } else {
                candRight = placement[1] + frame[4];       // transposed
                candBottom = placement[2] + frame[3];
            }
            if (candLeft < left) {
                left = candLeft;
            }
            if (candTop < top) {
                top = candTop;
            }
            if (candRight > right) {
                right = candRight;
            }
            if (candBottom > bottom) {
                bottom = candBottom;
            }
        }

        // set up bounds
        this.originX = left;
        this.originY = top;
        this.width = right - left;
        this.height = bottom - top;
    }

    /**
     * Tests the group's bounding box, shifted to (x, y), against the clip on both axes. An empty
     * group never overlaps.
     */
    public final boolean overlaps(int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
        // bounding box intersection check
        if (placements.length > 0 && GameUtils.intersects(x + originX, width, clipX, clipWidth)
                && GameUtils.intersects(y + originY, height, clipY, clipHeight)) {
            return true;
        }
        return false;
    }

    public final void draw(Graphics graphics, Image[] resources, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, String filterColor, LevelScreen screen) {
        // Check if the entire sprite group is out of view, for early optimization.
        if (overlaps(x, y, clipX, clipY, clipWidth, clipHeight)) {
            // Look at each individual cell intersection.
            for (int i = 0; i < placements.length; i++) {
                int[] placement = placements[i];
                int[] frame = frames[placement[0]];
                int candWidth;
                int candHeight;
                // Same transpose rule as the constructor. Only the on-screen size swaps; the
                // source rectangle passed on stays frame[3] by frame[4].
                if ((placement[3] & 4) == 0 && (placement[3] & 16) == 0) {
                    candWidth = frame[3];     // non-transposed
                    candHeight = frame[4];
                } else {
                    candWidth = frame[4];       // transposed
                    candHeight = frame[3];
                }
                // cell intersection check, draw if so.
                if (GameUtils.intersects(x + placement[1], candWidth, clipX, clipWidth)
                        && GameUtils.intersects(y + placement[2], candHeight, clipY, clipHeight)) {
                    if (screen == null) {
                        // Anchored at the top left, each placement offset is the cell's
                        // top-left corner.
                        GameCanvas.drawRegion(graphics, resources[frame[0]], frame[1], frame[2], frame[3], frame[4], placement[3], x + placement[1], y + placement[2], Graphics.TOP | Graphics.LEFT);
                    } else {
                        screen.drawSprite(graphics, resources[frame[0]], frame[1], frame[2], frame[3], frame[4], placement[3], x + placement[1], y + placement[2], Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    /**
     * Equal only when the bounds and every frame and placement value match. Both arrays are
     * compared element by element, not by reference.
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof SpriteGroup)) {
            return false;
        }
        SpriteGroup other = (SpriteGroup) obj;
        if (originX != other.originX) {
            return false;
        } else if (originY != other.originY) {
            return false;
        } else if (width != other.width) {
            return false;
        } else if (height != other.height) {
            return false;
        } else if (frames.length != other.frames.length) {
            return false;
        } else if (placements.length != other.placements.length) {
            return false;
        } else {
            for (int i = 0; i < frames.length; i++) {
                if (frames[i].length != other.frames[i].length) {
                    return false;
                }
                for (int j = 0; j < frames[i].length; j++) {
                    if (frames[i][j] != other.frames[i][j]) {
                        return false;
                    }
                }
            }
            for (int i = 0; i < placements.length; i++) {
                if (placements[i].length != other.placements[i].length) {
                    return false;
                }
                for (int j = 0; j < placements[i].length; j++) {
                    if (placements[i][j] != other.placements[i][j]) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
