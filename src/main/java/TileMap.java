/*
 * Holds one map: a grid of tile indices plus growable lists of sprites, event regions and obstacle
 * regions, which callers such as SpriteMover.moveBy scan with the count and get methods.
 * paintTiles draws only the grid cells that overlap a screen rectangle. paintSprites draws the
 * sprites that pass hitTest, in y order while sorting is on. The sort uses a reusable buffer that
 * exists only in sorted mode. removeInactive filters the sprite list through each sprite's isDone
 * result.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

	/**
	 * Indexed [row][column]; -1 marks an empty cell, which paintTiles skips.
	 */
	private short[][] tiles;
	public final String name;
	private final Vector sprites;
	private final Vector events;
	private final Vector obstacles;
	private final int width;
	private final int height;
	private boolean sorted;
	/**
	 * Starts at 100 slots and grows by 50 whenever it fills.
	 */
	private Actor[] sortBuffer;

	public TileMap(short[][] data_, int width_, int height_, String s_) {
		this(width_, height_, s_);
		// The given array is stored as is, so setTile writes into it instead of allocating a new
		// grid.
		tiles = data_;
	}

	public TileMap(int width_, int height_, String s_) {
		name = s_;
		width = width_;
		height = height_;
		sprites = new Vector();
		events = new Vector();
		obstacles = new Vector();
		// sorted starts out false, so this call takes the change branch and allocates the sort
		// buffer.
		setSorted(true);
	}

	public final void setTile(int x, int y, short value_) {
		// The first write to a map without tile data allocates a height-by-width grid filled with
		// -1.
		if (tiles == null) {
			tiles = new short[height][width];
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					tiles[i][j] = -1;
				}
			}
		}
		tiles[y][x] = value_;
	}

	public final void addSprite(Actor s_) {
		sprites.addElement(s_);
	}

	public final Actor getSprite(int index_) {
		return (Actor) sprites.elementAt(index_);
	}

	public final int spriteCount() {
		return sprites.size();
	}

	private void removeSpriteAt(int index_) {
		sprites.removeElementAt(index_);
	}

	public final void addEvent(Region r_) {
		events.addElement(r_);
	}

	public final Region getEvent(int index_) {
		return (Region) events.elementAt(index_);
	}

	public final int eventCount() {
		return events.size();
	}

	public final void addObstacle(Region r_) {
		obstacles.addElement(r_);
	}

	public final Region getObstacle(int index_) {
		return (Region) obstacles.elementAt(index_);
	}

	public final int obstacleCount() {
		return obstacles.size();
	}

	// removeInactive
	// Removes all dead sprites on this map.
	public final void removeInactive() {
		int ctr = 0;
		// Only sprites whose isDone returns true stay in the list; the index advances only when
		// nothing was removed, because removal shifts the later sprites down.
		while (ctr < sprites.size()) {
			if (((Actor) sprites.elementAt(ctr)).isDone() == false) {
				removeSpriteAt(ctr);
			} else {
				ctr++;
			}
		}
	}

	// setImages
	// Sets the images array for all sprites on this map.
	public final void setImages(Image[] images_) {
		for (int i = 0; i < sprites.size(); i++) {
			((Actor) sprites.elementAt(i)).images = images_;
		}
	}

	public final void setSorted(boolean b_) {
		// Nothing happens when the value does not change, so repeated calls keep the existing
		// buffer.
		if (sorted != b_) {
			sorted = b_;
			if (sorted == true) {
				sortBuffer = new Actor[100];
			} else {
				sortBuffer = null;
			}
		}
	}
	////////////////////////////////////////////////////////////////////////
	// public method: paintTiles
	// This method paints the tiles not including the uniformed background.
	////////////////////////////////////////////////////////////////////////
	public final void paintTiles(Graphics g, Image[] sheet_, int tw_, int th_, int tx_, int ty_, int sx, int sy, int sw, int sh, boolean clip) {
		if (tiles == null) {
			return;
		}

		// Integer division gives the visible cells; for example, with tw_ 16, tx_ 0, sx 40 and sw
		// 100, the columns run from 2 to min(8, width - 1).
		int startrow = Math.max((sy - ty_) / th_, 0);
		int startcol = Math.max((sx - tx_) / tw_, 0);
		int endrow = Math.min((sy - ty_ + sh) / th_, height - 1);
		int endcol = Math.min((sx - tx_ + sw) / tw_, width - 1);

		// If there is anything to draw...
		if (endrow >= 0 && endcol >= 0 && startrow < height && startcol < width) {
			int dx, dy;
			int row, col;

			// Initialize clipping region
			if (clip) {
				// In clip mode one clip covers the whole area; otherwise each tile sets a clip to
				// its own cell.
				g.setClip(sx, sy, sw, sh);
			}

			for (row = startrow, dy = ty_ + (row * th_); row <= endrow; row++, dy += th_) {
				for (col = startcol, dx = tx_ + (col * tw_); col <= endcol; col++, dx += tw_) {
					if (tiles[row][col] != -1) {
						if (clip == false) {
							g.setClip(dx, dy, tw_, th_);
						}
						// The cell value is an index into sheet_.
						g.drawImage(sheet_[tiles[row][col]], dx, dy, Graphics.LEFT | Graphics.TOP);
					}
				}
			}
		}
	}

	////////////////////////////////////////////////////////////////////////
	// public method: paintSprites
	// This method paints the visible sprites, ordered by y when sorted.
	////////////////////////////////////////////////////////////////////////
	public final void paintSprites(Graphics g, int sx, int sy, int sw, int sh, int ox, int oy) {
		Actor s;
		int bcount = 0;
		int ii;
		int pi;
		int si;

		if (sorted) {
			// add sprites
			for (ii = 0; ii < sprites.size(); ii++) {
				if ((s = (Actor) sprites.elementAt(ii)).hitTest(sx, sy, sw, sh, ox, oy)) {

					// add sprite to buffer
					sortBuffer[bcount++] = s;
					if (bcount == sortBuffer.length) {
						Actor[] tmp = new Actor[sortBuffer.length + 50];
						for (pi = 0; pi < sortBuffer.length; pi++) {
							tmp[pi] = sortBuffer[pi];
						}
						sortBuffer = tmp;
					}
				}
			}

			// sort
			for (ii = 1; ii < bcount; ii++) {
				for (pi = ii; pi > 0; pi--) {
					si = ((Actor) sortBuffer[pi - 1]).y;
					if (si > ((Actor) sortBuffer[pi]).y) {
						s = sortBuffer[pi - 1];
						sortBuffer[pi - 1] = sortBuffer[pi];
						sortBuffer[pi] = s;
					}
				}
			}

			// paint
			for (ii = 0; ii < bcount; ii++) {
				sortBuffer[ii].paint(g, sx, sy, sw, sh, ox, oy);
			}
		} else {
			for (ii = 0; ii < sprites.size(); ii++) {
				if ((s = (Actor) sprites.elementAt(ii)).hitTest(sx, sy, sw, sh, ox, oy)) {
					s.paint(g, sx, sy, sw, sh, ox, oy);
				}
			}
		}
	}
}
