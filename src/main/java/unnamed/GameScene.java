/*
 * Runs one screen of play. The BattleCanvas owner holds shared flags, images and the stage number,
 * while the StageRenderer, PlayerState and EnemyManager built here all reach each other through
 * this object. update prepares a stage by loading missing images, the stage map, the player and
 * that stage's enemies. render then runs once per frame: it scrolls the view, draws the map,
 * player, enemies, cover, effects and HUD, and checks stage-specific triggers that write
 * game.state. The region-drawing helpers draw through a clip rectangle and restore a full 320 by
 * 240 clip afterwards.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScene {
    BattleCanvas game;
    StageRenderer tank;
    PlayerState player;
    EnemyManager enemies;
    Random random;
    /**
     * Map-pixel position of the view's top-left corner. canMove subtracts it from the player's map
     * position to get a screen position, and the stage branches of render reset it together with
     * the player when they teleport.
     */
    public short tankX = 0;
    public short tankY = 0;
    /**
     * Set by whichever exit ends stage 2 in updateState. Stage 4 then reads it to pick both its
     * trigger area in render and the state written on activation.
     */
    public boolean isHardMode = false;
    /**
     * Latched once stage 3 reaches eight kills. It switches render to the second half of that
     * stage and makes canMove refuse downward scrolling there.
     */
    public boolean isPhaseComplete = false;
    /**
     * Cycles from 0 to 40 and back to 0, which is 41 values. Its parity drives the blinking of the
     * enemy grid and of the gauge at 30.
     */
    public byte frameCounter = 0;

    /**
     * Each helper receives this scene and reaches game through it. No images or stage data are
     * loaded until update runs.
     */
    public GameScene(BattleCanvas game) {
        this.game = game;
        this.tank = new StageRenderer(this);
        this.player = new PlayerState(this);
        this.enemies = new EnemyManager(this);
        this.random = new Random();
    }

    /**
     * Prepares the current game.stage; param1 is not read. Images go first because later drawing
     * reads them, and enemies are spawned for whatever stage number game holds at call time.
     */
    public void update(int param1) {
        this.loadImages();
        this.tank.loadStage();
        this.player.updatePlayer();
        this.enemies.spawnForStage(this.game.stage);
    }

    /**
     * Per-frame step. The view moves before any drawing, so tiles, player and enemies all use the
     * same offset. updateState runs last, so it sees the flags and positions that this frame's
     * stage branches just wrote.
     */
    public void render(Graphics g) {
        this.moveWithInput();
        this.tank.drawTiles(g);
        this.player.updateFrame();
        this.player.drawPlayer(g);
        this.enemies.moveEnemies();
        this.enemies.renderEnemies(g);
        this.player.drawHud(g);
        // While stage 2's mission is open and the player is above y 432, the player is pushed down
        // one pixel per frame under state 32. This continues until game.targetReached switches to
        // state 30 and closes the mission for good.
        if (game.stage == 2 && !game.missionDone && this.player.playerY < 432) {
            if (game.targetReached) {
                game.state = 30;
                game.missionDone = true;
            } else {
                game.state = 32;
                ++this.player.playerY;
            }
        }

        // Cover is drawn after the player and enemies, so on these five stages it hides them.
        if (game.stage == 1 || game.stage == 2 || game.stage == 3 || game.stage == 5 || game.stage == 6) {
            this.tank.drawCover(g);
        }

        this.enemies.drawExplosions(g);
        // Each hint stays up for 201 frames: its timer climbs from 0, the message is retired on
        // the frame the timer first exceeds 200, and the timer is reset. The two hints keep
        // separate timers, so both can show at once.
        if (!this.player.msgOneShown) {
            g.setColor(0, 0, 0);
            g.drawString("\u4f9b\u7ed9\u8f66\u51fb\u6bc1", 320 / 2, 240 / 2, 17);
            g.drawString("\u654c\u4eba\u5f00\u70ae\u6682\u505c", 320 / 2, 240 / 2 + 20, 17);
            ++this.enemies.hintTimer;
            if (this.enemies.hintTimer > 200) {
                this.enemies.hintTimer = 0;
                this.player.msgOneShown = true;
            }
        }

        if (!this.player.msgTwoShown) {
            g.setColor(0, 0, 0);
            g.drawString("\u71c3\u6599\u8f66\u51fb\u6bc1", 320 / 2, 240 / 2, 17);
            g.drawString("\u654c\u4eba\u884c\u52a8\u6682\u505c", 320 / 2, 240 / 2 + 20, 17);
            ++this.enemies.hintTimer2;
            if (this.enemies.hintTimer2 > 200) {
                this.enemies.hintTimer2 = 0;
                this.player.msgTwoShown = true;
            }
        }

        // Anchor 36 is bottom-left, so the panel's lower-left corner sits 7 pixels in from the
        // left and 5 above the screen bottom.
        g.drawImage(game.waveImages[0], 7, 240 - 5, 36);
        if (this.frameCounter < 40) {
            ++this.frameCounter;
        } else {
            this.frameCounter = 0;
        }

        // On even frames each active enemy lights its own cell of a three-column grid. Slot dx
        // goes to column dx % 3 and row dx / 3, with row 2 at the bottom. For slot 4, x is 7 plus
        // one third of cellWidth, and y rises one third of cellHeight from the bottom line.
        int dx;
        if (this.frameCounter % 2 == 0) {
            for (dx = 0; dx < this.enemies.active.length; ++dx) {
                if (this.enemies.active[dx] == 1) {
                    this.drawImageRegion(g, game.waveImages[1], 7 + game.cellWidth / 3 * (dx % 3), 240 - 5 - game.cellHeight * (2 - dx / 3) / 3, game.gridRects[dx], 36);
                }
            }
        }

        g.drawImage(game.extraImage, 7, 240 - 5, 36);
        g.drawImage(game.sideImages[0], 320 - 15, 240 - 5, 40);
        // The gauge marker moves left 3 pixels per point from x 305, with anchor 40 meaning
        // bottom-right. At exactly 30 it sits at x 215 and swaps between two images on alternate
        // frames.
        if (this.player.showGauge && this.player.gaugeVisible) {
            if (this.player.gaugeValue == 30) {
                if (this.frameCounter % 2 == 0) {
                    g.drawImage(game.sideImages[1], 320 - 15 - this.player.gaugeValue * 3, 240 - 5 - 7, 40);
                } else {
                    g.drawImage(game.sideImages[2], 320 - 15 - this.player.gaugeValue * 3, 240 - 5 - 7, 40);
                }
            } else {
                g.drawImage(game.sideImages[1], 320 - 15 - this.player.gaugeValue * 3, 240 - 5 - 7, 40);
            }
        }

        // A released marker slides right because lastPower drops by 10 before drawing and by 10
        // after, 20 per frame. From 30 it is drawn at x 245, then 305, then 365. After the third
        // frame lastPower is -30, x would be 395, past 370, so the flight ends.
        if (game.lastPowerFlying) {
            game.lastPower -= 10;
            g.drawImage(game.sideImages[1], 320 - 15 - game.lastPower * 3, 240 - 5 - 7, 40);
            game.lastPower -= 10;
            if (320 - 15 - game.lastPower * 3 > 320 + 50) {
                game.lastPowerFlying = false;
            }
        }

        // Stages 0, 4 and 7 get streaks, 1 and 5 get bubbles, and 2, 3 and 6 get flakes. A stage
        // number outside 0 to 7 draws no effect.
        if (game.stage != 0 && game.stage != 4 && game.stage != 7) {
            if (game.stage == 1 || game.stage == 5) {
                this.tank.drawBubbles(g);
            } else if (game.stage == 2 || game.stage == 3 || game.stage == 6) {
                this.tank.drawFlakes(g);
            }
        } else {
            this.tank.drawStreaks(g);
        }

        // Stage 5 has two exits, both guarded by pauseFlag: the countdown reaching zero or below,
        // or the field being clear. Both move the view and player to the same spot and mark
        // inactive enemy entries from index 9 on as active.
        if (game.stage == 5 && !game.pauseFlag) {
            if (game.countdown - 1 < 0) {
                game.state = 33;
                this.tankX = 480;
                this.tankY = 168;
                this.player.playerX = 600;
                this.player.playerY = 264;

                // Entries below index 9 are left alone, and only entries at 0 are switched to 1.
                // Entries holding any other value keep it.
                for (dx = 9; dx < this.enemies.enemyData.length; ++dx) {
                    if (this.enemies.enemyData[dx][0] == 0) {
                        this.enemies.enemyData[dx][0] = 1;
                    }
                }

                game.pauseFlag = true;
            }

            // When enemyData has more than nine entries, reviving entries from index 9 makes
            // updateState's clear check fail at the end of this frame. Stage 5 therefore does not
            // also switch to state 43 on the same frame, and the same holds for this check after
            // the countdown branch has run.
            if (this.areAllEnemiesCleared()) {
                game.state = 33;
                this.tankX = 480;
                this.tankY = 168;
                this.player.playerX = 600;
                this.player.playerY = 264;
                this.player.ammo = 10;

                for (dx = 0; dx < this.enemies.active.length; ++dx) {
                    this.enemies.active[dx] = 0;
                }

                for (dx = 9; dx < this.enemies.enemyData.length; ++dx) {
                    if (this.enemies.enemyData[dx][0] == 0) {
                        this.enemies.enemyData[dx][0] = 1;
                    }
                }

                game.pauseFlag = true;
            }
        }

        // quitRequested is the run-once guard for stage 6's clear. The view and player are placed
        // anew, ammo is set to 10, the grid is cleared and entries from index 9 are revived. This
        // again keeps updateState from ending the stage this frame whenever such entries exist.
        if (game.stage == 6 && !game.quitRequested && this.areAllEnemiesCleared()) {
            game.state = 45;
            this.tankX = 192;
            this.tankY = 360;
            this.player.playerX = 312;
            this.player.playerY = 456;
            this.player.ammo = 10;

            for (dx = 0; dx < this.enemies.active.length; ++dx) {
                this.enemies.active[dx] = 0;
            }

            for (dx = 9; dx < this.enemies.enemyData.length; ++dx) {
                if (this.enemies.enemyData[dx][0] == 0) {
                    this.enemies.enemyData[dx][0] = 1;
                }
            }

            game.quitRequested = true;
        }

        // In stage 4 the player's 36 by 38 box must touch a 96 by 96 area, placed according to
        // isHardMode. introSkipped makes this fire once and is also the precondition for the exit
        // check in updateState.
        if (game.stage == 4) {
            if (this.isHardMode) {
                if (this.collides(this.player.playerX, this.player.playerY, 36, 38, 0, 168, 96, 96) && !game.introSkipped) {
                    game.state = 34;
                    game.introSkipped = true;
                }
            } else if (this.collides(this.player.playerX, this.player.playerY, 36, 38, 960, 288, 96, 96) && !game.introSkipped) {
                game.state = 35;
                game.introSkipped = true;
            }
        } else if (game.stage == 3 && !this.isPhaseComplete) {
            // Eight kills end the first half of stage 3. The player and view jump to a new area,
            // ammo is reset, the grid is cleared and inactive entries from index 8 on are revived.
            if (this.player.killCount >= 8) {
                this.player.playerX = 264;
                this.player.playerY = 552;
                this.tankX = 192;
                this.tankY = 456;
                this.player.ammo = 10;

                for (dx = 0; dx < this.enemies.active.length; ++dx) {
                    this.enemies.active[dx] = 0;
                }

                this.isPhaseComplete = true;
                game.state = 39;

                for (dx = 8; dx < this.enemies.enemyData.length; ++dx) {
                    if (this.enemies.enemyData[dx][0] == 0) {
                        this.enemies.enemyData[dx][0] = 1;
                    }

                    game.hasRadio = false;
                }
            } else if (this.player.playerY <= 408) {
                game.state = 37;
                ++this.player.playerY;
            } else if (this.player.playerY > 408 && this.player.killCount < 8) {
                for (dx = 0; dx < this.enemies.enemyData.length; ++dx) {
                    if (this.enemies.enemyData[dx][2] <= 408) {
                        this.enemies.enemyData[dx][3] = 2;
                    }
                }
            }
        } else if (game.stage == 3 && this.isPhaseComplete) {
            // In the second half, state 40 is written on any frame the player is at or above y
            // 261. Entries from index 8 whose third field is 216 or more get their fourth field
            // set to 1.
            if (this.player.playerY <= 261) {
                game.state = 40;
            }

            for (dx = 8; dx < this.enemies.enemyData.length; ++dx) {
                if (this.enemies.enemyData[dx][2] >= 216) {
                    this.enemies.enemyData[dx][3] = 1;
                }
            }
        }

        this.updateState();
    }

    /**
     * Writes the stage's exit state. Most stages end when areAllEnemiesCleared holds, after
     * fadeTimer, dialogDone and menuCursor are reset. Stages 2 and 4 instead test the player's 36
     * by 38 box against a fixed map area. Only stage 4 latches a flag here; the others rewrite the
     * state every frame their condition holds.
     */
    private void updateState() {
        switch(game.stage) {
            case 0:
                // Stage 0 picks state 43 or state 22 by game.firstFlag. The flag is not changed
                // here, so only one branch applies on a given frame.
                if (this.areAllEnemiesCleared() && !game.firstFlag) {
                    game.fadeTimer = 0;
                    game.dialogDone = false;
                    game.menuCursor = 0;
                    game.state = 43;
                }

                if (this.areAllEnemiesCleared() && game.firstFlag) {
                    game.state = 22;
                }
                break;
            case 1:
                if (this.areAllEnemiesCleared()) {
                    game.fadeTimer = 0;
                    game.dialogDone = false;
                    game.menuCursor = 0;
                    game.state = 43;
                }
                break;
            case 2:
                // Both exits of stage 2 use the same 240 by 216 area. The skipped path sets
                // isHardMode true; the other path, which also needs missionDone and state 4, sets
                // it false.
                if (game.skipped) {
                    if (this.collides(this.player.playerX, this.player.playerY, 36, 38, 48, 1440, 240, 216)) {
                        game.fadeTimer = 0;
                        game.dialogDone = false;
                        game.menuCursor = 0;
                        game.state = 43;
                        this.isHardMode = true;
                    }
                } else if (game.missionDone && game.state == 4 && this.collides(this.player.playerX, this.player.playerY, 36, 38, 48, 1440, 240, 216)) {
                    game.fadeTimer = 0;
                    game.dialogDone = false;
                    game.menuCursor = 0;
                    game.state = 43;
                    this.isHardMode = false;
                }
                break;
            case 3:
                if (this.areAllEnemiesCleared()) {
                    game.fadeTimer = 0;
                    game.dialogDone = false;
                    game.menuCursor = 0;
                    game.state = 43;
                }
                break;
            case 4:
                // activated makes this fire once. The state written is 41 in normal mode and 42 in
                // hard mode.
                if (game.introSkipped && this.collides(this.player.playerX, this.player.playerY, 36, 38, 432, 600, 96, 96) && !game.activated) {
                    game.fadeTimer = 0;
                    game.dialogDone = false;
                    game.menuCursor = 0;
                    if (!this.isHardMode) {
                        game.state = 41;
                    } else {
                        game.state = 42;
                    }

                    game.activated = true;
                }
                break;
            case 5:
                if (this.areAllEnemiesCleared()) {
                    game.fadeTimer = 0;
                    game.dialogDone = false;
                    game.menuCursor = 0;
                    game.state = 43;
                }
                break;
            case 6:
                if (this.areAllEnemiesCleared()) {
                    game.fadeTimer = 0;
                    game.dialogDone = false;
                    game.menuCursor = 0;
                    game.state = 43;
                }
                break;
            case 7:
                if (this.areAllEnemiesCleared()) {
                    game.fadeTimer = 0;
                    game.dialogDone = false;
                    game.menuCursor = 0;
                    // Stage 7 is the only stage whose clear writes 44 rather than 43.
                    game.state = 44;
                }
        }
    }

    /**
     * Any exception from createImage is printed and null is returned, so a missing resource leaves
     * its slot null. loadImages retries such slots on each later call.
     */
    public Image loadImage(String resPath) {
        Image img = null;

        try {
            img = Image.createImage(resPath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return img;
    }

    /**
     * img must be non-null, as its width and height are read to draw it whole.
     */
    public void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        this.drawImageClipped(g, img, x, y, 0, 0, img.getWidth(), img.getHeight(), anchor);
    }

    /**
     * region holds source x, source y, width and height in that order. The three overloads differ
     * only in element type.
     */
    public void drawImageRegion(Graphics g, Image img, int x, int y, byte[] region, int anchor) {
        this.drawImageClipped(g, img, x, y, region[0], region[1], region[2], region[3], anchor);
    }

    public void drawImageRegion(Graphics g, Image img, int x, int y, short[] region, int anchor) {
        this.drawImageClipped(g, img, x, y, region[0], region[1], region[2], region[3], anchor);
    }

    public void drawImageRegion(Graphics g, Image img, int x, int y, int[] region, int anchor) {
        this.drawImageClipped(g, img, x, y, region[0], region[1], region[2], region[3], anchor);
    }

    /**
     * Draws a width by height window of img starting at srcX, srcY, placed by anchor. The clip is
     * set to the destination rectangle, and the whole image is drawn shifted by minus srcX and
     * srcY so only the window shows. For anchor 20, region 24,0,24,24 at 10,10 clips to
     * 10,10,24,24 and draws the image at -14,10.
     */
    public void drawImageClipped(Graphics g, Image img, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
        if (this.isOnScreen(x, y, width, height, anchor)) {
            // Anchor values are the Graphics flags: 20 top-left, 3 centred, 17 top-centre, 24
            // top-right, 33 bottom-centre and 36 bottom-left, with 0 handled as top-left. Each
            // case shifts the rectangle by half or all of its width or height.
            switch(anchor) {
                case 0:
                case 20:
                    g.setClip(x, y, width, height);
                    g.drawImage(img, x - srcX, y - srcY, 20);
                    break;
                case 3:
                    g.setClip(x - (width >>> 1), y - (height >>> 1), width, height);
                    g.drawImage(img, x - srcX - (width >>> 1), y - srcY - (height >>> 1), 20);
                    break;
                case 17:
                    g.setClip(x - (width >>> 1), y, width, height);
                    g.drawImage(img, x - srcX - (width >>> 1), y - srcY, 20);
                    break;
                case 24:
                    g.setClip(x - width, y, width, height);
                    g.drawImage(img, x - srcX - width, y - srcY, 20);
                    break;
                case 33:
                    g.setClip(x - (width >>> 1), y - height, width, height);
                    g.drawImage(img, x - srcX - (width >>> 1), y - srcY - height, 20);
                    break;
                case 36:
                    g.setClip(x, y - height, width, height);
                    g.drawImage(img, x - srcX, y - srcY - height, 20);
            }

            // The clip is reset to the full 320 by 240 screen, so later plain drawImage calls,
            // such as the HUD ones in render, are not cut to this window.
            g.setClip(0, 0, 320, 240);
        }
    }

    /**
     * In states 12 and 3 everything counts as visible. Otherwise only anchors 20 and 36 are tested
     * against the 320 by 240 screen, and every other anchor returns false, so drawImageClipped
     * skips it outside those two states.
     */
    public boolean isOnScreen(int x, int y, int width, int height, int anchor) {
        if (game.state != 12 && game.state != 3) {
            switch(anchor) {
                case 20:
                    if (x > -width && x < 320 && y > -height && y < 240) {
                        return true;
                    }
                    break;
                case 36:
                    // With anchor 36, y is the bottom edge. The box therefore shows while that
                    // edge is below the top and its top, y minus height, is above 240.
                    if (x > -width && x < 320 && y > 0 && y < 240 + height) {
                        return true;
                    }
                    break;
                default:
                    return false;
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Axis-aligned box overlap with inclusive edges, so boxes that only touch count. For a at 0,0
     * of size 36 by 38 and b at 36,0, bx <= ax + aw gives 36 <= 36, so they collide.
     */
    public boolean collides(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return by + bh >= ay && by <= ay + ah && bx + bw >= ax && bx <= ax + aw;
    }

    /**
     * Scrolls the view one step in the player's direction: 1 up, 2 down, 3 left, 4 right. The step
     * is undone when the player is not yet near that screen edge or the new offset has reached the
     * map edge. Any other direction leaves the view still.
     */
    public void moveWithInput() {
        short prevX = this.tankX;
        short prevY = this.tankY;
        if (this.player.direction == 1) {
            this.tankY -= this.player.speedY;
        } else if (this.player.direction == 2) {
            this.tankY += this.player.speedY;
        } else if (this.player.direction == 3) {
            this.tankX -= this.player.speedX;
        } else if (this.player.direction == 4) {
            this.tankX += this.player.speedX;
        }

        if (!this.canMove() || this.isOutOfBounds()) {
            this.tankX = prevX;
            this.tankY = prevY;
        }

    }

    /**
     * True only when the player's screen position, map position minus offset, lies past a line for
     * the current direction. Up needs the top at or above y 90, which is three eighths of 240, and
     * down needs the bottom, top plus 38, at or below y 150. Left needs x at or below 120, and
     * right needs x plus 36 at or above 200.
     */
    public boolean canMove() {
        if (this.player.direction == 1) {
            if (this.player.playerY - this.tankY <= 240 / 8 * 3) {
                return true;
            }
        } else if (this.player.direction == 2) {
            // During the second half of stage 3, downward scrolling is refused whatever the
            // position.
            if ((!this.isPhaseComplete || game.stage != 3) && this.player.playerY - this.tankY + 38 >= 240 / 8 * 5) {
                return true;
            }
        } else if (this.player.direction == 3) {
            if (this.player.playerX - this.tankX <= 320 / 8 * 3) {
                return true;
            }
        } else if (this.player.direction == 4 && this.player.playerX - this.tankX + 36 >= 320 / 8 * 5) {
            return true;
        }

        return false;
    }

    /**
     * Checked after the step. Up and left stop at offset 0 or below; down and right stop at map
     * size in pixels less the screen size, since stageSizes pairs index 0 with 240 and index 1
     * with 320. With 20 rows of 24-pixel tiles, a down step bringing tankY to 480 minus 240, 240,
     * or more is undone.
     */
    public boolean isOutOfBounds() {
        if (this.player.direction == 1) {
            if (this.tankY <= 0) {
                return true;
            }
        } else if (this.player.direction == 2) {
            if (this.tankY >= StageRenderer.stageSizes[game.stage][0] * this.tank.tileSize - 240) {
                return true;
            }
        } else if (this.player.direction == 3) {
            if (this.tankX <= 0) {
                return true;
            }
        } else if (this.player.direction == 4 && this.tankX >= StageRenderer.stageSizes[game.stage][1] * this.tank.tileSize - 320) {
            return true;
        }

        return false;
    }

    /**
     * Fills only slots that are still null, so calling it on every update reloads nothing already
     * present and retries failed loads. The fixed loop bounds need portraitEffects to have at
     * least 3 slots, and smokeImages and the four fog arrays to have at least 4.
     */
    public void loadImages() {
        int i;
        if (game.playerBulletImage == null) {
            game.playerBulletImage = this.loadImage("/playerbullet.png");
        }

        if (game.extraImage == null) {
            game.extraImage = this.loadImage("/greenline.png");
        }

        for(i = 0; i < 3; ++i) {
            if (game.portraitEffects[i] == null) {
                game.portraitEffects[i] = this.loadImage("/biaoqing" + i + ".png");
            }
        }

        if (game.planeImage == null) {
            game.planeImage = this.loadImage("/enemybomb.png");
        }

        for(i = 0; i < game.sideImages.length; ++i) {
            if (game.sideImages[i] == null) {
                game.sideImages[i] = this.loadImage("/blood" + i + ".png");
            }
        }

        for(i = 0; i < game.waveImages.length; ++i) {
            if (game.waveImages[i] == null) {
                game.waveImages[i] = this.loadImage("/tank" + (i + 1) + ".png");
            }
        }

        if (game.traceImages[0] == null) {
            game.traceImages[0] = this.loadImage("/trace1.png");
        }

        if (game.traceImages[1] == null) {
            game.traceImages[1] = this.loadImage("/trace3.png");
        }

        for(i = 0; i < 4; ++i) {
            if (game.smokeImages[i] == null) {
                game.smokeImages[i] = this.loadImage("/fireeffect" + i + ".png");
            }
        }

        // The fog images call createImage directly and catch only IOException, whereas loadImage
        // catches every exception.
        for(i = 0; i <= 3; ++i) {
            if (game.fogUpImages[i] == null) {
                try {
                    game.fogUpImages[i] = Image.createImage("/fog_up_" + (i + 1) + ".png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (game.trailImages[i] == null) {
                try {
                    game.trailImages[i] = Image.createImage("/fog_down_" + (i + 1) + ".png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (game.trackImages[i] == null) {
                try {
                    game.trackImages[i] = Image.createImage("/fog_left_" + (i + 1) + ".png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (game.wheelImages[i] == null) {
                try {
                    game.wheelImages[i] = Image.createImage("/fog_right_" + (i + 1) + ".png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        for(i = 0; i < game.tankImages.length; ++i) {
            if (game.tankImages[i] == null) {
                game.tankImages[i] = this.loadImage("/tank_" + i + ".png");
            }
        }

    }

    /**
     * Only the value 1 in an entry's first field counts as present; any other value counts as
     * cleared. An empty enemyData returns true.
     */
    public boolean areAllEnemiesCleared() {
        for(int i = 0; i < this.enemies.enemyData.length; ++i) {
            if (this.enemies.enemyData[i][0] == 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Draws a frame without moving the view or enemies, without HUD panels or hints, and without
     * any state checks. Nothing here writes positions or game.state directly. Its effect choice
     * also differs from render: stages 4 and 7 get no streaks here.
     */
    public void renderLite(Graphics g) {
        this.tank.drawTiles(g);
        this.player.updateFrame();
        this.player.drawPlayer(g);
        this.enemies.renderEnemies(g);
        this.player.drawHud(g);
        if (game.stage == 1 || game.stage == 2 || game.stage == 3 || game.stage == 5 || game.stage == 6) {
            this.tank.drawCover(g);
        }

        this.enemies.drawExplosions(g);
        if (game.stage == 0) {
            this.tank.drawStreaks(g);
        } else if (game.stage == 1 || game.stage == 5) {
            this.tank.drawBubbles(g);
        } else if (game.stage == 2 || game.stage == 3 || game.stage == 6) {
            this.tank.drawFlakes(g);
        }

    }
}
