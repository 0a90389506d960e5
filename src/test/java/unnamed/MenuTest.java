package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Menus and the SMS unlock, each on a canvas only the test steps. Runs by name: the locked test
 * needs record store "aaa" still empty, the paid one fills it, and the thanks test ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	// A fresh canvas taken with music off through the loading screen, the intro left to run out.
	private static BattleCanvas title() throws Exception {
		BattleCanvas canvas = Host.canvas();
		Host.frames(canvas, 17);
		Host.press(canvas, -7);
		Host.frames(canvas, 25 + 77);
		assertEquals(3, canvas.state);
		return canvas;
	}

	// The music switch is private and only the speaker shows it.
	private static boolean music(BattleCanvas canvas) throws Exception {
		Field field = BattleCanvas.class.getDeclaredField("musicPlaying");
		field.setAccessible(true);
		return field.getBoolean(canvas);
	}

	@Test
	public void helpPagesStayInBoundsAndAboutReturns() throws Exception {
		BattleCanvas canvas = title();
		Host.press(canvas, -4);
		Host.press(canvas, -4);
		Host.press(canvas, -5);
		assertEquals(6, canvas.state);
		// The page bound is computed by drawHelp, so one frame comes first.
		Host.frames(canvas, 1);
		Host.press(canvas, 52);
		assertEquals(0, canvas.counter);
		for (int i = 0; i < 10; i++) {
			Host.press(canvas, i % 2 == 0 ? -4 : 54);
		}
		assertEquals(8, canvas.counter);
		Host.press(canvas, -3);
		Host.frames(canvas, 1);
		assertEquals(7, canvas.counter);
		Host.press(canvas, -7);
		assertEquals(3, canvas.state);
		assertEquals(2, canvas.counter);
		Host.press(canvas, -4);
		Host.press(canvas, -5);
		assertEquals(7, canvas.state);
		Host.frames(canvas, 1);
		Host.press(canvas, -7);
		assertEquals(3, canvas.state);
		assertEquals(3, canvas.counter);
	}

	@Test
	public void lockedStartShowsNoticeAndFailedSendResets() throws Exception {
		BattleCanvas canvas = title();
		Host.press(canvas, -5);
		assertEquals(100, canvas.state);
		Host.press(canvas, -6);
		// The stand-in answers unpaid at once; the failure box holds the send key for 10 frames.
		assertEquals(2, canvas.smsStatus);
		Host.frames(canvas, 9);
		assertEquals(2, canvas.smsStatus);
		Host.frames(canvas, 1);
		assertEquals(0, canvas.smsStatus);
		Host.press(canvas, -6);
		assertEquals(2, canvas.smsStatus);
		Host.press(canvas, -7);
		assertEquals(3, canvas.state);
		assertEquals(0, canvas.smsIndex);
	}

	@Test
	public void menuCursorWrapsAndKeysOpenEntries() throws Exception {
		BattleCanvas canvas = title();
		Host.press(canvas, -3);
		assertEquals(4, canvas.counter);
		Host.press(canvas, -4);
		assertEquals(0, canvas.counter);
		Host.press(canvas, 56);
		Host.press(canvas, 56);
		Host.press(canvas, 50);
		assertEquals(1, canvas.counter);
		// Let the strip slide run out before opening.
		Host.frames(canvas, 10);
		Host.press(canvas, 53);
		assertEquals(5, canvas.state);
		Host.press(canvas, -7);
		Host.press(canvas, -4);
		Host.press(canvas, -6);
		assertEquals(6, canvas.state);
		Host.press(canvas, -7);
		Host.press(canvas, -4);
		Host.press(canvas, -5);
		assertEquals(7, canvas.state);
		Host.press(canvas, -7);
		Host.press(canvas, -4);
		Host.press(canvas, -5);
		// Not painted: the thanks screen would end the MIDlet.
		assertEquals(8, canvas.state);
	}

	@Test
	public void paidMessagesCountOnceSaveAndUnlock() throws Exception {
		BattleCanvas canvas = title();
		Host.press(canvas, 53);
		for (int i = 1; i <= 3; i++) {
			canvas.onSmsResult("10600000000", "SERVICE_CODE", null, true);
			Host.frames(canvas, 10);
			assertEquals(i, canvas.smsIndex);
			assertEquals(100, canvas.state);
		}
		// Each count is saved at once, so a restart resumes there.
		assertEquals(3, Host.canvas().smsIndex);
		canvas.onSmsResult("10600000000", "SERVICE_CODE", null, true);
		Host.frames(canvas, 1);
		assertEquals(4, canvas.smsIndex);
		assertEquals(13, canvas.state);
		Host.frames(canvas, 3);
		assertEquals(17, canvas.state);

		BattleCanvas restarted = title();
		assertEquals(4, restarted.smsIndex);
		assertTrue(restarted.smsReady);
		Host.press(restarted, -5);
		assertEquals(13, restarted.state);
	}

	@Test
	public void settingsConfirmAppliesMusicAndBackKeepsIt() throws Exception {
		BattleCanvas canvas = title();
		Host.press(canvas, -4);
		Host.press(canvas, -5);
		assertEquals(5, canvas.state);
		Host.press(canvas, -2);
		assertEquals(1, canvas.counter);
		Host.press(canvas, 56);
		assertEquals(0, canvas.counter);
		Host.frames(canvas, 1);
		Host.press(canvas, -6);
		assertTrue(music(canvas));
		assertEquals(3, canvas.state);
		assertEquals(1, canvas.counter);
		// Back leaves the music as it was, confirm on "off" turns it off.
		Host.press(canvas, -5);
		Host.press(canvas, -1);
		assertEquals(1, canvas.counter);
		Host.press(canvas, -7);
		assertTrue(music(canvas));
		assertEquals(3, canvas.state);
		assertEquals(1, canvas.counter);
		Host.press(canvas, -5);
		Host.press(canvas, 50);
		Host.press(canvas, -5);
		assertFalse(music(canvas));
	}

	@Test
	public void startRunsSplashMusicLoadingAndIntroToTitle() throws Exception {
		BattleCanvas canvas = Host.canvas();
		// sp shows 9 frames, cp 8.
		Host.frames(canvas, 16);
		assertEquals(0, canvas.state);
		Host.frames(canvas, 1);
		assertEquals(26, canvas.state);
		Host.press(canvas, -6);
		assertTrue(music(canvas));
		assertEquals(2, canvas.state);
		Host.frames(canvas, 24);
		assertEquals(24, canvas.loadTotal);
		assertEquals(canvas.loadTotal, canvas.loadProgress);
		Host.frames(canvas, 1);
		assertEquals(16, canvas.state);
		Host.frames(canvas, 5);
		Host.press(canvas, 49);
		assertEquals(3, canvas.state);
		Host.frames(canvas, 40);
		assertEquals(3, canvas.state);
	}

	// Last by name: it ends the MIDlet started by Host.
	@Test
	public void thanksScreenThenMidletEnds() throws Exception {
		BattleCanvas canvas = title();
		TankBattle midlet = Host.midlet();
		Host.press(canvas, -3);
		Host.press(canvas, -5);
		assertEquals(8, canvas.state);
		// The thanks screen stays up a while, then exitGame stops the MIDlet's own frame loop.
		Host.frames(canvas, 5);
		assertFalse(midlet.canvas.exiting);
		Host.frames(canvas, 15);
		assertTrue(midlet.canvas.exiting);
	}
}
