package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The enemy units of a stage: their data, movement, fire and shells. Units are 36x38 pixels like
 * the player.
 */
public class EnemyManager {

	BattleScreen game;

	/**
	 * One row per unit: [0] 1 active, 0 dormant (woken by BattleScreen or states 29/30), 2
	 * destroyed; [1] x, [2] y in world pixels; [3] heading 1 up, 2 down, 3 left, 4 right; [4]
	 * frames until it may fire again; [5] step per frame; [6] is not used; [7] type: 0-1 light,
	 * 2-3 medium, 4-5 heavy tank, 6 comms car, 7 fuel truck, 8 supply truck.
	 */
	public short[][] enemyState = new short[0][8];

	// The minimap's nine slots: 1 while unit i is active.
	public byte[] enemyAlive = new byte[9];

	public boolean radioCarAlive;

	// enemy0..8.png, one sheet per type; frameRects by heading - 1.
	public Image[] images = new Image[9];
	public short[][] frameRects = { { 0, 0, 36, 38 }, { 36, 0, 36, 38 }, { 72, 0, 36, 38 }, { 108, 0, 36, 38 } };

	public int noticeTimer = 0;
	public int hintTimer = 0;

	// Each shell is {flying, x, y, dx, dy, distance left}, centred on x, y.
	public int[][] shells = new int[12][6];

	/**
	 * Units per stage as {flag, x, y, heading, type}, inside StageView.stageSizes. Dormant waves
	 * start where BattleScreen and states 29/30 wake them: stage 2 from 9 (unit 7 is the fuel
	 * convoy), stage 3 from 8 (the first eight are the kills it asks for), stages 5 and 6 from 9.
	 */
	public static short[][][] stageUnits = {
			// 0: training, one tank of each model; the heavy one waits in the north.
			{ { 1, 300, 380, 3, 0 }, { 1, 100, 220, 2, 2 }, { 1, 460, 40, 3, 4 } },
			// 1: the comms car behind the tanks.
			{ { 1, 300, 900, 3, 0 }, { 1, 500, 700, 2, 1 }, { 1, 150, 520, 4, 2 }, { 1, 600, 300, 3, 3 },
					{ 1, 220, 200, 4, 0 }, { 1, 360, 100, 4, 6 } },
			// 2: scouting.
			{ { 1, 300, 1200, 4, 0 }, { 1, 700, 1300, 3, 1 }, { 1, 900, 1000, 1, 2 }, { 1, 200, 800, 2, 3 },
					{ 1, 800, 600, 3, 4 }, { 1, 400, 300, 4, 0 }, { 1, 900, 200, 3, 1 }, { 1, 500, 820, 4, 7 },
					{ 1, 700, 120, 3, 8 }, { 0, 300, 1000, 2, 2 }, { 0, 600, 1100, 2, 3 }, { 0, 800, 1400, 3, 4 },
					{ 0, 450, 1300, 4, 1 } },
			// 3: eight in the south, then the wave that patrols the north.
			{ { 1, 300, 1400, 4, 0 }, { 1, 700, 1300, 3, 1 }, { 1, 900, 1100, 1, 2 }, { 1, 200, 1000, 2, 3 },
					{ 1, 600, 900, 3, 4 }, { 1, 400, 700, 4, 5 }, { 1, 800, 600, 3, 0 }, { 1, 150, 500, 4, 2 },
					{ 0, 200, 150, 2, 2 }, { 0, 450, 180, 1, 4 }, { 0, 700, 160, 2, 3 }, { 0, 900, 200, 1, 5 } },
			// 4: the rescue.
			{ { 1, 200, 420, 4, 0 }, { 1, 700, 500, 3, 2 }, { 1, 880, 120, 2, 4 }, { 1, 300, 100, 4, 1 },
					{ 1, 600, 250, 3, 8 } },
			// 5: the hold, on the map of stage 1.
			{ { 1, 100, 700, 4, 0 }, { 1, 300, 600, 3, 1 }, { 1, 500, 800, 2, 2 }, { 1, 600, 500, 3, 3 },
					{ 1, 200, 400, 4, 4 }, { 1, 400, 300, 2, 0 }, { 1, 600, 120, 3, 1 }, { 1, 100, 150, 4, 7 },
					{ 1, 350, 880, 3, 8 }, { 0, 100, 100, 2, 2 }, { 0, 300, 150, 2, 3 }, { 0, 500, 80, 2, 4 },
					{ 0, 600, 700, 3, 5 } },
			// 6: the jungle, on the map of stage 2.
			{ { 1, 300, 1200, 4, 0 }, { 1, 700, 1300, 3, 1 }, { 1, 900, 1000, 1, 2 }, { 1, 200, 800, 2, 3 },
					{ 1, 800, 600, 3, 4 }, { 1, 400, 300, 4, 5 }, { 1, 900, 200, 3, 0 }, { 1, 500, 820, 4, 7 },
					{ 1, 700, 120, 3, 8 }, { 0, 300, 1300, 4, 2 }, { 0, 600, 1400, 3, 3 }, { 0, 820, 1200, 1, 4 },
					{ 0, 500, 1500, 4, 5 } },
			// 7: the river bank, on the map of stage 4.
			{ { 1, 200, 420, 4, 0 }, { 1, 700, 500, 3, 1 }, { 1, 880, 120, 2, 2 }, { 1, 300, 100, 4, 3 },
					{ 1, 600, 250, 3, 4 }, { 1, 950, 650, 1, 5 } } };

	public EnemyManager(BattleScreen game) {
		this.game = game;
	}

	/**
	 * Loads the units of a stage. The images were freed by the last transition; stage 5's hold
	 * starts its countdown.
	 */
	public void setStage(int stage) {
		short[][] data = stageUnits[stage];
		this.enemyState = new short[data.length][8];
		for (int i = 0; i < data.length; i++) {
			this.enemyState[i][0] = data[i][0];
			this.enemyState[i][1] = data[i][1];
			this.enemyState[i][2] = data[i][2];
			this.enemyState[i][3] = data[i][3];
			// Light tanks and vehicles step 2 a frame, medium and heavy tanks 1.
			this.enemyState[i][5] = (short) (data[i][4] <= 1 || data[i][4] >= 6 ? 2 : 1);
			this.enemyState[i][7] = data[i][4];
		}
		for (int i = 0; i < this.shells.length; i++) {
			this.shells[i][0] = 0;
		}
		this.radioCarAlive = true;
		this.noticeTimer = 0;
		this.hintTimer = 0;
		this.game.game.loadEnemyImages();
		if (stage == 5) {
			this.game.game.countdown = this.game.game.countdownStart;
		}
		refresh();
	}

	/**
	 * One frame of live play (state 4): the story events that units start, death, and the units'
	 * moves and fire. Units stand still while !player.hintDone and hold fire while
	 * !player.noticeDone.
	 */
	public void updateEnemies() {
		BattleCanvas canvas = this.game.game;
		PlayerTank player = this.game.player;
		if (canvas.state != 4) {
			return;
		}
		if (canvas.stage == 5) {
			canvas.countdown--;
		}
		if (player.health <= 0) {
			// Stage 0 repeats the training (lines13), in stage 1 Green Light takes over (lines15);
			// elsewhere the run ends: the transition finds no health and shows game over.
			if (canvas.stage == 0) {
				canvas.state = 25;
			} else if (canvas.stage == 1) {
				canvas.state = 28;
			} else {
				canvas.counter = 0;
				canvas.state = 15;
			}
			return;
		}
		for (int i = 0; i < this.enemyState.length; i++) {
			short[] unit = this.enemyState[i];
			if (unit[0] != 1) {
				continue;
			}
			// Stage 0: the heavy tank comes into view (lines11); the end of state 21 clears
			// heavyTankUnseen, so it shows once.
			if (canvas.stage == 0 && unit[7] >= 4 && canvas.heavyTankUnseen && inView(unit)) {
				canvas.state = 21;
			}
			// Stage 2: the fuel convoy comes into view (lines16); the end of state 29 sets ready.
			if (canvas.stage == 2 && i == 7 && !canvas.ready && inView(unit)) {
				canvas.state = 29;
			}
			if (player.hintDone) {
				move(unit);
			}
			if (unit[4] > 0) {
				unit[4]--;
			} else if (player.noticeDone && unit[7] <= 5) {
				aim(unit);
			}
		}
		refresh();
	}

	private boolean inView(short[] unit) {
		return this.game.overlaps(unit[1], unit[2], 36, 38, this.game.scrollX, this.game.scrollY, this.game.game.screenWidth, this.game.game.screenHeight);
	}

	// One step along the heading; terrain, the map edge or the player turn the unit instead.
	private void move(short[] unit) {
		int x = unit[1] + (unit[3] == 3 ? -unit[5] : unit[3] == 4 ? unit[5] : 0);
		int y = unit[2] + (unit[3] == 1 ? -unit[5] : unit[3] == 2 ? unit[5] : 0);
		PlayerTank player = this.game.player;
		if (player.blocks(x, y) || this.game.overlaps(x, y, 36, 38, player.posX, player.posY, 36, 38)) {
			unit[3] = (short) (Math.abs(this.game.random.nextInt() % 4) + 1);
		} else {
			unit[1] = (short) x;
			unit[2] = (short) y;
		}
	}

	/**
	 * A tank fires when the player is within 200 px in line with it, along a row or a column; it
	 * turns to face the player first.
	 */
	private void aim(short[] unit) {
		PlayerTank player = this.game.player;
		int dx = player.posX - unit[1];
		int dy = player.posY - unit[2];
		if (Math.abs(dx) < 18 && Math.abs(dy) < 200) {
			unit[3] = (short) (dy < 0 ? 1 : 2);
		} else if (Math.abs(dy) < 19 && Math.abs(dx) < 200) {
			unit[3] = (short) (dx < 0 ? 3 : 4);
		} else {
			return;
		}
		for (int s = 0; s < this.shells.length; s++) {
			if (this.shells[s][0] == 0) {
				this.shells[s][0] = 1;
				this.shells[s][1] = unit[1] + 18;
				this.shells[s][2] = unit[2] + 19;
				this.shells[s][3] = unit[3] == 3 ? -8 : unit[3] == 4 ? 8 : 0;
				this.shells[s][4] = unit[3] == 1 ? -8 : unit[3] == 2 ? 8 : 0;
				this.shells[s][5] = 200;
				// Heavier tanks reload faster: 30 frames for light, 25 medium, 20 heavy.
				unit[4] = (short) (30 - unit[7] / 2 * 5);
				break;
			}
		}
	}

	public void drawEnemies(Graphics g) {
		for (int i = 0; i < this.enemyState.length; i++) {
			short[] unit = this.enemyState[i];
			if (unit[0] == 1) {
				this.game.drawSprite(g, this.images[unit[7]], unit[1] - this.game.scrollX, unit[2] - this.game.scrollY, this.frameRects[unit[3] - 1], 20);
			}
		}
	}

	/**
	 * Moves the shells in live play and draws them. A shell that reaches the player costs one
	 * health point.
	 */
	public void drawEnemyShots(Graphics g) {
		PlayerTank player = this.game.player;
		for (int s = 0; s < this.shells.length; s++) {
			int[] shell = this.shells[s];
			if (shell[0] == 0) {
				continue;
			}
			if (this.game.game.state == 4) {
				shell[1] += shell[3];
				shell[2] += shell[4];
				shell[5] -= 8;
				if (player.visible && shell[1] >= player.posX && shell[1] < player.posX + 36 && shell[2] >= player.posY && shell[2] < player.posY + 38) {
					player.health--;
					shell[0] = 0;
					continue;
				}
				if (shell[5] <= 0) {
					shell[0] = 0;
					continue;
				}
			}
			this.game.drawSprite(g, this.game.game.enemyBombImage, shell[1] - 3 - this.game.scrollX, shell[2] - 3 - this.game.scrollY, 20);
		}
	}

	// Brings the minimap slots up to date; the radar calls it every frame too.
	public void refresh() {
		for (int i = 0; i < this.enemyAlive.length; i++) {
			this.enemyAlive[i] = (byte) (i < this.enemyState.length && this.enemyState[i][0] == 1 ? 1 : 0);
		}
	}
}
