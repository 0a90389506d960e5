package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * MapRenderer handles all map rendering including:
 * - Tile-based map drawing
 * - Cover tile (foreground layer) handling
 * - Particle effects (streaks, falling leaves, shadows)
 * - Stage-specific visual effects
 * 
 * It uses a scrolling viewport based on the map offset and handles
 * different visual styles for each of the 8 stages.
 */
public class MapRenderer {

    /** Reference to main game engine */
    GameEngine game;
    
    /** Main tile sheet for current stage */
    public Image tileSheet;
    
    /** Size of each tile in pixels (24x24) */
    public byte tileSize = 24;

    /** 
     * Map dimensions for each stage.
     * Format: [stageIndex][0=rows, 1=columns] in tiles.
     */
    public static short[][] stageSizes = new short[][] {
        {25, 25},   // Stage 0
        {50, 30},   // Stage 1
        {70, 45},   // Stage 2
        {70, 45},   // Stage 3
        {35, 45},   // Stage 4
        {50, 30},   // Stage 5
        {70, 45},   // Stage 6
        {35, 45}    // Stage 7
    };
    
    /** Tile layer data for terrain */
    public byte[] mapTiles;
    
    /** Tile layer data for foreground/cover (drawn on top of entities) */
    public byte[] coverTiles;

    /** Stage-specific tile images (currently unused) */
    Image[] tileImages;

    /** 
     * Streak particles for stages 0, 4 and 7.
     * Array of [x, y, velocityX, velocityY] for each streak.
     */
    public int[][] streaks = new int[10][4];
    
    /** 
     * Falling leaf particles for stages 2, 3 and 6.
     * Array of [x, y, velocityX, velocityY] for each leaf.
     */
    public int[][] leaves = new int[10][4];
    
    /** Leaf sprite image */
    public Image leafImage;
    
    /** 
     * Shadow particles for stages 1 and 5.
     * Array of [x, y, velocityX, velocityY] for each shadow.
     */
    public int[][] shadows = new int[20][4];

    /**
     * Constructor.
     * @param game Reference to main game engine
     */
    public MapRenderer(GameEngine game) {
        this.game = game;
    }

    /**
     * Releases the map data and images loaded for the current stage.
     */
    public void clearImages() {
        // Releases only the resources of the stage named by game.game.stage, so call this before
        // the stage index moves on to the next stage. Stages 5 to 7 release no particle images
        // here.
        switch(game.game.stage) {
            case 0:
                if (mapTiles != null) {
                    mapTiles = null;
                }

                if (tileSheet != null) {
                    tileSheet = null;
                }

                if (coverTiles != null) {
                    coverTiles = null;
                }
                break;
            case 1: // Also releases the shadow image
                if (mapTiles != null) {
                    mapTiles = null;
                }

                if (tileSheet != null) {
                    tileSheet = null;
                }

                if (coverTiles != null) {
                    coverTiles = null;
                }

                if (game.game.shadowImage != null) {
                    game.game.shadowImage = null;
                }
                break;
            case 2: // Also releases the leaf image
                if (mapTiles != null) {
                    mapTiles = null;
                }

                if (tileSheet != null) {
                    tileSheet = null;
                }

                if (coverTiles != null) {
                    coverTiles = null;
                }

                if (leafImage != null) {
                    leafImage = null;
                }
                break;
            case 3: // Also releases the leaf image
                if (mapTiles != null) {
                    mapTiles = null;
                }

                if (tileSheet != null) {
                    tileSheet = null;
                }

                if (coverTiles != null) {
                    coverTiles = null;
                }

                if (leafImage != null) {
                    leafImage = null;
                }
                break;
            case 4: // Also releases the stage objects
                if (mapTiles != null) {
                    mapTiles = null;
                }

                if (tileSheet != null) {
                    tileSheet = null;
                }

                if (coverTiles != null) {
                    coverTiles = null;
                }

                for(int i = 0; i < game.game.stageObjects.length; ++i) {
                    if (game.game.stageObjects[i] != null) {
                        game.game.stageObjects[i] = null;
                    }
                }
                break;
            case 5:
                if (mapTiles != null) {
                    mapTiles = null;
                }

                if (tileSheet != null) {
                    tileSheet = null;
                }

                if (coverTiles != null) {
                    coverTiles = null;
                }
                break;
            case 6:
                if (mapTiles != null) {
                    mapTiles = null;
                }

                if (tileSheet != null) {
                    tileSheet = null;
                }

                if (coverTiles != null) {
                    coverTiles = null;
                }
                break;
            case 7:
                if (mapTiles != null) {
                    mapTiles = null;
                }

                if (tileSheet != null) {
                    tileSheet = null;
                }

                if (coverTiles != null) {
                    coverTiles = null;
                }
        }

    }

    /**
     * Stage-specific map loading and setup.
     * Configures:
     * - Initial camera position
     * - Map tile data
     * - Cover tile data (foreground layer)
     * - Particles (streaks, leaves, shadows)
     */
    public void loadStage() {
        // Every stage sets mapY to rows * 24 - 320, which puts the 320-pixel-high view on the
        // bottom rows of the map. Stage 0 gives 25 * 24 - 320 = 280. Stage 4 gives 35 * 24 - 320 =
        // 520.
        switch(game.game.stage) {
            case 0: // Stage 0
                game.mapX = 0;
                // The result must fit in a short. The largest map has 70 rows, giving 1680 - 320 =
                // 1360, which fits.
                game.mapY = (short)(stageSizes[game.game.stage][0] * tileSize - 320);
                
                // Initialize streaks
                for(int i = 0; i < streaks.length; ++i) {
                    // abs is applied after %, so its argument is always within (-300, 300) and
                    // cannot overflow. x falls in [-150, 149], y in [-100, -1] (above the top
                    // edge), and each speed in [5, 9].
                    streaks[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    streaks[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    streaks[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    streaks[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }

                tileSheet = game.loadImage("/element_2.png");
                // No cover file is loaded for this stage.
                this.loadMap("/map/stage_0.dat");
                break;
            case 1: // Stage 1 - with shadow effects
                game.mapX = 0;
                game.mapY = (short)(stageSizes[game.game.stage][0] * tileSize - 320);
                this.loadShadowImage();
                
                // Initialize shadows
                for(int i = 0; i < shadows.length; ++i) {
                    shadows[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    shadows[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    shadows[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    shadows[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }

                tileSheet = game.loadImage("/element_1.png");
                this.loadMap("/map/stage_1.dat");
                this.loadCover("/map/stage_1_cover.dat");
                break;
            case 2: // Stage 2 - with falling leaves
                game.mapX = 0;
                game.mapY = (short)(stageSizes[game.game.stage][0] * tileSize - 320);
                // Note: element_2 is shared across stages
                tileSheet = game.loadImage("/element_2.png");
                this.loadMap("/map/stage_2.dat");
                this.loadCover("/map/stage_2_cover.dat");
                
                // The leaf image is loaded only once and reused while leafImage stays non-null.
                if (leafImage == null) {
                    leafImage = game.loadImage("/ye1.png");
                }

                // Initialize falling leaves
                for(int i = 0; i < leaves.length; ++i) {
                    leaves[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    leaves[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    leaves[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    leaves[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }
                break;
            case 3: // Stage 3 - with falling leaves
                game.mapX = 0;
                game.mapY = (short)(stageSizes[game.game.stage][0] * tileSize - 320);
                tileSheet = game.loadImage("/element_2.png");
                this.loadMap("/map/stage_3.dat");
                this.loadCover("/map/stage_3_cover.dat");
                
                if (leafImage == null) {
                    leafImage = game.loadImage("/ye1.png");
                }

                for(int i = 0; i < leaves.length; ++i) {
                    leaves[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    leaves[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    leaves[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    leaves[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }
                break;
            case 4: // Stage 4 - with streaks
                // Stages 4 and 7 start 345 px to the right, which is 14 whole columns plus 9 px.
                game.mapX = 345;
                game.mapY = (short)(stageSizes[game.game.stage][0] * tileSize - 320);
                
                for(int i = 0; i < streaks.length; ++i) {
                    streaks[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    streaks[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    streaks[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    streaks[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }

                tileSheet = game.loadImage("/element_3.png");
                this.loadMap("/map/stage_4.dat");
                break;
            case 5: // Stage 5 - reuses stage 1 map
                game.mapX = 0;
                game.mapY = (short)(stageSizes[game.game.stage][0] * tileSize - 320);
                this.loadShadowImage();
                
                for(int i = 0; i < shadows.length; ++i) {
                    shadows[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    shadows[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    shadows[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    shadows[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }

                tileSheet = game.loadImage("/element_1.png");
                // loadMap sizes its buffer from the current stage's entry in stageSizes. Stage 5
                // can reuse the stage 1 files only because both entries are {50, 30}. Stage 6 and
                // stage 2 both use {70, 45}. Stage 7 and stage 4 both use {35, 45}.
                this.loadMap("/map/stage_1.dat");
                this.loadCover("/map/stage_1_cover.dat");
                break;
            case 6: // Stage 6 - reuses stage 2 map
                game.mapX = 0;
                game.mapY = (short)(stageSizes[game.game.stage][0] * tileSize - 320);
                tileSheet = game.loadImage("/element_2.png");
                this.loadMap("/map/stage_2.dat");
                this.loadCover("/map/stage_2_cover.dat");
                
                if (leafImage == null) {
                    leafImage = game.loadImage("/ye1.png");
                }

                for(int i = 0; i < leaves.length; ++i) {
                    leaves[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    leaves[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    leaves[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    leaves[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }
                break;
            case 7: // Stage 7 - reuses stage 4 map
                game.mapX = 345;
                game.mapY = (short)(stageSizes[game.game.stage][0] * tileSize - 320);
                
                for(int i = 0; i < streaks.length; ++i) {
                    streaks[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
                    streaks[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
                    streaks[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
                    streaks[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
                }

                tileSheet = game.loadImage("/element_3.png");
                this.loadMap("/map/stage_4.dat");
        }

    }

    /**
     * Loads cover tile data (foreground layer drawn over entities).
     * @param fileName Path to cover tile data file
     */
    public void loadCover(String fileName) {
        // One byte per cell in row-major order; stage 1 needs 50 * 30 = 1500 bytes.
        int size = stageSizes[game.game.stage][0] * stageSizes[game.game.stage][1];
        coverTiles = new byte[size];
        byte[] buffer = new byte[size];
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(fileName));
        
        try {
            // A resource shorter than size raises EOFException, which is only logged. The bytes
            // already read are kept, and the rest of the buffer stays 0, which the draw loops
            // treat as an empty cell.
            stream.readFully(buffer);
        } catch (IOException e) {
            System.out.println("ii" + e);
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }

        System.arraycopy(buffer, 0, coverTiles, 0, size);
        buffer = null;
    }

    /**
     * Loads main map tile data.
     * @param fileName Path to map tile data file
     */
    public void loadMap(String fileName) {
        // One byte per cell in row-major order, the same layout as the cover file.
        int size = stageSizes[game.game.stage][0] * stageSizes[game.game.stage][1];
        mapTiles = new byte[size];
        byte[] buffer = new byte[size];
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(fileName));
        
        try {
            // A short file is handled the same way as in loadCover: it is logged, and the unread
            // cells stay 0 (empty).
            stream.readFully(buffer);
        } catch (IOException e) {
            System.out.println("ii" + e);
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }

        System.arraycopy(buffer, 0, mapTiles, 0, size);
        buffer = null;
    }

    /**
     * Draws the main terrain map with camera scrolling.
     * Only draws tiles visible in the viewport.
     * @param g Graphics context to draw on
     */
    public void drawMap(Graphics g) {
        g.setColor(0); // Black background
        g.fillRect(0, 0, 240, 320);
        
        // Calculate first visible tile based on scroll position
        int firstTile = game.mapX / tileSize + (game.mapY / tileSize) * stageSizes[game.game.stage][1];

        int row;
        int tileX;
        int tileY;
        int rowStart;
        int tile;
        // The loops cover 320 / 24 + 2 = 15 rows and 240 / 24 + 2 = 12 columns. The two extra
        // tiles cover the partly visible tiles at each edge when the offset is not a multiple of
        // 24. For example, stage 4 at mapX = 345 and mapY = 520 starts at tile 21 * 45 + 14 = 959.
        for(row = 0; row < 320 / tileSize + 2; ++row) {
            // Tile indices are linear, so each row of the scan is exactly one map width further
            // on.
            rowStart = firstTile + row * stageSizes[game.game.stage][1];
            
            for(tile = rowStart; tile < rowStart + 240 / tileSize + 2; ++tile) {
                // The range test keeps the scan inside the array near the top and bottom of the
                // map. Values of 0 are empty cells. Byte values above 127 read as negative, so
                // they are skipped as well.
                if (tile < mapTiles.length && tile >= 0 && mapTiles[tile] > 0) {
                    tileX = tile % stageSizes[game.game.stage][1] * tileSize;
                    tileY = tile / stageSizes[game.game.stage][1] * tileSize;
                    
                    // Clip to tile boundary for drawing
                    g.setClip(tileX - game.mapX, tileY - game.mapY, 24, 24);
                    // Tile values are 1-based indices into a sheet laid out in 24-pixel cells,
                    // read left to right and then top to bottom. The sheet must be at least 24 px
                    // wide, or the division by zero throws. The image is shifted so that the
                    // wanted cell lands in the clip. With a 240-wide sheet (10 cells per row),
                    // value 13 is cell 12, which is column 2 and row 1, so the image is drawn 48
                    // px left and 24 px up.
                    g.drawImage(tileSheet, 
                        tileX - (mapTiles[tile] - 1) % (tileSheet.getWidth() / 24) * 24 - game.mapX, 
                        tileY - game.mapY - (mapTiles[tile] - 1) / (tileSheet.getWidth() / 24) * 24, 
                        20); // 20 = TOP | LEFT anchor
                    // The full-screen clip is restored after each tile so that later drawing is
                    // not confined to this cell. The literal 24 values here must stay equal to
                    // tileSize.
                    g.setClip(0, 0, 240, 320);
                }
            }
        }
    }

    /**
     * Draws cover tiles (foreground layer).
     * @param g Graphics context to draw on
     */
    public void drawCover(Graphics g) {
        int firstTile = game.mapX / tileSize + (game.mapY / tileSize) * stageSizes[game.game.stage][1];

        int row;
        int tileX;
        int tileY;
        int rowStart;
        int tile;
        for(row = 0; row < 320 / tileSize + 2; ++row) {
            rowStart = firstTile + row * stageSizes[game.game.stage][1];
            
            for(tile = rowStart; tile < rowStart + 240 / tileSize + 2; ++tile) {
                // Uses the same 1-based cell rule and the same tileSheet as the terrain layer, so
                // cover values index the terrain sheet.
                if (tile < coverTiles.length && tile >= 0 && coverTiles[tile] > 0) {
                    tileX = tile % stageSizes[game.game.stage][1] * tileSize;
                    tileY = tile / stageSizes[game.game.stage][1] * tileSize;
                    g.setClip(tileX - game.mapX, tileY - game.mapY, 24, 24);
                    g.drawImage(tileSheet, 
                        tileX - (coverTiles[tile] - 1) % (tileSheet.getWidth() / 24) * 24 - game.mapX, 
                        tileY - game.mapY - (coverTiles[tile] - 1) / (tileSheet.getWidth() / 24) * 24, 
                        20);
                    g.setClip(0, 0, 240, 320);
                }
            }
        }
    }

    /**
     * Draws animated white streaks.
     * Streaks move diagonally and reset when off screen.
     * @param g Graphics context to draw on
     */
    public void drawStreaks(Graphics g) {
        g.setClip(0, 0, 240, 320);
        
        for(int i = 0; i < streaks.length; ++i) {
            g.setColor(0xffffff); // White
            // Each frame draws the particle first, then resets it if needed, then moves it. A
            // particle that has just been reset therefore moves one step before it is drawn.
            g.drawLine(streaks[i][0], streaks[i][1], streaks[i][0] + 10, streaks[i][1] + 50);
            
            // Reset if off screen
            if (streaks[i][0] > 240 || streaks[i][1] > 320) {
                // Only the right and bottom edges are tested. All speeds are positive, so every
                // particle eventually crosses one of them.
                this.resetStreak(i);
            }

            // Update position
            streaks[i][0] += streaks[i][2];
            streaks[i][1] += streaks[i][3];
        }
    }

    /**
     * Resets a streak to a position above the screen.
     * @param i Index of streak to reset
     */
    private void resetStreak(int i) {
        // After the first reset, a streak no longer uses its random start speed of 5 to 9. It
        // moves at a fixed 10 px right and 100 px down per frame. Its x then falls in [-50, 249].
        streaks[i][0] = Math.abs(game.random.nextInt() % 300) - 50;
        streaks[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
        streaks[i][2] = 10;   // Fixed velocity X
        streaks[i][3] = 100;  // Fixed velocity Y (fast fall)
    }

    /**
     * Draws animated falling leaves.
     * Leaves fall and drift with varying velocities.
     * @param g Graphics context to draw on
     */
    public void drawLeaves(Graphics g) {
        g.setClip(0, 0, 240, 320);
        
        for(int i = 0; i < leaves.length; ++i) {
            // In MIDP an anchor of 0 is treated as TOP | LEFT, so x and y give the top-left corner
            // of the leaf.
            g.drawImage(leafImage, leaves[i][0], leaves[i][1], 0);
            
            // Reset if off screen
            if (leaves[i][0] > 240 || leaves[i][1] > 320) {
                this.resetLeaf(i);
            }

            // Update position
            leaves[i][0] += leaves[i][2];
            leaves[i][1] += leaves[i][3];
        }
    }

    /**
     * Resets a falling leaf to a position above/left of the screen.
     * @param i Index of leaf to reset
     */
    private void resetLeaf(int i) {
        // Uses the same ranges as the setup in loadStage: x in [-150, 149], y in [-100, -1], and
        // each speed in [5, 9].
        leaves[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
        leaves[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
        leaves[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
        leaves[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
    }

    /**
     * Draws shadow particles.
     * Shadows move faster (3x velocity).
     * @param g Graphics context to draw on
     */
    public void drawShadows(Graphics g) {
        g.setClip(0, 0, 240, 320);
        
        for(int i = 0; i < shadows.length; ++i) {
            g.drawImage(game.game.shadowImage, shadows[i][0], shadows[i][1], 0);
            
            // Reset if off screen
            if (shadows[i][0] > 240 || shadows[i][1] > 320) {
                this.resetShadow(i);
            }

            // Shadows move at 3x random velocity
            shadows[i][0] += shadows[i][2] * 3;
            // The per-frame step is 15 to 27 px on each axis.
            shadows[i][1] += shadows[i][3] * 3;
        }
    }

    /**
     * Resets a shadow particle to a position above/left of the screen.
     * @param i Index of shadow to reset
     */
    private void resetShadow(int i) {
        // Uses the same ranges as the setup in loadStage. Movement is tripled only when
        // drawShadows applies the step.
        shadows[i][0] = Math.abs(game.random.nextInt() % 300) - 150;
        shadows[i][1] = Math.abs(game.random.nextInt() % 100) - 100;
        shadows[i][2] = Math.abs(game.random.nextInt() % 5) + 5;
        shadows[i][3] = Math.abs(game.random.nextInt() % 5) + 5;
    }

    /**
     * Loads shadow sprite image if not already loaded.
     */
    public void loadShadowImage() {
        // If loading fails, shadowImage stays null and the next call tries again. Stages 1 and 5
        // share the image once it has loaded.
        if (game.game.shadowImage == null) {
            try {
                game.game.shadowImage = Image.createImage("/sha.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
