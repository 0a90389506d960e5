package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The player's tank: keys, movement blocked by terrain and units, the fire charge, the shells and
 * what a destroyed unit brings about. Like everywhere in BattleScreen, the tank is 36x38 pixels.
 */
public class PlayerTank {

	BattleScreen game;

	// World position in pixels, top-left corner of the tank.
	public short posX;
	public short posY;

	// Fire charge, grown while fire is held; BattleScreen flashes the gauge when it is full (30).
	public int charge;
	public boolean charging;

	public boolean visible;

	/**
	 * 1 up, 2 down, 3 left, 4 right, 5 still, 6 dash. moveDirection is the way the tank really
	 * moved this frame, in the same codes, or 0; clampScroll scrolls by it.
	 */
	public byte moveState;
	public byte moveDirection;

	// Facing, in keyReleased's codes: 1 down, 2 up, 3 right, 4 left.
	public byte direction;
	public boolean moving;

	public short speed = 4;
	public short speedX = 4;
	public short speedY = 4;
	public short scrollSpeed = 4;

	// Track animation 0..2, 3 when terrain blocks.
	public byte frame;

	public int range;
	public byte weaponType = 1;
	public boolean canFire;
	// Shells not in flight; BattleScreen refills it to 10 at wave changes.
	public int ammo;
	public int kills;
	public int health;
	public int talkPhase;

	// False for the 201 frames after a supply truck (notice) or a fuel truck (hint) is destroyed.
	public boolean noticeDone;
	public boolean hintDone;

	/**
	 * Frames {x, y, w, h}: bodyRects of tank_0.png by direction - 1, carRects of tank_2.png,
	 * truckRects of tank_3.png, pickupRects of the item sheet.
	 */
	public short[][] bodyRects = { { 0, 0, 36, 38 }, { 36, 0, 36, 38 }, { 72, 0, 36, 38 }, { 108, 0, 36, 38 } };
	public short[][] carRects = { { 0, 0, 36, 38 } };
	public short[][] truckRects = { { 0, 0, 36, 38 }, { 36, 0, 36, 38 }, { 72, 0, 36, 38 }, { 108, 0, 36, 38 } };
	public short[][] pickupRects = { { 0, 0, 24, 24 }, { 24, 0, 24, 24 }, { 48, 0, 24, 24 } };

	// Start of each stage, inside the view that StageView.loadStage sets. Stages 2, 4 and 7 start
	// in the zone that their exit asks the player to return to.
	public static short[][] startPositions = { { 70, 530 }, { 70, 1130 }, { 120, 1560 }, { 100, 1560 },
			{ 456, 650 }, { 80, 1100 }, { 120, 1560 }, { 456, 650 } };

	// Each shell is {flying, x, y, dx, dy, distance left}, centred on x, y.
	public int[][] shells = new int[10][6];

	// Each explosion is {frame, x, y}; frame -1 is idle, 0..7 show dustImages[frame / 2].
	public int[][] explosions = new int[4][3];

	public PlayerTank(BattleScreen game) {
		this.game = game;
	}

	/**
	 * Arrows and 2/8/4/6 move, fire and 5 start charging. Every key of state 4 comes here first.
	 */
	public void handleKey(int keyCode) {
		switch (keyCode) {
		case BattleCanvas.KEY_UP:
		case Canvas.KEY_NUM2:
			this.moveState = 1;
			this.direction = 2;
			this.moving = true;
			break;
		case BattleCanvas.KEY_DOWN:
		case Canvas.KEY_NUM8:
			this.moveState = 2;
			this.direction = 1;
			this.moving = true;
			break;
		case BattleCanvas.KEY_LEFT:
		case Canvas.KEY_NUM4:
			this.moveState = 3;
			this.direction = 4;
			this.moving = true;
			break;
		case BattleCanvas.KEY_RIGHT:
		case Canvas.KEY_NUM6:
			this.moveState = 4;
			this.direction = 3;
			this.moving = true;
			break;
		case BattleCanvas.KEY_FIRE:
		case Canvas.KEY_NUM5:
			this.charging = true;
			break;
		}
	}

	/**
	 * Called once when a stage loads: the tank goes to the stage's start, whole and unarmed.
	 */
	public void startStage() {
		this.posX = startPositions[this.game.game.stage][0];
		this.posY = startPositions[this.game.game.stage][1];
		this.health = 10;
		this.charge = 0;
		this.charging = false;
		this.moveState = 5;
		this.moveDirection = 0;
		this.direction = 2;
		this.moving = false;
		this.frame = 0;
		this.range = 60;
		this.ammo = 10;
		this.canFire = true;
		this.kills = 0;
		this.talkPhase = 0;
		this.noticeDone = true;
		this.hintDone = true;
		for (int i = 0; i < this.shells.length; i++) {
			this.shells[i][0] = 0;
		}
		for (int i = 0; i < this.explosions.length; i++) {
			this.explosions[i][0] = -1;
		}
	}

	/**
	 * One frame of the tank. It moves by itself only in live play (state 4); a step onto terrain,
	 * an enemy or a unit is undone.
	 */
	public void updateTank() {
		this.moveDirection = 0;
		if (this.game.game.state == 4) {
			if (this.moveState >= 1 && this.moveState <= 4) {
				step(this.moveState, this.speed);
				if (isBlocked()) {
					step(this.moveState, -this.speed);
					this.frame = 3;
				} else if (hitsEnemy() || hitsUnit()) {
					step(this.moveState, -this.speed);
				} else {
					this.moveDirection = this.moveState;
					this.frame = (byte) ((this.frame + 1) % 3);
				}
			} else if (this.moveState == 6) {
				// keyReleased has dashed the tank already; the camera follows one step.
				this.moveDirection = (byte) (this.direction == 1 ? 2 : this.direction == 2 ? 1 : this.direction == 3 ? 4 : 3);
				this.moveState = 5;
			}
			if (this.charging && this.charge < 30) {
				this.charge++;
			}
		}
		this.moving = this.moveState >= 1 && this.moveState <= 4;
		this.canFire = this.ammo > 0;
		this.visible = this.health > 0;
	}

	// Moves the tank by distance in a moveState direction.
	private void step(int way, int distance) {
		if (way == 1) {
			this.posY -= distance;
		} else if (way == 2) {
			this.posY += distance;
		} else if (way == 3) {
			this.posX -= distance;
		} else if (way == 4) {
			this.posX += distance;
		}
	}

	public boolean isBlocked() {
		return blocks(this.posX, this.posY);
	}

	/**
	 * True when a 36x38 box at x, y leaves the map or covers a wall: map values of 2 and more
	 * (sheet tile 1 on) are walls, 1 is open ground.
	 */
	public boolean blocks(int x, int y) {
		int rows = StageView.stageSizes[this.game.game.stage][0];
		int cols = StageView.stageSizes[this.game.game.stage][1];
		int tile = this.game.map.tileSize;
		if (x < 0 || y < 0 || x + 36 > cols * tile || y + 38 > rows * tile) {
			return true;
		}
		for (int row = y / tile; row <= (y + 37) / tile; row++) {
			for (int col = x / tile; col <= (x + 35) / tile; col++) {
				if (this.game.map.mapData[row * cols + col] >= 2) {
					return true;
				}
			}
		}
		return false;
	}

	// An active tank, types 0-5, under the player.
	public boolean hitsEnemy() {
		return touchedUnit(0, 5) >= 0;
	}

	// An active vehicle, types 6-8, under the player.
	public boolean hitsUnit() {
		return touchedUnit(6, 8) >= 0;
	}

	private int touchedUnit(int firstType, int lastType) {
		short[][] units = this.game.enemies.enemyState;
		for (int i = 0; i < units.length; i++) {
			if (units[i][0] == 1 && units[i][7] >= firstType && units[i][7] <= lastType
					&& this.game.overlaps(this.posX, this.posY, 36, 38, units[i][1], units[i][2], 36, 38)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Launches a shell from the tank's centre in its facing over range pixels, then range goes
	 * back to the uncharged 60 that keyReleased adds the next charge to.
	 */
	public void fire() {
		for (int i = 0; i < this.shells.length; i++) {
			if (this.shells[i][0] == 0) {
				this.shells[i][0] = 1;
				this.shells[i][1] = this.posX + 18;
				this.shells[i][2] = this.posY + 19;
				this.shells[i][3] = this.direction == 3 ? 12 : this.direction == 4 ? -12 : 0;
				this.shells[i][4] = this.direction == 1 ? 12 : this.direction == 2 ? -12 : 0;
				this.shells[i][5] = this.range;
				this.ammo--;
				break;
			}
		}
		this.range = 60;
	}

	/**
	 * The end of unit i. Its flag becomes 2, neither dormant (0) nor active (1), so no wake loop
	 * brings it back. Counting by type is the caller's: countDestroyed after a shell, state 29 by
	 * itself.
	 */
	public void destroyEnemy(int i) {
		short[] unit = this.game.enemies.enemyState[i];
		unit[0] = 2;
		this.kills++;
		for (int e = 0; e < this.explosions.length; e++) {
			if (this.explosions[e][0] < 0) {
				this.explosions[e][0] = 0;
				this.explosions[e][1] = unit[1];
				this.explosions[e][2] = unit[2];
				break;
			}
		}
		if (unit[7] == 6) {
			this.game.enemies.radioCarAlive = false;
			// Stage 1: the comms car is down, lines14 calls the attack.
			if (this.game.game.stage == 1) {
				this.game.game.state = 27;
			}
		} else if (unit[7] == 7) {
			this.hintDone = false;
		} else if (unit[7] == 8) {
			this.noticeDone = false;
		}
	}

	public void drawTank(Graphics g) {
		if (this.visible) {
			if (this.moving) {
				this.game.drawSprite(g, this.game.game.smokeImages[this.frame % 2], this.posX - this.game.scrollX, this.posY - this.game.scrollY, 20);
			}
			this.game.drawSprite(g, this.game.game.tankImages[0], this.posX - this.game.scrollX, this.posY - this.game.scrollY, this.bodyRects[this.direction - 1], 20);
		}
	}

	/**
	 * Moves the shells in live play and draws them with the explosions. A shell that reaches an
	 * active unit destroys it and is counted by the unit's type.
	 */
	public void drawShots(Graphics g) {
		boolean play = this.game.game.state == 4;
		for (int i = 0; i < this.shells.length; i++) {
			int[] shell = this.shells[i];
			if (shell[0] == 0) {
				continue;
			}
			if (play) {
				// The last step is cut to the distance left, so a shell stops at its range.
				int step = Math.min(12, shell[5]);
				shell[1] += shell[3] / 12 * step;
				shell[2] += shell[4] / 12 * step;
				shell[5] -= step;
				int hit = shellHit(shell[1], shell[2]);
				if (hit >= 0) {
					destroyEnemy(hit);
					this.game.game.countDestroyed(hit);
					trainingKill();
				}
				if (hit >= 0 || shell[5] <= 0) {
					shell[0] = 0;
					if (this.ammo < 10) {
						this.ammo++;
					}
					continue;
				}
			}
			this.game.drawSprite(g, this.game.game.playerBulletImage, shell[1] - 3 - this.game.scrollX, shell[2] - 3 - this.game.scrollY, 20);
		}
		for (int e = 0; e < this.explosions.length; e++) {
			if (this.explosions[e][0] >= 0) {
				this.game.drawSprite(g, this.game.game.dustImages[this.explosions[e][0] / 2], this.explosions[e][1] - this.game.scrollX, this.explosions[e][2] - this.game.scrollY, 20);
				if (play && ++this.explosions[e][0] > 7) {
					this.explosions[e][0] = -1;
				}
			}
		}
	}

	private int shellHit(int x, int y) {
		short[][] units = this.game.enemies.enemyState;
		for (int i = 0; i < units.length; i++) {
			if (units[i][0] == 1 && x >= units[i][1] && x < units[i][1] + 36 && y >= units[i][2] && y < units[i][2] + 38) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Stage 0, lines07: destroy three tanks of different models. The first kill shows lines09
	 * (talkPhase 0), the second lines10 (talkPhase 2); all three models destroyed pass the
	 * training (trainingPassed).
	 */
	private void trainingKill() {
		if (this.game.game.stage != 0) {
			return;
		}
		if (this.kills <= 2) {
			this.talkPhase = (this.kills - 1) * 2;
			this.game.game.state = 20;
		}
		short[][] units = this.game.enemies.enemyState;
		int models = 0;
		for (int model = 0; model < 3; model++) {
			for (int i = 0; i < units.length; i++) {
				if (units[i][0] == 2 && units[i][7] / 2 == model) {
					models++;
					break;
				}
			}
		}
		if (models == 3) {
			this.game.game.trainingPassed = true;
		}
	}
}
