/*
 * Builds a level's layers from a binary resource and draws them. The stream holds a UTF name, a
 * layer count, and column and row counts. For each layer it then holds a name, an optional
 * row-major grid of shorts, sprite records, event regions and obstacle regions. Each layer is read
 * straight into a TileMap, and draw paints the layers in file order, each one's tiles then its
 * sprites, so later layers cover earlier ones.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Composes a tile map and a group of sprites.
 * Provides the graphical rendering of a level.
 */
public final class SpriteSheet {
	
	public final int tileWidth;
	public final int tileHeight;
	
	public final int width, height;
	
	/**
	 * Layers in file order; findPart and draw both walk this order.
	 */
	public final TileMap[] parts;
	
	private SpriteSheet(
			
		// 文件名	
		String filename,

		// 列数
		int columns,

		// 行数
		int rows,
			
		int tileWidth,
		int tileHeight,
		TileMap[] p_parts

	) {
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;

		parts = p_parts;

		// Pixel size of the map; with 64 px tiles, 100 columns give a width of 6400.
		width = columns * tileWidth;
		height = rows * tileHeight;
	}

	/**
	 * 读取sprite表文件信息
	 */
	public static final SpriteSheet load(
		
		String filename,
		
		// 精灵单元宽
		int tileWidth,
		
		// 精灵单元高
		int tileHeight,
		
		LevelData layerSet,
		
		LevelScreen myTouch

	) throws IOException {
		// The path resolves through String's class, so a leading slash means the classpath root.
		return load(filename.getClass().getResourceAsStream(filename), 
				tileWidth, 
				tileHeight, 
				layerSet, 
				myTouch);
	}

	/**
	 * 读取sprite表文件信息
	 */
	private static SpriteSheet load(
		
		InputStream in ,
		
		// 精灵单元宽
		int tileWidth,
		
		// 精灵单元高
		int tileHeight,
		
		LevelData layerSet,
		
		LevelScreen myTouch
		
	) throws IOException {

		// 读入输入流
		DataInputStream dis 
				= (in instanceof DataInputStream)? (DataInputStream) in : new DataInputStream(in);
		
		try {

			// 设置文件名
			String filename = dis.readUTF();

			TileMap[] TileArray = new TileMap[dis.readInt()];
			
			int columns = dis.readInt();
			int rows = dis.readInt();
			
			for ( int i = 0; i < TileArray.length; i++ ) {

				String p_name = dis.readUTF();
				// The boolean says whether tile data follows; without it the layer is built from
				// its size and name alone.
				short[][] data = dis.readBoolean() ? new short[rows][columns] : null;
				
				TileMap part;
				if ( data != null ) {
					part = new TileMap(
							data,
							columns, 
							rows, 
							p_name);
					
					// Tiles are read row by row, with x varying fastest.
					for ( int ty = 0; ty < rows; ty++ ) {
						for ( int tx = 0; tx < columns; tx++ ) {
							part.setTile(tx, ty, dis.readShort());
						}
					}
				} else {
					part = new TileMap(
							columns, 
							rows, 
							p_name);
				}
				
				// 精灵数
				int spriteCount = dis.readInt();

				
				for ( int n = 0; n < spriteCount; n++ ) {
					Actor sprite;
					
					// Each sprite record is three ints and a UTF string in both branches, and the
					// string is read and dropped to keep the stream aligned. With a layer set, the
					// first int picks a frame from its sprites.
					if ( layerSet == null ) {
						sprite = new ImageSprite(dis.readInt(), dis.readInt(), dis.readInt());
						dis.readUTF();
					} else {
						int frameIndex = dis.readInt();
						int x = dis.readInt();
						int y = dis.readInt();
						sprite = new SpriteObject(layerSet.sprites[frameIndex], x, y);
						dis.readUTF();
					}

					// onActorAdded may replace a sprite, or drop it by returning null.
					if ( myTouch != null ) {
						sprite = myTouch.onActorAdded(sprite);
						if ( sprite != null ) {
							part.addSprite(sprite);
						}
					} else {
						part.addSprite(sprite);
					}

				}

				// Events and obstacles share one record shape: four ints and a UTF string.
				int eventCount = dis.readInt();
				for ( int n = 0; n < eventCount; n++ ) {
					part.addEvent(new Region(
						dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readUTF()));
				}
				
				int actionCount = dis.readInt();
				for ( int n = 0; n < actionCount; n++ ) {
					part.addObstacle(new Region(
						dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readUTF()));
				}

				TileArray[i] = part;

			}

			return new SpriteSheet(
				filename, 
				columns, 
				rows, 
				tileWidth, 
				tileHeight, 
				TileArray);

		} finally {
			
			// 流关闭
			if ( dis != null ) {
				try {
					dis.close();
				} catch ( IOException e ) {
					// swallow exception
				}
			}

		}

	}

	/**
	 * 设置图片
	 */
	public final void setImages(Image[] p_images) {
		for ( int i = 0; i < parts.length; i++ ) {
			parts[i].setImages(p_images);
		}
	}

	/**
	 * 按名称查找图层
	 */
	public final TileMap findPart(String name) {
		// Returns the first layer with that name, or null when none matches.
		for ( int i = 0; i < parts.length; i++ ) {
			if ( parts[i].name.equals(name) ) {
				return parts[i];
			}
		}
		return null;
	}

	/**
	 * 重置所有图层
	 */
	public final void reset() {
		for ( int i = 0; i < parts.length; i++ ) {
			parts[i].removeInactive();
		}
	}

	/**
	 * 绘制所有图层
	 */
	public final void draw(
			
		Graphics g, 
		Image[] mySprites, 
		int targetX, 
		int targetY,
		int x, 
		int y, 
		int width, 
		int height,
		boolean gradual

	) {
		
		// Each layer gets its tiles and then its sprites before the next layer is painted.
		for ( int i = 0; i < parts.length; i++ ) {
			parts[i].paintTiles(
				g, 
				mySprites, 
				tileWidth, 
				tileHeight,
				targetX, 
				targetY,
				x, 
				y, 
				width, 
				height,
				gradual);
			parts[i].paintSprites(
				g, 
				targetX, 
				targetY,
				x, 
				y, 
				width, 
				height);
		}
	}	
	
}
