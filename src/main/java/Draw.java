import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw
{
	public static final int[] fireFrames;
	public static final int screenWidth;
	public static final int screenHeight;
	public static final int centerX;
	public static final int centerY;
	public static int selectedLevel;
	public static int unlockedLevel;
	/**
	 * This block reads SMIDlet.instance.canvas, so SMIDlet.instance must be set before Draw is
	 * first used.
	 */
	static
	{
		// animation frame on which each attack type releases its shot; -1 means it never fires
		final int[] array = new int[17];
		array[0] = -1;
		array[1] = 1;
		array[2] = 1;
		array[3] = 1;
		array[4] = 1;
		array[5] = 1;
		array[6] = -1;
		array[7] = 1;
		array[8] = 2;
		array[9] = 1;
		array[10] = -1;
		array[11] = 1;
		array[12] = 1;
		array[14] = 1;
		array[15] = 1;
		array[16] = 1;
		fireFrames = array;
		screenWidth = SMIDlet.instance.canvas.screenWidth;
		screenHeight = SMIDlet.instance.canvas.screenHeight;
	    centerX = SMIDlet.instance.canvas.halfWidth;
	    centerY = SMIDlet.instance.canvas.halfHeight;
	}
	private static Image loadingBar;
	/**
	 * loading.png holds two equal halves: the left is the end cap and the right is the middle
	 * segment. The middle segments are tiled first, then the left cap is drawn at x and the right
	 * cap at x + width with transform 1, anchored at its top right.
	 */
	public static void drawLoadingBar(final Graphics graphics, final int x, final int y, final int width, final int progress, final int total) {
	  int i = 1;
	  if (Draw.loadingBar == null) {
	     try {
	    	 Draw.loadingBar = loadImage("/loading.png");
	     } catch (IOException ex) {
	          ex.printStackTrace();
	     }
	  }
	   final int segmentWidth = Draw.loadingBar.getWidth() >> 1;
	   final int height = Draw.loadingBar.getHeight();
	   // Starts at 1 because slot 0 is covered by the left cap.
	   for (int segments = width / segmentWidth; i < segments; ++i) {
	        GameCanvas.drawRegion(graphics, Draw.loadingBar, segmentWidth, 0, segmentWidth, height, 0, x + i * segmentWidth, y, Graphics.TOP | Graphics.LEFT);
	    }
	   GameCanvas.drawRegion(graphics, Draw.loadingBar, 0, 0, segmentWidth, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
	   GameCanvas.drawRegion(graphics, Draw.loadingBar, 0, 0, segmentWidth, height, 1, x + width, y, Graphics.TOP | Graphics.RIGHT);
	   final int barX = x + segmentWidth;
	   // The fill spans the width between the caps, scaled by progress / total; multiplying first
	   // keeps integer precision. With width 100, a cap of 10 and progress 3 of 4, the result is
	   // 80 × 3 / 4 = 60. total must be non-zero.
	   final int barWidth = (width - (segmentWidth << 1)) * progress / total;
	   graphics.setClip(x, y, width, height);
	   graphics.setColor(0, 143, 153);
	   graphics.fillRect(barX, y + 3, barWidth, 7);
	   graphics.setColor(0, 234, 245);
	   graphics.fillRect(barX, y + 4, barWidth, 5);
	}

	/**
	 * Four copies offset by 1 px form the outline. The centre copy is drawn last so it sits on
	 * top.
	 */
	public static void drawText(final Graphics graphics, final String s, final int x, final int y, final int anchor) {
	    graphics.setColor(255, 255, 255);
	    graphics.drawString(s, x - 1, y, anchor);
	    graphics.drawString(s, x + 1, y, anchor);
	    graphics.drawString(s, x, y - 1, anchor);
	    graphics.drawString(s, x, y + 1, anchor);
	    graphics.setColor(83, 52, 61);
	    graphics.drawString(s, x, y, anchor);
	}

	public static void drawColoredText(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int outlineRed, final int outlineGreen, final int outlineBlue, final int red, final int green, final int blue) {
	    graphics.setColor(outlineRed, outlineGreen, outlineBlue);
	    graphics.drawString(s, x - 1, y, anchor);
	    graphics.drawString(s, x + 1, y, anchor);
	    graphics.drawString(s, x, y - 1, anchor);
	    graphics.drawString(s, x, y + 1, anchor);
	    graphics.setColor(red, green, blue);
	    graphics.drawString(s, x, y, anchor);
	}

	/**
	 * Fills a black 20 px strip along the bottom. Text is anchored BOTTOM|LEFT or
	 * BOTTOM|RIGHT, 1 px in from the edges, and null text is skipped.
	 */
	public static void drawHud(final Graphics graphics, final String leftText, final String rightText) {
	    graphics.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
	    graphics.setColor(0, 0, 0);
	    graphics.fillRect(0, Draw.screenHeight - 20, Draw.screenWidth, 20);
	    if (leftText != null) {
	        drawText(graphics, leftText, 1, Draw.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
	    }
	    if (rightText != null) {
	        drawText(graphics, rightText, Draw.screenWidth - 1, Draw.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
	    }
	}
	private static Image loadImage(String path) throws IOException
	{
	  return Image.createImage(path);
	}
	/**
	 * Returns an empty string when the read fails.
	 */
	public static String loadText(final String resource, final int index) {
	    try {
	        return new String(DataFile.readChunk(resource, index), "UTF-8");
	    }
	    catch (IOException ex) {
	        return "";
	    }
	}
}
