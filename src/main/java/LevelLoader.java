import javax.microedition.lcdui.Image;

/**
 * 关卡加载器
 */
public final class LevelLoader {

	public SpriteSheet map;
	
	// 事件层
    private TileMap eventLayer;

	private LevelData palette;
	
	private LevelScreen source;
	
	public LevelLoader() {
	}
	
	/**
	 * 加载关卡
	 * @param index mapIndex
	 * @param p_sprites 地图图源
	 */
	public final void load(int index, Image[] p_sprites) {
		// Any failure is printed and passed on, so the load step that called this fails.
		try {
			
			source = SMIDlet.instance.gameScreen;
			
			palette = LevelData.loadFromResource(source.antPaths[index]);
			// 加载地图
			map = SpriteSheet.load(source.mapPaths[index], 64, 64, palette, source);
			// 加载地图图源
			map.setImages(p_sprites);
			
			// 事件
			eventLayer = map.findPart("事件");
			eventLayer.setSorted(false);
			
			// 地板
			map.findPart("地板").setSorted(false);
			
			// 输出前两个图层名
			for ( int n = 0; n < 2; n++ ) {
				System.out.println(n + " : " + map.parts[n].name);
			}
			
		} catch ( Exception ex ) {
			ex.printStackTrace();
			throw new RuntimeException(ex.toString());
		}
	}
	
	/**
	 * 销毁
	 */
	public final void unload() {
		palette = null;
		map = null;
	}

	/**
	 * 重置所有图层
	 */
	public final void reset() {
		map.reset();
	}


}
