import javax.microedition.lcdui.Graphics;

/**
 * Layer with no-op default hooks. Subclasses must supply getLayerType, canHandle and render.
 */
public abstract class GameLayer {

	public void onKeyPressed(int key, boolean repeated) {
	}

	public void onKeyReleased(int key, boolean repeated) {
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

	public void onExit() {
	}

	public void onTick() {
	}
	
	public void onUpdate() {
	}

	public abstract int getLayerType();

	public abstract boolean canHandle(int gameAction);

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
		int width_progress_bar = gc.screenWidth - (gc.screenWidth >> 2);

		// Fondo
		g.fillRect( 0 , 0, gc.screenWidth, gc.screenHeight);

		// This grey colours the text and the shadow, which sits 2 px right of and 2 px below the
		// light bar. The background fill above uses whatever colour was set before the call.
		g.setColor( 0x808080);
		// Integer percentage: 3 of 8 items shows 37%. A totalItems of 0 throws
		// ArithmeticException.
		g.drawString( (int) (done * 100 ) / totalItems +"%" , gc.halfWidth + (width_progress_bar >> 1), gc.halfHeight + 3, Graphics.RIGHT | Graphics.TOP);
		// Fondo de barra
		g.fillRect( gc.halfWidth - (width_progress_bar >> 1) + 2, gc.halfHeight - 3, width_progress_bar, 5);
		g.setColor( 0xEEEEEE);
		g.fillRect( (int) (gc.halfWidth - (width_progress_bar >> 1)), (int) (gc.halfHeight - 5) , width_progress_bar, 5);
		// Porcentaje de barra
		g.setColor( 0xFF8000 );
		// The fill is inset 1 px and scales to the bar width minus 2: 3 of 8 on a 180 px bar fills
		// 66 px.
		g.fillRect( (int) (gc.halfWidth - ( (width_progress_bar >> 1)-1 ) ), (int) (gc.halfHeight - 4), (int) ((done * (width_progress_bar - 2)) / totalItems), 3);
	}

}
