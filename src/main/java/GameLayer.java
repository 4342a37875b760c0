import javax.microedition.lcdui.Graphics;

/**
 * Layer with no-op default hooks. Subclasses must supply getLoadStepCount, loadStep and render.
 */
public abstract class GameLayer {

	public void onKeyPressed(int key, boolean mapped) {
	}

	public void onKeyReleased(int key, boolean mapped) {
	}
	
	public void onShow() {
	}

	public void onHide() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onEnter() {
	}

	public void onLoaded() {
	}

	public void onTick() {
	}
	
	public void onDispose() {
	}

	public abstract int getLoadStepCount();

	public abstract boolean loadStep(int step);

	/**
	 * Renderiza el layer.
	 *
	 * @param g
	 */
	public abstract void render(Graphics g);



	/*================================================================
	============== PANTALLA DE CARGA =======================================
	=====================================================================================*/

	/**
	 * Pantalla del progreso de carga.
	 *
	 * @param g
	 * @param done
	 * @param totalItems
	 */
	public void drawProgress(Graphics g, int done, int totalItems) {
		GameCanvas gc = GameCanvas.getInstance();
		// The bar is three quarters of the screen: a 240 px screen gives 180.
		int barWidth = gc.screenWidth - (gc.screenWidth >> 2);

		// Fondo
		g.fillRect( 0 , 0, gc.screenWidth, gc.screenHeight);

		// This grey colours the text and the shadow, which sits 2 px right of and 2 px below the
		// light bar. The background fill above uses whatever colour was set before the call.
		g.setColor( 0x808080);
		// Integer percentage: 3 of 8 items shows 37%. A totalItems of 0 throws
		// ArithmeticException.
		g.drawString( done * 100 / totalItems +"%" , gc.halfWidth + (barWidth >> 1), gc.halfHeight + 3, Graphics.RIGHT | Graphics.TOP);
		// Fondo de barra
		g.fillRect( gc.halfWidth - (barWidth >> 1) + 2, gc.halfHeight - 3, barWidth, 5);
		g.setColor( 0xEEEEEE);
		g.fillRect( gc.halfWidth - (barWidth >> 1), gc.halfHeight - 5 , barWidth, 5);
		// Porcentaje de barra
		g.setColor( 0xFF8000 );
		// The fill is inset 1 px and scales to the bar width minus 2: 3 of 8 on a 180 px bar fills
		// 66 px.
		g.fillRect( gc.halfWidth - ( (barWidth >> 1)-1 ), gc.halfHeight - 4, (done * (barWidth - 2)) / totalItems, 3);
	}

}
