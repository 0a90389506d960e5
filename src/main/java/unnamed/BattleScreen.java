/*
 * Runs one stage of a battle. The constructor builds the map, the player tank and the enemy
 * manager, each with a link back to this object. update loads the shared images and sets up the
 * stage, and it must run before paint, because paint draws those images. Each paint call advances
 * the player and the enemies and draws the layered scene and the overlay. It then runs
 * stage-specific scripted events by writing game.state, and ends with checkStageEnd. scrollX and
 * scrollY are the camera offset that clampScroll moves and the stage teleports overwrite, and the
 * other collaborators also hold this object.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen {

	BattleCanvas game;
	StageView map;
	PlayerTank player;
	EnemyManager enemies;
	Random random;

	/**
	 * Camera offset in world pixels. The scripted teleports below place the player at world
	 * (600,264) with scroll (480,168), which puts the tank at screen (120,96).
	 */
	public short scrollX = 0;
	public short scrollY = 0;
	/**
	 * Set by the stage 2 exit. At stage 4 it picks which target rectangle counts and whether the
	 * exit leads to state 42 or 41.
	 */
	public boolean retryMode = false;
	/**
	 * Marks the second half of stage 3. While set, canScroll refuses downward scrolling and the
	 * enemies from index 8 patrol between two y bounds.
	 */
	public boolean phaseTwo = false;
	/**
	 * Runs 0..40 and wraps, giving 41 steps. At the wrap 40 is followed by 0, so two even frames
	 * come in a row; blink effects use its parity.
	 */
	public byte frameCounter = 0;
	/**
	 * Lifts the minimap this many pixels above the bottom edge. The charge bar is not lifted.
	 */
	public int bottomOffset = 150;

	public BattleScreen(BattleCanvas game) {
		this.game = game;
		map = new StageView(this);
		player = new PlayerTank(this);
		enemies = new EnemyManager(this);
		random = new Random();
	}

	/**
	 * Reads the stage from game.stage. Images are loaded only where their slot is still null, so
	 * repeated calls reload nothing that already succeeded.
	 */
	public void update(int stage) {
		loadImages();
		map.loadStage();
		player.startStage();
		enemies.setStage(game.stage);
	}

	/**
	 * Logic and drawing share this one call: updateTank and updateEnemies run here, once per
	 * painted frame. The draw order sets the layering, so cover overdraws the units and the enemy
	 * shots sit above the cover.
	 */
	public void paint(Graphics g) {
		clampScroll();
		map.drawMap(g);
		player.updateTank();
		player.drawTank(g);
		enemies.updateEnemies();
		enemies.drawEnemies(g);
		player.drawShots(g);

		// Scripted stage 2 entry. Until intro is set, a tank above y 432 is pushed down 1 pixel a
		// frame in state 32, so starting at 400 takes 32 frames. If game.ready is already set, it
		// switches to state 30 and latches intro instead.
		if (game.stage == 2 && !game.intro && player.posY < 432) {
			if (game.ready) {
				game.state = 30;
				game.intro = true;
			} else {
				game.state = 32;
				player.posY = (short) (player.posY + 1);
			}
		}

		if (game.stage == 1 || game.stage == 2 || game.stage == 3 || game.stage == 5 || game.stage == 6) {
			map.drawCover(g);
		}

		enemies.drawEnemyShots(g);

		// Each notice stays up while its timer counts 1..201, then its done flag stops it. Both
		// notices draw at the same spot (anchor 17, top-centre at x 88), so two pending notices
		// overlap.
		if (!player.noticeDone) {
			g.setColor(0);
			g.drawString("供给车击毁", 88, 110, 17);
			g.drawString("敌人开炮暂停", 88, 130, 17);
			enemies.noticeTimer++;
			if (enemies.noticeTimer > 200) {
				enemies.noticeTimer = 0;
				player.noticeDone = true;
			}
		}

		if (!player.hintDone) {
			g.setColor(0);
			g.drawString("燃料车击毁", 88, 110, 17);
			g.drawString("敌人行动暂停", 88, 130, 17);
			enemies.hintTimer++;
			if (enemies.hintTimer > 200) {
				enemies.hintTimer = 0;
				player.hintDone = true;
			}
		}

		// Anchor 36 is bottom-left, so the minimap's bottom edge sits 5 + bottomOffset pixels
		// above the screen bottom.
		g.drawImage(game.minimapImages[0], 2, game.screenHeight - 5 - bottomOffset, 36);

		if (frameCounter < 40) {
			frameCounter++;
		} else {
			frameCounter = 0;
		}

		// Alive enemies blink on even frames. Index i maps to column i%3 and row i/3 of a 3x3
		// grid, with row 2 at the bottom. For i=4 the marker lands at x 2 + cellWidth/3, one third
		// of cellHeight above the minimap base.
		if (frameCounter % 2 == 0) {
			for (int i = 0; i < enemies.enemyAlive.length; i++) {
				if (enemies.enemyAlive[i] == 1) {
					this.drawSprite(g, game.minimapImages[1], 2 + (game.cellWidth / 3 * (i % 3)), game.screenHeight - 5 - game.cellHeight * (2 - i / 3) / 3 - bottomOffset, game.gridCells[i], 36);
				}
			}
		}

		g.drawImage(game.greenLineImage, 2, game.screenHeight - 5 - bottomOffset, 36);
		g.drawImage(game.bloodImages[0], game.screenWidth, game.screenHeight - 5, 40);
		if (player.visible && player.charging) {
			// The bar shifts left 3 pixels per charge point. At 30 (a 90-pixel shift) it flashes
			// by alternating images 1 and 2.
			if (player.charge == 30) {
				if (frameCounter % 2 == 0) {
					g.drawImage(game.bloodImages[1], game.screenWidth - player.charge * 3, game.screenHeight - 5 - 7, 40);
				} else {
					g.drawImage(game.bloodImages[2], game.screenWidth - player.charge * 3, game.screenHeight - 5 - 7, 40);
				}
			} else {
				g.drawImage(game.bloodImages[1], game.screenWidth - player.charge * 3, game.screenHeight - 5 - 7, 40);
			}
		}

		if (game.shotFired) {
			// lastCharge drops by 10 for the draw and again for the test, so 20 per frame. The flag
			// clears once 176 - lastCharge*3 exceeds 226, that is, once lastCharge is -17 or less.
			g.drawImage(game.bloodImages[1], game.screenWidth - (game.lastCharge -= 10) * 3, game.screenHeight - 5 - 7, 40);
			if (game.screenWidth - (game.lastCharge -= 10) * 3 > game.screenWidth + 50) {
				game.shotFired = false;
			}
		}

		// Weather overlay per stage. paintBackdrop uses a narrower list, where only stage 0 gets
		// streaks.
		if (game.stage == 0 || game.stage == 4 || game.stage == 7) {
			map.drawStreaks(g);
		} else if (game.stage == 1 || game.stage == 5) {
			map.drawSnow(g);
		} else if (game.stage == 2 || game.stage == 3 || game.stage == 6) {
			map.drawBubbles(g);
		}

		// Stage 5 second wave. It fires when countdown falls below 1, or when no enemy is active,
		// and then moves the camera and the tank. Entries from index 9 whose column 0 is 0 become
		// 1. Because this runs before checkStageEnd, the revived wave stops the stage from ending
		// on the frame the first wave is cleared, as long as some such entry was still 0.
		if (game.stage == 5 && !game.enemiesReset) {
			if (game.countdown - 1 < 0) {
				game.state = 33;
				scrollX = 480;
				scrollY = 168;
				player.posX = 600;
				player.posY = 264;
				for (int i = 9; i < enemies.enemyState.length; i++) {
					if (enemies.enemyState[i][0] == 0) {
						enemies.enemyState[i][0] = 1;
					}
				}
				game.enemiesReset = true;
			}
			// Same teleport as above, but also refills ammo to 10 and clears every minimap marker.
			if (noEnemiesLeft()) {
				game.state = 33;
				scrollX = 480;
				scrollY = 168;
				player.posX = 600;
				player.posY = 264;
				player.ammo = 10;
				for (int i = 0; i < enemies.enemyAlive.length; i++) {
					enemies.enemyAlive[i] = 0;
				}
				for (int i = 9; i < enemies.enemyState.length; i++) {
					if (enemies.enemyState[i][0] == 0) {
						enemies.enemyState[i][0] = 1;
					}
				}
				game.enemiesReset = true;
			}
		}

		// Stage 6 second wave, latched by stage6Reset. It puts the tank at screen (312-192,
		// 456-360) = (120,96), the same spot as stage 5, and revives entries from index 9.
		if (game.stage == 6 && !game.stage6Reset && noEnemiesLeft()) {
			game.state = 45;
			scrollX = 192;
			scrollY = 360;
			player.posX = 312;
			player.posY = 456;
			player.ammo = 10;
			for (int i = 0; i < enemies.enemyAlive.length; i++) {
				enemies.enemyAlive[i] = 0;
			}
			for (int i = 9; i < enemies.enemyState.length; i++) {
				if (enemies.enemyState[i][0] == 0) {
					enemies.enemyState[i][0] = 1;
				}
			}
			game.stage6Reset = true;
		}

		// targetHit latches the first touch, so states 34 and 35 are set at most once until
		// something clears the flag. Every overlap test here uses the tank as a 36x38 box.
		if (game.stage == 4) {
			if (retryMode) {
				if (overlaps(player.posX, player.posY, 36, 38, 0, 168, 96, 96) && !game.targetHit) {
					game.state = 34;
					game.targetHit = true;
				}
			} else if (overlaps(player.posX, player.posY, 36, 38, 960, 288, 96, 96) && !game.targetHit) {
				game.state = 35;
				game.targetHit = true;
			}

		} else if (game.stage == 3 && !phaseTwo) {
			// Eight kills end the first half: teleport, refill, clear markers, set phaseTwo and
			// revive entries from index 8. Since phaseTwo is now set, this branch is skipped from
			// the next frame on.
			if (player.kills >= 8) {
				player.posX = 264;
				player.posY = 552;
				scrollX = 192;
				scrollY = 456;
				player.ammo = 10;
				for (int i = 0; i < enemies.enemyAlive.length; i++) {
					enemies.enemyAlive[i] = 0;
				}
				phaseTwo = true;
				game.state = 39;
				for (int i = 8; i < enemies.enemyState.length; i++) {
					if (enemies.enemyState[i][0] == 0) {
						enemies.enemyState[i][0] = 1;
					}
					game.optionR = false;
				}
			} else if (player.posY <= 408) {
				game.state = 37;
				player.posY = (short) (player.posY + 1);
			} else if (player.posY > 408 && player.kills < 8) {
				for (int i = 0; i < enemies.enemyState.length; i++) {
					if (enemies.enemyState[i][2] <= 408) {
						enemies.enemyState[i][3] = 2;
					}
				}
			}
		} else if (game.stage == 3 && phaseTwo) {
			// Only live play: the climb of state 38 passes this line on its way to dialogue 36.
			if (game.state == 4 && player.posY <= 261) {
				game.state = 40;
			}
			// Column 3 is set to 1 at or below 216 and to 2 at or above 144. Values in between
			// keep the last setting, so the flip happens only at the two bounds.
			for (int i = 8; i < enemies.enemyState.length; i++) {
				if (enemies.enemyState[i][2] >= 216) {
					enemies.enemyState[i][3] = 1;
				} else if (enemies.enemyState[i][2] <= 144) {
					enemies.enemyState[i][3] = 2;
				}
			}
		}
		// Runs after the scripted resets above, so a wave revived this frame counts as enemies
		// left.
		checkStageEnd();
	}

	/**
	 * Each branch resets counter, briefingDone and dialogueLine before switching state. Stage 7 leads
	 * to 44 instead of 43. Stage 0 goes to 22 once trainingPassed is set.
	 */
	private void checkStageEnd() {
		switch (game.stage) {
		case 0:
			if (noEnemiesLeft() && !game.trainingPassed) {
				game.counter = 0;
				game.briefingDone = false;
				game.dialogueLine = 0;
				game.state = 43;
			}
			if (noEnemiesLeft() && game.trainingPassed) {
				game.state = 22;
			}
			break;
		case 1:
			if (noEnemiesLeft()) {
				game.counter = 0;
				game.briefingDone = false;
				game.dialogueLine = 0;
				game.state = 43;
			}
			break;
		case 2:
			// Both exits use the same 240x216 zone at (48,1440). With planted set, the exit fires
			// in any state and sets retryMode. Without it, the exit needs the intro done and state
			// 4, and it clears retryMode.
			if (game.planted) {
				if (overlaps(player.posX, player.posY, 36, 38, 48, 1440, 240, 216)) {
					game.counter = 0;
					game.briefingDone = false;
					game.dialogueLine = 0;
					game.state = 43;
					retryMode = true;
				}
			} else if (game.intro && game.state == 4 && overlaps(player.posX, player.posY, 36, 38, 48, 1440, 240, 216)) {
				game.counter = 0;
				game.briefingDone = false;
				game.dialogueLine = 0;
				game.state = 43;
				retryMode = false;
			}
			break;
		case 3:
			if (noEnemiesLeft()) {
				game.counter = 0;
				game.briefingDone = false;
				game.dialogueLine = 0;
				game.state = 43;
			}
			break;
		case 4:
			// stage4ExitDone latches this exit so it fires only once. retryMode, set on the
			// stage 2 exit, chooses state 42 over 41.
			if (game.targetHit && overlaps(player.posX, player.posY, 36, 38, 432, 600, 96, 96) && !game.stage4ExitDone) {
				game.counter = 0;
				game.briefingDone = false;
				game.dialogueLine = 0;
				if (!retryMode) {
					game.state = 41;
				} else {
					game.state = 42;
				}
				game.stage4ExitDone = true;
			}
			break;
		case 5:
			if (noEnemiesLeft()) {
				game.counter = 0;
				game.briefingDone = false;
				game.dialogueLine = 0;
				game.state = 43;
			}
			break;
		case 6:
			if (noEnemiesLeft()) {
				game.counter = 0;
				game.briefingDone = false;
				game.dialogueLine = 0;
				game.state = 43;
			}
			break;
		case 7:
			if (noEnemiesLeft()) {
				game.counter = 0;
				game.briefingDone = false;
				game.dialogueLine = 0;
				game.state = 44;
			}
			break;
		}
	}

	/**
	 * Any exception is printed and null is returned. The null checks in loadImages then retry that
	 * slot on the next update.
	 */
	public Image loadImage(String path) {

		Image result = null;

		try {
			result = Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public void drawSprite(Graphics g, Image img, int x, int y, int anchor) {
		drawSprite(g, img, x, y, 0, 0, img.getWidth(), img.getHeight(), anchor);
	}

	/**
	 * These overloads read frame as {fx, fy, fw, fh}, the source rectangle inside img.
	 */
	public void drawSprite(Graphics g, Image img, int x, int y, byte[] frame, int anchor) {
		drawSprite(g, img, x, y, frame[0], frame[1], frame[2], frame[3], anchor);
	}

	public void drawSprite(Graphics g, Image img, int x, int y, short[] frame, int anchor) {
		drawSprite(g, img, x, y, frame[0], frame[1], frame[2], frame[3], anchor);
	}

	public void drawSprite(Graphics g, Image img, int x, int y, int[] frame, int anchor) {
		drawSprite(g, img, x, y, frame[0], frame[1], frame[2], frame[3], anchor);
	}

	/**
	 * Clips to the fw x fh target box placed by the MIDP anchor, then draws the whole image
	 * top-left so that (fx,fy) lands on the box corner. Example, anchor 3 (centre) with x=100,
	 * y=50, fw=20, fh=10: the clip is (90,45,20,10) and the image is drawn at (90-fx, 45-fy).
	 * Anchor 0 is treated as 20; any other anchor draws nothing but still resets the clip.
	 */
	public void drawSprite(Graphics g, Image img, int x, int y, int fx, int fy, int fw, int fh, int anchor) {

		if (isOnScreen(x, y, fw, fh, anchor)) {

			switch (anchor) {
			case 0:
			case 20:
				g.setClip(x, y, fw, fh);
				g.drawImage(img, x - fx, y - fy, 20);
				break;
			case 3:
				g.setClip(x - (fw >>> 1), y - (fh >>> 1), fw, fh);
				g.drawImage(img, x - fx - (fw >>> 1), y - fy - (fh >>> 1), 20);
				break;
			case 17:
				g.setClip(x - (fw >>> 1), y, fw, fh);
				g.drawImage(img, x - fx - (fw >>> 1), y - fy, 20);
				break;
			case 24:
				g.setClip(x - fw, y, fw, fh);
				g.drawImage(img, x - fx - fw, y - fy, 20);
				break;
			case 33:
				g.setClip(x - (fw >>> 1), y - fh, fw, fh);
				g.drawImage(img, x - fx - (fw >>> 1), y - fy - fh, 20);
				break;
			case 36:
				g.setClip(x, y - fh, fw, fh);
				g.drawImage(img, x - fx, y - fy - fh, 20);
				break;
			}

			// Restores the full-screen clip so that later plain drawImage calls are not cut to
			// this sprite's box.
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
		}
	}

	/**
	 * In states 12 and 3 everything counts as visible. Otherwise only anchors 20 (y is the top
	 * edge) and 36 (y is the bottom edge) are tested, and any other anchor returns false.
	 */
	public boolean isOnScreen(int x, int y, int w, int h, int anchor) {

		if (game.state != 12 && game.state != 3) {

			switch (anchor) {
			case 20:
				if (!(x > -w && x < game.screenWidth && y > -h && y < game.screenHeight)) {
					break;
				}
				return true;
			case 36:
				if (!(x > -w && x < game.screenWidth && y > 0 && y < game.screenHeight + h)) {
					break;
				}
				return true;
			}

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Edges are inclusive, so touching boxes count: a 36-wide box at x 0 and one starting at x 36
	 * overlap.
	 */
	public boolean overlaps(int r1x, int r1y, int r1w, int r1h, int r2x, int r2y, int r2w, int r2h) {

		if (r2y + r2h >= r1y && r2y <= r1y + r1h && r2x + r2w >= r1x && r2x <= r1x + r1w) {
			return true;
		}
		return false;

	}

	// moveDirection: 1 up, 2 down, 3 left, 4 right
	public void clampScroll() {

		// Moves the camera one step in the tank's direction, then undoes the step if the tank is
		// not in the scroll margin or the camera left the map. The undo means a step that would
		// land on or past 0 is reverted, not clamped.
		short oldScrollX = scrollX;
		short oldScrollY = scrollY;

		if (player.moveDirection == 1) {
			scrollY -= player.speedY;

		} else if (player.moveDirection == 2) {
			scrollY += player.speedY;

		} else if (player.moveDirection == 3) {
			scrollX -= player.speedX;

		} else if (player.moveDirection == 4) {
			scrollX += player.speedX;
		}

		if (!canScroll() || isOutOfBounds()) {
			scrollX = oldScrollX;
			scrollY = oldScrollY;
		}
	}

	/**
	 * The screen is split into eighths, with integer division first. With a height of 208, 208/8*3
	 * = 78, so an upward scroll needs the tank's top at most 78 pixels from the screen top.
	 * Downward and rightward tests use the far edge (posY+38, posX+36) against 5/8.
	 */
	public boolean canScroll() {

		boolean scroll = false;

		if (player.moveDirection == 1) {
			if (player.posY - scrollY <= game.screenHeight / 8 * 3) {
				scroll = true;
			}
		} else if (player.moveDirection == 2) {
			if ((!phaseTwo || game.stage != 3) && player.posY - scrollY + 38 >= game.screenHeight / 8 * 5) {
				scroll = true;
			}

		} else if (player.moveDirection == 3) {
			if (player.posX - scrollX <= game.screenWidth / 8 * 3) {
				scroll = true;
			}
		} else if (player.moveDirection == 4) {
			if (player.posX - scrollX + 36 >= game.screenWidth / 8 * 5) {
				scroll = true;
			}
		}

		return scroll;
	}

	/**
	 * The limits are the map size in pixels minus the screen size. Column 0 of stageSizes is rows
	 * and column 1 is columns: 30 rows of 24-pixel tiles on a 208-high screen gives 720-208 = 512.
	 */
	public boolean isOutOfBounds() {

		boolean outOfBounds = false;

		if (player.moveDirection == 1) {
			if (scrollY <= 0) {
				outOfBounds = true;
			}
		} else if (player.moveDirection == 2) {
			if (scrollY >= StageView.stageSizes[game.stage][0] * map.tileSize - game.screenHeight) {
				outOfBounds = true;
			}
		} else if (player.moveDirection == 3) {
			if (scrollX <= 0) {
				outOfBounds = true;
			}
		} else if (player.moveDirection == 4) {
			if (scrollX >= StageView.stageSizes[game.stage][1] * map.tileSize - game.screenWidth) {
				outOfBounds = true;
			}
		}
		return outOfBounds;
	}

	/**
	 * Fills the shared image slots on game only where they are still null. File numbers follow the
	 * loops, so minimap slot i reads tank(i+1) and fog slot i reads _(i+1).
	 */
	public void loadImages() {
		if (game.playerBulletImage == null) {
			game.playerBulletImage = loadImage("/playerbullet.png");
		}

		if (game.greenLineImage == null) {
			game.greenLineImage = loadImage("/greenline.png");
		}

		for (int i = 0; i < 3; i++) {
			if (game.expressionImages[i] == null) {
				game.expressionImages[i] = loadImage("/biaoqing" + i + ".png");
			}
		}

		if (game.enemyBombImage == null) {
			game.enemyBombImage = loadImage("/enemybomb.png");
		}

		for (int i = 0; i < game.bloodImages.length; i++) {
			if (game.bloodImages[i] == null) {
				game.bloodImages[i] = loadImage("/blood" + i + ".png");
			}
		}

		for (int i = 0; i < game.minimapImages.length; i++) {
			if (game.minimapImages[i] == null) {
				game.minimapImages[i] = loadImage("/tank" + (i + 1) + ".png");
			}
		}

		if (game.smokeImages[0] == null) {
			game.smokeImages[0] = loadImage("/trace1.png");
		}

		if (game.smokeImages[1] == null) {
			game.smokeImages[1] = loadImage("/trace3.png");
		}

		for (int i = 0; i < 4; i++) {
			if (game.dustImages[i] == null) {
				game.dustImages[i] = loadImage("/fireeffect" + i + ".png");
			}
		}

		for (int i = 0; i <= 3; i++) {
			if (game.fogUpImages[i] == null) {
				// Unlike loadImage, only IOException is caught here; other exceptions thrown by
				// createImage propagate out of loadImages.
				try {
					game.fogUpImages[i] = Image.createImage("/fog_up_" + (i + 1) + ".png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (game.fogDownImages[i] == null) {
				try {
					game.fogDownImages[i] = Image.createImage("/fog_down_" + (i + 1) + ".png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (game.fogLeftImages[i] == null) {
				try {
					game.fogLeftImages[i] = Image.createImage("/fog_left_" + (i + 1) + ".png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (game.fogRightImages[i] == null) {
				try {
					game.fogRightImages[i] = Image.createImage("/fog_right_" + (i + 1) + ".png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		for (int i = 0; i < game.tankImages.length; i++) {
			if (game.tankImages[i] == null) {
				game.tankImages[i] = loadImage("/tank_" + i + ".png");
			}
		}

		// The overview of state 31 and the missile of states 41 and 42 draw these.
		if (game.itemImage == null) {
			game.itemImage = loadImage("/item.png");
		}

		if (game.missileBodyImage == null) {
			game.missileBodyImage = loadImage("/missile.png");
		}

		for (int i = 0; i < game.missileTrailImages.length; i++) {
			if (game.missileTrailImages[i] == null) {
				game.missileTrailImages[i] = loadImage("/missiletrail" + i + ".png");
			}
		}
	}

	/**
	 * Only a column 0 value of 1 counts as an enemy left. An empty enemy table returns true.
	 */
	public boolean noEnemiesLeft() {
		boolean enemiesLeft = true;

		for (int i = 0; i < enemies.enemyState.length; i++) {
			if (enemies.enemyState[i][0] == 1) {
				enemiesLeft = false;
				break;
			}
		}

		return enemiesLeft;
	}

	/**
	 * Draws the scene without advancing the enemies, without the notices, minimap or charge bar,
	 * and without scripted or stage-end checks. updateTank still runs on each call.
	 */
	public void paintBackdrop(Graphics g) {
		map.drawMap(g);
		player.updateTank();
		player.drawTank(g);
		enemies.drawEnemies(g);
		player.drawShots(g);

		if (game.stage == 1 || game.stage == 2 || game.stage == 3 || game.stage == 5 || game.stage == 6) {
			map.drawCover(g);
		}

		enemies.drawEnemyShots(g);

		if (game.stage == 0) {
			map.drawStreaks(g);
		} else if (game.stage == 1 || game.stage == 5) {
			map.drawSnow(g);
		} else if (game.stage == 2 || game.stage == 3 || game.stage == 6) {
			map.drawBubbles(g);
		}
	}
}
