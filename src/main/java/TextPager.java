/*
 * Wraps a text to a width with GameUtils.wrapText and splits the lines into pages that fit a
 * height, which getPage returns one at a time. equals compares the page layout and, when there are
 * pages, every line.
 */
import javax.microedition.lcdui.Font;

/* Long text doesn't fit on one screen in a game.
 * A TextPager splits wrapped text into pages.
 */

public final class TextPager {
    private String[] lines;
    private int linesPerPage;
    public int pageCount;

    public TextPager(String text, int maxWidth, int maxHeight, int lineSpacingPx, Font font) {
        if (font == null) {
            font = GameCanvas.defaultFont;
        }

        this.lines = GameUtils.wrapText(text, maxWidth, font);
        // The last line needs no spacing after it, hence the spacing added to the height: height
        // 100, spacing 2 and font height 14 give 102 / 16 = 6 lines.
        this.linesPerPage = (maxHeight + lineSpacingPx) / (font.getHeight() + lineSpacingPx);
        // When the area is shorter than one line there are no pages, and getPage throws for every
        // page number.
        if (this.linesPerPage <= 0) {
            this.pageCount = 0;
            this.lines = null;
        } else {
            // Rounds up, with at least one page: 13 lines at 6 per page give 12 / 6 + 1 = 3 pages.
            this.pageCount = Math.max(1, (this.lines.length - 1) / this.linesPerPage + 1);
        }
    }

    public final String[] getPage(int page) throws IllegalArgumentException {
        if (page >= 1 && page <= this.pageCount) {
            // Pages are numbered from 1; page 3 of those 13 lines copies only the line at index
            // 12.
            int startIndex = (page - 1) * this.linesPerPage;
            int endIndex = Math.min(this.lines.length, page * this.linesPerPage);
            String[] output = new String[endIndex - startIndex];

            for (int i = 0; i < output.length; ++i) {
                output[i] = this.lines[i + startIndex];
            }

            return output;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof TextPager)) {
            return false;
        } else {
            TextPager other = (TextPager) obj;
            if (this.linesPerPage != other.linesPerPage) {
                return false;
            } else if (this.pageCount != other.pageCount) {
                return false;
            } else if (this.lines == null) {
                // No pages on either side, as equal page counts show.
                return true;
            } else if (this.lines.length != other.lines.length) {
                return false;
            } else {
                for (int i = 0; i < this.lines.length; ++i) {
                    if (!this.lines[i].equals(other.lines[i])) {
                        return false;
                    }
                }

                return true;
            }
        }
    }
}
