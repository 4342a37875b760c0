import java.io.DataInputStream;
import java.io.IOException;

/**
 * The animations of one /ant/*.ant file, in file order. Every animation is set counting down
 * once when it is loaded or copied, so its frames advance.
 */
public final class LevelData {

	public final Animation[] sprites;

	private LevelData(Animation[] p_sprites) {
		sprites = p_sprites;
	}

	/**
	 * Big-endian: the sprite groups shared by the file, then each animation with its frames and
	 * their action and condition regions. The name should be an absolute resource path.
	 */
	public static LevelData loadFromResource(String name) throws IOException {
		DataInputStream dis = new DataInputStream(name.getClass().getResourceAsStream(name));
		try {
			SpriteGroup[] groups = new SpriteGroup[dis.readInt()];
			for ( int i = 0; i < groups.length; i++ ) {
				int[][] cells = new int[dis.readInt()][5];
				for ( int n = 0; n < cells.length; n++ ) {
					for ( int k = 0; k < 5; k++ ) {
						cells[n][k] = dis.readInt();
					}
				}
				int[][] placements = new int[dis.readInt()][4];
				for ( int n = 0; n < placements.length; n++ ) {
					for ( int k = 0; k < 4; k++ ) {
						placements[n][k] = dis.readInt();
					}
				}
				groups[i] = new SpriteGroup(cells, placements);
			}

			Animation[] animations = new Animation[dis.readInt()];
			for ( int i = 0; i < animations.length; i++ ) {
				String animName = dis.readUTF();
				String animLabel = dis.readUTF();
				int loops = dis.readInt();
				int frameIndex = dis.readInt();
				Trigger[] frames = new Trigger[dis.readInt()];
				for ( int n = 0; n < frames.length; n++ ) {
					Trigger frame = new Trigger(dis.readInt(), dis.readInt(), dis.readInt(),
							dis.readLong(), dis.readUTF(), groups);
					int count = dis.readInt();
					for ( int k = 0; k < count; k++ ) {
						frame.addAction(new Region(
							dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readUTF()));
					}
					count = dis.readInt();
					for ( int k = 0; k < count; k++ ) {
						frame.addCondition(new Region(
							dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readUTF()));
					}
					frames[n] = frame;
				}
				animations[i] = new Animation(frames, animName, animLabel, loops, frameIndex,
						groups, SMIDlet.instance.gameScreen);
				animations[i].countDown();
			}
			return new LevelData(animations);
		} finally {
			try {
				dis.close();
			} catch ( IOException e ) {
				// swallow exception
			}
		}
	}

	/**
	 * Each animation is copied, so the copy plays apart from this set.
	 */
	public final LevelData copy() {
		Animation[] animations = new Animation[sprites.length];
		for ( int i = 0; i < animations.length; i++ ) {
			animations[i] = sprites[i].copy();
			animations[i].countDown();
		}
		return new LevelData(animations);
	}
}
