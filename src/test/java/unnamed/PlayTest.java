package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Playing a stage, through BattleCanvas's paint and keys as the phone drives them.
 */
public class PlayTest {

	// Job: the tank drives and the camera follows, held fire fills the gauge, release fires, and a
	// kill is counted by type and shows in the status tally.
	@Test
	public void tankDrivesFiresAndKillShowsInTally() throws Exception {
		BattleCanvas canvas = play(1);
		PlayerTank player = canvas.engine.player;
		int x = player.posX;
		hold(canvas, -4, 10);
		assertEquals(x + 40, player.posX);
		assertTrue(canvas.engine.scrollX > 0);

		canvas.keyPressed(-5);
		Host.frames(canvas, 10);
		assertEquals(10, player.charge);
		Host.frames(canvas, 30);
		assertEquals(30, player.charge);
		// Uncharged the shell flies 60 px, so only the charge reaches this light tank.
		short[] light = inLine(canvas, 0, 200);
		canvas.keyReleased(-5);
		Host.frames(canvas, 25);
		assertEquals(2, light[0]);
		assertEquals(1, canvas.destroyedCounts[0][0]);
		inLine(canvas, 1, 30);
		shoot(canvas, 0);
		assertEquals(1, canvas.destroyedCounts[1][0]);

		// Page 0 of the tally counts types 0 and 1 together.
		canvas.state = 19;
		assertTrue(frame(canvas).drawn.contains("轻型坦克 2 辆"));
	}

	// Job: units move and shoot, a hit costs health, and death outside stages 0 and 1 runs the
	// transition into game over and back to the title.
	@Test
	public void enemyFireKillsAndDeathEndsInGameOver() throws Exception {
		BattleCanvas canvas = play(4);
		short[][] units = canvas.engine.enemies.enemyState;
		short[][] before = new short[units.length][];
		for (int i = 0; i < units.length; i++) {
			before[i] = (short[]) units[i].clone();
		}
		Host.frames(canvas, 10);
		boolean moved = false;
		for (int i = 0; i < units.length; i++) {
			moved |= units[i][1] != before[i][1] || units[i][2] != before[i][2];
		}
		assertTrue(moved);

		// Ready to fire, 80 px up the tank's column: it turns, fires once, and reloads 30 frames.
		inLine(canvas, 0, 80)[4] = 0;
		Host.frames(canvas, 15);
		assertEquals(9, canvas.engine.player.health);

		canvas.engine.player.health = 1;
		runWhile(canvas, 4, 60);
		assertEquals(15, canvas.state);
		assertEquals(0, canvas.counter);
		runWhile(canvas, 15, 40);
		assertEquals(10, canvas.state);
		runWhile(canvas, 10, 40);
		assertEquals(3, canvas.state);
		assertEquals(0, canvas.stage);
	}

	// Job: the minimap, the radar (3), the stage hint (1), pause (right soft) and the in-game menu
	// (left soft), each back to play.
	@Test
	public void minimapRadarHintPauseAndMenu() throws Exception {
		BattleCanvas canvas = play(1);
		EnemyManager enemies = canvas.engine.enemies;
		enemies.enemyState[2][0] = 2;
		// The minimap draws the live units on even frames only.
		canvas.engine.frameCounter = 0;
		assertEquals(0, frame(canvas).count(canvas.minimapImages[1]));
		assertEquals(5, frame(canvas).count(canvas.minimapImages[1]));
		assertArrayEquals(new byte[] { 1, 1, 0, 1, 1, 1, 0, 0, 0 }, enemies.enemyAlive);

		// Radar: one red dot per live unit.
		Host.press(canvas, 51);
		assertEquals(50, canvas.state);
		Recorder radar = frame(canvas);
		assertEquals(5, radar.unitDots.size());
		Host.press(canvas, -7);
		assertEquals(4, canvas.state);
		Host.press(canvas, 51);
		Host.press(canvas, 51);
		assertEquals(4, canvas.state);
		// Stage 2 has no radar: the notice instead of dots.
		canvas.stage = 2;
		Host.press(canvas, 51);
		radar = frame(canvas);
		assertTrue(radar.drawn.contains("无法使用雷达"));
		assertTrue(radar.unitDots.isEmpty());
		Host.press(canvas, -7);
		canvas.stage = 1;

		// Hint: in stage 1 it asks for the comms car while that lives.
		Host.press(canvas, 49);
		assertEquals(55, canvas.state);
		assertTrue(frame(canvas).drawn.contains(canvas.lines33[0]));
		enemies.radioCarAlive = false;
		assertFalse(frame(canvas).drawn.contains(canvas.lines33[0]));
		Host.press(canvas, -7);
		assertEquals(4, canvas.state);
		Host.press(canvas, 49);
		Host.press(canvas, 49);
		assertEquals(4, canvas.state);

		// Pause freezes play; only the right soft key resumes.
		Host.press(canvas, -7);
		short[] unit = (short[]) enemies.enemyState[1].clone();
		Host.frames(canvas, 5);
		Host.press(canvas, -5);
		assertEquals(9, canvas.state);
		assertArrayEquals(unit, enemies.enemyState[1]);
		Host.press(canvas, -7);
		assertEquals(4, canvas.state);

		// Menu: the cursor opens on resume (5); right steps to settings, help, title, exit.
		Host.press(canvas, -6);
		assertEquals(12, canvas.state);
		assertEquals(5, canvas.counter);
		Host.press(canvas, -5);
		assertEquals(4, canvas.state);
		int[] opens = { 5, 6, 3, 8 };
		for (int i = 0; i < opens.length; i++) {
			canvas.state = 4;
			Host.press(canvas, -6);
			for (int step = 0; step <= i; step++) {
				Host.press(canvas, -4);
			}
			Host.press(canvas, -5);
			assertEquals(opens[i], canvas.state);
		}
	}

	// Job: clearing stage 1 fades to the tally, whose score counts up and earns a badge, then the
	// briefing and the transition to stage 2; the transition follows the play order.
	@Test
	public void clearedStageTalliesBriefsAndGoesOn() throws Exception {
		BattleCanvas canvas = play(1);
		// Earlier stages left 100 points, which the last tally still shows.
		canvas.baseScore = 100;
		canvas.scoreDisplay = 100;
		short[][] units = canvas.engine.enemies.enemyState;
		for (int i = 1; i < units.length; i++) {
			units[i][0] = 2;
		}
		inLine(canvas, 0, 30);
		shoot(canvas, 0);
		assertEquals(43, canvas.state);
		runWhile(canvas, 43, 30);
		assertEquals(19, canvas.state);

		// One light tank is 20 points, counted up 3 a frame.
		Host.frames(canvas, 1);
		assertEquals(103, canvas.scoreDisplay);
		Host.frames(canvas, 10);
		assertEquals(120, canvas.scoreDisplay);
		for (int page = 1; page <= 4; page++) {
			Host.press(canvas, -5);
			Host.frames(canvas, 1);
		}
		assertEquals(120, canvas.scoreDisplay);
		// The badge slides in and stops.
		Host.frames(canvas, 30);
		int badge = canvas.badgeX;
		Host.frames(canvas, 3);
		assertTrue(badge > 0);
		assertEquals(badge, canvas.badgeX);

		// Page 5 is the briefing; fire pages it through, then leaves for the transition.
		Host.press(canvas, -5);
		Host.frames(canvas, 1);
		Host.press(canvas, -5);
		assertEquals(19, canvas.state);
		for (int i = 0; i < 4 && canvas.state == 19; i++) {
			Host.frames(canvas, 1);
			Host.press(canvas, -5);
		}
		assertEquals(15, canvas.state);
		assertEquals(120, canvas.baseScore);
		assertEquals(0, canvas.destroyedCounts[0][0]);
		runWhile(canvas, 15, 30);
		assertEquals(13, canvas.state);
		assertEquals(2, canvas.stage);

		// Play order 0, 1, 2, 5 or 6 (by retryMode), 4, 3, 7.
		int[][] order = { { 2, 1, 5 }, { 2, 0, 6 }, { 5, 0, 4 }, { 6, 0, 4 }, { 4, 0, 3 }, { 3, 0, 7 } };
		for (int i = 0; i < order.length; i++) {
			canvas.stage = (byte) order[i][0];
			canvas.engine.retryMode = order[i][1] == 1;
			canvas.counter = 0;
			canvas.state = 15;
			runWhile(canvas, 15, 30);
			assertEquals(13, canvas.state);
			assertEquals(order[i][2], canvas.stage);
		}
	}

	// Rule: terrain, the map edge and live units undo a step whole, and so is a dash on release.
	@Test
	public void terrainEdgeAndUnitsBlockTheTank() throws Exception {
		BattleCanvas canvas = sandbox();
		PlayerTank player = canvas.engine.player;
		byte[] map = canvas.engine.map.mapData;
		int cols = StageView.stageSizes[4][1];
		// A wall 2 px above the tank: a 4 px step is undone, not shortened.
		int wall = (player.posY / 24 - 1) * cols + player.posX / 24;
		map[wall] = 2;
		hold(canvas, -1, 3);
		assertEquals(650, player.posY);
		map[wall] = 1;

		// Open ground at the left edge: only the edge is left of the tank.
		player.posX = 0;
		for (int row = player.posY / 24; row <= (player.posY + 37) / 24; row++) {
			map[row * cols] = map[row * cols + 1] = 1;
		}
		hold(canvas, -3, 3);
		assertEquals(0, player.posX);

		// A unit 2 px ahead blocks, tank or vehicle; a destroyed one does not.
		player.posX = 456;
		short[] unit = inLine(canvas, 0, 21);
		hold(canvas, -1, 3);
		assertEquals(650, player.posY);
		unit[7] = 8;
		hold(canvas, -1, 3);
		assertEquals(650, player.posY);
		unit[0] = 2;
		hold(canvas, -1, 3);
		assertEquals(638, player.posY);

		// Releasing a charge while driving dashes; into the wall it is undone too.
		map[wall - cols] = 2;
		canvas.keyPressed(-1);
		canvas.keyPressed(-5);
		Host.frames(canvas, 10);
		canvas.keyReleased(-5);
		canvas.keyReleased(-1);
		assertEquals(626, player.posY);
	}

	// Rule: each charge frame adds 6 px to the 60 px range, a shot uses it up, and the shell flies
	// its range and no further.
	@Test
	public void chargeSetsRangeAndShellStopsThere() throws Exception {
		BattleCanvas canvas = sandbox();
		// Full charge is 30: 240 px reach a unit 234 px ahead but not one 240 px ahead.
		short[] unit = inLine(canvas, 0, 240);
		shoot(canvas, 40);
		assertEquals(1, unit[0]);
		assertEquals(60, canvas.engine.player.range);
		inLine(canvas, 0, 234);
		shoot(canvas, 40);
		assertEquals(2, unit[0]);
		// The next shot starts from 60 again.
		unit = inLine(canvas, 1, 60);
		shoot(canvas, 0);
		assertEquals(1, unit[0]);
		// One frame of charge gives 66 px: the shell must not reach past them.
		inLine(canvas, 1, 66);
		shoot(canvas, 1);
		assertEquals("shell flew past its 66 px range", 1, unit[0]);
	}

	// Rule: a shell kills one live unit and its type is counted once; a dormant unit is not hit.
	@Test
	public void oneShellOneKillCountedOnce() throws Exception {
		BattleCanvas canvas = sandbox();
		short[] dormant = inLine(canvas, 0, 0);
		dormant[0] = 0;
		// Two live units on one spot behind it: types 2 and 4.
		short[] medium = inLine(canvas, 1, 38);
		short[] heavy = inLine(canvas, 2, 38);
		shoot(canvas, 0);
		assertEquals(2, medium[0]);
		assertEquals(1, heavy[0]);
		shoot(canvas, 0);
		assertEquals(2, heavy[0]);
		assertEquals(0, dormant[0]);
		short[] counted = new short[9];
		for (int i = 0; i < 9; i++) {
			counted[i] = canvas.destroyedCounts[i][0];
		}
		assertArrayEquals(new short[] { 0, 0, 1, 0, 1, 0, 0, 0, 0 }, counted);
		assertEquals(2, canvas.engine.player.kills);
	}

	// A fresh canvas through the loading screen (portraits and menu art), unlocked (the billing
	// stand-in answers unpaid, so the four reports come from here), with the stage loaded by
	// state 13 and live play started.
	private static BattleCanvas play(int stage) throws Exception {
		BattleCanvas canvas = Host.canvas();
		canvas.state = 2;
		runWhile(canvas, 2, 40);
		canvas.state = 100;
		for (int i = 0; i < 4 && !canvas.smsReady; i++) {
			canvas.onSmsResult("x", "x", null, true);
			Host.frames(canvas, 1);
		}
		canvas.stage = (byte) stage;
		canvas.state = 13;
		Host.frames(canvas, 3);
		canvas.state = 4;
		Host.frames(canvas, 1);
		return canvas;
	}

	// Stage 4 with every unit gone; it does not end when none are left.
	private static BattleCanvas sandbox() throws Exception {
		BattleCanvas canvas = play(4);
		short[][] units = canvas.engine.enemies.enemyState;
		for (int i = 0; i < units.length; i++) {
			units[i][0] = 2;
		}
		return canvas;
	}

	// Faces the tank up and wakes unit i in its column, still and holding fire, with its near edge
	// gap px ahead of the tank's centre, where a shell starts.
	private static short[] inLine(BattleCanvas canvas, int i, int gap) {
		PlayerTank player = canvas.engine.player;
		short[] unit = canvas.engine.enemies.enemyState[i];
		player.direction = 2;
		unit[0] = 1;
		unit[1] = player.posX;
		unit[2] = (short) (player.posY + 19 - 38 - gap);
		unit[4] = 999;
		unit[5] = 0;
		return unit;
	}

	// Holds fire for the frames given, releases it and lets the shell fly out.
	private static void shoot(BattleCanvas canvas, int charge) {
		canvas.keyPressed(-5);
		Host.frames(canvas, charge);
		canvas.keyReleased(-5);
		runWhile(canvas, 4, 25);
	}

	private static void hold(BattleCanvas canvas, int key, int frames) {
		canvas.keyPressed(key);
		Host.frames(canvas, frames);
		canvas.keyReleased(key);
	}

	private static void runWhile(BattleCanvas canvas, int state, int most) {
		for (int i = 0; i < most && canvas.state == state; i++) {
			Host.frames(canvas, 1);
		}
	}

	private static Recorder frame(BattleCanvas canvas) {
		Recorder g = new Recorder();
		canvas.paint(g);
		return g;
	}

	// Keeps what one frame draws: strings, images, and the radar's dots, red for units.
	static class Recorder extends Graphics {
		List<Object> drawn = new ArrayList<Object>();
		List<String> unitDots = new ArrayList<String>();
		int colour;

		public void setColor(int rgb) {
			colour = rgb & 0xffffff;
		}

		public void drawString(String text, int x, int y, int anchor) {
			drawn.add(text);
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			drawn.add(image);
		}

		public void fillArc(int x, int y, int w, int h, int from, int arc) {
			if (colour == 0xff0000) {
				unitDots.add(x + "," + y);
			}
		}

		// The rest draws nothing here.
		public void setClip(int x, int y, int w, int h) {
		}

		public void setFont(Font font) {
		}

		public void fillRect(int x, int y, int w, int h) {
		}

		public void drawArc(int x, int y, int w, int h, int from, int arc) {
		}

		int count(Object image) {
			int n = 0;
			for (Object o : drawn) {
				n += o == image ? 1 : 0;
			}
			return n;
		}
	}
}
