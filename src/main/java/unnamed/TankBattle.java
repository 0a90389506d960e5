package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the one BattleCanvas and runs its frame loop on a thread of its own.
 */
public class TankBattle extends MIDlet {

	// exitGame is static, so the thanks screen reaches the running MIDlet through this.
	static TankBattle instance;

	BattleCanvas canvas;

	public TankBattle() {
		instance = this;
	}

	protected void startApp() {
		// startApp runs again after a pause; the canvas and its loop are made once.
		if (this.canvas == null) {
			this.canvas = new BattleCanvas(this);
			Display.getDisplay(this).setCurrent(this.canvas);
			new Thread(this.canvas).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (this.canvas != null) {
			this.canvas.exiting = true;
		}
	}

	public static void exitGame() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
