/*
 * Shows each logo centred on a white screen for two seconds, then opens the menu. onEnter must run
 * before loadStep, which loads one image per step up to getLoadStepCount. onLoaded then drops the
 * paths and starts the timer, and onTick advances each time the timer runs out. Pausing holds the
 * timer and resuming counts down again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 加载
 */
public final class LogoScreen extends GameLayer {
	
	private Image[] logos;
	private String[] paths;
	
	private int index;
	private boolean active;
	private Timer timer;
	
	private GameCanvas canvas = GameCanvas.getInstance();
	
	public LogoScreen() {
		super();
		active = true;
	}
	
	/**
	 * 读取logo路径
	 */
	public final void onEnter() {
		paths = new String[] { "/logo/monternet.png", "/logo/box.png", };
		logos = new Image[paths.length];
		timer = new Timer(2000);
	}
	
	/**
	 * 回收不用的资源
	 */
	public final void onLoaded() {
		// Any loadStep after this would fail on the null paths.
		paths = null;
		
		// logo显示时间2s
		timer.start();
		timer.countDown();
	}
	
	/**
	 * 返回logo数量
	 */
	public final int getLoadStepCount() {
		return logos.length;
	}
	
	/**
	 * logo加载
	 */
	public final boolean loadStep(int step) {
		try {
			logos[step] = Image.createImage(paths[step]);
		} catch ( Throwable ex ) {
			// Returns false so the caller sees that the step failed.
			canvas.reportError(ex, "Logo.loadResource(" + step + ")");
			return false;
		}
		return true;
	}

	public final void render(Graphics g) {
		
		// 背景白色
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, Draw.screenWidth, Draw.screenHeight);
		
		// logo
		g.drawImage(logos[index], Draw.centerX, Draw.centerY, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void drawProgress(Graphics g, int value, int maxValue) {}

	public final void onTick() {
		
		// 2s logo完毕
		if ( timer.remaining() == 0 ) { advance(); }
		
		// 游戏画面
		canvas.repaint();
	}

	/**
	 * 按下键
	 * @param key 按键值
	 */
	public final void onKeyPressed(int key, boolean mapped) {
		if ( mapped && key != 131072 ) {
			canvas.getGameAction(key);
		}
	}

	public final void onPause() {

		// 继续计时
		timer.hold();
	}

	public final void onResume() {
		timer.countDown();
	}

	public final void onHide() {
		canvas.stop();
	}

	public final void onShow() {
		canvas.start();
	}

	/**
	 * logo播放
	 */
	private void advance() {
		// With two logos, the first expiry restarts the timer and moves index from 0 to 1; the
		// next expiry opens the menu.
		if ( active ) {

			timer.start();
			timer.countDown();

			// 显示下一个logo
			if ( index < logos.length - 1 ) { index++; }
			// 全部显示完毕 -> 菜单
			else { SMIDlet.instance.showMenu(); }
		}
	}
	
}
