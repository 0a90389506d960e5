package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless mode, and gives the tests canvases of their
 * own that only the test steps, one paint a frame, with keys pressed as the phone would.
 */
public class Host {

	static Graphics screen;

	static synchronized TankBattle midlet() throws InterruptedException {
		if (TankBattle.instance == null) {
			Headless.main(new String[] { "--appclassloader", "system", "unnamed.TankBattle" });
			for (int i = 0; i < 200 && (TankBattle.instance == null || TankBattle.instance.canvas == null); i++) {
				Thread.sleep(50);
			}
			screen = Image.createImage(176, 220).getGraphics();
		}
		return TankBattle.instance;
	}

	// A canvas that is not shown, so the MIDlet's frame loop never paints it.
	static BattleCanvas canvas() throws InterruptedException {
		return new BattleCanvas(midlet());
	}

	static void frames(BattleCanvas canvas, int count) {
		for (int i = 0; i < count; i++) {
			screen.setClip(0, 0, 176, 220);
			canvas.paint(screen);
		}
	}

	static void press(BattleCanvas canvas, int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}
}
