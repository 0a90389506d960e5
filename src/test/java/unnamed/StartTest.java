package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

	// The MIDlet shows its canvas and its own frame loop runs the splash to the music question.
	@Test
	public void midletShowsCanvasAndLoopRunsSplash() throws Exception {
		TankBattle midlet = Host.midlet();
		BattleCanvas canvas = midlet.canvas;
		for (int i = 0; i < 200 && canvas.state != 26; i++) {
			Thread.sleep(50);
		}
		assertEquals(26, canvas.state);
		assertTrue(Display.getDisplay(midlet).getCurrent() == canvas);
	}
}
