/*
 * Static helpers: text wrapping by pixel width at any character, a one-axis overlap test used for
 * hit boxes, and bounded random integers drawn from one shared Random.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class GameUtils {

	private static final Random random = new Random();

	private GameUtils() {
	}

	/**
	 * Each line is the longest prefix narrower than width, but at least one character long; an
	 * embedded newline cuts the line there. A newline that comes right after a width break adds no
	 * blank line. A null font falls back to GameCanvas.defaultFont.
	 */
	public static String[] wrapText(String text, int width, Font font) {
		Vector lines = new Vector();
		if (font == null) {
			font = GameCanvas.defaultFont;
		}

		final int textLength = text.length();
		boolean linesAdded = false;
		int offset = 0;
		int length = 0;

		while (offset < textLength) {
			do {
				++length;
			} while ((offset + length < textLength) && (font.substringWidth(text, offset, length + 1) < width));

			int end = textLength - offset > length ? offset + length : textLength;

			String line = text.substring(offset, end);
			int newlineIndex = line.indexOf('\n');

			if (newlineIndex == -1) {
				linesAdded = true;
				lines.addElement(line);
			} else {
				// Resumes just past the newline: end becomes offset + newlineIndex + 1.
				end = end - (line.length() - newlineIndex) + 1;
				line = line.substring(0, newlineIndex);

				if ((linesAdded) && (line.length() == 0)) {
					linesAdded = false;
				} else {
					linesAdded = false;
					lines.addElement(line);
				}
			}

			offset = end;
			length = 0;
		}

		String[] results = new String[lines.size()];
		lines.copyInto(results);
		return results;
	}

	/**
	 * The ranges are closed, so touching edges count. For example, (0, 10, 10, 5) is true because
	 * 10 <= 10.
	 */
	public static boolean intersects(int offset1, int width1, int offset2, int width2) {
		if (offset1 <= offset2) {
			if (offset2 <= offset1 + width1) {
				return true;
			}
		} else {
			if (offset1 <= offset2 + width2) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Subtracts a remainder from high. For example, randomInt(0, 9) with a remainder of 3 returns
	 * 9 - 3 = 6.
	 */
	public static int randomInt(final int low, final int high)
			throws IllegalArgumentException {
		if (high < low) {
			throw new IllegalArgumentException();
		}
		return high - Math.abs(random.nextInt()) % (high - low + 1);
	}
}
