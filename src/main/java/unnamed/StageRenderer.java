/*
 * Builds and draws each stage's scrolling tile background and its falling particle effects, for a
 * scene that supplies the camera position and random numbers. loadStage reads the stage index from
 * the owning game, places the camera, seeds one particle set, and reads the tile sheet plus one or
 * two byte maps sized by stageSizes. releaseAssets drops those references again for the same stage
 * index, so it must run before the index changes. The particle draw methods also move and recycle
 * their particles, so each call is both a draw and an update step. Among the methods here, only
 * loadStage writes the camera fields tankX and tankY; the rest only read them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map and image fields are overwritten by each loadStage call and set to null by releaseAssets, so
 * they hold only the current stage's data.
 */
public class StageRenderer {

    /**
     * Owning scene. It supplies the camera coordinates tankX/tankY, the random generator and
     * loadImage, and, through its game field, the current stage index and images held outside this
     * class.
     */
    GameScene game;

    /**
     * Sprite sheet of 24-pixel frames laid out in rows; a map value v selects frame v-1, counted
     * left to right and then top to bottom.
     */
    public Image tileSheet;

    /**
     * Pixel size of one map cell. The draw methods use the literal 24 for the clip and the frame
     * size, so this must stay 24 to keep cells and frames aligned.
     */
    public byte tileSize = (byte) 24;

    /**
     * Indexed by stage number; each row is {rows, columns} of that stage's map. The column count
     * is the row stride in the draw methods, and the row count feeds the starting camera height;
     * for example, stage 1 has 50 rows of 30 cells, which is 1500 bytes per map.
     */
    public static short[][] stageSizes = {
            {25, 25},
            {50, 30},
            {70, 45},
            {70, 45},
            {35, 45},
            {50, 30},
            {70, 45},
            {35, 45}
    };

    /**
     * Row-major cell map of rows*columns bytes. 0 is empty and a positive value is a frame number
     * plus one; negative bytes are also skipped when drawing.
     */
    public byte[] tileMap;

    /**
     * Second layer with the same layout and sheet as tileMap, read only for stages 1, 2, 3, 5 and
     * 6; stages 0, 4 and 7 do not assign it.
     */
    public byte[] coverMap;

    Image[] frames;

    // Particle rows hold {x, y, dx, dy}
    public int[][] streaks = new int[10][4];

    /**
     * Flake particles in the same {x, y, dx, dy} row layout, drawn with flakeImage in stages 2, 3
     * and 6.
     */
    public int[][] flakes = new int[10][4];

    /**
     * Flake sprite, loaded only when null, so it survives a stage change unless releaseAssets
     * clears it (the stage 2 and 3 cases do).
     */
    public Image flakeImage;

    /**
     * Twenty particles in the same {x, y, dx, dy} layout, drawn with the game's shadowImage in
     * stages 1 and 5 and moved at three times their stored step.
     */
    public int[][] bubbles = new int[20][4];

    public StageRenderer(GameScene game) {
        this.game = game;
    }

    /**
     * Drops the references the current stage loaded, chosen by currentStage, so it must run while
     * currentStage still names the stage being left. Each case from 0 to 7 clears both maps and
     * the tile sheet. Stage 1 also clears shadowImage, stages 2 and 3 clear the flake sprite, and
     * stage 4 clears each stageFourAssets slot. The particle arrays are kept because loadStage
     * reseeds them.
     */
    public void releaseAssets() {

        switch (game.game.currentStage) {
            case 0:
                if (this.tileMap != null) {
                    this.tileMap = null;
                }
                if (this.tileSheet != null) {
                    this.tileSheet = null;
                }
                if (this.coverMap != null) {
                    this.coverMap = null;
                }
                break;
            case 1:
                if (this.tileMap != null) {
                    this.tileMap = null;
                }
                if (this.tileSheet != null) {
                    this.tileSheet = null;
                }
                if (this.coverMap != null) {
                    this.coverMap = null;
                }
                if (game.game.shadowImage != null) {
                    game.game.shadowImage = null;
                }
                break;
            case 2:
                if (this.tileMap != null) {
                    this.tileMap = null;
                }
                if (this.tileSheet != null) {
                    this.tileSheet = null;
                }
                if (this.coverMap != null) {
                    this.coverMap = null;
                }
                if (this.flakeImage != null) {
                    this.flakeImage = null;
                }
                break;
            case 3:
                if (this.tileMap != null) {
                    this.tileMap = null;
                }
                if (this.tileSheet != null) {
                    this.tileSheet = null;
                }
                if (this.coverMap != null) {
                    this.coverMap = null;
                }
                if (this.flakeImage != null) {
                    this.flakeImage = null;
                }
                break;
            case 4:
                if (this.tileMap != null) {
                    this.tileMap = null;
                }
                if (this.tileSheet != null) {
                    this.tileSheet = null;
                }
                if (this.coverMap != null) {
                    this.coverMap = null;
                }
                // Only the entries are nulled; the array object itself is kept.
                for (int i = 0; i < game.game.stageFourAssets.length; i++) {
                    if (game.game.stageFourAssets[i] != null) {
                        game.game.stageFourAssets[i] = null;
                    }
                }
                break;
            case 5:
                if (this.tileMap != null) {
                    this.tileMap = null;
                }
                if (this.tileSheet != null) {
                    this.tileSheet = null;
                }
                if (this.coverMap != null) {
                    this.coverMap = null;
                }
                break;
            case 6:
                if (this.tileMap != null) {
                    this.tileMap = null;
                }
                if (this.tileSheet != null) {
                    this.tileSheet = null;
                }
                if (this.coverMap != null) {
                    this.coverMap = null;
                }
                break;
            case 7:
                if (this.tileMap != null) {
                    this.tileMap = null;
                }
                if (this.tileSheet != null) {
                    this.tileSheet = null;
                }
                if (this.coverMap != null) {
                    this.coverMap = null;
                }
                break;
            default:

                break;
        }

    }

    /**
     * Sets up the stage named by currentStage: camera start, particle seeds, tile sheet and maps.
     * Stages 5, 6 and 7 reuse the files of stages 1, 2 and 4. An index outside 0..7 leaves every
     * field unchanged.
     */
    public void loadStage() {

        switch (game.game.currentStage) {
            case 0: {
                game.tankX = 0;
                // The camera starts 240 pixels above the map's bottom edge; stage 0 has 25 rows,
                // so 25*24-240 = 360.
                game.tankY = (short) ((stageSizes[game.game.currentStage][0] * tileSize) - 240);
                for (int i = 0; i < streaks.length; i++) {
                    // Seeds x in -150..149 and y in -100..-1, so particles start above the top
                    // edge, with dx and dy in 5..9 pixels per frame. Math.abs keeps each remainder
                    // non-negative.
                    streaks[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    streaks[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    streaks[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    streaks[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }
                // No cover file is read for stage 0.
                tileSheet = game.loadImage("/element_2.png");
                loadTileMap("/map/stage_0.dat");

                break;
            }
            case 1: {
                game.tankX = 0;
                game.tankY = (short) ((stageSizes[game.game.currentStage][0] * tileSize) - 240);
                // Bubble stages draw the game-wide shadowImage, so it is loaded here before any
                // bubble is drawn.
                loadShadow();
                for (int i = 0; i < bubbles.length; i++) {
                    bubbles[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    bubbles[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    bubbles[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    bubbles[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }
                tileSheet = game.loadImage("/element_1.png");
                loadTileMap("/map/stage_1.dat");
                loadCover("/map/stage_1_cover.dat");

                break;
            }
            case 2: {
                game.tankX = 0;
                game.tankY = (short) ((stageSizes[game.game.currentStage][0] * tileSize) - 240);
                tileSheet = game.loadImage("/element_2.png");
                loadTileMap("/map/stage_2.dat");
                loadCover("/map/stage_2_cover.dat");
                // The flake sprite is kept across stages, so it is read only when it is not
                // already present.
                if (flakeImage == null) {
                    flakeImage = game.loadImage("/ye1.png");
                }
                for (int i = 0; i < flakes.length; i++) {
                    flakes[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    flakes[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    flakes[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    flakes[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }
                break;
            }
            case 3: {
                game.tankX = 0;
                game.tankY = (short) ((stageSizes[game.game.currentStage][0] * tileSize) - 240);
                tileSheet = game.loadImage("/element_2.png");
                loadTileMap("/map/stage_3.dat");
                loadCover("/map/stage_3_cover.dat");
                if (flakeImage == null) {
                    flakeImage = game.loadImage("/ye1.png");
                }
                for (int i = 0; i < flakes.length; i++) {
                    flakes[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    flakes[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    flakes[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    flakes[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }
                break;
            }
            case 4: {
                // Stages 4 and 7 start the camera 345 pixels right of the map's left edge.
                game.tankX = 345;
                game.tankY = (short) ((stageSizes[game.game.currentStage][0] * tileSize) - 240);
                for (int i = 0; i < streaks.length; i++) {
                    streaks[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    streaks[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    streaks[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    streaks[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }
                tileSheet = game.loadImage("/element_3.png");
                loadTileMap("/map/stage_4.dat");
                break;
            }
            case 5: {
                game.tankX = 0;
                game.tankY = (short) ((stageSizes[game.game.currentStage][0] * tileSize) - 240);
                loadShadow();
                for (int i = 0; i < bubbles.length; i++) {
                    bubbles[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    bubbles[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    bubbles[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    bubbles[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }
                tileSheet = game.loadImage("/element_1.png");
                // This reuses stage 1's files under stageSizes row 5 ({50, 30}), which equals
                // stage 1's row, so the byte count read matches the file.
                loadTileMap("/map/stage_1.dat");
                loadCover("/map/stage_1_cover.dat");

                break;
            }
            case 6: {
                game.tankX = 0;
                game.tankY = (short) ((stageSizes[game.game.currentStage][0] * tileSize) - 240);
                tileSheet = game.loadImage("/element_2.png");
                // Stage 6's size row {70, 45} equals stage 2's, which keeps the reused map files
                // the right length.
                loadTileMap("/map/stage_2.dat");
                loadCover("/map/stage_2_cover.dat");
                if (flakeImage == null) {
                    flakeImage = game.loadImage("/ye1.png");
                }
                for (int i = 0; i < flakes.length; i++) {
                    flakes[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    flakes[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    flakes[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    flakes[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }
                break;
            }
            case 7: {
                game.tankX = 345;
                game.tankY = (short) ((stageSizes[game.game.currentStage][0] * tileSize) - 240);
                for (int i = 0; i < streaks.length; i++) {
                    streaks[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    streaks[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    streaks[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    streaks[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }
                tileSheet = game.loadImage("/element_3.png");
                // Stage 7's size row {35, 45} equals stage 4's, which keeps the reused map file
                // the right length.
                loadTileMap("/map/stage_4.dat");
                break;
            }
            default:

                break;
        }

    }

    /**
     * Reads exactly rows*columns bytes for the current stage (for stage 2, 70*45 = 3150), so
     * currentStage must be set first. Bytes past that count are ignored. If the stream ends early
     * or fails, the error is printed and unread cells stay 0, meaning empty.
     */
    public void loadCover(String path) {
        final int stageSize = stageSizes[game.game.currentStage][0] * stageSizes[game.game.currentStage][1];

        coverMap = new byte[stageSize];

        byte[] buffer = new byte[stageSize];
        // The stream is closed in finally even after a read error; a failure to close is ignored.
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            dis.readFully(buffer);
        } catch (IOException e) {
            System.out.println("ii" + e);
            e.printStackTrace();
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
            }
        }
        // A new zeroed coverMap is allocated on every call, so no cells from a previous stage
        // remain.
        System.arraycopy(buffer, 0, coverMap, 0, stageSize);
        buffer = null;
    }

    /**
     * Same reading rules as loadCover, filling tileMap instead.
     */
    public void loadTileMap(String path) {
        final int stageSize = stageSizes[game.game.currentStage][0] * stageSizes[game.game.currentStage][1];

        tileMap = new byte[stageSize];

        byte[] buffer = new byte[stageSize];
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            dis.readFully(buffer);
        } catch (IOException e) {
            System.out.println("ii" + e);
            e.printStackTrace();
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
            }
        }
        System.arraycopy(buffer, 0, tileMap, 0, stageSize);
        buffer = null;
    }

    /**
     * Clears the screen to black, then draws the visible window of tileMap: HEIGHT/24+2 rows of
     * WIDTH/24+2 cells starting at the camera's cell. The two extra cells per axis cover cells
     * that are only partly scrolled into view.
     */
    public void drawTiles(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameScene.WIDTH, GameScene.HEIGHT);
        // Index of the tile at the camera's top-left corner
        int camTile = (game.tankX / tileSize) + (game.tankY / tileSize) * stageSizes[game.game.currentStage][1];
        for (int y = 0; y < (GameScene.HEIGHT / tileSize) + 2; y++) {

            // camTile is reset to the base cell after each row, so after this addition it points
            // to row y below the camera; for example, base 375 with 25 columns gives 425 on row 2.
            camTile += y * (stageSizes[game.game.currentStage][1]);

            for (int b = camTile; b < camTile + (GameScene.WIDTH / tileSize) + 2; b++) {

                // Cells above or below the map fall outside the array and are skipped.
                if (b >= tileMap.length || b < 0) {
                    continue;
                }

                // Only positive values are drawn; 0 and negative bytes leave the cell black.
                if (tileMap[b] > 0) {

                    // Turns the array index back into map-space pixels; x is the horizontal
                    // position and xI the vertical one.
                    int x = b % stageSizes[game.game.currentStage][1];
                    x *= tileSize;
                    int xI = b / stageSizes[game.game.currentStage][1];
                    xI *= tileSize;

                    // Clips to the cell's 24x24 screen rectangle so that drawing the whole sheet
                    // shows only one frame.
                    g.setClip(x - game.tankX, xI - game.tankY, 24, 24);
                    // Shifts the sheet so that frame tileMap[b]-1 lands inside the clip. With a
                    // 120-pixel-wide sheet there are 5 frames per row, so value 7 gives frame 6 at
                    // column 1, row 1, and the sheet moves 24 left and 24 up.
                    g.drawImage(tileSheet, x - ((tileMap[b] - 1) % (tileSheet.getWidth() / 24)) * 24 - game.tankX, xI - game.tankY
                            - (((tileMap[b] - 1) / (tileSheet.getWidth() / 24)) * 24), Graphics.TOP | Graphics.LEFT);

                    // Restores the full-screen clip so later drawing is not confined to this cell.
                    g.setClip(0, 0, GameScene.WIDTH, GameScene.HEIGHT);
                }
            }
            // Back to the base cell; the next row's offset is added at the top of the loop.
            camTile = (game.tankX / tileSize) + (game.tankY / tileSize) * stageSizes[game.game.currentStage][1];
        }
    }

    /**
     * Draws coverMap with the same window, bounds checks and frame lookup as drawTiles, but
     * without clearing the screen, so it paints over what is already there. coverMap must be
     * loaded.
     */
    public void drawCover(Graphics g) {
        int camTile = (game.tankX / tileSize) + (game.tankY / tileSize) * stageSizes[game.game.currentStage][1];
        for (int y = 0; y < (GameScene.HEIGHT / tileSize) + 2; y++) {

            camTile += y * stageSizes[game.game.currentStage][1];

            for (int b = camTile; b < camTile + (GameScene.WIDTH / tileSize) + 2; b++) {

                if (b >= coverMap.length || b < 0) {
                    continue;
                }

                if (coverMap[b] > 0) {

                    int x = b % stageSizes[game.game.currentStage][1];
                    x *= tileSize;
                    int xI = b / stageSizes[game.game.currentStage][1];
                    xI *= tileSize;

                    g.setClip(x - game.tankX, xI - game.tankY, 24, 24);
                    g.drawImage(tileSheet, x - ((coverMap[b] - 1) % (tileSheet.getWidth() / 24)) * 24 - game.tankX, xI - game.tankY
                            - (((coverMap[b] - 1) / (tileSheet.getWidth() / 24)) * 24), Graphics.TOP | Graphics.LEFT);

                    g.setClip(0, 0, GameScene.WIDTH, GameScene.HEIGHT);
                }
            }
            camTile = (game.tankX / tileSize) + (game.tankY / tileSize) * stageSizes[game.game.currentStage][1];
        }
    }

    public void drawStreaks(Graphics g) {
        g.setClip(0, 0, GameScene.WIDTH, GameScene.HEIGHT);
        for (int i = 0; i < streaks.length; i++) {
            g.setColor(0xffffff);
            g.drawLine(streaks[i][0], streaks[i][1], streaks[i][0] + 10, streaks[i][1] + 50);
            // Only the right and bottom edges are tested, since seeded and recycled particles move
            // right and down.
            if (streaks[i][0] > GameScene.WIDTH || streaks[i][1] > GameScene.HEIGHT) {
                resetStreak(i);
            }
            streaks[i][0] += streaks[i][2];
            streaks[i][1] += streaks[i][3];
        }
    }

    /**
     * Recycled streaks move faster than seeded ones: x in -50..249, y in -100..-1, and fixed steps
     * of 10 right and 100 down per frame.
     */
    private void resetStreak(int index) {
        streaks[index][0] = Math.abs(game.random.nextInt() % 300) - 50;
        streaks[index][1] = Math.abs(game.random.nextInt() % 100) - 100;
        streaks[index][2] = 10;
        streaks[index][3] = 100;
    }

    /**
     * Draws and moves flakes the same way as drawStreaks, using flakeImage. In MIDP an anchor of 0
     * means top-left, so each stored position is the sprite's corner.
     */
    public void drawFlakes(Graphics g) {
        g.setClip(0, 0, GameScene.WIDTH, GameScene.HEIGHT);
        for (int i = 0; i < flakes.length; i++) {
            g.drawImage(flakeImage, flakes[i][0], flakes[i][1], 0);
            if (flakes[i][0] > GameScene.WIDTH || flakes[i][1] > GameScene.HEIGHT) {
                resetFlake(i);
            }
            flakes[i][0] += flakes[i][2];
            flakes[i][1] += flakes[i][3];
        }
    }

    /**
     * Re-seeds one flake with the same ranges as loadStage: x -150..149, y -100..-1, dx and dy
     * 5..9.
     */
    private void resetFlake(int index) {
        flakes[index][0] = Math.abs(game.random.nextInt() % 300) - 150;
        flakes[index][1] = Math.abs(game.random.nextInt() % 100) - 100;
        flakes[index][2] = Math.abs(game.random.nextInt() % 5) + 5;
        flakes[index][3] = Math.abs(game.random.nextInt() % 5) + 5;
    }

    /**
     * Draws the shadow sprite at each bubble, recycles any past the right or bottom edge, then
     * moves it by three times its stored step, which is 15 to 27 pixels per axis.
     */
    public void drawBubbles(Graphics g) {
        g.setClip(0, 0, GameScene.WIDTH, GameScene.HEIGHT);
        for (int i = 0; i < bubbles.length; i++) {
            g.drawImage(game.game.shadowImage, bubbles[i][0], bubbles[i][1], 0);
            if (bubbles[i][0] > GameScene.WIDTH || bubbles[i][1] > GameScene.HEIGHT) {
                resetBubble(i);
            }
            bubbles[i][0] += (bubbles[i][2] * 3);
            bubbles[i][1] += (bubbles[i][3] * 3);
        }
    }

    /**
     * Same ranges as the initial seeding; the tripling happens only in drawBubbles.
     */
    private void resetBubble(int index) {
        bubbles[index][0] = Math.abs(game.random.nextInt() % 300) - 150;
        bubbles[index][1] = Math.abs(game.random.nextInt() % 100) - 100;
        bubbles[index][2] = Math.abs(game.random.nextInt() % 5) + 5;
        bubbles[index][3] = Math.abs(game.random.nextInt() % 5) + 5;

    }

    /**
     * Loads /sha.png into the game-wide shadowImage only when it is unset. A failed load is
     * printed and leaves the image null.
     */
    public void loadShadow() {
        if (game.game.shadowImage == null) {
            try {
                game.game.shadowImage =  Image.createImage("/sha.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
