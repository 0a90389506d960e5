package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The story events that PlayerTank and EnemyManager start, driven through the canvas from the
 * unlock on.
 */
public class StoryTest {

	// From the start to the unlock notice, then its paid path, as only test code may take it; the
	// fourth message loads stage 0.
	static BattleCanvas unlocked() throws Exception {
		BattleCanvas canvas = Host.canvas();
		until(canvas, 26);
		Host.press(canvas, -7);
		until(canvas, 16);
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		// Record store "aaa" keeps the unlock for the later canvases of this class.
		for (int i = 0; i < 4 && canvas.state == 100; i++) {
			canvas.onSmsResult("10600000000", "x", null, true);
			Host.frames(canvas, 1);
		}
		assertEquals(13, canvas.state);
		return canvas;
	}

	// Loads a stage as the transition does and starts play without its opening.
	static BattleCanvas play(int stage) throws Exception {
		BattleCanvas canvas = unlocked();
		canvas.stage = (byte) stage;
		canvas.state = 13;
		Host.frames(canvas, 3);
		canvas.state = 4;
		return canvas;
	}

	static void until(BattleCanvas canvas, int state) {
		for (int i = 0; i < 60 && canvas.state != state; i++) {
			Host.frames(canvas, 1);
		}
		assertEquals(state, canvas.state);
	}

	// Fire pages through a dialogue until the state changes.
	static void read(BattleCanvas canvas) {
		int state = canvas.state;
		for (int i = 0; i < 20 && canvas.state == state; i++) {
			Host.press(canvas, -5);
			Host.frames(canvas, 1);
		}
	}

	// The player stops right below unit i, facing it, and fires uncharged shells until it falls;
	// another unit that moves between may take a shell first.
	static void shoot(BattleCanvas canvas, int i) {
		PlayerTank player = canvas.engine.player;
		short[] unit = canvas.engine.enemies.enemyState[i];
		for (int shot = 0; shot < 3 && unit[0] == 1; shot++) {
			player.posX = unit[1];
			player.posY = (short) (unit[2] + 40);
			player.direction = 2;
			player.moveState = 5;
			player.moving = false;
			Host.press(canvas, -5);
			Host.frames(canvas, 3);
		}
		assertEquals(2, unit[0]);
	}

	static void shootAll(BattleCanvas canvas) {
		for (int i = 0; i < canvas.engine.enemies.enemyState.length; i++) {
			if (canvas.engine.enemies.enemyState[i][0] == 1) {
				shoot(canvas, i);
			}
		}
	}

	// Fade, status panel pages, briefing and transition up to the loading of the next stage.
	static void finish(BattleCanvas canvas) {
		until(canvas, 19);
		for (int i = 0; i < 40 && canvas.state == 19; i++) {
			Host.press(canvas, -5);
			Host.frames(canvas, 1);
		}
		until(canvas, 13);
	}

	// Pages a stage 2 dialogue (29 or 30) on to its choice, page 8.
	static void toChoice(BattleCanvas canvas) {
		for (int i = 0; i < 4; i++) {
			Host.press(canvas, -5);
		}
		assertEquals(8, canvas.dialogueLine);
	}

	// The tank drives back into the start zone of stage 2.
	static void backToStart(BattleCanvas canvas) {
		canvas.engine.player.posX = 100;
		canvas.engine.player.posY = 1500;
		Host.frames(canvas, 1);
	}

	@Test
	public void stageZeroTrainingFlow() throws Exception {
		BattleCanvas canvas = unlocked();
		until(canvas, 17);
		read(canvas);
		assertEquals(18, canvas.state);
		until(canvas, 23);
		Host.press(canvas, -5);
		assertEquals(4, canvas.state);

		shoot(canvas, 0);
		assertEquals(20, canvas.state);
		assertEquals(0, canvas.engine.player.talkPhase);
		read(canvas);
		shoot(canvas, 1);
		assertEquals(20, canvas.state);
		assertEquals(2, canvas.engine.player.talkPhase);
		read(canvas);

		// The heavy tank comes into view once.
		canvas.engine.scrollX = 400;
		canvas.engine.scrollY = 0;
		Host.frames(canvas, 1);
		assertEquals(21, canvas.state);
		read(canvas);
		Host.frames(canvas, 1);
		assertEquals(4, canvas.state);

		shoot(canvas, 2);
		assertTrue(canvas.trainingPassed);
		assertEquals(22, canvas.state);
		read(canvas);
		until(canvas, 19);
		// Stage 1 opens with its own banner too.
		finish(canvas);
		until(canvas, 18);
		Host.frames(canvas, 3);
		assertEquals(18, canvas.state);
	}

	@Test
	public void deathRetriesTrainingAndHandsStageOneToGreenLight() throws Exception {
		BattleCanvas canvas = play(0);
		canvas.engine.enemies.enemyState[0][0] = 2;
		canvas.engine.player.health = 0;
		Host.frames(canvas, 1);
		assertEquals(25, canvas.state);
		read(canvas);
		until(canvas, 17);
		assertEquals(0, canvas.stage);
		assertEquals(10, canvas.engine.player.health);
		assertEquals(1, canvas.engine.enemies.enemyState[0][0]);

		canvas = play(1);
		canvas.engine.player.health = 0;
		Host.frames(canvas, 1);
		assertEquals(28, canvas.state);
		read(canvas);
		assertEquals(4, canvas.state);
		assertEquals(10, canvas.engine.player.health);
	}

	@Test
	public void stageOneCommsCarSwitchesHint() throws Exception {
		BattleCanvas canvas = play(1);
		assertTrue(canvas.engine.enemies.radioCarAlive);
		shoot(canvas, 5);
		assertEquals(27, canvas.state);
		assertFalse(canvas.engine.enemies.radioCarAlive);
		assertEquals(1, canvas.destroyedCounts[6][0]);
		read(canvas);
		assertEquals(4, canvas.state);
	}

	// Scouting: pushed back before the convoy is seen; attack both times, retreat to stage 5.
	@Test
	public void stageTwoAttackLeadsToStageFive() throws Exception {
		BattleCanvas canvas = play(2);
		PlayerTank player = canvas.engine.player;
		player.posY = 420;
		Host.frames(canvas, 1);
		assertEquals(32, canvas.state);
		assertEquals(421, player.posY);
		read(canvas);

		// The fuel convoy in view; accept on page 8.
		canvas.engine.scrollX = 450;
		canvas.engine.scrollY = 760;
		Host.frames(canvas, 1);
		assertEquals(29, canvas.state);
		toChoice(canvas);
		Host.press(canvas, -5);
		assertEquals(2, canvas.engine.enemies.enemyState[7][0]);
		assertEquals(1, canvas.destroyedCounts[7][0]);
		assertEquals(1, canvas.engine.enemies.enemyState[9][0]);
		assertEquals(1, canvas.choiceSide);
		read(canvas);
		assertTrue(canvas.ready);

		player.posX = 400;
		player.posY = 420;
		Host.frames(canvas, 1);
		assertEquals(30, canvas.state);
		read(canvas);
		assertEquals(31, canvas.state);
		assertEquals(144, canvas.engine.scrollX);
		Host.frames(canvas, 2);
		Host.press(canvas, -5);
		assertEquals(4, canvas.state);

		backToStart(canvas);
		assertTrue(canvas.engine.retryMode);
		finish(canvas);
		assertEquals(5, canvas.stage);
	}

	// Decline both times: the hint goes from lines36 to lines38, and the start zone leads to 6.
	@Test
	public void stageTwoScoutingLeadsToStageSix() throws Exception {
		BattleCanvas canvas = play(2);
		PlayerTank player = canvas.engine.player;
		canvas.engine.scrollX = 450;
		canvas.engine.scrollY = 760;
		Host.frames(canvas, 1);
		assertEquals(29, canvas.state);
		toChoice(canvas);
		Host.press(canvas, -2);
		Host.press(canvas, -5);
		assertEquals(1, canvas.selectedCc);
		assertEquals(1, canvas.engine.enemies.enemyState[7][0]);
		read(canvas);
		assertTrue(canvas.ready);

		player.posY = 420;
		Host.frames(canvas, 1);
		assertEquals(30, canvas.state);
		toChoice(canvas);
		Host.press(canvas, -1);
		read(canvas);
		assertEquals(4, canvas.state);
		assertEquals(3, canvas.selectedCc);

		backToStart(canvas);
		assertFalse(canvas.engine.retryMode);
		finish(canvas);
		assertEquals(6, canvas.stage);
	}

	@Test
	public void holdRescueClimbAndFinalStageToCredits() throws Exception {
		BattleCanvas canvas = play(5);
		PlayerTank player = canvas.engine.player;
		canvas.countdown = 3;
		Host.frames(canvas, 3);
		assertEquals(33, canvas.state);
		assertEquals(1, canvas.engine.enemies.enemyState[9][0]);
		read(canvas);
		assertEquals(1056, player.posY);
		shootAll(canvas);
		finish(canvas);
		assertEquals(4, canvas.stage);

		until(canvas, 4);
		player.posX = 980;
		player.posY = 300;
		Host.frames(canvas, 1);
		assertEquals(35, canvas.state);
		read(canvas);
		assertFalse(canvas.optionF);
		player.posX = 450;
		player.posY = 640;
		Host.frames(canvas, 1);
		assertEquals(41, canvas.state);
		// Fire turns the page only once the missile has come down to the tank.
		Host.frames(canvas, 40);
		assertEquals(player.posY, canvas.missileY);
		read(canvas);
		finish(canvas);
		assertEquals(3, canvas.stage);

		until(canvas, 4);
		for (int i = 0; i < 8; i++) {
			shoot(canvas, i);
		}
		assertEquals(39, canvas.state);
		read(canvas);
		assertEquals(38, canvas.state);
		for (int i = 0; i < 100 && canvas.state == 38; i++) {
			Host.frames(canvas, 1);
		}
		assertEquals(100, canvas.engine.scrollY);
		assertEquals(36, canvas.state);
		read(canvas);
		Host.frames(canvas, 1);
		assertEquals(40, canvas.state);
		// 40 pushes the tank back 12 px a reading until it is below the line of y 261.
		for (int i = 0; i < 10 && canvas.state == 40; i++) {
			read(canvas);
			Host.frames(canvas, 1);
		}
		assertEquals(4, canvas.state);
		// The northern wave falls to shells fired from the strip: the arrows drive the tank below
		// each unit, up pressed and released before a frame turns it without moving it, and a
		// charged shell goes up. shoot() stood the tank in the line of fire of the first eight;
		// the strip starts whole.
		player.health = 10;
		for (int i = 8; i < 12; i++) {
			short[] unit = canvas.engine.enemies.enemyState[i];
			for (int step = 0; step < 300 && unit[0] == 1; step++) {
				int key = player.posX < unit[1] - 4 ? -4 : player.posX > unit[1] + 4 ? -3 : 0;
				if (key != 0) {
					canvas.keyPressed(key);
					Host.frames(canvas, 1);
					canvas.keyReleased(key);
				} else {
					Host.press(canvas, -1);
					canvas.keyPressed(-5);
					Host.frames(canvas, 10);
					canvas.keyReleased(-5);
					Host.frames(canvas, 10);
				}
			}
			assertEquals(2, unit[0]);
		}
		finish(canvas);
		assertEquals(7, canvas.stage);

		until(canvas, 4);
		shootAll(canvas);
		assertEquals(44, canvas.state);
		read(canvas);
		assertEquals(11, canvas.state);
		for (int i = 0; i < 250 && canvas.state == 11; i++) {
			Host.frames(canvas, 1);
		}
		assertEquals(3, canvas.state);

		// A new run from the title has its stage 4 rescue again.
		Host.press(canvas, -5);
		assertEquals(13, canvas.state);
		canvas.stage = 4;
		Host.frames(canvas, 3);
		canvas.state = 4;
		player = canvas.engine.player;
		player.posX = 980;
		player.posY = 300;
		Host.frames(canvas, 1);
		assertEquals(35, canvas.state);
	}
}
