/*
 * Loads and draws a tiled, scrolling stage background plus a per-stage particle overlay for the
 * owning BattleScreen. loadStage switches on game.game.stage to pick a tile sheet, a row-major map
 * and an optional cover layer. It also sets the starting scroll and seeds streak, snow or bubble
 * particles. The stage index must be set first, because loadMap and loadCover size their arrays
 * from stageSizes for that stage. Each frame, drawMap clears the screen and paints the visible map
 * tiles at scrollX/scrollY, and drawCover paints the cover layer the same way. The particle draw
 * methods both render and move their particles. releaseResources switches on the same index, so it
 * drops the current stage's references only while that index still names it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageView {

	/**
	 * Tile sheet read row by row in 24 px cells; a tile value v selects cell v-1.
	 */
	public Image tileImage;

	/**
	 * Edge of one tile in pixels, used both for map cells and for sheet cells.
	 */
	public byte tileSize = 24;

	// map size per stage, in tiles
	public static short[][] stageSizes = { { 25, 25 }, { 50, 30 }, { 70, 45 },
			{ 70, 45 }, { 35, 45 }, { 50, 30 }, { 70, 45 }, { 35, 45 }, };

	/**
	 * One byte per map cell, row-major with stageSizes[stage][1] cells per row; 0 means nothing is
	 * drawn.
	 */
	public byte[] mapData;

	/**
	 * Second tile layer with the same size and encoding as mapData, loaded only for stages that
	 * call loadCover.
	 */
	public byte[] coverData;

	BattleScreen game;

	Image[] frameImages;

	/**
	 * Each row holds x, y, x speed and y speed of one falling line.
	 */
	public int[][] streaks;

	public int[][] bubbles;

	public Image bubbleImage;

	public int[][] snowflakes;

	/**
	 * The particle arrays are allocated once here and only refilled by loadStage and the reset
	 * methods.
	 */
	public StageView(BattleScreen game) {
		streaks = new int[10][4];
		bubbles = new int[10][4];
		snowflakes = new int[20][4];

		this.game = game;
	}

	/**
	 * Each case nulls the stage's map, tile sheet and cover references, plus whatever extra image
	 * that stage loaded. Case 1 drops the shared snow image so the next loadSnowImage reloads it.
	 */
	public void releaseResources() {

		switch (game.game.stage) {
		case 0:
			if (mapData != null) {
				mapData = null;
			}
			if (tileImage != null) {
				tileImage = null;
			}
			if (coverData != null) {
				coverData = null;
			}
			break;

		case 1:
			if (mapData != null) {
				mapData = null;
			}
			if (tileImage != null) {
				tileImage = null;
			}
			if (coverData != null) {
				coverData = null;
			}
			if (game.game.snowImage != null) {
				game.game.snowImage = null;
			}
			break;
		case 2:
			if (mapData != null) {
				mapData = null;
			}
			if (tileImage != null) {
				tileImage = null;
			}
			if (coverData != null) {
				coverData = null;
			}
			if (bubbleImage != null) {
				bubbleImage = null;
			}
			break;
		case 3:
			if (mapData != null) {
				mapData = null;
			}
			if (tileImage != null) {
				tileImage = null;
			}
			if (coverData != null) {
				coverData = null;
			}
			if (bubbleImage != null) {
				bubbleImage = null;
			}
			break;
		case 4:
			if (mapData != null) {
				mapData = null;
			}
			if (tileImage != null) {
				tileImage = null;
			}
			if (coverData != null) {
				coverData = null;
			}
			// Only stage 4 clears the missile trail images held by the outer game object.
			for (int i = 0; i < game.game.missileTrailImages.length; i++) {
				if (game.game.missileTrailImages[i] != null) {
					game.game.missileTrailImages[i] = null;
				}
			}
			break;
		case 5:
			if (mapData != null) {
				mapData = null;
			}
			if (tileImage != null) {
				tileImage = null;
			}
			if (coverData != null) {
				coverData = null;
			}
			break;
		case 6:
			if (mapData != null) {
				mapData = null;
			}
			if (tileImage != null) {
				tileImage = null;
			}
			if (coverData != null) {
				coverData = null;
			}
			break;
		case 7:
			if (mapData != null) {
				mapData = null;
			}
			if (tileImage != null) {
				tileImage = null;
			}
			if (coverData != null) {
				coverData = null;
			}
			break;
		}
	}

	/**
	 * Stages 5, 6 and 7 reuse the map files of stages 1, 2 and 4, and their stageSizes rows match,
	 * so the byte counts agree.
	 */
	public void loadStage() {
		switch (this.game.game.stage) {
		case 0:

			this.game.scrollX = 0;
			// Row count times 24 minus screen height puts the view at the bottom of the map; stage
			// 0 with a 320 px screen gives 25*24-320 = 280.
			this.game.scrollY = (short) (stageSizes[this.game.game.stage][0]
					* tileSize - this.game.game.screenHeight);

			for (int i = 0; i < streaks.length; i++) {
				// The absolute remainder lies in 0..299, so x starts in -150..149, y in -100..-1
				// (just above the screen), and each speed in 5..9.
				streaks[i][0] = Math.abs(this.game.random.nextInt() % 300) - 150;
				streaks[i][1] = Math.abs(this.game.random.nextInt() % 100) - 100;
				streaks[i][2] = Math.abs(this.game.random.nextInt() % 5) + 5;
				streaks[i][3] = Math.abs(this.game.random.nextInt() % 5) + 5;
			}
			this.tileImage = this.game.loadImage("/element_2.png");

			loadMap("/map/stage_0.dat");

			break;
		case 1:

			this.game.scrollX = 0;
			this.game.scrollY = (short) (stageSizes[this.game.game.stage][0]
					* tileSize - this.game.game.screenHeight);

			// The snow image is stored on the outer game object and loaded only if absent, so it
			// survives a stage change unless releaseResources clears it.
			loadSnowImage();

			for (int i = 0; i < snowflakes.length; i++) {
				snowflakes[i][0] = Math.abs(this.game.random.nextInt() % 300)
						- 150;
				snowflakes[i][1] = Math.abs(this.game.random.nextInt() % 100)
						- 100;
				snowflakes[i][2] = Math.abs(this.game.random.nextInt() % 5) + 5;
				snowflakes[i][3] = Math.abs(this.game.random.nextInt() % 5) + 5;
			}
			this.tileImage = this.game.loadImage("/element_1.png");

			loadMap("/map/stage_1.dat");
			loadCover("/map/stage_1_cover.dat");

			break;
		case 2:
			this.game.scrollX = 0;
			this.game.scrollY = (short) (stageSizes[this.game.game.stage][0]
					* tileSize - this.game.game.screenHeight);

			this.tileImage = this.game.loadImage("/element_2.png");
			loadMap("/map/stage_2.dat");
			loadCover("/map/stage_2_cover.dat");

			// The bubble image is kept across stages and loaded only once until released.
			if (bubbleImage == null) {
				bubbleImage = this.game.loadImage("/ye1.png");
			}

			for (int i = 0; i < bubbles.length; i++) {
				bubbles[i][0] = Math.abs(this.game.random.nextInt() % 300) - 150;
				bubbles[i][1] = Math.abs(this.game.random.nextInt() % 100) - 100;
				bubbles[i][2] = Math.abs(this.game.random.nextInt() % 5) + 5;
				bubbles[i][3] = Math.abs(this.game.random.nextInt() % 5) + 5;
			}

			break;
		case 3:
			this.game.scrollX = 0;
			this.game.scrollY = (short) (stageSizes[this.game.game.stage][0]
					* tileSize - this.game.game.screenHeight);

			this.tileImage = this.game.loadImage("/element_2.png");
			loadMap("/map/stage_3.dat");
			loadCover("/map/stage_3_cover.dat");

			if (bubbleImage == null) {
				bubbleImage = this.game.loadImage("/ye1.png");
			}

			for (int i = 0; i < bubbles.length; i++) {
				bubbles[i][0] = Math.abs(this.game.random.nextInt() % 300) - 150;
				bubbles[i][1] = Math.abs(this.game.random.nextInt() % 100) - 100;
				bubbles[i][2] = Math.abs(this.game.random.nextInt() % 5) + 5;
				bubbles[i][3] = Math.abs(this.game.random.nextInt() % 5) + 5;
			}

			break;
		case 4:
			// Stages 4 and 7 start 345 px to the right, which is column 345/24 = 14.
			this.game.scrollX = 345;
			this.game.scrollY = (short) (stageSizes[this.game.game.stage][0]
					* tileSize - this.game.game.screenHeight);

			for (int i = 0; i < streaks.length; i++) {
				streaks[i][0] = Math.abs(this.game.random.nextInt() % 300) - 150;
				streaks[i][1] = Math.abs(this.game.random.nextInt() % 100) - 100;
				streaks[i][2] = Math.abs(this.game.random.nextInt() % 5) + 5;
				streaks[i][3] = Math.abs(this.game.random.nextInt() % 5) + 5;
			}
			this.tileImage = this.game.loadImage("/element_3.png");

			loadMap("/map/stage_4.dat");

			break;
		case 5:

			this.game.scrollX = 0;
			this.game.scrollY = (short) (stageSizes[this.game.game.stage][0]
					* tileSize - this.game.game.screenHeight);

			loadSnowImage();

			for (int i = 0; i < snowflakes.length; i++) {
				snowflakes[i][0] = Math.abs(this.game.random.nextInt() % 300)
						- 150;
				snowflakes[i][1] = Math.abs(this.game.random.nextInt() % 100)
						- 100;
				snowflakes[i][2] = Math.abs(this.game.random.nextInt() % 5) + 5;
				snowflakes[i][3] = Math.abs(this.game.random.nextInt() % 5) + 5;
			}
			this.tileImage = this.game.loadImage("/element_1.png");

			loadMap("/map/stage_1.dat");
			loadCover("/map/stage_1_cover.dat");

			break;
		case 6:
			this.game.scrollX = 0;
			this.game.scrollY = (short) (stageSizes[this.game.game.stage][0]
					* tileSize - this.game.game.screenHeight);

			this.tileImage = this.game.loadImage("/element_2.png");
			loadMap("/map/stage_2.dat");
			loadCover("/map/stage_2_cover.dat");

			if (bubbleImage == null) {
				bubbleImage = this.game.loadImage("/ye1.png");
			}

			for (int i = 0; i < bubbles.length; i++) {
				bubbles[i][0] = Math.abs(this.game.random.nextInt() % 300) - 150;
				bubbles[i][1] = Math.abs(this.game.random.nextInt() % 100) - 100;
				bubbles[i][2] = Math.abs(this.game.random.nextInt() % 5) + 5;
				bubbles[i][3] = Math.abs(this.game.random.nextInt() % 5) + 5;
			}

			break;
		case 7:
			this.game.scrollX = 345;
			this.game.scrollY = (short) (stageSizes[this.game.game.stage][0]
					* tileSize - this.game.game.screenHeight);

			for (int i = 0; i < streaks.length; i++) {
				streaks[i][0] = Math.abs(this.game.random.nextInt() % 300) - 150;
				streaks[i][1] = Math.abs(this.game.random.nextInt() % 100) - 100;
				streaks[i][2] = Math.abs(this.game.random.nextInt() % 5) + 5;
				streaks[i][3] = Math.abs(this.game.random.nextInt() % 5) + 5;
			}
			this.tileImage = this.game.loadImage("/element_3.png");

			loadMap("/map/stage_4.dat");

			break;
		}

	}

	/**
	 * Reads exactly rows*cols bytes for the current stage. A short file makes readFully throw
	 * EOFException, which is caught here, leaving the rest of the array zero, so those cells draw
	 * nothing.
	 */
	public void loadCover(String fileName) {
		int len = (stageSizes[game.game.stage][0] * stageSizes[game.game.stage][1]);
		coverData = new byte[len];
		DataInputStream in = new DataInputStream(getClass()
				.getResourceAsStream(fileName));
		try {
			in.readFully(coverData);

		} catch (IOException e) {
			System.out.println("ii" + e);
			e.printStackTrace();

		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Same loading scheme as loadCover, but into mapData. The array is replaced on every call, so
	 * a previous stage's map is never reused.
	 */
	public void loadMap(String fileName) {
		int len = (stageSizes[game.game.stage][0] * stageSizes[game.game.stage][1]);
		mapData = new byte[len];
		DataInputStream in = new DataInputStream(getClass()
				.getResourceAsStream(fileName));
		try {
			in.readFully(mapData);

		} catch (IOException e) {
			System.out.println("ii" + e);
			e.printStackTrace();

		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Clears to black and then draws only the tiles that intersect the view, so the cost depends
	 * on screen size, not map size.
	 */
	public void drawMap(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, this.game.game.screenWidth, this.game.game.screenHeight);
		// Index of the tile under the view's top-left corner. For scrollX 345 and scrollY 280 on a
		// 30-column map, that is 14 + 11*30 = 344.
		int starti = this.game.scrollX / tileSize
				+ (this.game.scrollY / tileSize)
				* stageSizes[this.game.game.stage][1];
		// Two extra rows and columns cover the partial tiles at both edges when the scroll is not
		// a multiple of 24.
		for (int n = 0; n < this.game.game.screenHeight / tileSize + 2; n++) {
			int starti2 = starti + (n * stageSizes[this.game.game.stage][1]);
			for (int i = starti2; i < starti2 + this.game.game.screenWidth / tileSize + 2; i++) {
				// The bounds test only keeps the index inside the array; it does not stop at the
				// end of a map row.
				if (i < mapData.length && i >= 0) {
					if (mapData[i] > 0) {

						int px = (i % stageSizes[this.game.game.stage][1])
								* tileSize;
						int py = (i / stageSizes[this.game.game.stage][1])
								* tileSize;
						// For a 120 px sheet (5 tiles per row), value 7 selects tile 6 at column 1,
						// row 1, so the sheet is shifted one tile left and one up.
						g.setClip(px - this.game.scrollX, py
								- this.game.scrollY, tileSize, tileSize);
						// shift the tile sheet so the wanted 24x24 tile lands in the clip
						g.drawImage(
								tileImage,
								px
										- ((mapData[i] - 1) % (tileImage
												.getWidth() / tileSize))
										* tileSize - this.game.scrollX,
								py
										- this.game.scrollY
										- ((mapData[i] - 1) / (tileImage
												.getWidth() / tileSize))
										* tileSize,
								Graphics.TOP | Graphics.LEFT);

						// Restores the full-screen clip so later drawing is not confined to the
						// last tile.
						g.setClip(0, 0, this.game.game.screenWidth,
								this.game.game.screenHeight);

					}

				}
			}
		}
	}

	/**
	 * Uses the same tile lookup as drawMap but skips the black fill, so it draws over whatever is
	 * already on screen.
	 */
	public void drawCover(Graphics g) {

		int starti = this.game.scrollX / tileSize
				+ (this.game.scrollY / tileSize)
				* stageSizes[this.game.game.stage][1];
		for (int n = 0; n < this.game.game.screenHeight / tileSize + 2; n++) {
			int starti2 = starti + (n * stageSizes[this.game.game.stage][1]);
			for (int i = starti2; i < starti2 + this.game.game.screenWidth / tileSize + 2; i++) {
				if (i < coverData.length && i >= 0) {
					if (coverData[i] > 0) {

						int px = (i % stageSizes[this.game.game.stage][1])
								* tileSize;
						int py = (i / stageSizes[this.game.game.stage][1])
								* tileSize;
						g.setClip(px - this.game.scrollX, py
								- this.game.scrollY, tileSize, tileSize);
						// With a value of 1, cell 0 is selected: both shifts are zero and the
						// sheet's top-left tile lands in the clip.
						g.drawImage(
								tileImage,
								px
										- ((coverData[i] - 1) % (tileImage
												.getWidth() / tileSize))
										* tileSize - this.game.scrollX,
								py
										- this.game.scrollY
										- ((coverData[i] - 1) / (tileImage
												.getWidth() / tileSize))
										* tileSize,
								Graphics.TOP | Graphics.LEFT);

						g.setClip(0, 0, this.game.game.screenWidth,
								this.game.game.screenHeight);

					}

				}
			}
		}
	}

	public void drawStreaks(Graphics g) {
		g.setClip(0, 0, this.game.game.screenWidth, this.game.game.screenHeight);
		for (int i = 0; i < streaks.length; i++) {
			g.setColor(0xffffff);
			g.drawLine(streaks[i][0], streaks[i][1], streaks[i][0] + 10,
					streaks[i][1] + 50);

			// The test runs after drawing and before moving, so a streak that just left the screen
			// is drawn once more and then replaced.
			if (streaks[i][0] > this.game.game.screenWidth
					|| streaks[i][1] > this.game.game.screenHeight) {
				resetStreak(i);
			}

			streaks[i][0] += streaks[i][2];
			streaks[i][1] += streaks[i][3];
		}
	}

	/**
	 * Unlike the seeding in loadStage, a recycled streak starts at x -50..249 with fixed speeds of
	 * 10 and 100 px per frame.
	 */
	private void resetStreak(int i) {
		streaks[i][0] = Math.abs(this.game.random.nextInt() % 300) - 50;
		streaks[i][1] = Math.abs(this.game.random.nextInt() % 100) - 100;
		streaks[i][2] = 10;
		streaks[i][3] = 100;
	}

	public void drawBubbles(Graphics g) {
		g.setClip(0, 0, this.game.game.screenWidth, this.game.game.screenHeight);
		for (int i = 0; i < bubbles.length; i++) {
			// An anchor of 0 is treated by MIDP as TOP|LEFT, so the coordinates are the image's
			// top-left corner.
			g.drawImage(bubbleImage, bubbles[i][0], bubbles[i][1],
					0);

			if (bubbles[i][0] > this.game.game.screenWidth
					|| bubbles[i][1] > this.game.game.screenHeight) {
				resetBubble(i);
			}

			bubbles[i][0] += bubbles[i][2];
			bubbles[i][1] += bubbles[i][3];
		}
	}

	private void resetBubble(int i) {
		bubbles[i][0] = Math.abs(this.game.random.nextInt() % 300) - 150;
		bubbles[i][1] = Math.abs(this.game.random.nextInt() % 100) - 100;
		bubbles[i][2] = Math.abs(this.game.random.nextInt() % 5) + 5;
		bubbles[i][3] = Math.abs(this.game.random.nextInt() % 5) + 5;
	}

	/**
	 * Snow moves three times its stored speed, so 5..9 becomes 15..27 px per frame on each axis.
	 */
	public void drawSnow(Graphics g) {
		g.setClip(0, 0, this.game.game.screenWidth, this.game.game.screenHeight);
		for (int i = 0; i < snowflakes.length; i++) {
			g.drawImage(this.game.game.snowImage, snowflakes[i][0],
					snowflakes[i][1], 0);

			if (snowflakes[i][0] > this.game.game.screenWidth
					|| snowflakes[i][1] > this.game.game.screenHeight) {
				resetSnow(i);
			}

			snowflakes[i][0] += snowflakes[i][2] * 3;
			snowflakes[i][1] += snowflakes[i][3] * 3;
		}
	}

	private void resetSnow(int i) {
		snowflakes[i][0] = Math.abs(this.game.random.nextInt() % 300) - 150;
		snowflakes[i][1] = Math.abs(this.game.random.nextInt() % 100) - 100;
		snowflakes[i][2] = Math.abs(this.game.random.nextInt() % 5) + 5;
		snowflakes[i][3] = Math.abs(this.game.random.nextInt() % 5) + 5;
	}

	/**
	 * Image.createImage throws IOException when the resource cannot be read; the error is only
	 * printed, leaving snowImage null.
	 */
	public void loadSnowImage() {
		if (this.game.game.snowImage == null) {
			try {
				this.game.game.snowImage = Image.createImage("/sha.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
