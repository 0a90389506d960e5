/*
 * Runs the whole game screen as one state machine on a 176×220 MIDP canvas. run repaints about ten
 * times a second, and paint draws the screen that the byte state selects. Most timers, resource
 * loads and state changes happen inside those draw methods, so each repaint is also a game tick;
 * keyPressed and keyReleased change state between frames. Normal play is drawn by the BattleScreen
 * engine. This class draws the splash, loading, intro, menus, story dialogue, score tally,
 * briefing, radar and wipes, plus an SMS unlock whose count is kept in a record store. Many
 * screens read the shared counter field as their frame or cursor, so the value a state change
 * leaves there matters.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import sms.SmsListener;
import sms.SmsSender;

/**
 * SmsSender reports each finished send through onSmsResult, and the run loop drives repainting
 * from its own thread.
 */
public class BattleCanvas extends Canvas implements Runnable, SmsListener {
   /**
    * The phone's key codes; −6 and −7 are the left and right soft keys.
    */
   public static final byte KEY_UP = -1;
   public static final byte KEY_DOWN = -2;
   public static final byte KEY_LEFT = -3;
   public static final byte KEY_RIGHT = -4;
   public static final byte KEY_FIRE = -5;
   public static final byte KEY_SOFT_LEFT = -6;
   public static final byte KEY_SOFT_RIGHT = -7;
   /**
    * The drawing code writes the screen centre as 88, 110, so these fields alone do not resize
    * anything.
    */
   public final short screenWidth = 176;
   public final short screenHeight = 220;
   /**
    * These constants hold the same numbers that paint and keyPressed compare against as literals.
    * Changing a value here does not change which screen a state shows; the literal cases in both
    * switches decide that.
    */
   protected final byte stateCode0 = 0;
   protected final byte stateCode2 = 2;
   protected final byte stateCode3 = 3;
   protected final byte stateCode4 = 4;
   protected final byte stateCode5 = 5;
   protected final byte stateCode6 = 6;
   protected final byte stateCode50 = 50;
   protected final byte stateCode55 = 55;
   protected final byte stateCode7 = 7;
   protected final byte stateCode8 = 8;
   protected final byte stateCode9 = 9;
   protected final byte stateCode11 = 11;
   protected final byte stateCode10 = 10;
   protected final byte stateCode12 = 12;
   protected final byte stateCode13 = 13;
   protected final byte stateCode14 = 14;
   protected final byte stateCode15 = 15;
   protected final byte stateCode16 = 16;
   protected final byte stateCode19 = 19;
   protected final byte stateCode17 = 17;
   protected final byte stateCode18 = 18;
   protected final byte stateCode25 = 25;
   protected final byte stateCode28 = 28;
   protected final byte stateCode29 = 29;
   protected final byte stateCode20 = 20;
   protected final byte stateCode21 = 21;
   protected final byte stateCode23 = 23;
   protected final byte stateCode22 = 22;
   protected final byte stateCode26 = 26;
   protected final byte stateCode27 = 27;
   protected final byte stateCode30 = 30;
   protected final byte stateCode31 = 31;
   protected final byte stateCode32 = 32;
   protected final byte stateCode33 = 33;
   protected final byte stateCode45 = 45;
   protected final byte stateCode34 = 34;
   protected final byte stateCode35 = 35;
   protected final byte stateCode36 = 36;
   protected final byte stateCode37 = 37;
   protected final byte stateCode38 = 38;
   protected final byte stateCode39 = 39;
   protected final byte stateCode40 = 40;
   protected final byte stateCode41 = 41;
   protected final byte stateCode42 = 42;
   protected final byte stateCode43 = 43;
   protected final byte stateCode44 = 44;
   protected boolean stage4ExitDone = false;
   protected boolean ready = false;
   protected boolean exiting = false;
   protected boolean loading = false;
   /**
    * Set when the offer in state 29 or state 30 is accepted. A new run from the title clears it,
    * along with the other story latches next to it.
    */
   protected boolean planted = false;
   // Latches and the stage 5 timer that BattleScreen reads.
   protected boolean intro = false;
   protected boolean trainingPassed = false;
   protected boolean targetHit = false;
   protected boolean enemiesReset = false;
   protected boolean stage6Reset = false;
   public int countdown = 0;
   /**
    * Screen selector for paint and keyPressed; it starts at 0, the splash. It is written both by
    * key handlers and by draw methods that finish an animation, and hideNotify turns play (4) into
    * pause (9).
    */
   protected byte state = 0;
   /**
    * Highlighted option while a choice page (dialogueLine 8 in states 29 and 30) is open: true for
    * the first line, false for the second. Up and down flip it, and the declining path sets it
    * back to true before returning to play, so the next choice opens on the first option.
    */
   protected boolean confirmSelected = true;
   public short countdownStart = 1000;
   public boolean sendPending = false;
   public boolean sendDone = false;
   /**
    * Story stage index 0..7. Stages are not played in index order: drawTransition goes 0, 1, 2,
    * then 5 or 6, then 4, 3, 7, and drawMissionBanner numbers them by that play order, not by the
    * index.
    */
   public byte stage = 0;
   Image splashPrelude;
   Image splashImage;
   Image letterImage;
   Image[] jianImages;
   Image loadBarImage;
   Image loadTextImage;
   Image logoImage;
   Image[] introTiles;
   Image handImage;
   Image playerImage;
   Image spareImage;
   Image[] characterImages;
   Image dialogBoxImage;
   Image bulletBombImage;
   Image missionImage;
   Image gameOverImage;
   Image spareImage2;
   Image[] expressionImages;
   Image itemImage;
   Image[] smokeImages;
   Image[] dustImages;
   Image[] fogUpImages;
   Image[] fogDownImages;
   Image[] fogLeftImages;
   Image[] fogRightImages;
   Image titleImage;
   Image[] tankImages;
   Image junxianImage;
   Image sandTableImage;
   Image sandTableBackImage;
   Image[] lineImages;
   Image[] flagImages;
   Image spareImage4;
   Image missileBodyImage;
   Image[] missileTrailImages;
   Image[] cloudImages;
   Image spareImage3;
   Image snowImage;
   Image greenLineImage;
   Image playerBulletImage;
   Image enemyBombImage;
   Image[] bloodImages;
   Image[] minimapImages;
   /**
    * Shared frame and cursor counter whose meaning depends on state: splash frames, title and
    * in-game menu cursor, settings option, help page, stage loading steps, wipes, game over,
    * credits scroll and the exit delay. Code that changes state usually sets it for the next
    * screen, and that screen's timing depends on the starting value.
    */
   public short counter = 0;
   /**
    * Count of resources drawLoadingScreen has loaded. loadTotal has to equal the number of
    * resources that method loads (24 at present), because the move on to the intro tests for
    * equality.
    */
   public short loadProgress = 0;
   public short loadTotal = 24;
   /**
    * Single looping MIDI player created in the constructor; it stays null when the device cannot
    * create one.
    */
   private Player musicPlayer = null;
   /**
    * The music choice from state 26 or the settings screen; updateMusic applies it to the player.
    */
   private boolean musicPlaying = false;
   /**
    * drawScrollingLetter also reads this: while it is set, item 3 of the menu is drawn with strip
    * row 6.
    */
   public boolean inGameMenu = false;
   /**
    * Screen positions of the nine tiles in drawLevelIntro's 3×3 grid; rebuilt whenever its timer
    * is 0.
    */
   private int[][] positions = null;
   /**
    * Frame count of drawLevelIntro; back to 0 when it hands over to play.
    */
   private short bgTimer = 0;
   /**
    * True from frame 6 to frame 19 of drawLevelIntro, the frames that show the stage number over
    * the centre tile.
    */
   public boolean bgFlash = false;
   public byte blinkFrame = 0;
   /**
    * Outward shift of the two menu arrows in pixels, set by drawMenuArrows from blinkFrame.
    */
   public short arrowShift = 0;
   public short arrowDelta = 0;
   /**
    * Cleared when the state 21 script has been read to its end; a new run from the title sets it
    * again.
    */
   public boolean heavyTankUnseen = true;
   /**
    * Cleared as the state 22 script ends.
    */
   public boolean rememberSound = true;
   /**
    * charWidth is the width of one CJK glyph and serves as the text layout unit.
    */
   Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   int charWidth = this.smallFont.stringWidth("波");
   int fontHeight = this.smallFont.getHeight();
   /**
    * Game engine that owns the map, the player and the enemies. It is created in the constructor
    * with this canvas, and every play and story state draws through it.
    */
   BattleScreen engine;
   /**
    * Owning MIDlet; used here to read an application property for the SMS text.
    */
   public TankBattle game;
   public short[][] cellRects;
   public short[][] panelRects;
   public int blinkCounter;
   /**
    * Used as the outer diameter, not a radius, of the radar ring animation; it cycles from 500 to
    * 1195 in steps of 5.
    */
   public int ringRadius;
   /**
    * Together with choiceSide this picks the stage 2 mission hint: both 0 give the first text,
    * selectedCc 1 the second, choiceSide 1 the third, and any other mix, such as selectedCc 3, the
    * fourth.
    */
   public int selectedCc;
   public int choiceSide;
   /**
    * Chooses the stage 3 hint. optionF and optionH choose between the two stage 4 hints and are
    * cleared by the rescue scripts in states 35 and 34.
    */
   public boolean optionR;
   public boolean optionF;
   public boolean optionH;
   /**
    * Horizontal offset in pixels of the title menu strip while a slide runs; 0 at rest.
    */
   int slideOffset;
   int spareInt;
   /**
    * 0 for a left slide, 1 for a right one; it also picks which arrow image's width bounds the
    * slide.
    */
   int slideDirection;
   /**
    * Strip row shown in the centre. It is set to counter only when a slide finishes, so during a
    * slide the centre still shows the old item while the neighbouring copies already show the new
    * one.
    */
   int slideTarget;
   public boolean slideLeft;
   public boolean slideRight;
   /**
    * Camera position saved while state 31 shows its fixed view at (144, 0); fire in state 31
    * restores it.
    */
   public short savedScrollX;
   public short savedScrollY;
   /**
    * Charge of the last released shot, kept after player.charge is zeroed.
    */
   public int lastCharge;
   public boolean shotFired;
   public short[][] spareTable;
   /**
    * Set by drawHelp from its line count. It is 0 until help has been drawn once, and the right
    * key pages only while counter is below helpPageCount − 1.
    */
   int helpPageCount;
   String[] helpAboutLines;
   public byte menuSelection;
   public short bonusCount;
   public byte bonusLevel;
   public short anchorX1;
   public short anchorY1;
   public short anchorSpare;
   public short anchorX2;
   public short anchorY2;
   public short anchorY3;
   public short anchorX3;
   public short anchorY4;
   String[] creditLines;
   /**
    * Intro and title pictures: 0–10 are used by the intro and freed when it ends, 11 is the title
    * background and 12 the picture that drops in from above.
    */
   public Image[] cgImages;
   /**
    * Frame count of the intro; the title keeps counting it and stops at 85.
    */
   private int introTimer;
   private int introX;
   private int introY;
   /**
    * Title drop-in phase: 0 and 1 alternate during the bounce, 2 reveals the title text and 3
    * holds it.
    */
   private int introPhase;
   /**
    * Bounce speed during phases 0 and 1, then the reveal width in characters during phase 2, and a
    * free-running count in phase 3.
    */
   private int introSpeed;
   public byte maxStage;
   /**
    * Step counter of drawMissionBanner: the banner bounces while it is under 3, then it counts
    * hold frames until it passes 10.
    */
   int bannerPhase;
   int bannerY;
   /**
    * Per-speaker frame counters for drawPortraitAnimation. Each page turn zeroes all three, so the
    * overlay flashes start over for the new page.
    */
   int animCounterA;
   /**
    * Free-running 0..40 cycle shared by speakers 1 and 2 for their second overlay.
    */
   int flickTimer;
   int animCounterB;
   int animCounterC;
   /**
    * Source rectangles in the expression images, one set per speaker. Entry 0 is the flashing
    * overlay; entry 1, for speakers 1 and 2, is the overlay shown on every 20th flick frame.
    */
   public short[][] puffRectsA;
   public short[][] puffRectsB;
   public short[][] puffRectsC;
   /**
    * Page of the status panel (state 19): 0–3 count up the score categories, 4 shows the rank
    * badge, 5 the briefing and route, and reaching 6 ends the panel.
    */
   int missionIndex;
   /**
    * Score shown on the panel. It counts up 3 per frame toward the running total and is snapped to
    * that total when the page is left.
    */
   int scoreDisplay;
   /**
    * Score carried over from earlier stages; it is zeroed when a run starts from the title.
    */
   int baseScore;
   /**
    * Kills per enemy type 0..8 in the current stage, one short per row. countDestroyed fills it
    * from enemyState[i][7], and leaving the panel clears it.
    */
   public short[][] destroyedCounts;
   int spareG;
   /**
    * x of the sliding rank badge's right edge; it moves 10 px per frame until the badge is
    * centred.
    */
   int badgeX;
   int spareCounter;
   /**
    * Source rectangles in the badge sheet: 0–2 are the three backgrounds, 3–11 the nine captions,
    * and 15 the 17×17 mark that is repeated one to three times.
    */
   public short[][] junxianRects;
   /**
    * Gates the stage 2 sand table: while it is false, neither the briefing nor the route is drawn
    * there.
    */
   public boolean showPrompt;
   /**
    * Index of the first line on the current dialogue page, kept even within a script. Each script
    * exit in keyPressed sets it back to 0, and drawMissionHint relies on that, because its
    * two-line hints are indexed with this value.
    */
   int dialogueLine;
   /**
    * Set once the stage briefing reaches its last page in state 19. After that the sand table
    * shows the route, and fire leaves the panel. The state 22 exit clears it.
    */
   public boolean briefingDone;
   /**
    * lines01–lines32 are story scripts, each paired with a speakers table; lines33–lines47 are the
    * two-line mission hints, all drawn with speakers32.
    */
   String[] lines01;
   public short[][] speakers01;
   String[] lines02;
   public short[][] speakers02;
   String[] lines03;
   public short[][] speakers03;
   String[] lines04;
   public short[][] speakers04;
   String[] lines05;
   public short[][] speakers05;
   String[] lines06;
   public short[][] speakers06;
   String[] lines07;
   public short[][] speakers07;
   String[] lines08;
   public short[][] speakers08;
   String[] lines09;
   public short[][] speakers09;
   String[] lines10;
   public short[][] speakers10;
   String[] lines11;
   public short[][] speakers11;
   String[] lines12;
   public short[][] speakers12;
   String[] lines13;
   public short[][] speakers13;
   String[] lines14;
   public short[][] speakers14;
   String[] lines15;
   public short[][] speakers15;
   String[] lines16;
   public short[][] speakers16;
   String[] lines17;
   public short[][] speakers17;
   String[] lines18;
   public short[][] speakers18;
   String[] lines19;
   public short[][] speakers19;
   String[] lines20;
   public short[][] speakers20;
   String[] lines21;
   public short[][] speakers21;
   String[] lines22;
   public short[][] speakers22;
   String[] lines23;
   public short[][] speakers23;
   String[] lines24;
   public short[][] speakers24;
   String[] lines25;
   public short[][] speakers25;
   String[] lines26;
   public short[][] speakers26;
   String[] lines27;
   public short[][] speakers27;
   String[] lines28;
   public short[][] speakers28;
   String[] lines29;
   public short[][] speakers29;
   String[] lines30;
   public short[][] speakers30;
   String[] lines31;
   public short[][] speakers31;
   String[] lines32;
   public short[][] speakers32;
   String[] lines33;
   String[] lines34;
   String[] lines35;
   String[] lines36;
   String[] lines37;
   String[] lines38;
   String[] lines39;
   String[] lines40;
   String[] lines41;
   String[] lines42;
   String[] lines43;
   String[] lines44;
   String[] lines45;
   String[] lines46;
   String[] lines47;
   /**
    * Frame timers for drawItems and drawSoldierAnimation. They start at −1, so the first drawn
    * frame is 0; drawItems advances the first three entries and drawSoldierAnimation the first
    * six.
    */
   public byte[] pickupTimers;
   public byte[] soldierTimers;
   public byte spareByte;
   /**
    * Missile position in world coordinates, set every frame by drawMissile. States 41 and 42 wait
    * for missileY to equal the player's posY before turning a page.
    */
   public int missileX;
   public int missileY;
   /**
    * Descent frames of the missile, capped at 40, which limits its fall to 200 px below the view
    * top.
    */
   public byte missileTimer;
   /**
    * Cycles 0..40; its parity picks one of the two trail frames.
    */
   public byte bombTimer;
   int cellWidth;
   int cellHeight;
   public int[][] gridCells;
   /**
    * Unlock flag: true once four messages have been sent, restored from storage at start-up. The
    * title's start item needs it.
    */
   public boolean smsReady;
   /**
    * Successful sends so far; saveScore stores it after each success and loadScore restores it.
    */
   public int smsIndex;
   public static final byte stateCode100 = 100;
   /**
    * Frames the success or failure box has been shown; after 10 frames smsStatus returns to 0.
    */
   int resultTimer;
   /**
    * 0 idle, 3 sending, 1 success box, 2 failure box. A new send is started only at 0.
    */
   int smsStatus;
   /**
    * Set by onSmsResult on success; drawNotice consumes it on the next frame.
    */
   public boolean smsResult;
   private SmsSender smsSender;
   public int[] spareInts;
   /**
    * Copy of smsIndex as last written to the record store.
    */
   public int savedScore;

   /**
    * Draws a centred 80×30 box for state 100 and counts its frames. After 10 frames, about a
    * second, it sets smsStatus back to 0, which removes the box and allows another send.
    */
   private void drawSendSuccess(Graphics graphics) {
      ++this.resultTimer;
      graphics.setColor(0);
      graphics.fillRect(48, 95, 80, 30);
      graphics.setColor(255, 255, 255);
      graphics.drawString("发送成功", 88, 100, 17);
      graphics.setColor(255, 0, 0);
      graphics.drawRect(48, 95, 80, 30);
      if (this.resultTimer >= 10) {
         this.smsStatus = 0;
         this.resultTimer = 0;
      }
   }

   /**
    * Same box and timing as the success box, with the failure text. onSmsResult leaves smsResult
    * false on this path, so smsIndex does not advance.
    */
   private void drawSendFailure(Graphics graphics) {
      ++this.resultTimer;
      graphics.setColor(0);
      graphics.fillRect(48, 95, 80, 30);
      graphics.setColor(255, 255, 255);
      graphics.drawString("发送失败", 88, 100, 17);
      graphics.setColor(255, 0, 0);
      graphics.drawRect(48, 95, 80, 30);
      if (this.resultTimer >= 10) {
         this.smsStatus = 0;
         this.resultTimer = 0;
      }
   }

   /**
    * Sets up every array and table, switches to full screen, creates the engine, prepares the
    * music player, loads the three images the loading screen needs, opens SMS sending and restores
    * the send count. loadScore runs last, so smsReady already reflects storage by the time the
    * title's start item can test it.
    */
   public BattleCanvas(TankBattle game) {
      this.jianImages = new Image[2];
      this.introTiles = new Image[9];
      this.characterImages = new Image[3];
      this.expressionImages = new Image[3];
      this.smokeImages = new Image[2];
      this.dustImages = new Image[4];
      this.fogUpImages = new Image[4];
      this.fogDownImages = new Image[4];
      this.fogLeftImages = new Image[4];
      this.fogRightImages = new Image[4];
      this.tankImages = new Image[4];
      this.lineImages = new Image[6];
      this.flagImages = new Image[3];
      this.missileTrailImages = new Image[2];
      this.cloudImages = new Image[2];
      this.bloodImages = new Image[3];
      this.minimapImages = new Image[2];
      // Five 38×38 frames stacked vertically; drawSoldierAnimation picks one with
      // soldierTimers % 5.
      this.cellRects = new short[][]{{0, 0, 38, 38}, {0, 38, 38, 38}, {0, 76, 38, 38}, {0, 114, 38, 38}, {0, 152, 38, 38}};
      this.panelRects = new short[][]{{0, 0, 93, 52}, {0, 52, 93, 54}, {0, 106, 93, 52}, {0, 52, 93, 54}};
      this.blinkCounter = 0;
      this.ringRadius = 500;
      this.selectedCc = 0;
      this.choiceSide = 0;
      this.optionR = true;
      this.optionF = true;
      this.optionH = true;
      this.slideOffset = 0;
      this.spareInt = 0;
      this.slideDirection = 0;
      this.slideTarget = 0;
      this.slideLeft = false;
      this.slideRight = false;
      this.savedScrollX = 0;
      this.savedScrollY = 0;
      this.lastCharge = 0;
      this.shotFired = false;
      this.spareTable = null;
      this.menuSelection = 1;
      this.bonusCount = 0;
      this.bonusLevel = 1;
      this.anchorX1 = 124;
      this.anchorY1 = 85;
      this.anchorSpare = 0;
      this.anchorX2 = 119;
      this.anchorY2 = 54;
      this.anchorY3 = 48;
      this.anchorX3 = 173;
      this.anchorY4 = 12;
      this.cgImages = new Image[13];
      this.introTimer = 0;
      this.introX = 0;
      this.introY = 0;
      this.introPhase = 0;
      this.introSpeed = 35;
      this.maxStage = 7;
      this.bannerPhase = 0;
      this.bannerY = 0;
      this.animCounterA = 0;
      this.flickTimer = 0;
      this.animCounterB = 0;
      this.animCounterC = 0;
      this.puffRectsA = new short[][]{{0, 0, 11, 6}};
      this.puffRectsB = new short[][]{{0, 0, 14, 6}, {0, 6, 27, 11}};
      this.puffRectsC = new short[][]{{0, 0, 19, 8}, {0, 8, 25, 14}};
      this.missionIndex = 0;
      this.scoreDisplay = 0;
      this.baseScore = 0;
      this.destroyedCounts = new short[][]{{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}};
      this.spareG = 0;
      this.badgeX = 0;
      this.spareCounter = 0;
      this.junxianRects = new short[][]{{0, 0, 143, 52}, {0, 52, 143, 51}, {0, 103, 143, 52}, {0, 155, 64, 17}, {0, 172, 64, 16},
            {0, 188, 64, 15}, {0, 203, 64, 16}, {0, 219, 64, 17}, {0, 236, 64, 15}, {64, 155, 143, 17},
            {64, 172, 143, 16}, {64, 188, 143, 15}, {64, 203, 98, 17}, {64, 220, 98, 15}, {64, 235, 143, 16},
            {104, 209, 17, 17}};
      this.showPrompt = true;
      this.briefingDone = false;
      // Scripts are read two lines per page: the page starts at an even dialogueLine and the
      // speaker entry at that index picks the portrait. Each speakers table has to match its lines
      // table in length, and the length has to be even, or lines[dialogueLine + 1] goes out of
      // bounds.
      this.lines01 = new String[]{"呼叫总部，28", "已经进入预定阵", "地，请指示。", "", "总部收到，28", "请在空军轰炸后", "发起攻击。", "", "全体注意！一组", "二组待我消灭通", "讯车后发起全面", "进攻三组迂回包", "抄切断敌人后路", "", "我与你一起去吧", "", "服从命令", "", "绿光明白", ""};
      this.speakers01 = new short[][]{{1}, {1}, {1}, {1}, {0}, {0}, {0}, {0}, {1}, {1}, {1}, {1}, {1}, {1}, {2}, {2}, {1}, {1}, {2}, {2}};
      this.lines02 = new String[]{"一小组外围准备", "接应，绿光与我", "进入丛林侦察。", ""};
      this.speakers02 = new short[][]{{1}, {1}, {1}, {1}};
      this.lines03 = new String[]{"28，今夜你带领", "自行火炮营秘密", "潜入加莱河南岸", "对北岸工事进行", "毁灭性轰击", "", "28明白", "", "绿光带领攻击战", "队潜伏艾尔丛林", "待天亮对科特要", "塞发起总攻。", "绿光明白", ""};
      this.speakers03 = new short[][]{{0}, {0}, {0}, {0}, {0}, {0}, {1}, {1}, {0}, {0}, {0}, {0}, {2}, {2}};
      this.lines04 = new String[]{"自由之剑的", "勇士们，", "到跟U&T", "团伙算总帐", "的时候了", "", "这一刻终于", "到来了。", "冲吧”", ""};
      this.speakers04 = new short[][]{{0}, {0}, {0}, {0}, {0}, {0}, {2}, {2}, {1}, {1}};
      this.lines05 = new String[]{"绿光，解救28一", "定要小心，我会", "派直升机配合你", "的。", "绿光明白", ""};
      this.speakers05 = new short[][]{{0}, {0}, {0}, {0}, {2}, {2}};
      this.lines06 = new String[]{"28，解救绿光一", "定要小心，我会", "派直升机配合你", "的。", "28明白", ""};
      this.speakers06 = new short[][]{{0}, {0}, {0}, {0}, {1}, {1}};
      this.lines07 = new String[]{"年轻人想获得自", "由之剑的认可就", "好好展示你们的", "才华吧!", "教官，如何才能", "通过考核？", "很简单，驾驶坦", "克消灭至少三辆", "敌方不同型号的", "坦克。", "太简单了吧。", "", "年轻人，记住！", "", "你们将使用轻型", "坦克", "可以配合吗？", "", "全部单独行动。", "", "绿光，别废话了", "我先上了。"};
      this.speakers07 = new short[][]{{0}, {0}, {0}, {0}, {2}, {2}, {0}, {0}, {0}, {0}, {1}, {1}, {0}, {0}, {0}, {0}, {2}, {2}, {0}, {0}, {1}, {1}};
      this.lines08 = new String[]{"我来了，", "你们要遭殃了。"};
      this.speakers08 = new short[][]{{1}, {1}};
      this.lines09 = new String[]{"太简单了，", "简直不堪一击!", "别大意，", "小心上当"};
      this.speakers09 = new short[][]{{1}, {1}, {2}, {2}};
      this.lines10 = new String[]{"这家伙还真不好", "对付。", "记住教官的话，", "冷静、沉着"};
      this.speakers10 = new short[][]{{1}, {1}, {2}, {2}};
      this.lines11 = new String[]{"居然还有这么大", "的家伙!!!!", "什么情况？", "", "重型坦克居然也", "有。"};
      this.speakers11 = new short[][]{{1}, {1}, {2}, {2}, {1}, {1}};
      this.lines12 = new String[]{"恭喜通过考核,欢", "迎加入自由之剑"};
      this.speakers12 = new short[][]{{0}, {0}};
      this.lines13 = new String[]{"很抱歉28，你还", "需要再学习一段", "时间。", ""};
      this.speakers13 = new short[][]{{0}, {0}, {0}, {0}};
      this.lines14 = new String[]{"全体请注意！敌", "人与外界的通讯", "已经切断，迅速", "全歼敌人。", "冲速冲锋！！！", ""};
      this.speakers14 = new short[][]{{1}, {1}, {1}, {1}, {2}, {2}};
      this.lines15 = new String[]{"绿光请注意，28", "战车起火，暂时", "退出战斗，现在", "由你负责指挥全", "歼敌人。", "", "28你没有受伤吧", "???", "废话少说，指挥", "队伍。", "绿光明白，全体", "进攻"};
      this.speakers15 = new short[][]{{1}, {1}, {1}, {1}, {1}, {1}, {2}, {2}, {1}, {1}, {2}, {2}};
      this.lines16 = new String[]{"绿光，我们把敌", "人的前线油料车", "队炸毁吧？", "", " 不行，我们的任", "务是侦察，这样", "太冒险了。", "", "炸毁", "继续侦察", "你太冲动了!", "敌人被惊动了，", "我们尽快撤回出", "发点。", "好吧", "", "听你的绿光", ""};
      this.speakers16 = new short[][]{{1}, {1}, {1}, {1}, {2}, {2}, {2}, {2}, {1}, {1}, {2}, {2}, {2}, {2}, {1}, {1}, {1}, {1}};
      this.lines17 = new String[]{"绿光，我们偷袭", "敌人的前线指挥", "部吧", "", " 不行，你难道又", "忘了，我们的任", "务是侦察吗？", "", "偷袭", "任务完成，撤退", "管不了那么多了", "先消灭敌人的指", "挥中枢再说", "", "你，你太冲动了", "——", "好吧，听你的绿", "光"};
      this.speakers17 = new short[][]{{1}, {1}, {1}, {1}, {2}, {2}, {2}, {2}, {1}, {1}, {1}, {1}, {1}, {1}, {2}, {2}, {1}, {1}};
      this.lines18 = new String[]{"调查还未完毕", "不要贸然前进", "嗯", "我们回头仔细调查"};
      this.speakers18 = new short[][]{{1}, {1}, {2}, {2}};
      this.lines19 = new String[]{"28，我命令你在", "卡姆沙丘与艾尔", "森林之间建立阻", "击阵地，阻击敌", "人的进攻。", "", "是", "", "请问首长，我们", "需要阻击多长时", "间？", "", "2小时，2小时", "后迅速撤离阵地。", "明白", ""};
      this.speakers19 = new short[][]{{0}, {0}, {0}, {0}, {0}, {0}, {1}, {1}, {2}, {2}, {2}, {2}, {0}, {0}, {1}, {1}};
      this.lines20 = new String[]{"28，我命令你迅", "速冲击艾尔丛林", "全歼残余之敌。", "", "28明白", "", "全体注意，一组", "跟我从左路进入", "丛林，二组跟绿", "光从右路进入丛", "林。5分钟后出", "发，战斗打响前", "保持无线电联络", "", "绿光，明白", ""};
      this.speakers20 = new short[][]{{0}, {0}, {0}, {0}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {2}, {2}};
      this.lines21 = new String[]{"绿光,我………", "我中了埋伏，你", "来继续完成任务", "", "28,28,28请", "回话。"};
      this.speakers21 = new short[][]{{1}, {1}, {1}, {1}, {2}, {2}};
      this.lines22 = new String[]{"28,我………", "我中了埋伏，你", "来继续完成任务", "", "绿光,绿光,", "请回话。"};
      this.speakers22 = new short[][]{{2}, {2}, {2}, {2}, {1}, {1}};
      this.lines23 = new String[]{"28,坚持住，我来", "救你了", "好不容易休息两", "天，又要干活了", "那你在这里呆着", "吧，我走了", "别，别啊", "", "还不赶快", "", "来啦", ""};
      this.speakers23 = new short[][]{{2}, {2}, {1}, {1}, {2}, {2}, {1}, {1}, {2}, {2}, {1}, {1}};
      this.lines24 = new String[]{"绿光，我来救你", "你了", "这么慢", "", "嘿嘿", "走吧", "嗯", ""};
      this.speakers24 = new short[][]{{1}, {1}, {2}, {2}, {1}, {1}, {2}, {2}};
      this.lines25 = new String[]{"绿光，丛林中还", "有隐藏的敌人，", "先把他们干掉", "", "绿光明白", ""};
      this.speakers25 = new short[][]{{1}, {1}, {1}, {1}, {2}, {2}};
      this.lines26 = new String[]{"全体自行火炮进", "入河岸丛林阵地", "待我将所有火力", "点坐标侦察出后", "再进行饱和性攻", "击。"};
      this.speakers26 = new short[][]{{1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}};
      this.lines27 = new String[]{"28,敌人清理", "得差不多了", "我们继续前进吧", "", "全军突击！", ""};
      this.speakers27 = new short[][]{{2}, {2}, {2}, {2}, {1}, {1}};
      this.lines28 = new String[]{"火力侦察即可", "不要孤军深入", "了解", ""};
      this.speakers28 = new short[][]{{0}, {0}, {1}, {1}};
      this.lines29 = new String[]{"28,头来救我们", "了", "你们快上来", "", "我们走", ""};
      this.speakers29 = new short[][]{{2}, {2}, {0}, {0}, {1}, {1}};
      this.lines30 = new String[]{"头，你怎么才来", "", "少废话，快上来", "", "我们走", ""};
      this.speakers30 = new short[][]{{1}, {1}, {0}, {0}, {2}, {2}};
      this.lines31 = new String[]{"报告28，敌人头", "目的直升机被我", "方击落，现逃往", "加莱河畔。", "绿光你负责接应", "总部，我去消灭", "他。", "", "28 你可要小心啊", "，千万要冷静。", "放心吧，绿光，", "我不会有事的。"};
      this.speakers31 = new short[][]{{2}, {2}, {2}, {2}, {1}, {1}, {1}, {1}, {2}, {2}, {1}, {1}};
      this.lines32 = new String[]{"迅速全歼敌人", ""};
      this.speakers32 = new short[][]{{0}, {0}};
      this.lines33 = new String[]{"歼灭通讯车", ""};
      this.lines34 = new String[]{"迅速全歼敌人", ""};
      this.lines35 = new String[]{"侦察森林收集敌", "人详细情报"};
      this.lines36 = new String[]{"继续侦察", ""};
      this.lines37 = new String[]{"迅速撤退回到出", "发点"};
      this.lines38 = new String[]{"安全回到出发点", ""};
      this.lines39 = new String[]{"消灭所有丛林中", "隐藏的敌人"};
      this.lines40 = new String[]{"迅速全歼河对岸", "的敌人"};
      this.lines41 = new String[]{"寻找解救28", ""};
      this.lines42 = new String[]{"安全回到出发点", ""};
      this.lines43 = new String[]{"寻找解救绿光", ""};
      this.lines44 = new String[]{"安全回到出发点", ""};
      this.lines45 = new String[]{"迅速全歼敌人", ""};
      this.lines46 = new String[]{"迅速全歼敌人", ""};
      this.lines47 = new String[]{"迅速全歼敌人", ""};
      this.pickupTimers = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
      this.soldierTimers = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
      this.spareByte = 4;
      this.missileX = 0;
      this.missileY = 0;
      this.missileTimer = 0;
      this.bombTimer = 0;
      this.cellWidth = 69;
      this.cellHeight = 39;
      // cellWidth 69 and cellHeight 39 give a 3×3 grid of 23×13 cells, listed row by row, so cell
      // 4 is at (23, 13) and cell 8 at (46, 26).
      this.gridCells = new int[][]{{0, 0, this.cellWidth / 3, this.cellHeight / 3},
            {this.cellWidth / 3, 0, this.cellWidth / 3, this.cellHeight / 3},
            {this.cellWidth / 3 * 2, 0, this.cellWidth / 3, this.cellHeight / 3},
            {0, this.cellHeight / 3, this.cellWidth / 3, this.cellHeight / 3},
            {this.cellWidth / 3, this.cellHeight / 3, this.cellWidth / 3, this.cellHeight / 3},
            {this.cellWidth / 3 * 2, this.cellHeight / 3, this.cellWidth / 3, this.cellHeight / 3},
            {0, this.cellHeight / 3 * 2, this.cellWidth / 3, this.cellHeight / 3},
            {this.cellWidth / 3, this.cellHeight / 3 * 2, this.cellWidth / 3, this.cellHeight / 3},
            {this.cellWidth / 3 * 2, this.cellHeight / 3 * 2, this.cellWidth / 3, this.cellHeight / 3}};
      this.smsReady = false;
      this.smsIndex = 0;
      this.resultTimer = 0;
      this.smsStatus = 0;
      this.smsResult = false;
      this.smsSender = null;
      this.spareInts = new int[7];
      this.setFullScreenMode(true);
      this.engine = new BattleScreen(this);
      if (this.musicPlayer == null) {
         InputStream stream = this.getClass().getResourceAsStream("/kofKyo.mid");

         try {
            this.musicPlayer = Manager.createPlayer(stream, "audio/midi");
            // MMAPI treats a loop count of −1 as endless repetition. Nothing plays until
            // updateMusic starts the player after the sound choice in state 26.
            this.musicPlayer.setLoopCount(-1);
         } catch (Exception e) {
            // No player on this device: the game runs silent, updateMusic ignores the missing one.
         }
      }

      try {
         // Only the logo, load bar and load text load here, because drawLoadingScreen draws them
         // from its very first frame; releaseLoadingImages frees them once loading is complete.
         if (this.logoImage == null) {
            this.logoImage = Image.createImage("/logo2.png");
         }

         if (this.loadBarImage == null) {
            this.loadBarImage = Image.createImage("/loadbar.png");
         }

         if (this.loadTextImage == null) {
            this.loadTextImage = Image.createImage("/loadtext.png");
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.initSms();
      this.game = game;
      // loadScore sets smsIndex and, at 4 or more, smsReady, so on later launches the title's
      // start item goes straight to loading.
      this.loadScore();
   }

   /**
    * When the canvas is hidden during play, the game drops into pause (state 9). showNotify does
    * nothing, so play resumes only when the right soft key is pressed on the pause screen.
    */
   public void hideNotify() {
      if (this.state == 4) {
         this.state = 9;
      }

   }

   public void showNotify() {
   }

   /**
    * Applies musicPlaying to the player. In MMAPI, stop pauses at the current media time and start
    * resumes from there, so toggling the option does not restart the tune.
    */
   public void updateMusic() {
      try {
         if (this.musicPlaying) {
            this.musicPlayer.start();
         } else {
            this.musicPlayer.stop();
         }
      } catch (Exception e) {
      }

   }

   /**
    * Draws the SMS unlock notice for state 100 with the number of the next message (smsIndex + 1),
    * then overlays the result box while smsStatus is 1 or 2. A success reported by onSmsResult is
    * counted here: smsIndex grows and is saved at once, and the fourth success sets smsReady and
    * moves straight to stage loading. Soft-key labels are anchored at the bottom corners, 36 being
    * BOTTOM|LEFT and 40 BOTTOM|RIGHT.
    */
   protected void drawNotice(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(0xffffff);
      // Text lines sit 20 px apart from y 10 down to 170, and the message-number line is at 190,
      // just above the soft-key labels.
      graphics.drawString("精美的游戏场景,", 88, 50 - 40, 17);
      graphics.drawString("真实的战争模拟,", 88, 70 - 40, 17);
      graphics.drawString("战火交加中,谁是", 88, 90 - 40, 17);
      graphics.drawString("真正的胜者.终身 ", 88, 110 - 40, 17);
      graphics.drawString("永久免费开启,只", 88, 130 - 40, 17);
      graphics.drawString("需发送影视互动游", 88, 150 - 40, 17);
      graphics.drawString("戏资讯费1元,共", 88, 170 - 40, 17);
      graphics.drawString("发4次.游戏中绝对", 88, 190 - 40, 17);
      graphics.drawString("不再包含任何记费点", 88, 210 - 40, 17);
      graphics.drawString("当前发送第" + (this.smsIndex + 1) + "条短信", 88, 230 - 40, 17);
      graphics.drawString("发送", 0, this.screenHeight, 36);
      graphics.drawString("返回", this.screenWidth, this.screenHeight, 40);
      if (this.smsStatus == 1) {
         this.drawSendSuccess(graphics);
      } else if (this.smsStatus == 2) {
         this.drawSendFailure(graphics);
      }

      // smsResult is cleared right after counting, so one success is counted once even though its
      // box stays up for 10 frames.
      if (this.smsResult) {
         ++this.smsIndex;
         this.saveScore();
         this.smsResult = false;
         if (this.smsIndex == 4) {
            this.smsReady = true;
            this.state = 13;
         }
      }

   }

   // Draws the screen belonging to the current state.
   protected void paint(Graphics graphics) {
      // Several cases do more than draw: they advance timers, load or free images and change
      // state, so paint has to run once per frame. Cases that show a script over play set
      // player.moveState to 5, the value keyReleased uses for a released key, on every frame, so
      // the tank stays still while the script is open.
      switch(this.state) {
      case 0:
         // White background; drawSplash moves on to state 26 after about 17 frames.
         this.fillBackground(graphics, 0xffffff);
         this.drawSplash(graphics);
         break;
      case 2:
         this.fillBackground(graphics, 0);
         this.drawLoadingScreen(graphics);
         break;
      case 3:
         // blinkFrame cycles 0..5 in states 3 and 12; drawMenuArrows reacts to 1, 3 and 5.
         ++this.blinkFrame;
         if (this.blinkFrame >= 6) {
            this.blinkFrame = 0;
         }

         this.fillBackground(graphics, 0x777874);
         this.drawTitleAnimation(graphics);
         break;
      case 4:
         // Normal play: the engine draws and updates everything, and this class only routes keys
         // and state changes.
         this.engine.paint(graphics);
         break;
      case 5:
         this.fillBackground(graphics, 0x777874);
         this.drawSettings(graphics);
         break;
      case 6:
         this.fillBackground(graphics, 0x777874);
         this.drawHelp(graphics);
         break;
      case 7:
         this.fillBackground(graphics, 0x777874);
         this.drawAbout(graphics);
         break;
      case 8:
         this.fillBackground(graphics, 0);
         this.drawThanks(graphics);
         break;
      case 9:
         graphics.setColor(0);
         // Pause draws just its label, over whatever the previous frame left on screen.
         graphics.drawString("暂停", 88, 110, 17);
         break;
      case 10:
         this.fillBackground(graphics, 0);
         this.drawGameOver(graphics);
         break;
      case 11:
         this.fillBackground(graphics, 0);
         this.drawCredits(graphics);
         break;
      case 12:
         ++this.blinkFrame;
         if (this.blinkFrame >= 6) {
            this.blinkFrame = 0;
         }

         this.fillBackground(graphics, 0x777874);
         this.drawTitleAnimation(graphics);
         break;
      case 13:
         this.fillBackground(graphics, 0);
         this.drawLoading(graphics);
         break;
      case 14:
         this.drawRecordScreen(graphics);
         break;
      case 15:
         this.drawTransition(graphics);
         break;
      case 16:
         this.fillBackground(graphics, 0xffffff);
         this.drawIntro(graphics);
         break;
      case 17:
         // Training briefing over the stage 0 map. The weather overlay is drawn after the
         // dialogue, so it also falls across the box.
         this.engine.map.drawMap(graphics);
         this.drawDialogue(graphics, this.lines07, this.speakers07);
         if (this.stage == 0) {
            this.engine.map.drawStreaks(graphics);
         } else if (this.stage == 1) {
            this.engine.map.drawSnow(graphics);
         } else if (this.stage == 2 || this.stage == 3) {
            this.engine.map.drawBubbles(graphics);
         }
         break;
      case 18:
         this.fillBackground(graphics, 0);
         this.engine.map.drawMap(graphics);
         // The map gets its cover layer in stages 1, 2, 3, 5 and 6, then the stage's weather:
         // streaks for 0, snow for 1 and 5, bubbles for 2, 3 and 6, none for 4 and 7.
         // drawMissionBanner then animates the stage number and leaves this state itself.
         if (this.stage == 1 || this.stage == 2 || this.stage == 3 || this.stage == 5 || this.stage == 6) {
            this.engine.map.drawCover(graphics);
         }

         if (this.stage == 0) {
            this.engine.map.drawStreaks(graphics);
         } else if (this.stage != 1 && this.stage != 5) {
            if (this.stage == 2 || this.stage == 3 || this.stage == 6) {
               this.engine.map.drawBubbles(graphics);
            }
         } else {
            this.engine.map.drawSnow(graphics);
         }

         this.drawMissionBanner(graphics);
         break;
      case 19:
         // The panel sets the small plain font itself, since the settings and other screens leave
         // other fonts set on the Graphics.
         graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         this.drawStatusPanel(graphics);
         break;
      case 20:
         this.engine.paint(graphics);
         // Set after paint on each frame, so the engine's next frame starts from the stopped
         // state; talkPhase 0 and 2 pick the two training scripts, and other phases draw no
         // dialogue.
         this.engine.player.moveState = 5;
         if (this.engine.player.talkPhase == 0) {
            this.drawDialogue(graphics, this.lines09, this.speakers09);
         } else if (this.engine.player.talkPhase == 2) {
            this.drawDialogue(graphics, this.lines10, this.speakers10);
         }
         break;
      case 21:
         // Uses paintBackdrop rather than the full engine paint, as states 33, 44 and 45 also do.
         this.engine.paintBackdrop(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines11, this.speakers11);
         break;
      case 22:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines12, this.speakers12);
         break;
      case 23:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines08, this.speakers08);
         break;
      case 25:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines13, this.speakers13);
         break;
      case 26:
         this.fillBackground(graphics, 0);
         this.drawSoundToggle(graphics);
         break;
      case 27:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines14, this.speakers14);
         break;
      case 28:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines15, this.speakers15);
         break;
      case 29:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines16, this.speakers16);
         // On the choice page the red line marks the highlighted option: one fontHeight below the
         // box's first text line when confirmSelected, two below otherwise. The speaker at that
         // page is 1, whose box is on the left, so the line runs from charWidth to 7·charWidth
         // under the text.
         if (this.dialogueLine == 8) {
            if (this.confirmSelected) {
               graphics.setColor(255, 0, 0);
               graphics.drawLine(this.charWidth, this.screenHeight - this.dialogBoxImage.getHeight() + 8 + this.fontHeight, 7 * this.charWidth, this.screenHeight - this.dialogBoxImage.getHeight() + 8 + this.fontHeight);
            } else {
               graphics.setColor(255, 0, 0);
               graphics.drawLine(this.charWidth, this.screenHeight - this.dialogBoxImage.getHeight() + 8 + this.fontHeight + this.fontHeight, 7 * this.charWidth, this.screenHeight - this.dialogBoxImage.getHeight() + 8 + this.fontHeight + this.fontHeight);
            }
         }
         break;
      case 30:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines17, this.speakers17);
         // Same choice underline as state 29, here for the lines17 offer.
         if (this.dialogueLine == 8) {
            if (this.confirmSelected) {
               graphics.setColor(255, 0, 0);
               graphics.drawLine(this.charWidth, this.screenHeight - this.dialogBoxImage.getHeight() + 8 + this.fontHeight, 7 * this.charWidth, this.screenHeight - this.dialogBoxImage.getHeight() + 8 + this.fontHeight);
            } else {
               graphics.setColor(255, 0, 0);
               graphics.drawLine(this.charWidth, this.screenHeight - this.dialogBoxImage.getHeight() + 8 + this.fontHeight + this.fontHeight, 7 * this.charWidth, this.screenHeight - this.dialogBoxImage.getHeight() + 8 + this.fontHeight + this.fontHeight);
            }
         }
         break;
      case 31:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         // Fixed view set up by the state 30 key handler: three pickups and six animated sprites
         // are drawn over the play screen until fire restores the camera.
         this.drawItems(graphics);
         this.drawSoldierAnimation(graphics);
         break;
      case 32:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines18, this.speakers18);
         break;
      case 33:
         this.engine.paintBackdrop(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines21, this.speakers21);
         break;
      case 34:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines23, this.speakers23);
         break;
      case 35:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines24, this.speakers24);
         break;
      case 36:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines26, this.speakers26);
         break;
      case 37:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines25, this.speakers25);
         break;
      case 38:
         // Automatic climb: updateClimb scrolls up until scrollY reaches 100, then opens
         // dialogue 36.
         this.updateClimb();
         this.engine.paint(graphics);
         break;
      case 39:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines27, this.speakers27);
         break;
      case 40:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines28, this.speakers28);
         break;
      case 41:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines29, this.speakers29);
         // The missile is drawn after the dialogue; keyPressed turns this script's pages only once
         // the missile has reached the player.
         this.drawMissile(graphics);
         break;
      case 42:
         this.engine.paint(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines30, this.speakers30);
         this.drawMissile(graphics);
         break;
      case 43:
         // Side wipe that leads to the status panel (state 19).
         this.drawFade(graphics);
         break;
      case 44:
         this.engine.paintBackdrop(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines31, this.speakers31);
         break;
      case 45:
         this.engine.paintBackdrop(graphics);
         this.engine.player.moveState = 5;
         this.drawDialogue(graphics, this.lines22, this.speakers22);
         break;
      case 50:
         // Radar. The player dot is scaled from world pixels by each stage's map size. For
         // example, in stage 0 a posX of 300 becomes 300·176/600 = 88, the screen centre. Enemies
         // are scaled inside drawRadar from StageView.stageSizes, and any other stage value shows
         // a white screen.
         this.engine.enemies.refresh();
         if (this.stage == 0) {
            this.drawRadar(graphics, this.engine.player.posX * this.screenWidth / 600, this.engine.player.posY * this.screenHeight / 600);
         } else if (this.stage == 1) {
            this.drawRadar(graphics, this.engine.player.posX * this.screenWidth / 696, this.engine.player.posY * this.screenHeight / 1176);
         } else if (this.stage == 2) {
            this.drawRadar(graphics, this.engine.player.posX * this.screenWidth / 1056, this.engine.player.posY * this.screenHeight / 1656);
         } else if (this.stage == 3) {
            this.drawRadar(graphics, this.engine.player.posX * this.screenWidth / 1056, this.engine.player.posY * this.screenHeight / 1656);
         } else if (this.stage == 4) {
            this.drawRadar(graphics, this.engine.player.posX * this.screenWidth / 1056, this.engine.player.posY * this.screenHeight / 816);
         } else if (this.stage == 5) {
            this.drawRadar(graphics, this.engine.player.posX * this.screenWidth / 696, this.engine.player.posY * this.screenHeight / 1176);
         } else if (this.stage == 6) {
            this.drawRadar(graphics, this.engine.player.posX * this.screenWidth / 1056, this.engine.player.posY * this.screenHeight / 1656);
         } else if (this.stage == 7) {
            this.drawRadar(graphics, this.engine.player.posX * this.screenWidth / 1056, this.engine.player.posY * this.screenHeight / 816);
         } else {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         }
         break;
      case 55:
         this.drawMissionHint(graphics);
         break;
      case 100:
         this.drawNotice(graphics);
         break;
      default:
         break;
      }

   }

   public void fillBackground(Graphics graphics, int color) {
      graphics.setColor(color);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
   }

   /**
    * Draws the radar for state 50 with the player dot at (x, y) in screen pixels. blinkCounter
    * shows the dot white on counts 1–2 and green on 3–5, and on the frame it reaches 6 it resets
    * and draws no dot. Enemies whose enemyState[i][0] is 1 are drawn in red; their world x and y
    * from enemyState[i][1] and [2] are scaled by the map width (stageSizes[stage][1] tiles) and
    * height ([0] tiles). Stage 2 shows a notice instead.
    */
   public void drawRadar(Graphics graphics, int x, int y) {
      ++this.blinkCounter;
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(0x215391);
      graphics.drawString("返回", 134, 190, 0);
      if (this.stage != 2) {
         if (this.blinkCounter < 3) {
            graphics.setColor(255, 255, 255);
            graphics.fillArc(x, y, 6, 6, 0, 360);
         } else if (this.blinkCounter < 6) {
            graphics.setColor(0x00ff00);
            graphics.fillArc(x, y, 6, 6, 0, 360);
         } else {
            this.blinkCounter = 0;
         }

         this.drawRingAnimation(graphics);
         graphics.setColor(0xff0000);

         for(int i = 0; i < this.engine.enemies.enemyState.length; ++i) {
            if (this.engine.enemies.enemyState[i][0] == 1) {
               graphics.fillArc(this.engine.enemies.enemyState[i][1] * this.screenWidth / (StageView.stageSizes[this.stage][1] * this.engine.map.tileSize), this.engine.enemies.enemyState[i][2] * this.screenHeight / (StageView.stageSizes[this.stage][0] * this.engine.map.tileSize), 6, 6, 0, 360);
            }
         }
      } else {
         this.drawTwoToneText(graphics, "无法使用雷达", 88, 110);
      }

   }

   /**
    * Draws 30 concentric circles around the screen centre (88, 110), each 40 px smaller in
    * diameter than the last, and grows the outer diameter by 5 px per frame before starting over
    * at 500. With 500 the rings run 500, 460 … 20 px, and the 13th and later ones have a size of
    * zero or less.
    */
   public void drawRingAnimation(Graphics graphics) {
      this.ringRadius += 5;
      if (this.ringRadius >= 1200) {
         this.ringRadius = 500;
      }

      graphics.setColor(0x215391);

      for(int i = 0; i < 30; ++i) {
         graphics.drawArc(88 - this.ringRadius / 2 + i * 40 / 2, 110 - this.ringRadius / 2 + i * 40 / 2, this.ringRadius - i * 40, this.ringRadius - i * 40, 0, 360);
      }

   }

   /**
    * Game-over screen for state 10. The image is loaded on first use. Four black sectors drawn
    * over it shrink by 4° each per counter step while counter is below 22, a clock-like wipe that
    * opens up the picture. counter climbs by 2 per frame; at 40 the run is reset to stage 0 and
    * the title images are reloaded for state 3.
    */
   public void drawGameOver(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      if (this.gameOverImage == null) {
         try {
            this.gameOverImage = Image.createImage("/gameover1.png");
         } catch (IOException e) {
            System.out.println("gameovet加载错误");
         }
      }

      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.drawImage(this.gameOverImage, 0, 0, 0);
      if (this.counter <= 4) {
         graphics.setColor(0);
      } else if (this.counter <= 8) {
         graphics.setColor(0);
      } else if (this.counter <= 16) {
         graphics.setColor(0);
      } else if (this.counter <= 24) {
         graphics.setColor(0);
      }

      if (this.counter < 22) {
         for(int i = 0; i < 4; ++i) {
            // The 308 px circle centred on (88, 110) reaches all four screen corners, which are
            // about 141 px from the centre. At counter 0 the four 90° sectors cover everything; at
            // counter 20 each is down to 10°.
            graphics.fillArc(-66, -44, 308, 308, 360 - i * 90, 90 - this.counter * 4);
         }
      }

      this.counter += 2;
      if (this.counter >= 40) {
         this.counter = 0;
         this.slideTarget = 0;
         this.inGameMenu = false;
         this.stage = 0;
         this.loadTitleImages();
         this.state = 3;
      }

   }

   /**
    * Shows the current task as a two-line hint for state 55 on a black screen, chosen by stage and
    * the story flags. Every hint is drawn with speakers32, whose speaker 0 gives the left
    * portrait, and at the current dialogueLine, which is 0 during play because keyPressed resets
    * it at every script exit.
    */
   public void drawMissionHint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(0x00ff00);
      if (this.stage == 0) {
         this.drawDialogue(graphics, this.lines32, this.speakers32);
      } else if (this.stage == 1) {
         if (this.engine.enemies.radioCarAlive) {
            this.drawDialogue(graphics, this.lines33, this.speakers32);
         } else {
            this.drawDialogue(graphics, this.lines34, this.speakers32);
         }
      } else if (this.stage == 2) {
         // Stage 2 has four texts: the first before any choice, the second after declining in
         // state 29, the third after accepting either offer, and the fourth after declining in
         // state 30 without an earlier acceptance.
         if (this.selectedCc == 0 && this.choiceSide == 0) {
            this.drawDialogue(graphics, this.lines35, this.speakers32);
         } else if (this.selectedCc == 1) {
            this.drawDialogue(graphics, this.lines36, this.speakers32);
         } else if (this.choiceSide == 1) {
            this.drawDialogue(graphics, this.lines37, this.speakers32);
         } else {
            this.drawDialogue(graphics, this.lines38, this.speakers32);
         }
      } else if (this.stage == 3) {
         if (this.optionR) {
            this.drawDialogue(graphics, this.lines39, this.speakers32);
         } else {
            this.drawDialogue(graphics, this.lines40, this.speakers32);
         }
      } else if (this.stage == 4) {
         // In stage 4, retryMode chooses between the optionH pair and the optionF pair; once the
         // rescue script clears the option, the second text of that pair is shown.
         if (this.engine.retryMode) {
            if (this.optionH) {
               this.drawDialogue(graphics, this.lines41, this.speakers32);
            } else {
               this.drawDialogue(graphics, this.lines42, this.speakers32);
            }
         } else if (!this.engine.retryMode) {
            if (this.optionF) {
               this.drawDialogue(graphics, this.lines43, this.speakers32);
            } else {
               this.drawDialogue(graphics, this.lines44, this.speakers32);
            }
         }
      } else if (this.stage == 5) {
         this.drawDialogue(graphics, this.lines45, this.speakers32);
      } else if (this.stage == 6) {
         this.drawDialogue(graphics, this.lines46, this.speakers32);
      } else {
         this.drawDialogue(graphics, this.lines47, this.speakers32);
      }

   }

   /**
    * Shows the first splash image for nine frames. From the frame that loads the second image,
    * counter is incremented twice per call, so the second image stays for about eight frames
    * before the sound question (state 26). Each image reference is dropped as soon as it has been
    * shown.
    */
   private void drawSplash(Graphics graphics) {
      if (this.counter == 0) {
         this.splashPrelude = this.engine.loadImage("/sp.png");
      }

      ++this.counter;
      if (this.counter < 10) {
         graphics.drawImage(this.splashPrelude, 88, 110 - this.splashPrelude.getHeight() / 2, 17);
      } else {
         if (this.counter == 10) {
            this.splashPrelude = null;
            this.splashImage = this.engine.loadImage("/cp.png");
         }

         ++this.counter;
         if (this.counter < 25) {
            graphics.drawImage(this.splashImage, 88, 110 - this.splashImage.getHeight() / 2, 17);
         } else {
            graphics.drawImage(this.splashImage, 88, 110 - this.splashImage.getHeight() / 2, 17);
            this.splashImage = null;
            this.state = 26;
            this.counter = 0;
         }
      }

   }

   // Loads one resource per frame and draws the progress.
   public void drawLoadingScreen(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(255, 255, 255);
      graphics.fillRect((this.screenWidth - this.loadBarImage.getWidth()) / 2, (this.screenHeight - this.logoImage.getHeight()) / 2 + 47, this.loadBarImage.getWidth(), this.loadBarImage.getHeight());
      graphics.drawImage(this.loadBarImage, (this.screenWidth - this.loadBarImage.getWidth()) / 2, (this.screenHeight - this.logoImage.getHeight()) / 2 + 47, 0);
      graphics.setColor(0, 0, 0);
      // The black arc covers the part still to load. For example, with 12 of 24 loaded it sweeps
      // 270 − 12·270/24 = 135°.
      graphics.fillArc((this.screenWidth - this.loadBarImage.getWidth()) / 2, (this.screenHeight - this.logoImage.getHeight()) / 2 + 48, this.loadBarImage.getWidth(), this.loadBarImage.getHeight(), 0, 270 - this.loadProgress * 270 / this.loadTotal);
      graphics.drawImage(this.logoImage, (this.screenWidth - this.logoImage.getWidth()) / 2, (this.screenHeight - this.logoImage.getHeight()) / 2, 0);
      graphics.drawImage(this.loadTextImage, (this.screenWidth - this.loadTextImage.getWidth()) / 2, this.screenHeight - this.loadTextImage.getHeight() - 6, 0);
      graphics.setColor(255, 100, 0);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      // The percentage uses integer division, so 7 of 24 shows 29%.
      if (this.loadProgress * 100 / this.loadTotal <= 100) {
         graphics.drawString(String.valueOf(this.loadProgress * 100 / this.loadTotal) + "%", 101, 148, 0);
      } else {
         graphics.drawString("100%", 101, 148, 0);
      }

      // Each branch loads one resource that is still null, counts it and returns. The order of the
      // branches is the load order, and the bar advances one step per frame.
      if (this.bulletBombImage == null) {
         this.bulletBombImage = this.engine.loadImage("/bulletbomb.png");
         ++this.loadProgress;
         return;
      }

      if (this.missionImage == null) {
         this.missionImage = this.engine.loadImage("/paizi.png");
         ++this.loadProgress;
         return;
      }

      if (this.letterImage == null) {
         this.letterImage = this.engine.loadImage("/letter.png");
         ++this.loadProgress;
         return;
      }

      for(int i = 0; i < 2; ++i) {
         try {
            if (this.jianImages[i] == null) {
               this.jianImages[i] = Image.createImage("/jian_" + (i + 1) + ".png");
               ++this.loadProgress;
               return;
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      if (this.handImage == null) {
         this.handImage = this.engine.loadImage("/hand.png");
         ++this.loadProgress;
         return;
      }

      // All 13 cg images, used by the intro and the title, load here; loadTitleImages later
      // reloads 11 and 12 after they have been freed.
      for(int i = 0; i < 13; ++i) {
         if (this.cgImages[i] == null) {
            try {
               this.cgImages[i] = Image.createImage("/cg" + i + ".png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            ++this.loadProgress;
            return;
         }
      }

      for(int i = 0; i < 3; ++i) {
         if (this.characterImages[i] == null) {
            try {
               this.characterImages[i] = Image.createImage("/character" + i + ".png");
               ++this.loadProgress;
               return;
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      if (this.dialogBoxImage == null) {
         this.dialogBoxImage = this.engine.loadImage("/dialogbox.png");
         ++this.loadProgress;
         return;
      }

      if (this.playerImage == null) {
         this.playerImage = this.engine.loadImage("/player.png");
         ++this.loadProgress;
         return;
      }

      // The intro (state 16) is reached only when the count equals loadTotal. The load bar, logo
      // and text images are then freed, because no later state draws them.
      if (this.loadProgress == this.loadTotal) {
         this.releaseLoadingImages();
         this.state = 16;
      }
   }

   /**
    * Draws the title background and drops the picture cgImages[12] in from above the screen. It
    * then bounces the picture, reveals the title text under it one character width per frame, and
    * finally draws the menu strip and arrows. The drop only runs while introPhase is below 2;
    * phase 3 is never left, so later visits to states 3 and 12 show the finished title. introY
    * starts at minus the picture's height, set when the intro ends or is skipped.
    */
   public void drawTitleAnimation(Graphics graphics) {
      graphics.drawImage(this.cgImages[11], 0, 0, 0);
      if (this.introTimer < 85) {
         ++this.introTimer;
      }

      // Until introY reaches −25, the picture falls 15 px per frame; the bounce starts after that.
      if (this.introY < -25) {
         this.introY += 15;
      } else if (this.introPhase == 0) {
         // Phases 0 and 1 alternate every frame, and the phase number doubles as a 0 or 1 px
         // offset for redrawing the background, which makes it jitter. The speed loses 1 + (40 −
         // speed) on each phase-0 frame, so from 35 it goes 29, 17, −7, and the bounce ends once
         // the speed is at or below 0 inside the position limit.
         this.introY += this.introSpeed - this.introSpeed / 10;
         this.introSpeed -= 1 + (40 - this.introSpeed);
         if (this.introY < 20 && this.introSpeed <= 0) {
            this.introY = 0;
            this.introPhase = 2;
         } else {
            graphics.drawImage(this.cgImages[11], this.introPhase, this.introPhase, 0);
            this.introPhase = 1;
         }
      } else if (this.introPhase == 1) {
         this.introY -= this.introSpeed;
         if (this.introY > -25 && this.introSpeed <= 0) {
            this.introY = 0;
            this.introPhase = 2;
         } else {
            graphics.drawImage(this.cgImages[11], this.introPhase, this.introPhase, 0);
            this.introPhase = 0;
         }
      }

      graphics.drawImage(this.cgImages[12], 88, this.introY, 17);
      if (this.introPhase == 2) {
         // Starting from wherever the bounce left it, introSpeed counts up to 31, widening the
         // clip by one charWidth per frame so the title text appears left to right.
         if (this.introSpeed <= 30) {
            ++this.introSpeed;
         } else {
            this.introPhase = 3;
            this.introSpeed = 0;
         }

         graphics.setColor(255, 255, 255);
         // The clip is left set here. drawScrollingLetter sets its own, and drawMenuArrows
         // restores the full screen.
         graphics.setClip(0, this.introY + this.cgImages[12].getHeight() - this.titleImage.getHeight(), this.charWidth * this.introSpeed, this.fontHeight);
         graphics.drawImage(this.titleImage, 88, this.introY + this.cgImages[12].getHeight() - this.titleImage.getHeight(), 17);
      } else if (this.introPhase == 3) {
         // Phase 3 draws the title in full; introSpeed just keeps cycling from 0 to 51.
         if (this.introSpeed <= 50) {
            ++this.introSpeed;
         } else {
            this.introSpeed = 0;
         }

         graphics.setColor(255, 255, 255);
         graphics.drawImage(this.titleImage, 88, this.introY + this.cgImages[12].getHeight() - this.titleImage.getHeight(), 17);
      }

      this.drawScrollingLetter(graphics);
      this.drawMenuArrows(graphics);
   }

   /**
    * Draws the menu strip from the letter image, which is split into 11 rows, clipped to one row
    * at y 164. The centre copy shows row slideTarget. The copies one strip width plus one arrow
    * width to each side show row counter, so a slide carries the new item into the centre, and
    * scrollLeft or scrollRight then snaps slideTarget to counter.
    */
   public void drawScrollingLetter(Graphics graphics) {
      // In the in-game menu, item 3 is drawn with strip row 6, so counter is swapped to 6 for the
      // drawing and back afterwards. The slide helpers called in between therefore also record 6
      // as slideTarget.
      if (this.inGameMenu && this.counter == 3) {
         this.counter = 6;
      }

      if (this.slideLeft) {
         this.scrollLeft();
      }

      if (this.slideRight) {
         this.scrollRight();
      }

      graphics.setClip((this.screenWidth - this.letterImage.getWidth()) / 2, 164, this.letterImage.getWidth(), this.letterImage.getHeight() / 11);
      // y = 164 − 14·row places the wanted row inside the clip; for example, row 5 is drawn at 164
      // − 70 = 94.
      graphics.drawImage(this.letterImage, (this.screenWidth - this.letterImage.getWidth()) / 2 + this.slideOffset, 244 - 14 * this.slideTarget - 80, 0);
      graphics.drawImage(this.letterImage, (this.screenWidth - this.letterImage.getWidth()) / 2 + this.slideOffset + this.letterImage.getWidth() + this.jianImages[0].getWidth(), 164 - 14 * this.counter, 0);
      graphics.drawImage(this.letterImage, (this.screenWidth - this.letterImage.getWidth()) / 2 + this.slideOffset - this.letterImage.getWidth() - this.jianImages[0].getWidth(), 164 - 14 * this.counter, 0);
      if (this.inGameMenu && this.counter == 6) {
         this.counter = 3;
      }

   }

   /**
    * Moves the strip 10 px left per frame until it has shifted by a whole strip plus an arrow
    * width, then resets the offset and puts the new item in the centre. A left slide cancels a
    * pending right slide, so only one runs at a time. With a combined width of 72 px the slide
    * takes eight frames and resets on the ninth.
    */
   protected void scrollLeft() {
      if (this.slideOffset > -this.letterImage.getWidth() - this.jianImages[this.slideDirection].getWidth()) {
         if (this.slideDirection == 0) {
            this.slideRight = false;
         }

         this.slideOffset -= 10;
      } else {
         this.slideLeft = false;
         this.slideOffset = 0;
         this.slideTarget = this.counter;
      }

   }

   /**
    * Mirror of scrollLeft: it moves the strip 10 px right per frame, and a right slide
    * (slideDirection 1) cancels a pending left slide.
    */
   protected void scrollRight() {
      if (this.slideOffset < this.letterImage.getWidth() + this.jianImages[this.slideDirection].getWidth()) {
         if (this.slideDirection == 1) {
            this.slideLeft = false;
         }

         this.slideOffset += 10;
      } else {
         this.slideRight = false;
         this.slideOffset = 0;
         this.slideTarget = this.counter;
      }

   }

   /**
    * Handles a key for the current state; only that state's case runs, so the same key means
    * different things on each screen. In play (state 4) every key goes to the player first. Most
    * story cases follow the paging pattern described under state 17, each with its own next state
    * and its own effects on the player, camera or story flags.
    */
   protected void keyPressed(int keyCode) {
      switch(this.state) {
      // Title menu: counter 0 is start, 1 settings, 2 help, 3 about and 4 exit. Keys 2 and 8 act
      // as left/right here.
      case 3:
         switch(keyCode) {
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_NUM5:
            // Fire, 5 or the left soft key opens the item under the cursor.
            switch(this.counter) {
            case 0:
               // Without the unlock, the start item opens the SMS notice (state 100) instead.
               if (this.smsReady) {
                  this.releaseTitleImages();
                  this.stage = 0;
                  // A new run starts without the last run's score and kills.
                  this.baseScore = 0;
                  this.scoreDisplay = 0;
                  for(int i = 0; i < 9; ++i) {
                     this.destroyedCounts[i][0] = 0;
                  }

                  // Nor with its story: the once-only events and the choices start over.
                  this.stage4ExitDone = false;
                  this.ready = false;
                  this.planted = false;
                  this.intro = false;
                  this.trainingPassed = false;
                  this.targetHit = false;
                  this.enemiesReset = false;
                  this.stage6Reset = false;
                  this.engine.retryMode = false;
                  this.engine.phaseTwo = false;
                  this.selectedCc = 0;
                  this.choiceSide = 0;
                  this.optionR = true;
                  this.optionF = true;
                  this.optionH = true;
                  this.heavyTankUnseen = true;
                  // State 13 loads stage 0. counter is 0 here, so drawLoading paints its text for
                  // one frame before it calls engine.update.
                  this.state = 13;
                  break;
               }

               this.state = 100;
               break;
            case 1:
               // Each submenu starts with counter 0 as its own cursor or page, and returning to
               // the title puts counter back on that submenu's item.
               this.counter = 0;
               this.state = 5;
               break;
            case 2:
               this.counter = 0;
               this.state = 6;
               break;
            case 3:
               this.counter = 0;
               this.state = 7;
               break;
            case 4:
               // counter stays at 4 here, so drawThanks shows its text for 11 frames before the
               // game exits.
               this.state = 8;
               break;
            default:
               this.counter = 0;
               break;
            }
            break;
         case KEY_RIGHT:
         case KEY_NUM8:
            // The cursor wraps over 0..4: right from 4 goes to 0, and left from 0 goes to 4.
            this.counter = (short)(this.counter + 1 > 4 ? 0 : this.counter + 1);
            this.slideDirection = 1;
            this.slideRight = true;
            break;
         case KEY_LEFT:
         case KEY_NUM2:
            this.counter = (short)(this.counter - 1 < 0 ? 4 : this.counter - 1);
            this.slideDirection = 0;
            this.slideLeft = true;
            break;
         default:
            break;
         }
         break;
      case 4:
         // The player sees every key before this switch, so the soft keys and the 1 and 3 keys
         // reach the player and also change state.
         this.engine.player.handleKey(keyCode);
         switch(keyCode) {
         case KEY_SOFT_RIGHT:
            this.state = 9;
            break;
         case KEY_SOFT_LEFT:
            // inGameMenu marks that the menu screens were entered from a running game, so
            // settings, help and about return to state 12 instead of the title. counter and
            // slideTarget 5 put both the cursor and the visible strip row on resume.
            this.inGameMenu = true;
            this.counter = 5;
            this.slideTarget = 5;
            this.loadTitleImages();
            this.state = 12;
            break;
         case KEY_NUM1:
            // 1 opens the mission hint and 3 the radar; each returns to play with the right soft
            // key or the same digit.
            this.state = 55;
            break;
         case KEY_NUM3:
            this.state = 50;
            break;
         default:
            break;
         }
         break;
      case 5:
         switch(keyCode) {
         // The right soft key leaves settings without changing the music; fire or the left soft
         // key applies the option under the cursor (0 on, 1 off). Either way the cursor returns to
         // the settings item, counter 1, of whichever menu opened it.
         case KEY_SOFT_RIGHT:
            this.counter = 0;
            if (this.inGameMenu) {
               this.state = 12;
               this.counter = 1;
               break;
            }

            this.counter = 1;
            this.state = 3;
            break;
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
            if (this.counter == 0) {
               this.musicPlaying = true;
            } else {
               this.musicPlaying = false;
            }

            this.updateMusic();
            this.counter = 0;
            if (this.inGameMenu) {
               this.state = 12;
               this.counter = 1;
               break;
            }

            this.counter = 1;
            this.state = 3;
            break;
         case KEY_DOWN:
         case KEY_NUM8:
            // Two options that wrap: down from 1 goes to 0, up from 0 goes to 1.
            this.counter = (short)(this.counter + 1 > 1 ? 0 : this.counter + 1);
            break;
         case KEY_UP:
         case KEY_NUM2:
            this.counter = (short)(this.counter - 1 < 0 ? 1 : this.counter - 1);
            break;
         default:
            break;
         }
         break;
      case 6:
         switch(keyCode) {
         case KEY_SOFT_RIGHT:
         case KEY_SOFT_LEFT:
            this.counter = 0;
            if (this.inGameMenu) {
               this.state = 12;
               this.counter = 2;
               break;
            }

            this.counter = 2;
            this.state = 3;
            break;
         case KEY_RIGHT:
         case KEY_NUM6:
            // Pages are bounded by helpPageCount from drawHelp and do not wrap at either end.
            if (this.counter < this.helpPageCount - 1) {
               ++this.counter;
            }
            break;
         case KEY_LEFT:
         case KEY_NUM4:
            if (this.counter > 0) {
               --this.counter;
            }
            break;
         default:
            break;
         }
         break;
      case 7:
         switch(keyCode) {
         case KEY_SOFT_RIGHT:
         case KEY_SOFT_LEFT:
            // When opened from the in-game menu, about returns with the cursor on resume (5), not
            // on its own item.
            if (this.inGameMenu) {
               this.state = 12;
               this.counter = 5;
               break;
            }

            this.counter = 3;
            this.state = 3;
            break;
         default:
            break;
         }
         break;
      case 9:
         switch(keyCode) {
         case KEY_SOFT_RIGHT:
            // Only the right soft key resumes from pause.
            this.state = 4;
            break;
         default:
            break;
         }
         break;
      case 12:
         switch(keyCode) {
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
            switch(this.counter) {
            case 1:
               this.counter = 0;
               this.state = 5;
               break;
            case 2:
               this.counter = 0;
               this.state = 6;
               break;
            case 3:
               // Returning to the title clears inGameMenu, so settings, help and about go back
               // to state 3 again. The camera is reset for the next start.
               this.counter = 0;
               this.slideTarget = 0;
               this.inGameMenu = false;
               this.engine.scrollX = 0;
               this.engine.scrollY = 0;
               this.state = 3;
               break;
            case 4:
               this.state = 8;
               break;
            case 5:
               // Resuming frees the title images again, since play does not draw them.
               this.releaseTitleImages();
               this.counter = 0;
               this.state = 4;
               break;
            default:
               break;
            }
            break;
         case KEY_RIGHT:
         case KEY_NUM8:
            // The in-game menu uses items 1..5, with 5 (resume) standing in for 0. 5 is mapped to
            // 0 before the step and 0 back to 5 after it, so right cycles 5, 1, 2, 3, 4, 5 and
            // left runs the reverse.
            if (this.counter == 5) {
               this.counter = 0;
            }

            this.counter = (short)(this.counter + 1 > 4 ? 0 : this.counter + 1);
            if (this.counter == 0) {
               this.counter = 5;
            }

            this.slideDirection = 1;
            this.slideRight = true;
            break;
         case KEY_LEFT:
         case KEY_NUM2:
            if (this.counter == 5) {
               this.counter = 0;
            }

            this.counter = (short)(this.counter - 1 < 0 ? 4 : this.counter - 1);
            if (this.counter == 0) {
               this.counter = 5;
            }

            this.slideDirection = 0;
            this.slideLeft = true;
            break;
         default:
            break;
         }
         break;
      case 16:
         // Any key skips the intro and sets up the title drop exactly as the intro's final frame
         // does.
         this.loadTitleImages();
         this.state = 3;
         this.introTimer = 77;
         this.introX = 110;
         this.introY = -this.cgImages[12].getHeight();
         break;
      // Most story states use this dialogue pattern. Each fire shows the next two lines; when
      // dialogueLine reaches length - 2 the state moves on and dialogueLine returns to 0 for the
      // next script. Resetting the anim counters replays the portrait animation for the new page.
      // For example, speakers07 has 22 entries, so pages run 0..20 and the 11th press opens state
      // 18.
      case 17:
         switch(keyCode) {
         case KEY_FIRE:
         case KEY_NUM5:
            if (this.dialogueLine < this.speakers07.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            this.state = 18;
            this.dialogueLine = 0;
            break;
         default:
            break;
         }
         break;
      case 19:
         // On tally pages 0–4, fire turns the page, and setMissionScore then snaps scoreDisplay to
         // the total for the page just left, so skipping a count-up loses no points. Fire on page
         // 4 opens page 5, the briefing.
         if (this.missionIndex != 5) {
            if (keyCode == KEY_FIRE) {
               ++this.missionIndex;
               this.animCounterA = 0;
               if (this.missionIndex == 6) {
                  this.state = 15;
                  // Leaving the panel keeps the shown total, which already holds baseScore, as
                  // the new baseScore and clears all nine kill counters for the next stage.
                  this.baseScore = this.scoreDisplay;

                  for(int i = 0; i < 9; ++i) {
                     this.destroyedCounts[i][0] = 0;
                  }
               }

               this.setMissionScore(this.missionIndex);
            }
            break;
         }

         // While the briefing runs, the right soft key skips straight to the transition. Fire
         // pages through the stage's script; on its last page briefingDone is set and the route is
         // drawn instead.
         if (!this.briefingDone) {
            if (keyCode == KEY_SOFT_RIGHT) {
               ++this.missionIndex;
               this.animCounterA = 0;
               if (this.missionIndex == 6) {
                  this.state = 15;
                  this.baseScore = this.scoreDisplay;

                  for(int i = 0; i < 9; ++i) {
                     this.destroyedCounts[i][0] = 0;
                  }
               }

               this.setMissionScore(this.missionIndex);
            }

            // Stage 2 picks its table by retryMode, stage 3 uses speakers04 and stage 4
            // speakers03, matching the scripts drawSandTable shows for those stages.
            if (this.missionIndex == 5) {
               short[][] speakers = null;
               if (this.stage == 0) {
                  speakers = this.speakers01;
               } else if (this.stage == 1) {
                  speakers = this.speakers02;
               } else if (this.stage == 2) {
                  if (this.engine.retryMode) {
                     speakers = this.speakers19;
                  } else {
                     speakers = this.speakers20;
                  }
               } else if (this.stage == 3) {
                  speakers = this.speakers04;
               } else if (this.stage == 4) {
                  speakers = this.speakers03;
               } else if (this.stage == 5) {
                  speakers = this.speakers05;
               } else if (this.stage == 6) {
                  speakers = this.speakers06;
               }

               // Stages without a briefing table, such as 7, keep briefingDone false, so only the
               // right soft key leaves page 5 for them.
               if (speakers != null) {
                  // Any key pressed on the last page sets briefingDone, so the route appears; the
                  // next fire is then handled by the branch below and leaves the panel.
                  if (this.dialogueLine < speakers.length - 2) {
                     if (keyCode == KEY_FIRE) {
                        this.dialogueLine += 2;
                        this.animCounterA = 0;
                        this.animCounterC = 0;
                        this.animCounterB = 0;
                     }
                  } else {
                     this.briefingDone = true;
                  }
               }
            }
            break;
         }

         // Once briefingDone is set, fire leaves page 5 for the transition.
         if (keyCode == KEY_FIRE) {
            ++this.missionIndex;
            this.animCounterA = 0;
            if (this.missionIndex == 6) {
               this.state = 15;
               this.baseScore = this.scoreDisplay;

               for(int i = 0; i < 9; ++i) {
                  this.destroyedCounts[i][0] = 0;
               }
            }

            this.setMissionScore(this.missionIndex);
         }
         break;
      case 20:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers09.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers09.length - 2) {
               this.state = 4;
               this.dialogueLine = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 21:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers11.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers11.length - 2) {
               this.state = 4;
               // heavyTankUnseen is cleared only after the whole script has been read, not when it
               // opens.
               this.heavyTankUnseen = false;
               this.dialogueLine = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 22:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers12.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers12.length - 2) {
               // Training passed: clearing briefingDone makes the next status panel open with the
               // stage briefing, and the fade (state 43) leads to that panel.
               this.briefingDone = false;
               this.dialogueLine = 0;
               this.state = 43;
               this.rememberSound = false;
            }
            break;
         default:
            break;
         }
         break;
      case 23:
         switch(keyCode) {
         case KEY_FIRE:
            // The opening line in stage 0 closes with one fire press; in any other stage the key
            // does nothing here.
            if (this.stage == 0) {
               this.state = 4;
            }
            break;
         default:
            break;
         }
         break;
      case 25:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers13.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers13.length - 2) {
               // Training failed: state 13 reloads the same stage, since stage is left unchanged.
               this.state = 13;
               this.dialogueLine = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 26:
         switch(keyCode) {
         case KEY_SOFT_RIGHT:
            // Both answers continue to loading (state 2); the left soft key turns music on and the
            // right one off.
            this.state = 2;
            this.musicPlaying = false;
            this.updateMusic();
            break;
         case KEY_SOFT_LEFT:
            this.state = 2;
            this.musicPlaying = true;
            this.updateMusic();
            break;
         default:
            break;
         }
         break;
      case 27:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers14.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers14.length - 2) {
               this.state = 4;
               this.dialogueLine = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 28:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers15.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers15.length - 2) {
               this.state = 4;
               this.dialogueLine = 0;
               // Health is set to 10 as the script closes.
               this.engine.player.health = 10;
            }
            break;
         default:
            break;
         }
         break;
      case 29:
         switch(keyCode) {
         case KEY_FIRE:
         case KEY_NUM5:
            // Choice script lines16: pages 0–6 advance normally until the choice page at 8.
            if (this.dialogueLine < 8) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            // Line 8 holds the choice between the two options.
            if (this.dialogueLine == 8) {
               // Accepting moves to page 10 and applies the result at once: enemy 7 is removed and
               // counted, and every inactive enemy from index 9 on is switched to state 1. Pages
               // 10, 12 and 14 are then read, and fire on page 14 returns to play.
               if (this.confirmSelected) {
                  this.dialogueLine += 2;
                  this.animCounterA = 0;
                  this.animCounterC = 0;
                  this.animCounterB = 0;
                  this.engine.enemies.enemyState[7][0] = 0;
                  this.engine.player.destroyEnemy(7);
                  ++this.destroyedCounts[7][0];
                  this.planted = true;

                  for(int i = 9; i < this.engine.enemies.enemyState.length; ++i) {
                     if (this.engine.enemies.enemyState[i][0] == 0) {
                        this.engine.enemies.enemyState[i][0] = 1;
                     }
                  }

                  // choiceSide 1 with selectedCc 0 makes drawMissionHint show the retreat hint
                  // (lines37) for the rest of stage 2.
                  this.choiceSide = 1;
                  this.selectedCc = 0;
                  break;
               }

               // Declining skips to page 16, the script's last page. Fire there returns to play
               // and sets confirmSelected back to true for the next choice.
               this.dialogueLine += 8;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               this.choiceSide = 0;
               this.selectedCc = 1;
               break;
            }

            // With 18 entries, 18 − 4 = 14 is the last page of the accepting path and 18 − 2 = 16
            // the page the declining path ends on.
            if (this.dialogueLine >= this.speakers16.length - 4 && this.confirmSelected) {
               this.state = 4;
               this.dialogueLine = 0;
               this.ready = true;
               break;
            }

            if (this.dialogueLine < this.speakers16.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers16.length - 2 && !this.confirmSelected) {
               this.state = 4;
               this.dialogueLine = 0;
               this.confirmSelected = true;
               this.ready = true;
            }
            break;
         case KEY_DOWN:
         case KEY_UP:
         case KEY_NUM2:
         case KEY_NUM8:
            if (this.dialogueLine == 8) {
               this.confirmSelected = !this.confirmSelected;
            }
            break;
         default:
            break;
         }
         break;
      case 30:
         switch(keyCode) {
         case KEY_FIRE:
         case KEY_NUM5:
            if (this.dialogueLine < 8) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            // Accepting here also sets planted and activates the waiting enemies from index 9 on,
            // but it removes no enemy; its later pages lead to the fixed view of state 31.
            if (this.dialogueLine == 8) {
               if (this.confirmSelected) {
                  this.dialogueLine += 2;
                  this.animCounterA = 0;
                  this.animCounterC = 0;
                  this.animCounterB = 0;
                  this.planted = true;

                  for(int i = 9; i < this.engine.enemies.enemyState.length; ++i) {
                     if (this.engine.enemies.enemyState[i][0] == 0) {
                        this.engine.enemies.enemyState[i][0] = 1;
                     }
                  }

                  this.choiceSide = 1;
                  this.selectedCc = 0;
                  break;
               }

               this.dialogueLine += 8;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               // Declining after an earlier acceptance keeps the accepted flags, so the hint stays
               // on the retreat text. Otherwise selectedCc 3, with choiceSide still 0, selects
               // lines38 in drawMissionHint.
               if (this.planted) {
                  this.choiceSide = 1;
                  this.selectedCc = 0;
                  break;
               }

               this.selectedCc = 3;
               break;
            }

            // The accepting path ends on page 14: the camera is saved and moved to (144, 0) for
            // state 31, which restores it on fire.
            if (this.dialogueLine >= this.speakers17.length - 4 && this.confirmSelected) {
               this.state = 31;
               this.savedScrollX = this.engine.scrollX;
               this.savedScrollY = this.engine.scrollY;
               this.engine.scrollX = 144;
               this.engine.scrollY = 0;
               this.dialogueLine = 0;
               break;
            }

            if (this.dialogueLine < this.speakers17.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers17.length - 2 && !this.confirmSelected) {
               this.state = 4;
               this.dialogueLine = 0;
               this.confirmSelected = true;
            }
            break;
         case KEY_DOWN:
         case KEY_UP:
         case KEY_NUM2:
         case KEY_NUM8:
            if (this.dialogueLine == 8) {
               this.confirmSelected = !this.confirmSelected;
            }
            break;
         default:
            break;
         }
         break;
      case 31:
         switch(keyCode) {
         case KEY_FIRE:
         case KEY_NUM5:
            this.state = 4;
            this.engine.scrollX = this.savedScrollX;
            this.engine.scrollY = this.savedScrollY;
            break;
         default:
            break;
         }
         break;
      case 32:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers18.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers18.length - 2) {
               this.state = 4;
               this.dialogueLine = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 33:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers21.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers21.length - 2) {
               this.state = 4;
               // After the ambush script the player is placed at (72, 1056), and the camera at the
               // bottom-left of the map. scrollY is the map height in pixels minus the 220 px
               // screen, for example 1176 − 220 = 956 for a map of that height.
               this.engine.player.posX = 72;
               this.engine.player.posY = 1056;
               this.engine.scrollX = 0;
               this.engine.scrollY = (short)(StageView.stageSizes[this.stage][0] * this.engine.map.tileSize - this.screenHeight);
               this.dialogueLine = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 34:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers23.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers23.length - 2) {
               this.state = 4;
               this.dialogueLine = 0;
               // Clearing optionH switches the stage 4 hint from lines41 to lines42.
               this.optionH = false;
            }
            break;
         default:
            break;
         }
         break;
      case 35:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers24.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers24.length - 2) {
               this.state = 4;
               this.dialogueLine = 0;
               // Clearing optionF switches the other stage 4 hint from lines43 to lines44.
               this.optionF = false;
            }
            break;
         default:
            break;
         }
         break;
      case 36:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers26.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers26.length - 2) {
               this.state = 4;
               this.dialogueLine = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 37:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers25.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers25.length - 2) {
               this.state = 4;
               this.dialogueLine = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 39:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers27.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers27.length - 2) {
               // Leads to the automatic climb of state 38. moveState 1 is set for the climb,
               // whereas the other scripts leave the player stopped at 5.
               this.state = 38;
               this.engine.player.moveState = 1;
               this.dialogueLine = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 40:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers28.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers28.length - 2) {
               this.state = 4;
               // On closing, the player moves 12 px down (posY grows) and is stopped.
               this.engine.player.posY += 12;
               this.engine.player.moveState = 5;
               this.dialogueLine = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 41:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers29.length - 2) {
               // Fire turns the page only once drawMissile has brought missileY down to the
               // player's posY; before that it just restarts the portrait animation.
               if (this.missileY == this.engine.player.posY) {
                  this.dialogueLine += 2;
               }

               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers29.length - 2) {
               // Both missile scripts end in the fade to the status panel.
               this.state = 43;
               this.engine.player.moveState = 5;
               this.dialogueLine = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 42:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers30.length - 2) {
               if (this.missileY == this.engine.player.posY) {
                  this.dialogueLine += 2;
               }

               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers30.length - 2) {
               this.state = 43;
               this.engine.player.moveState = 5;
               this.dialogueLine = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 44:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers31.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers31.length - 2) {
               // The last script leads to the credits (state 11).
               this.state = 11;
               this.engine.player.moveState = 5;
               this.dialogueLine = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 45:
         switch(keyCode) {
         case KEY_FIRE:
            if (this.dialogueLine < this.speakers22.length - 2) {
               this.dialogueLine += 2;
               this.animCounterA = 0;
               this.animCounterC = 0;
               this.animCounterB = 0;
               break;
            }

            if (this.dialogueLine >= this.speakers22.length - 2) {
               this.state = 4;
               this.engine.player.posX = 72;
               // Same placement as state 33 but at posY 1608; for a map 1656 px tall, scrollY
               // becomes 1436.
               this.engine.player.posY = 1608;
               this.engine.scrollX = 0;
               this.engine.scrollY = (short)(StageView.stageSizes[this.stage][0] * this.engine.map.tileSize - this.screenHeight);
               this.dialogueLine = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 50:
         switch(keyCode) {
         case KEY_SOFT_RIGHT:
         case KEY_NUM3:
            this.state = 4;
            break;
         default:
            break;
         }
         break;
      case 55:
         switch(keyCode) {
         case KEY_SOFT_RIGHT:
         case KEY_NUM1:
            this.counter = 0;
            this.state = 4;
            break;
         default:
            break;
         }
         break;
      case 100:
         switch(keyCode) {
         case KEY_SOFT_RIGHT:
            this.state = 3;
            break;
         case KEY_SOFT_LEFT:
            // smsStatus 3 blocks further sends until onSmsResult reports and the result box has
            // run its 10 frames. The message text is a fixed prefix followed by an application
            // property.
            if (this.smsStatus == 0) {
               this.smsStatus = 3;
               this.sendSms("10600000000", "SERVICE_CODE" + this.game.getAppProperty("palnum"));
            }
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Ends a charged shot while play is running. Unless the player is in moveState 6, releasing a
    * key stops it (5). If a charge was being built while moving, the tank first jumps speed +
    * charge/10 px in its direction (1 down, 2 up, 3 right, 4 left). The jump is undone if it is
    * blocked or hits an enemy or unit; otherwise moveState becomes 6. The charge then extends the
    * range, and the shot fires if canFire allows.
    */
   protected void keyReleased(int keyCode) {
      if (this.state == 4) {
         if (this.engine.player.moveState != 6) {
            this.engine.player.moveState = 5;
         }

         if (this.engine.player.charging) {
            if (this.engine.player.moving) {
               switch(this.engine.player.direction) {
               case 1:
                  // For example, speed 4 and charge 30 give a jump of 4 + 30/10 = 7 px.
                  this.engine.player.posY += this.engine.player.speed + this.engine.player.charge / 10;
                  break;
               case 2:
                  this.engine.player.posY -= this.engine.player.speed + this.engine.player.charge / 10;
                  break;
               case 3:
                  this.engine.player.posX += this.engine.player.speed + this.engine.player.charge / 10;
                  break;
               case 4:
                  this.engine.player.posX -= this.engine.player.speed + this.engine.player.charge / 10;
                  break;
               default:
                  break;
               }

               // A blocked move is undone.
               if (!this.engine.player.isBlocked()) {
                  if (!this.engine.player.hitsEnemy() && !this.engine.player.hitsUnit()) {
                     this.engine.player.moveState = 6;
                     this.engine.player.frame = 0;
                  } else {
                     this.engine.player.moveState = 5;
                     if (this.engine.player.direction == 1) {
                        this.engine.player.posY -= this.engine.player.speed + this.engine.player.charge / 10;
                     } else if (this.engine.player.direction == 2) {
                        this.engine.player.posY += this.engine.player.speed + this.engine.player.charge / 10;
                     } else if (this.engine.player.direction == 3) {
                        this.engine.player.posX -= this.engine.player.speed + this.engine.player.charge / 10;
                     } else if (this.engine.player.direction == 4) {
                        this.engine.player.posX += this.engine.player.speed + this.engine.player.charge / 10;
                     }
                  }
               } else {
                  this.engine.player.moveState = 5;
                  this.engine.player.frame = 3;
                  if (this.engine.player.direction == 1) {
                     this.engine.player.posY -= this.engine.player.speed + this.engine.player.charge / 10;
                  } else if (this.engine.player.direction == 2) {
                     this.engine.player.posY += this.engine.player.speed + this.engine.player.charge / 10;
                  } else if (this.engine.player.direction == 3) {
                     this.engine.player.posX -= this.engine.player.speed + this.engine.player.charge / 10;
                  } else if (this.engine.player.direction == 4) {
                     this.engine.player.posX += this.engine.player.speed + this.engine.player.charge / 10;
                  }
               }
            }

            this.engine.player.charging = false;
            switch(this.engine.player.weaponType) {
            case 1:
            case 2:
               // Weapons 1 and 2 gain 6 range per charge unit and the others 4, so a charge of 30
               // adds 180 or 120.
               this.engine.player.range += 6 * this.engine.player.charge;
               break;
            default:
               this.engine.player.range += 4 * this.engine.player.charge;
               break;
            }

            this.lastCharge = this.engine.player.charge;
            // charge is cleared only after the jump has been checked and undone and the range
            // extended, because each of those steps recomputes its amount from charge.
            this.engine.player.charge = 0;
            if (this.engine.player.canFire) {
               this.shotFired = true;
               this.engine.player.fire();
            }
         }
      }

   }

   /**
    * Drops the references to the logo, load bar and load text so their memory can be reclaimed; no
    * screen after loading draws them.
    */
   public void releaseLoadingImages() {
      if (this.loadBarImage != null) {
         this.loadBarImage = null;
      }

      if (this.loadTextImage != null) {
         this.loadTextImage = null;
      }

      if (this.logoImage != null) {
         this.logoImage = null;
      }

   }

   /**
    * Counterpart of loadTitleImages. Every path into state 3 or 12 has to reload these, because
    * the title drawing uses them without null checks.
    */
   public void releaseTitleImages() {
      if (this.titleImage != null) {
         this.titleImage = null;
      }

      if (this.handImage != null) {
         this.handImage = null;
      }

      if (this.letterImage != null) {
         this.letterImage = null;
      }

      if (this.cgImages[12] != null) {
         this.cgImages[12] = null;
      }

      if (this.cgImages[11] != null) {
         this.cgImages[11] = null;
      }

   }

   /**
    * Loads any title images not yet loaded: the background cg11, the dropping picture cg12, the
    * menu strip, the hand cursor and the title text. Images already present are kept, so calling
    * it on each entry to the title costs little.
    */
   public void loadTitleImages() {
      if (this.cgImages[11] == null) {
         this.cgImages[11] = this.engine.loadImage("/cg11.png");
      }

      if (this.cgImages[12] == null) {
         this.cgImages[12] = this.engine.loadImage("/cg12.png");
      }

      if (this.letterImage == null) {
         this.letterImage = this.engine.loadImage("/letter.png");
      }

      if (this.handImage == null) {
         this.handImage = this.engine.loadImage("/hand.png");
      }

      if (this.titleImage == null) {
         this.titleImage = this.engine.loadImage("/biaoti.png");
      }

   }

   /**
    * Settings screen: the hand cursor sits at y 79 for option 0 (music on) or at y 99 for option
    * 1, beside the texts at 90 and 110; the soft-key labels are at the bottom corners.
    */
   public void drawSettings(Graphics graphics) {
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      this.drawTwoToneText(graphics, "游戏设置", 88, 10);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      if (this.counter == 0) {
         graphics.drawImage(this.handImage, 112, 79, 0);
      } else {
         graphics.drawImage(this.handImage, 112, 99, 0);
      }

      this.drawTwoToneText(graphics, "音乐开", 88, 90);
      this.drawTwoToneText(graphics, "音乐关", 88, 110);
      this.drawTwoToneText(graphics, "确定", 33, 190);
      this.drawTwoToneText(graphics, "返回", 146, 190);
   }

   // Upper half yellow, lower half green.
   public void drawTwoToneText(Graphics graphics, String text, int x, int y) {
      // The string is drawn twice, clipped first to the 8 px band from y and then to the 16 px
      // below it, so with y 90 the yellow part covers 90–97 and the green part 98–113. The final
      // clip is the full screen, so callers can draw unclipped afterwards.
      graphics.setClip(0, y, this.screenWidth, 8);
      graphics.setColor(0xffff00);
      graphics.drawString(text, x, y, 17);
      graphics.setClip(0, y + 8, this.screenWidth, 16);
      graphics.setColor(0x00ff00);
      graphics.drawString(text, x, y, 17);
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
   }

   private void drawHelp(Graphics graphics) {
      String[] lines = new String[]{"故事背景", "在一个绿色盎", "然的星球上，", "到处洋溢着和", "谐与欢乐。人", "们抛弃了国界", "，过着自由自", "在的生活。", "但自由美好的", "环境正在逐渐", "被一股新兴的", "恐怖势力所蚕", "食，U&T团伙", "的钢铁怪物疯", "狂的到处抢占", "资源，手无寸", "铁的人们只好", "四处逃难。", "为了保住大家", "的美好生活，", "人们自发组织", "了一支名为“", "自由之剑”的", "战车部队，“", "自由之剑”在", "肖光上校的带", "领下与U&T团", "伙进行了不屈", "不挠的斗争。", "游戏按键", "方向键上和数字2:", "向上移动", "方向键下和数字8:", "向下移动", "方向键左和数字4:", "向左移动", "方向键右和数字6:", "向右移动", "中键或5键开炮", "长按可增加射程", "左软键:呼出菜单", "右软键:暂停/取消", "1键:当前任务提示", "3键:雷达", "玩法说明", "完成每一关的", "任务即可进入", "下一关", "祝您游戏愉快", ""};
      this.helpPageCount = (lines.length - 1) / 6 + 1;
      if (this.counter >= this.helpPageCount || this.counter < 0) {
         this.counter = (short)((this.counter + this.helpPageCount) % this.helpPageCount);
      }

      int first = this.counter * 6;
      this.drawTwoToneText(graphics, "游戏帮助", 88, 20);
      graphics.setColor(0xf0f0ff);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

      for(int i = 0; i < 6 && first + i < lines.length; ++i) {
         graphics.drawString(lines[first + i], 88, 60 + i * 20, 17);
      }

      // The paging marks sit on either side of the centre at the bottom: << right-aligned to x 88,
      // >> left-aligned from it.
      if (this.counter != 0) {
         graphics.drawString("<<", 88, 210, 40);
      }

      if (this.counter != this.helpPageCount - 1) {
         graphics.drawString(">>", 88, 210, 36);
      }

      this.drawTwoToneText(graphics, "返回", 146, 190);
   }

   /**
    * About screen; its lines are built on first use and kept for later visits.
    */
   private void drawAbout(Graphics graphics) {
      if (this.helpAboutLines == null) {
         this.helpAboutLines = new String[]{"开发商：示例工作室", "版本号：V 1.0", "手机上网：", "http://game.example", "按右软键返回"};
      }

      this.drawTwoToneText(graphics, "关        于", 88, 20);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

      for(int i = 0; i < this.helpAboutLines.length; ++i) {
         this.drawTwoToneText(graphics, this.helpAboutLines[i], 88, 70 + i * 20);
      }

      this.drawTwoToneText(graphics, "返回", 151, 190);
   }

   /**
    * Shows the parting text until counter passes 15, then asks TankBattle to exit. How long the
    * text stays therefore depends on the counter value the state was entered with.
    */
   private void drawThanks(Graphics graphics) {
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      ++this.counter;
      if (this.counter > 15) {
         TankBattle.exitGame();
      } else {
         this.drawTwoToneText(graphics, "感谢您的使用", 88, 110);
      }

   }

   /**
    * Loading step for state 13. engine.update(stage) runs in the frame where counter is 1; entered
    * at 0, that is after one frame of the text, so the text is on screen during the update. Once
    * counter passes 2, stage 0 goes to the training briefing (17) and other stages to the map with
    * its banner (18). Entered at 0 this takes three frames; entered at 1, as after drawTransition,
    * two.
    */
   private void drawLoading(Graphics graphics) {
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      if (this.counter == 1) {
         this.engine.update(this.stage);
      }

      ++this.counter;
      if (this.counter > 2) {
         this.counter = 0;
         // Each stage's banner drops in from the top again.
         this.bannerPhase = 0;
         this.bannerY = 0;
         if (this.stage == 0) {
            this.state = 17;
         } else {
            this.state = 18;
         }
      } else {
         this.drawTwoToneText(graphics, "游戏载入中....", 88, 110);
      }

   }

   private void drawRecordScreen(Graphics graphics) {
      this.engine.map.drawMap(graphics);
   }

   /**
    * Stage-title animation on a 3×3 grid of tiles. For the first five frames the outer columns and
    * rows move toward the centre (15 px sideways, 25 px down and 26 px up). Frame 6 shows the
    * stage number over the centre tile, which is drawn with copies 15 px to each side. Frames 20
    * to 30 move the outer tiles further in the same directions by 18 and 26 px with the number
    * hidden, and frame 31 starts play with counter 0.
    */
   private void drawLevelIntro(Graphics graphics) {
      if (this.bgTimer == 0) {
         this.positions = new int[][]{{-2, 0}, {76, 0}, {155, 0}, {-2, 98}, {76, 98}, {155, 98}, {-2, 197}, {76, 197}, {155, 197}};
      }

      ++this.bgTimer;

      for(int i = 0; i < 4; ++i) {
         graphics.drawImage(this.introTiles[i], this.positions[i][0], this.positions[i][1], 0);
      }

      for(int i = 5; i < 9; ++i) {
         graphics.drawImage(this.introTiles[i], this.positions[i][0], this.positions[i][1], 0);
      }

      if (this.bgFlash) {
         graphics.drawImage(this.introTiles[4], this.positions[4][0], this.positions[4][1], 0);
         graphics.drawImage(this.introTiles[4], this.positions[4][0] - 15, this.positions[4][1], 0);
         graphics.drawImage(this.introTiles[4], this.positions[4][0] + 15, this.positions[4][1], 0);
         graphics.drawImage(this.introTiles[1], this.positions[1][0] - 15, this.positions[1][1], 0);
         graphics.drawImage(this.introTiles[1], this.positions[1][0] + 15, this.positions[1][1], 0);
         graphics.drawImage(this.introTiles[7], this.positions[7][0] - 15, this.positions[7][1], 0);
         graphics.drawImage(this.introTiles[7], this.positions[7][0] + 15, this.positions[7][1], 0);
         graphics.setColor(0, 0, 0);
         graphics.drawString("第" + (this.stage + 1) + "关", 88, 98, 17);
      }

      if (this.bgTimer <= 5) {
         this.positions[0][0] += 15;
         this.positions[3][0] += 15;
         this.positions[6][0] += 15;
         this.positions[2][0] -= 15;
         this.positions[5][0] -= 15;
         this.positions[8][0] -= 15;
         this.positions[0][1] += 25;
         this.positions[1][1] += 25;
         this.positions[2][1] += 25;
         this.positions[6][1] -= 26;
         this.positions[7][1] -= 26;
         this.positions[8][1] -= 26;
      } else if (this.bgTimer == 6) {
         this.bgFlash = true;
      } else if (this.bgTimer >= 20 && this.bgTimer <= 30) {
         this.bgFlash = false;
         this.positions[0][0] += 18;
         this.positions[3][0] += 18;
         this.positions[6][0] += 18;
         this.positions[2][0] -= 18;
         this.positions[5][0] -= 18;
         this.positions[8][0] -= 18;
         this.positions[0][1] += 26;
         this.positions[1][1] += 26;
         this.positions[2][1] += 26;
         this.positions[6][1] -= 26;
         this.positions[7][1] -= 26;
         this.positions[8][1] -= 26;
      } else if (this.bgTimer >= 30) {
         this.bgTimer = 0;
         this.state = 4;
         this.counter = 0;
      }

   }

   /**
    * Side wipe between stages for state 15. The first frame frees the map, and two black bars
    * close in 5 px per frame from each side. After 25 frames the next screen is chosen: game over
    * if the player has no health left, the credits after stage 7, otherwise the next stage in play
    * order, loaded through state 13. counter is incremented after the switch, so the next state
    * starts at 1.
    */
   private void drawTransition(Graphics graphics) {
      if (this.counter == 0) {
         this.engine.map.releaseResources();
      }

      graphics.setColor(0);
      if (this.counter < 25) {
         graphics.fillRect(0, 0, this.counter * 5, this.screenHeight);
         graphics.fillRect(this.screenWidth - this.counter * 5, 0, 88, this.screenHeight);
      } else {
         this.counter = 0;
         if (this.engine.player.health > 0) {
            if (this.stage != 7) {
               // Chooses the next stage from the current one and the path taken.
               if (this.stage == 2) {
                  if (this.engine.retryMode) {
                     this.stage = 5;
                  } else {
                     this.stage = 6;
                  }
               } else if (this.stage != 5 && this.stage != 6) {
                  if (this.stage == 4) {
                     this.stage = 3;
                  } else if (this.stage == 3) {
                     this.stage = 7;
                  } else {
                     ++this.stage;
                  }
               } else {
                  this.stage = 4;
               }

               // Enemy images are freed here and reloaded by the status panel. releaseEnemyImages
               // also resets missionIndex, so the next tally opens on its first page. The
               // briefing leaves dialogueLine on its last page; the next stage's dialogues start
               // from 0.
               this.releaseEnemyImages();
               this.dialogueLine = 0;
               this.state = 13;
            } else {
               this.state = 11;
            }
         } else {
            this.state = 10;
         }
      }

      ++this.counter;
   }

   private void drawCredits(Graphics graphics) {
      this.releaseExpressionImages();
      graphics.setColor(0xffffff);
      if (this.creditLines == null) {
         this.creditLines = new String[]{"“自由之剑”", "终于将科特要", "塞这颗钉子拔", "下了,但不甘", "心失败的U&T", "团伙仍在蠢蠢", "欲动,艾尔森", "林的宁静即将", "再次被打破", "......"};
      }

      if (200 - this.counter + this.creditLines.length * 20 > 0) {
         for(int i = 0; i < this.creditLines.length; ++i) {
            graphics.drawString(this.creditLines[i], 88, 200 - this.counter + i * 23, 17);
         }

         this.counter += 2;
         return;
      }

      this.stage = 0;
      this.counter = 0;
      this.slideTarget = 0;
      this.creditLines = null;
      // Map resources are freed and a garbage collection is requested before the title images load
      // again.
      this.engine.map.releaseResources();
      System.gc();
      this.inGameMenu = false;
      this.loadTitleImages();
      this.state = 3;
   }

   /**
    * Plays the opening cut scene, one step per frame counted by introTimer, using cg0–cg10 loaded
    * in state 2. Frames 1–40 show cg0 with brief flashes of cg1 and cg2, 41–50 slide cg3 in, 51–59
    * move cg4, 60–65 step through cg5–cg7 two frames each, 66–71 alternate cg8 and cg9, and 72–76
    * shake cg10. After that the intro images are freed and the title starts. The letterbox bars
    * above and below match the height of cg0.
    */
   public void drawIntro(Graphics graphics) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      ++this.introTimer;
      if (this.introTimer <= 40) {
         graphics.drawImage(this.cgImages[0], 88, (this.screenHeight - this.cgImages[0].getHeight()) / 2, 17);
         if (this.introTimer >= 10 && this.introTimer < 13) {
            graphics.drawImage(this.cgImages[1], -20, (this.screenHeight - this.cgImages[0].getHeight()) / 2 + 22, 0);
         } else if (this.introTimer >= 16 && this.introTimer < 19) {
            graphics.drawImage(this.cgImages[2], 140, (this.screenHeight - this.cgImages[0].getHeight()) / 2 + 28, 0);
         } else if (this.introTimer >= 28 && this.introTimer < 31) {
            graphics.drawImage(this.cgImages[1], -20, (this.screenHeight - this.cgImages[0].getHeight()) / 2 + 22, 0);
         } else if (this.introTimer >= 33 && this.introTimer < 36) {
            graphics.drawImage(this.cgImages[2], 140, (this.screenHeight - this.cgImages[0].getHeight()) / 2 + 28, 0);
         }
      } else if (this.introTimer < 51) {
         // introX starts at 0 from the constructor, so cg3's right edge moves to 80 px over frames
         // 41–48 and back to 76 by frame 50, while the image rises 2 px per frame.
         if (this.introTimer < 49) {
            this.introX += 10;
            this.introY += 2;
         } else {
            this.introX -= 2;
            this.introY += 2;
         }

         graphics.drawImage(this.cgImages[3], this.introX - this.cgImages[3].getWidth(), 110 - this.introY, 0);
         graphics.fillRect(0, 0, this.screenWidth, (this.screenHeight - this.cgImages[0].getHeight()) / 2);
         graphics.fillRect(0, this.screenHeight - (this.screenHeight - this.cgImages[0].getHeight()) / 2, this.screenWidth, (this.screenHeight - this.cgImages[0].getHeight()) / 2);
      } else if (this.introTimer < 60) {
         // Frame 51 places cg4 a third of its width past the left edge, with its top a third of
         // its height above the lower bar. The following steps move it up and right with a small
         // bounce.
         if (this.introTimer == 51) {
            this.introX = -this.cgImages[4].getWidth() / 3;
            this.introY = this.cgImages[4].getHeight() / 3;
         }

         if (this.introTimer < 55) {
            this.introX += 14;
            this.introY += 23;
         } else if (this.introTimer < 56) {
            this.introX += 10;
            this.introY -= 10;
         } else if (this.introTimer < 57) {
            this.introY += 15;
         } else if (this.introTimer < 58) {
            this.introY -= 15;
         } else {
            this.introX += 10;
            this.introY += 10;
         }

         graphics.drawImage(this.cgImages[4], this.introX, this.screenHeight - (this.screenHeight - this.cgImages[0].getHeight()) / 2 - this.introY, 0);
         graphics.fillRect(0, 0, this.screenWidth, (this.screenHeight - this.cgImages[0].getHeight()) / 2);
         graphics.fillRect(0, this.screenHeight - (this.screenHeight - this.cgImages[0].getHeight()) / 2, this.screenWidth, (this.screenHeight - this.cgImages[0].getHeight()) / 2);
      } else if (this.introTimer < 66) {
         if (this.introTimer < 62) {
            graphics.drawImage(this.cgImages[5], 88, (this.screenHeight - this.cgImages[5].getHeight()) / 2, 17);
         } else if (this.introTimer < 64) {
            graphics.drawImage(this.cgImages[6], 88, (this.screenHeight - this.cgImages[5].getHeight()) / 2, 17);
         } else if (this.introTimer < 66) {
            graphics.drawImage(this.cgImages[7], 88, (this.screenHeight - this.cgImages[5].getHeight()) / 2, 17);
         }

         graphics.fillRect(0, 0, this.screenWidth, (this.screenHeight - this.cgImages[0].getHeight()) / 2);
         graphics.fillRect(0, this.screenHeight - (this.screenHeight - this.cgImages[0].getHeight()) / 2, this.screenWidth, (this.screenHeight - this.cgImages[0].getHeight()) / 2);
      } else if (this.introTimer < 72) {
         if (this.introTimer < 67) {
            graphics.drawImage(this.cgImages[8], 88, (this.screenHeight - this.cgImages[9].getHeight()) / 2, 17);
         } else if (this.introTimer < 68) {
            graphics.drawImage(this.cgImages[9], 88, (this.screenHeight - this.cgImages[9].getHeight()) / 2, 17);
         } else if (this.introTimer < 69) {
            graphics.drawImage(this.cgImages[8], 88, (this.screenHeight - this.cgImages[9].getHeight()) / 2, 17);
         } else if (this.introTimer < 70) {
            graphics.drawImage(this.cgImages[9], 88, (this.screenHeight - this.cgImages[9].getHeight()) / 2, 17);
         } else if (this.introTimer < 71) {
            graphics.drawImage(this.cgImages[8], 88, (this.screenHeight - this.cgImages[9].getHeight()) / 2, 17);
         } else if (this.introTimer < 72) {
            graphics.drawImage(this.cgImages[9], 88, (this.screenHeight - this.cgImages[9].getHeight()) / 2, 17);
         }
      } else if (this.introTimer < 77) {
         if (this.introTimer < 73) {
            graphics.drawImage(this.cgImages[10], 88, (this.screenHeight - this.cgImages[10].getHeight()) / 2, 17);
         } else if (this.introTimer < 74) {
            graphics.drawImage(this.cgImages[10], 100, (this.screenHeight - this.cgImages[10].getHeight()) / 2 + 10, 17);
         } else if (this.introTimer < 75) {
            graphics.drawImage(this.cgImages[10], 78, (this.screenHeight - this.cgImages[10].getHeight()) / 2 - 12, 17);
         } else if (this.introTimer < 77) {
            graphics.drawImage(this.cgImages[10], 88, (this.screenHeight - this.cgImages[10].getHeight()) / 2, 17);
         }

         if (this.introTimer == 76) {
            this.introX = 110;
            this.introY = -this.cgImages[12].getHeight();
         }
      } else {
         // Only cg0–cg10 are freed here; cg11 and cg12 stay loaded, so loadTitleImages mainly adds
         // the title text.
         this.releaseIntroImages();
         this.introTimer = 77;
         this.introX = 110;
         this.introY = -this.cgImages[12].getHeight();
         this.loadTitleImages();
         this.state = 3;
      }

   }

   /**
    * Frees cg0–cg10; cg11 and cg12 stay for the title.
    */
   public void releaseIntroImages() {
      for(int i = 0; i <= 10; ++i) {
         if (this.cgImages[i] != null) {
            this.cgImages[i] = null;
         }
      }

   }

   /**
    * Draws the two arrows on either side of the menu strip row at y 164. They move outward by
    * arrowShift, which blinkFrame sets to 4, 0 and 2 on frames 1, 3 and 5 of its six-frame cycle
    * and which keeps its value in between.
    */
   public void drawMenuArrows(Graphics graphics) {
      if (this.blinkFrame == 1) {
         this.arrowShift = 4;
         this.arrowDelta = -3;
      } else if (this.blinkFrame == 3) {
         this.arrowShift = 0;
         this.arrowDelta = -1;
      } else if (this.blinkFrame == 5) {
         this.arrowShift = 2;
         this.arrowDelta = -5;
      }

      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.drawImage(this.jianImages[1], (this.screenWidth - this.letterImage.getWidth()) / 2 - this.jianImages[this.slideDirection].getWidth() - this.arrowShift, 164, 0);
      graphics.drawImage(this.jianImages[0], (this.screenWidth + this.letterImage.getWidth()) / 2 + this.arrowShift, 164, 0);
   }

   /**
    * Animates the stage-number banner for state 18. It drops toward the vertical centre in steps
    * of 50 px, then 40 and 30 after each bounce, bounces back 20, 15 and 10 px, holds until
    * bannerPhase passes 10, and then falls off the bottom 60 px per frame. Stage 0 continues with
    * its opening line (state 23); other stages go straight to play. Displayed numbers follow play
    * order, so stage 3 shows as 6, stage 4 as 5, and stages 5 and 6 as 4.
    */
   public void drawMissionBanner(Graphics graphics) {
      if (this.bannerY < (this.screenHeight - this.missionImage.getHeight()) / 2 && this.bannerPhase < 4) {
         this.bannerY += 50 - this.bannerPhase * 10;
      } else if (this.bannerPhase < 3) {
         this.bannerY -= 20 - this.bannerPhase * 5;
         ++this.bannerPhase;
      } else {
         ++this.bannerPhase;
         if (this.bannerPhase > 10) {
            if (this.bannerY < this.screenHeight) {
               this.bannerY += 60;
            } else if (this.stage == 0) {
               this.state = 23;
            } else {
               this.state = 4;
            }
         }
      }

      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(255, 255, 255);
      graphics.drawImage(this.missionImage, (this.screenWidth - this.missionImage.getWidth()) / 2, this.bannerY + this.fontHeight, 0);
      if (this.stage != 5 && this.stage != 6) {
         if (this.stage == 3) {
            graphics.drawString("第6关", 88, this.bannerY + this.missionImage.getHeight() / 2 + 10, 17);
         } else if (this.stage == 7) {
            graphics.drawString("第7关", 88, this.bannerY + this.missionImage.getHeight() / 2 + 10, 17);
         } else {
            graphics.drawString("第" + (this.stage + 1) + "关", 88, this.bannerY + this.missionImage.getHeight() / 2 + 10, 17);
         }
      } else {
         graphics.drawString("第4关", 88, this.bannerY + this.missionImage.getHeight() / 2 + 10, 17);
      }

   }

   /**
    * Draws the overlays on the speaker's portrait. For speaker 0 the first overlay flashes on
    * every third frame from 3 to 30 of its counter, for speaker 1 from 3 to 21, and for speaker 2
    * from 3 to 27. Speakers 1 and 2 also show a second overlay whenever flickTimer is a multiple
    * of 20, which happens at 20, 40 and 0, the last two on consecutive frames. Each branch zeroes
    * the other speakers' counters, so a change of speaker restarts the flashes.
    */
   public void drawPortraitAnimation(Graphics graphics, int speaker) {
      if (this.flickTimer < 40) {
         ++this.flickTimer;
      } else {
         this.flickTimer = 0;
      }

      if (speaker == 0) {
         if (this.animCounterA < 40) {
            ++this.animCounterA;
         }

         if (this.animCounterA % 3 == 0 && this.animCounterA < 32) {
            // Offsets are measured from the portrait's bottom-left corner (speakers 0 and 2) or
            // bottom-right corner (speaker 1), matching where drawDialogue places each portrait.
            this.engine.drawSprite(graphics, this.expressionImages[0], 53, this.screenHeight - this.characterImages[0].getHeight() + 41, this.puffRectsA[0], 20);
         }

         this.animCounterB = 0;
         this.animCounterC = 0;
      }

      if (speaker == 1) {
         if (this.animCounterB < 40) {
            ++this.animCounterB;
         }

         if (this.animCounterB % 3 == 0 && this.animCounterB < 24) {
            this.engine.drawSprite(graphics, this.expressionImages[1], this.screenWidth - this.characterImages[1].getWidth() + 46, this.screenHeight - this.characterImages[1].getHeight() + 47, this.puffRectsB[0], 20);
         }

         if (this.flickTimer % 20 == 0) {
            this.engine.drawSprite(graphics, this.expressionImages[1], this.screenWidth - this.characterImages[1].getWidth() + 39, this.screenHeight - this.characterImages[1].getHeight() + 27, this.puffRectsB[1], 20);
         }

         this.animCounterA = 0;
         this.animCounterC = 0;
      }

      if (speaker == 2) {
         if (this.animCounterC < 40) {
            ++this.animCounterC;
         }

         if (this.animCounterC % 3 == 0 && this.animCounterC < 29) {
            this.engine.drawSprite(graphics, this.expressionImages[2], 33, this.screenHeight - this.characterImages[2].getHeight() + 41, this.puffRectsC[0], 20);
         }

         if (this.flickTimer % 20 == 0) {
            this.engine.drawSprite(graphics, this.expressionImages[2], 26, this.screenHeight - this.characterImages[2].getHeight() + 25, this.puffRectsC[1], 20);
         }

         this.animCounterA = 0;
         this.animCounterB = 0;
      }

   }

   public void releaseExpressionImages() {
      for(int i = 0; i < 3; ++i) {
         if (this.expressionImages[i] != null) {
            this.expressionImages[i] = null;
         }
      }

   }

   /**
    * Status panel for state 19. It loads the enemy and tank images it needs, then draws a board of
    * kill counts by enemy type: pairs 0+1, 2+3 and 4+5 on the left, and 6, 7 and 8 on the right.
    * Below that comes a dialogue-style box whose content depends on missionIndex: pages 0–3 list
    * categories and count scoreDisplay up to the total so far, page 4 shows the rank badge, and
    * page 5 the sand table.
    */
   public void drawStatusPanel(Graphics graphics) {
      int offsetY = 35;
      int scoreGap = 10;
      int textShiftX = 10;
      int textShiftY = 5;
      this.loadEnemyImages();
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(99, 83, 57);
      // Row positions derive from the enemy images' heights and are shifted up by offsetY, 35 px.
      graphics.fillRect(5, this.engine.enemies.images[0].getHeight() - offsetY, 166, (this.engine.enemies.images[0].getHeight() + 8) * 3);
      graphics.setColor(0);
      this.engine.drawSprite(graphics, this.tankImages[0], 9, this.engine.enemies.images[0].getHeight() + 8 - offsetY, this.engine.player.bodyRects[1], 20);
      this.engine.drawSprite(graphics, this.engine.enemies.images[0], 10, this.engine.enemies.images[0].getHeight() - offsetY, this.engine.enemies.frameRects[3], 20);
      graphics.drawString("X", 10 + this.engine.enemies.images[0].getWidth() / 4 + 5, this.engine.enemies.images[0].getHeight() + this.engine.enemies.images[0].getHeight() / 4 - offsetY, 0);
      graphics.drawString(String.valueOf(this.destroyedCounts[0][0] + this.destroyedCounts[1][0]), 10 + this.engine.enemies.images[0].getWidth() / 4 + 5 + 15, this.engine.enemies.images[0].getHeight() + this.engine.enemies.images[0].getHeight() / 4 - offsetY, 0);
      this.engine.drawSprite(graphics, this.tankImages[0], 9, this.engine.enemies.images[0].getHeight() + 8 + this.engine.enemies.images[1].getHeight() - offsetY, this.engine.player.bodyRects[1], 20);
      this.engine.drawSprite(graphics, this.engine.enemies.images[2], 10, this.engine.enemies.images[1].getHeight() * 2 - offsetY, this.engine.enemies.frameRects[3], 20);
      graphics.drawString("X", 10 + this.engine.enemies.images[0].getWidth() / 4 + 5, this.engine.enemies.images[0].getHeight() * 2 + this.engine.enemies.images[0].getHeight() / 4 - offsetY, 0);
      graphics.drawString(String.valueOf(this.destroyedCounts[2][0] + this.destroyedCounts[3][0]), 10 + this.engine.enemies.images[0].getWidth() / 4 + 5 + 15, this.engine.enemies.images[0].getHeight() * 2 + this.engine.enemies.images[0].getHeight() / 4 - offsetY, 0);
      this.engine.drawSprite(graphics, this.tankImages[0], 9, this.engine.enemies.images[0].getHeight() + 8 + this.engine.enemies.images[1].getHeight() * 2 - offsetY, this.engine.player.bodyRects[1], 20);
      this.engine.drawSprite(graphics, this.engine.enemies.images[4], 10, this.engine.enemies.images[4].getHeight() * 3 - offsetY, this.engine.enemies.frameRects[3], 20);
      graphics.drawString("X", 10 + this.engine.enemies.images[0].getWidth() / 4 + 5, this.engine.enemies.images[0].getHeight() * 3 + this.engine.enemies.images[0].getHeight() / 4 - offsetY, 0);
      graphics.drawString(String.valueOf(this.destroyedCounts[4][0] + this.destroyedCounts[5][0]), 10 + this.engine.enemies.images[0].getWidth() / 4 + 5 + 15, this.engine.enemies.images[0].getHeight() * 3 + this.engine.enemies.images[0].getHeight() / 4 - offsetY, 0);
      this.engine.drawSprite(graphics, this.tankImages[2], 90, this.engine.enemies.images[0].getHeight() + 25 - offsetY, this.engine.player.carRects[0], 20);
      this.engine.drawSprite(graphics, this.engine.enemies.images[6], 88, this.engine.enemies.images[6].getHeight() - offsetY, this.engine.enemies.frameRects[3], 20);
      graphics.drawString("X", 88 + this.engine.enemies.images[0].getWidth() / 4 + 5, this.engine.enemies.images[0].getHeight() + this.engine.enemies.images[0].getHeight() / 4 - offsetY, 0);
      graphics.drawString(String.valueOf(this.destroyedCounts[6][0]), 88 + this.engine.enemies.images[0].getWidth() / 4 + 5 + 15, this.engine.enemies.images[0].getHeight() + this.engine.enemies.images[0].getHeight() / 4 - offsetY, 0);
      this.engine.drawSprite(graphics, this.tankImages[3], 90, this.engine.enemies.images[0].getHeight() + 24 + this.engine.enemies.images[7].getHeight() - offsetY, this.engine.player.truckRects[3], 20);
      this.engine.drawSprite(graphics, this.engine.enemies.images[7], 88, this.engine.enemies.images[7].getHeight() * 2 - offsetY, this.engine.enemies.frameRects[3], 20);
      graphics.drawString("X", 88 + this.engine.enemies.images[0].getWidth() / 4 + 5, this.engine.enemies.images[0].getHeight() * 2 + this.engine.enemies.images[0].getHeight() / 4 - offsetY, 0);
      graphics.drawString(String.valueOf(this.destroyedCounts[7][0]), 88 + this.engine.enemies.images[0].getWidth() / 4 + 5 + 15, this.engine.enemies.images[0].getHeight() * 2 + this.engine.enemies.images[0].getHeight() / 4 - offsetY, 0);
      this.engine.drawSprite(graphics, this.tankImages[3], 90, this.engine.enemies.images[0].getHeight() + 24 + this.engine.enemies.images[7].getHeight() * 2 - offsetY, this.engine.player.truckRects[3], 20);
      this.engine.drawSprite(graphics, this.engine.enemies.images[8], 88, this.engine.enemies.images[8].getHeight() * 3 - offsetY, this.engine.enemies.frameRects[3], 20);
      graphics.drawString("X", 88 + this.engine.enemies.images[0].getWidth() / 4 + 5, this.engine.enemies.images[0].getHeight() * 3 + this.engine.enemies.images[0].getHeight() / 4 - offsetY, 0);
      graphics.drawString(String.valueOf(this.destroyedCounts[8][0]), 88 + this.engine.enemies.images[0].getWidth() / 4 + 5 + 15, this.engine.enemies.images[0].getHeight() * 3 + this.engine.enemies.images[0].getHeight() / 4 - offsetY, 0);
      graphics.drawImage(this.dialogBoxImage, this.screenWidth - this.dialogBoxImage.getWidth(), this.screenHeight - this.dialogBoxImage.getHeight(), 0);
      graphics.drawImage(this.characterImages[0], 0, this.screenHeight - this.characterImages[0].getHeight(), 0);
      switch(this.missionIndex) {
      case 0:
         this.drawPortraitAnimation(graphics, 0);
         graphics.drawString("本战役击毁敌方", this.characterImages[0].getWidth() - 2 * this.charWidth + 30 - textShiftX, this.screenHeight - this.dialogBoxImage.getHeight() + 5 + textShiftY, 0);
         graphics.drawString("轻型坦克 " + String.valueOf(this.destroyedCounts[0][0] + this.destroyedCounts[1][0]) + " 辆", this.characterImages[0].getWidth() - 2 * this.charWidth + 30 - textShiftX, this.screenHeight - this.dialogBoxImage.getHeight() + 5 + this.fontHeight + textShiftY, 0);
         // Weights: 20 per kill for types 0 and 1, 30 for 2 and 3, 40 for 4 and 5, and 50 for 6, 7
         // and 8; each page's target adds its categories to those of earlier pages. With baseScore
         // 100 and three type-0 kills, the display climbs 100, 103 … 157 and reaches 160. A total
         // of 161 would show 163 for one frame and then snap back to 161.
         if (this.scoreDisplay < this.baseScore + this.destroyedCounts[0][0] * 20 + this.destroyedCounts[1][0] * 20) {
            this.scoreDisplay += 3;
         } else {
            this.scoreDisplay = this.baseScore + this.destroyedCounts[0][0] * 20 + this.destroyedCounts[1][0] * 20;
         }

         graphics.setColor(255, 255, 0);
         graphics.drawString("荣誉   " + String.valueOf(this.scoreDisplay), this.characterImages[0].getWidth(), this.screenHeight - this.dialogBoxImage.getHeight() + 5 - this.dialogBoxImage.getHeight() - scoreGap, 0);
         graphics.setColor(0);
         break;
      case 1:
         this.drawPortraitAnimation(graphics, 0);
         graphics.drawString("中型坦克 " + String.valueOf(this.destroyedCounts[2][0] + this.destroyedCounts[3][0]) + "辆", this.characterImages[0].getWidth() - 2 * this.charWidth + 30 - textShiftX, this.screenHeight - this.dialogBoxImage.getHeight() + 5 + textShiftY, 0);
         graphics.drawString("重型坦克 " + String.valueOf(this.destroyedCounts[4][0] + this.destroyedCounts[5][0]) + " 辆", this.characterImages[0].getWidth() - 2 * this.charWidth + 30 - textShiftX, this.screenHeight - this.dialogBoxImage.getHeight() + 5 + this.fontHeight + textShiftY, 0);
         if (this.scoreDisplay < this.baseScore + this.destroyedCounts[0][0] * 20 + this.destroyedCounts[1][0] * 20 + this.destroyedCounts[2][0] * 30 + this.destroyedCounts[3][0] * 30 + this.destroyedCounts[4][0] * 40 + this.destroyedCounts[5][0] * 40) {
            this.scoreDisplay += 3;
         } else {
            this.scoreDisplay = this.baseScore + this.destroyedCounts[0][0] * 20 + this.destroyedCounts[1][0] * 20 + this.destroyedCounts[2][0] * 30 + this.destroyedCounts[3][0] * 30 + this.destroyedCounts[4][0] * 40 + this.destroyedCounts[5][0] * 40;
         }

         graphics.setColor(255, 255, 0);
         graphics.drawString("荣誉   " + String.valueOf(this.scoreDisplay), this.characterImages[0].getWidth(), this.screenHeight - this.dialogBoxImage.getHeight() + 5 - this.dialogBoxImage.getHeight() - scoreGap, 0);
         graphics.setColor(0);
         break;
      case 2:
         this.drawPortraitAnimation(graphics, 0);
         graphics.drawString("通讯车 " + String.valueOf(this.destroyedCounts[6][0]) + "辆", this.characterImages[0].getWidth() - 2 * this.charWidth + 30 - textShiftX, this.screenHeight - this.dialogBoxImage.getHeight() + 5 + textShiftY, 0);
         graphics.drawString("燃料车 " + String.valueOf(this.destroyedCounts[7][0]) + " 辆", this.characterImages[0].getWidth() - 2 * this.charWidth + 30 - textShiftX, this.screenHeight - this.dialogBoxImage.getHeight() + 5 + this.fontHeight + textShiftY, 0);
         if (this.scoreDisplay < this.baseScore + this.destroyedCounts[0][0] * 20 + this.destroyedCounts[1][0] * 20 + this.destroyedCounts[2][0] * 30 + this.destroyedCounts[3][0] * 30 + this.destroyedCounts[4][0] * 40 + this.destroyedCounts[5][0] * 40 + this.destroyedCounts[6][0] * 50 + this.destroyedCounts[7][0] * 50) {
            this.scoreDisplay += 3;
         } else {
            this.scoreDisplay = this.baseScore + this.destroyedCounts[0][0] * 20 + this.destroyedCounts[1][0] * 20 + this.destroyedCounts[2][0] * 30 + this.destroyedCounts[3][0] * 30 + this.destroyedCounts[4][0] * 40 + this.destroyedCounts[5][0] * 40 + this.destroyedCounts[6][0] * 50 + this.destroyedCounts[7][0] * 50;
         }

         graphics.setColor(255, 255, 0);
         graphics.drawString("荣誉   " + String.valueOf(this.scoreDisplay), this.characterImages[0].getWidth(), this.screenHeight - this.dialogBoxImage.getHeight() + 5 - this.dialogBoxImage.getHeight() - scoreGap, 0);
         graphics.setColor(0);
         break;
      case 3:
         this.drawPortraitAnimation(graphics, 0);
         graphics.drawString("补给车 " + String.valueOf(this.destroyedCounts[8][0]) + "辆", this.characterImages[0].getWidth() - 2 * this.charWidth + 30 - textShiftX, this.screenHeight - this.dialogBoxImage.getHeight() + 5 + textShiftY, 0);
         graphics.drawString("击毁敌方 " + String.valueOf(this.destroyedCounts[0][0] + this.destroyedCounts[1][0] + this.destroyedCounts[2][0] + this.destroyedCounts[3][0] + this.destroyedCounts[4][0] + this.destroyedCounts[5][0] + this.destroyedCounts[6][0] + this.destroyedCounts[7][0] + this.destroyedCounts[8][0]) + " 辆", this.characterImages[0].getWidth() - 2 * this.charWidth + 30 - textShiftX, this.screenHeight - this.dialogBoxImage.getHeight() + 5 + this.fontHeight + textShiftY, 0);
         if (this.scoreDisplay < this.baseScore + this.destroyedCounts[0][0] * 20 + this.destroyedCounts[1][0] * 20 + this.destroyedCounts[2][0] * 30 + this.destroyedCounts[3][0] * 30 + this.destroyedCounts[4][0] * 40 + this.destroyedCounts[5][0] * 40 + this.destroyedCounts[6][0] * 50 + this.destroyedCounts[7][0] * 50 + this.destroyedCounts[8][0] * 50) {
            this.scoreDisplay += 3;
         } else {
            this.scoreDisplay = this.baseScore + this.destroyedCounts[0][0] * 20 + this.destroyedCounts[1][0] * 20 + this.destroyedCounts[2][0] * 30 + this.destroyedCounts[3][0] * 30 + this.destroyedCounts[4][0] * 40 + this.destroyedCounts[5][0] * 40 + this.destroyedCounts[6][0] * 50 + this.destroyedCounts[7][0] * 50 + this.destroyedCounts[8][0] * 50;
         }

         graphics.setColor(255, 255, 0);
         graphics.drawString("荣誉   " + String.valueOf(this.scoreDisplay), this.characterImages[0].getWidth(), this.screenHeight - this.dialogBoxImage.getHeight() + 5 - this.dialogBoxImage.getHeight() - scoreGap, 0);
         graphics.setColor(0);
         break;
      // Page 4 does not count up: the fire press that left page 3 called setMissionScore(4), so
      // scoreDisplay already holds the full total and the rank tier cannot change while the badge
      // slides.
      case 4:
         graphics.drawString("补给车 " + String.valueOf(this.destroyedCounts[8][0]) + "辆", this.characterImages[0].getWidth() - 2 * this.charWidth + 30 - textShiftX, this.screenHeight - this.dialogBoxImage.getHeight() + 5 + textShiftY, 0);
         graphics.drawString("击毁敌方 " + String.valueOf(this.destroyedCounts[0][0] + this.destroyedCounts[1][0] + this.destroyedCounts[2][0] + this.destroyedCounts[3][0] + this.destroyedCounts[4][0] + this.destroyedCounts[5][0] + this.destroyedCounts[6][0] + this.destroyedCounts[7][0] + this.destroyedCounts[8][0]) + " 辆", this.characterImages[0].getWidth() - 2 * this.charWidth + 30 - textShiftX, this.screenHeight - this.dialogBoxImage.getHeight() + 5 + this.fontHeight + textShiftY, 0);
         graphics.setColor(255, 255, 0);
         graphics.drawString("荣誉   " + String.valueOf(this.scoreDisplay), this.characterImages[0].getWidth(), this.screenHeight - this.dialogBoxImage.getHeight() + 5 - this.dialogBoxImage.getHeight() - scoreGap, 0);
         // The rank badge slides in and depends on the score.
         if (this.scoreDisplay < 800) {
            // The badge slides in 10 px per frame from the left. The marks and caption appear only
            // once its left edge reaches the centred position. Below 800 the tiers are <250, <500
            // and the rest; 800–1599 uses the second background with <1050, <1300 and the rest, and
            // 1600 up the third with <1850, <2100 and the rest.
            this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth(), 110 - this.junxianImage.getHeight() / 5, this.junxianRects[0], 20);
            if (this.scoreDisplay < 250) {
               if (this.badgeX - this.junxianImage.getWidth() < (this.screenWidth - this.junxianImage.getWidth()) / 2) {
                  this.badgeX += 10;
                  break;
               }

               // Once the badge is centred, the marks are drawn from its middle leftward, 30 px
               // apart, one per tier step, and the tier's caption below it at y 110.
               this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
               this.engine.drawSprite(graphics, this.junxianImage, (this.screenWidth - this.junxianImage.getWidth()) / 2 + this.junxianImage.getWidth() / 4, 110, this.junxianRects[3], 20);
               break;
            }

            if (this.scoreDisplay < 500) {
               if (this.badgeX - this.junxianImage.getWidth() < (this.screenWidth - this.junxianImage.getWidth()) / 2) {
                  this.badgeX += 10;
                  break;
               }

               this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
               this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2 - 30, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
               this.engine.drawSprite(graphics, this.junxianImage, (this.screenWidth - this.junxianImage.getWidth()) / 2 + this.junxianImage.getWidth() / 4, 110, this.junxianRects[4], 20);
               break;
            }

            if (this.badgeX - this.junxianImage.getWidth() < (this.screenWidth - this.junxianImage.getWidth()) / 2) {
               this.badgeX += 10;
               break;
            }

            this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
            this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2 - 30, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
            this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2 - 30 - 30, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
            this.engine.drawSprite(graphics, this.junxianImage, (this.screenWidth - this.junxianImage.getWidth()) / 2 + this.junxianImage.getWidth() / 4, 110, this.junxianRects[5], 20);
            break;
         }

         // The second and third backgrounds repeat the same slide and marks, with captions 6–8 and
         // 9–11.
         if (this.scoreDisplay < 1600) {
            this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth(), 110 - this.junxianImage.getHeight() / 5, this.junxianRects[1], 20);
            if (this.scoreDisplay < 1050) {
               if (this.badgeX - this.junxianImage.getWidth() < (this.screenWidth - this.junxianImage.getWidth()) / 2) {
                  this.badgeX += 10;
                  break;
               }

               this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
               this.engine.drawSprite(graphics, this.junxianImage, (this.screenWidth - this.junxianImage.getWidth()) / 2 + this.junxianImage.getWidth() / 4, 110, this.junxianRects[6], 20);
               break;
            }

            if (this.scoreDisplay < 1300) {
               if (this.badgeX - this.junxianImage.getWidth() < (this.screenWidth - this.junxianImage.getWidth()) / 2) {
                  this.badgeX += 10;
                  break;
               }

               this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
               this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2 - 30, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
               this.engine.drawSprite(graphics, this.junxianImage, (this.screenWidth - this.junxianImage.getWidth()) / 2 + this.junxianImage.getWidth() / 4, 110, this.junxianRects[7], 20);
               break;
            }

            if (this.badgeX - this.junxianImage.getWidth() < (this.screenWidth - this.junxianImage.getWidth()) / 2) {
               this.badgeX += 10;
               break;
            }

            this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
            this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2 - 30, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
            this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2 - 30 - 30, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
            this.engine.drawSprite(graphics, this.junxianImage, (this.screenWidth - this.junxianImage.getWidth()) / 2 + this.junxianImage.getWidth() / 4, 110, this.junxianRects[8], 20);
            break;
         }

         this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth(), 110 - this.junxianImage.getHeight() / 5, this.junxianRects[2], 20);
         if (this.scoreDisplay < 1850) {
            if (this.badgeX - this.junxianImage.getWidth() < (this.screenWidth - this.junxianImage.getWidth()) / 2) {
               this.badgeX += 10;
               break;
            }

            this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
            this.engine.drawSprite(graphics, this.junxianImage, (this.screenWidth - this.junxianImage.getWidth()) / 2 + this.junxianImage.getWidth() / 4, 110, this.junxianRects[9], 20);
            break;
         }

         if (this.scoreDisplay < 2100) {
            if (this.badgeX - this.junxianImage.getWidth() < (this.screenWidth - this.junxianImage.getWidth()) / 2) {
               this.badgeX += 10;
               break;
            }

            this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
            this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2 - 30, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
            this.engine.drawSprite(graphics, this.junxianImage, (this.screenWidth - this.junxianImage.getWidth()) / 2 + this.junxianImage.getWidth() / 4, 110, this.junxianRects[10], 20);
            break;
         }

         if (this.badgeX - this.junxianImage.getWidth() < (this.screenWidth - this.junxianImage.getWidth()) / 2) {
            this.badgeX += 10;
            break;
         }

         this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
         this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2 - 30, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
         this.engine.drawSprite(graphics, this.junxianImage, this.badgeX - this.junxianImage.getWidth() + this.junxianImage.getWidth() / 2 - 30 - 30, 110 - this.junxianImage.getHeight() / 5 + this.junxianImage.getHeight() / 10 - 9, this.junxianRects[15], 20);
         this.engine.drawSprite(graphics, this.junxianImage, (this.screenWidth - this.junxianImage.getWidth()) / 2 + this.junxianImage.getWidth() / 4, 110, this.junxianRects[11], 20);
         break;
      case 5:
         this.drawSandTable(graphics);
         break;
      default:
         break;
      }

   }

   /**
    * Snaps scoreDisplay to the running total of the tally page before step: step 1 covers types
    * 0–1, step 2 types up to 5, step 3 up to 7, and step 4 all nine. The sums and weights have to
    * match the targets in drawStatusPanel, or the count-up and the snapped value would disagree.
    */
   public void setMissionScore(int step) {
      switch(step) {
      case 1:
         this.scoreDisplay = this.baseScore + this.destroyedCounts[0][0] * 20 + this.destroyedCounts[1][0] * 20;
         break;
      case 2:
         this.scoreDisplay = this.baseScore + this.destroyedCounts[0][0] * 20 + this.destroyedCounts[1][0] * 20 + this.destroyedCounts[2][0] * 30 + this.destroyedCounts[3][0] * 30 + this.destroyedCounts[4][0] * 40 + this.destroyedCounts[5][0] * 40;
         break;
      case 3:
         this.scoreDisplay = this.baseScore + this.destroyedCounts[0][0] * 20 + this.destroyedCounts[1][0] * 20 + this.destroyedCounts[2][0] * 30 + this.destroyedCounts[3][0] * 30 + this.destroyedCounts[4][0] * 40 + this.destroyedCounts[5][0] * 40 + this.destroyedCounts[6][0] * 50 + this.destroyedCounts[7][0] * 50;
         break;
      case 4:
         this.scoreDisplay = this.baseScore + this.destroyedCounts[0][0] * 20 + this.destroyedCounts[1][0] * 20 + this.destroyedCounts[2][0] * 30 + this.destroyedCounts[3][0] * 30 + this.destroyedCounts[4][0] * 40 + this.destroyedCounts[5][0] * 40 + this.destroyedCounts[6][0] * 50 + this.destroyedCounts[7][0] * 50 + this.destroyedCounts[8][0] * 50;
         break;
      default:
         break;
      }

   }

   /**
    * Adds one kill for the enemy at index, by the type stored in enemyState[index][7]. Types
    * outside 0..8 are not counted.
    */
   public void countDestroyed(int index) {
      if (this.engine.enemies.enemyState[index][7] == 0) {
         ++this.destroyedCounts[0][0];
      } else if (this.engine.enemies.enemyState[index][7] == 1) {
         ++this.destroyedCounts[1][0];
      } else if (this.engine.enemies.enemyState[index][7] == 2) {
         ++this.destroyedCounts[2][0];
      } else if (this.engine.enemies.enemyState[index][7] == 3) {
         ++this.destroyedCounts[3][0];
      } else if (this.engine.enemies.enemyState[index][7] == 4) {
         ++this.destroyedCounts[4][0];
      } else if (this.engine.enemies.enemyState[index][7] == 5) {
         ++this.destroyedCounts[5][0];
      } else if (this.engine.enemies.enemyState[index][7] == 6) {
         ++this.destroyedCounts[6][0];
      } else if (this.engine.enemies.enemyState[index][7] == 7) {
         ++this.destroyedCounts[7][0];
      } else if (this.engine.enemies.enemyState[index][7] == 8) {
         ++this.destroyedCounts[8][0];
      }

   }

   /**
    * Loads each image the status panel draws that is still null: the nine enemy images into the
    * engine's array, the four tank images, the first portrait, the dialogue box and the badge
    * sheet. It runs on every panel frame, so only the first frame after releaseEnemyImages pays
    * for the loads.
    */
   public void loadEnemyImages() {
      for(int i = 0; i < 9; ++i) {
         if (this.engine.enemies.images[i] == null) {
            try {
               this.engine.enemies.images[i] = Image.createImage("/enemy" + i + ".png");
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      for(int i = 0; i < 4; ++i) {
         if (this.tankImages[i] == null) {
            try {
               this.tankImages[i] = Image.createImage("/tank_" + i + ".png");
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      if (this.characterImages[0] == null) {
         try {
            this.characterImages[0] = Image.createImage("/character0.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      if (this.dialogBoxImage == null) {
         this.dialogBoxImage = this.engine.loadImage("/dialogbox.png");
      }

      if (this.junxianImage == null) {
         try {
            this.junxianImage = Image.createImage("/junxian.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   public void releaseEnemyImages() {
      for(int i = 0; i < 9; ++i) {
         if (this.engine.enemies.images[i] != null) {
            this.engine.enemies.images[i] = null;
         }
      }

      for(int i = 0; i < 4; ++i) {
         if (this.tankImages[i] != null) {
            this.tankImages[i] = null;
         }
      }

      this.missionIndex = 0;
   }

   /**
    * Before briefingDone the stage briefing is drawn; afterwards the route lines. lineImages[0] is
    * drawn centred (anchor 3) as the end marker.
    */
   private void drawSandTable(Graphics graphics) {
      this.loadSandTable();
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.drawImage(this.sandTableImage, (this.screenWidth - this.sandTableImage.getWidth()) / 2, (this.screenHeight - this.sandTableImage.getHeight()) / 2, 0);
      graphics.setColor(0);
      graphics.fillRect((this.screenWidth - this.sandTableBackImage.getWidth()) / 2 + 5, (this.screenHeight - this.sandTableBackImage.getHeight()) / 2 - 10 + 5 - 5, 147, 179);
      graphics.drawImage(this.sandTableBackImage, (this.screenWidth - this.sandTableBackImage.getWidth()) / 2 - 2, (this.screenHeight - this.sandTableBackImage.getHeight()) / 2 - 10 - 5, 0);
      // Routes are built from the line images. Stages 5 and 6 draw the same three segments, stage
      // 2 after retryMode shows only the end marker, and stage 7 draws no script or route.
      switch(this.stage) {
      case 0:
         if (!this.briefingDone) {
            this.drawDialogue(graphics, this.lines01, this.speakers01);
            break;
         }

         graphics.drawImage(this.lineImages[2], 51, 146, 0);
         graphics.drawImage(this.lineImages[0], 51 + this.lineImages[2].getWidth() - 3, 149, 3);
         break;
      case 1:
         if (!this.briefingDone) {
            this.drawDialogue(graphics, this.lines02, this.speakers02);
            break;
         }

         graphics.drawImage(this.lineImages[1], 60, 119, 0);
         graphics.drawImage(this.lineImages[0], 60, 119, 3);
         break;
      case 2:
         if (this.showPrompt) {
            if (!this.briefingDone) {
               if (this.engine.retryMode) {
                  this.drawDialogue(graphics, this.lines19, this.speakers19);
                  break;
               }

               this.drawDialogue(graphics, this.lines20, this.speakers20);
               break;
            }

            if (this.engine.retryMode) {
               graphics.drawImage(this.lineImages[0], 125, 145, 3);
               break;
            }

            graphics.drawImage(this.lineImages[3], 90, 133, 0);
            graphics.drawImage(this.lineImages[0], 90, 133, 3);
         }
         break;
      case 3:
         if (!this.briefingDone) {
            this.drawDialogue(graphics, this.lines04, this.speakers04);
            break;
         }

         graphics.drawImage(this.lineImages[5], 88, 81, 0);
         graphics.drawImage(this.lineImages[0], 121, 74, 3);
         break;
      case 4:
         if (!this.briefingDone) {
            this.drawDialogue(graphics, this.lines03, this.speakers03);
            break;
         }

         graphics.drawImage(this.lineImages[3], 90, 133, 0);
         graphics.drawImage(this.lineImages[4], 70, 91, 0);
         graphics.drawImage(this.lineImages[0], 103, 84, 3);
         break;
      case 5:
         if (!this.briefingDone) {
            this.drawDialogue(graphics, this.lines05, this.speakers05);
            break;
         }

         graphics.drawImage(this.lineImages[3], 90, 133, 0);
         graphics.drawImage(this.lineImages[4], 70, 91, 0);
         graphics.drawImage(this.lineImages[5], 90, 81, 0);
         graphics.drawImage(this.lineImages[0], 123, 74, 3);
         break;
      case 6:
         if (!this.briefingDone) {
            this.drawDialogue(graphics, this.lines06, this.speakers06);
            break;
         }

         graphics.drawImage(this.lineImages[3], 90, 133, 0);
         graphics.drawImage(this.lineImages[4], 70, 91, 0);
         graphics.drawImage(this.lineImages[5], 90, 81, 0);
         graphics.drawImage(this.lineImages[0], 123, 74, 3);
         break;
      default:
         break;
      }

   }

   private void releaseSandTable() {
      if (this.sandTableImage != null) {
         this.sandTableImage = null;
      }

      if (this.sandTableBackImage != null) {
         this.sandTableBackImage = null;
      }

      for(int i = 0; i < 6; ++i) {
         if (this.lineImages[i] != null) {
            this.lineImages[i] = null;
         }
      }

   }

   /**
    * Loads the board, its frame and the six route images if they are null; drawSandTable calls it
    * on every frame.
    */
   private void loadSandTable() {
      if (this.sandTableImage == null) {
         try {
            this.sandTableImage = Image.createImage("/sandtable.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      if (this.sandTableBackImage == null) {
         try {
            this.sandTableBackImage = Image.createImage("/sandtableback.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      for(int i = 0; i < 6; ++i) {
         if (this.lineImages[i] == null) {
            this.lineImages[i] = this.engine.loadImage("/line" + i + ".png");
         }
      }

   }

   // Shows two lines starting at dialogueLine; the speaker table picks portrait and side.
   public void drawDialogue(Graphics graphics, String[] lines, short[][] speakers) {
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      graphics.setColor(255, 255, 255);
      // Speakers 0 and 2 put the portrait at the bottom left and the box at the bottom right;
      // speaker 1 is the reverse. Only the first entry of each speakers row is read, and any other
      // value draws nothing.
      if (speakers[this.dialogueLine][0] == 0) {
         graphics.drawImage(this.dialogBoxImage, this.screenWidth - this.dialogBoxImage.getWidth(), this.screenHeight - this.dialogBoxImage.getHeight(), 0);
         graphics.drawImage(this.characterImages[0], 0, this.screenHeight - this.characterImages[0].getHeight(), 0);
         this.drawPortraitAnimation(graphics, 0);
         graphics.drawString(lines[this.dialogueLine], this.characterImages[0].getWidth() + this.charWidth - 2 * this.charWidth + 10 - 15, this.screenHeight - this.dialogBoxImage.getHeight() + 8, 0);
         graphics.drawString(lines[this.dialogueLine + 1], this.characterImages[0].getWidth() + this.charWidth - 2 * this.charWidth + 10 - 15, this.screenHeight - this.dialogBoxImage.getHeight() + this.fontHeight + 8, 0);
      } else if (speakers[this.dialogueLine][0] == 1) {
         graphics.drawImage(this.dialogBoxImage, 0, this.screenHeight - this.dialogBoxImage.getHeight(), 0);
         graphics.drawImage(this.characterImages[1], this.screenWidth - this.characterImages[1].getWidth(), this.screenHeight - this.characterImages[1].getHeight(), 0);
         this.drawPortraitAnimation(graphics, 1);
         graphics.drawString(lines[this.dialogueLine], this.charWidth - 5, this.screenHeight - this.dialogBoxImage.getHeight() + 8, 0);
         graphics.drawString(lines[this.dialogueLine + 1], this.charWidth - 5, this.screenHeight - this.dialogBoxImage.getHeight() + this.fontHeight + 8, 0);
      } else if (speakers[this.dialogueLine][0] == 2) {
         graphics.drawImage(this.dialogBoxImage, this.screenWidth - this.dialogBoxImage.getWidth(), this.screenHeight - this.dialogBoxImage.getHeight(), 0);
         graphics.drawImage(this.characterImages[2], 0, this.screenHeight - this.characterImages[2].getHeight(), 0);
         this.drawPortraitAnimation(graphics, 2);
         graphics.drawString(lines[this.dialogueLine], this.characterImages[2].getWidth() + this.charWidth - 2 * this.charWidth + 10, this.screenHeight - this.dialogBoxImage.getHeight() + 8, 0);
         graphics.drawString(lines[this.dialogueLine + 1], this.characterImages[2].getWidth() + this.charWidth - 2 * this.charWidth + 10, this.screenHeight - this.dialogBoxImage.getHeight() + this.fontHeight + 8, 0);
      }

   }

   /**
    * Asks whether to play music (state 26). The soft-key labels are placed near the bottom corners
    * using the default font's metrics, and the colour is left black.
    */
   public void drawSoundToggle(Graphics graphics) {
      graphics.setColor(255, 0, 0);
      Font font = Font.getDefaultFont();
      int textWidth = font.stringWidth("开");
      int textHeight = font.getHeight();
      graphics.drawString("是否开启音乐", 88, 110 - textHeight / 2, 17);
      graphics.drawString("开", 10, 215 - textHeight, 0);
      graphics.drawString("关", 166 - textWidth, 215 - textHeight, 0);
      graphics.setColor(0);
   }

   /**
    * Three pickups at fixed world positions minus the scroll. pickupTimers / 2 % 3 holds each
    * frame for two ticks.
    */
   public void drawItems(Graphics graphics) {
      for(int i = 0; i < 3; ++i) {
         if (this.pickupTimers[i] < 40) {
            ++this.pickupTimers[i];
         } else {
            this.pickupTimers[i] = 0;
         }

         if (i == 0) {
            // World positions (216, 72), (240, 192) and (360, 144) minus the camera; with the
            // state 30 view at scrollX 144, the first pickup appears at screen (72, 72).
            this.engine.drawSprite(graphics, this.itemImage, 216 - this.engine.scrollX, 72 - this.engine.scrollY, this.engine.player.pickupRects[this.pickupTimers[i] / 2 % 3], 20);
         } else if (i == 1) {
            this.engine.drawSprite(graphics, this.itemImage, 240 - this.engine.scrollX, 192 - this.engine.scrollY, this.engine.player.pickupRects[this.pickupTimers[i] / 2 % 3], 20);
         } else if (i == 2) {
            this.engine.drawSprite(graphics, this.itemImage, 360 - this.engine.scrollX, 144 - this.engine.scrollY, this.engine.player.pickupRects[this.pickupTimers[i] / 2 % 3], 20);
         }
      }

   }

   /**
    * Six animated sprites at fixed world positions; soldierTimers % 5 selects the cellRects frame.
    */
   public void drawSoldierAnimation(Graphics graphics) {
      for(int i = 0; i < 6; ++i) {
         if (this.soldierTimers[i] < 40) {
            ++this.soldierTimers[i];
         } else {
            this.soldierTimers[i] = 0;
         }

         if (i == 0) {
            // With the camera at (144, 0) from state 30, the first sprite appears at screen (72,
            // 96).
            this.engine.drawSprite(graphics, this.bulletBombImage, 216 - this.engine.scrollX, 96 - this.engine.scrollY, this.cellRects[this.soldierTimers[i] % 5], 20);
         } else if (i == 1) {
            this.engine.drawSprite(graphics, this.bulletBombImage, 240 - this.engine.scrollX, 192 - this.engine.scrollY, this.cellRects[this.soldierTimers[i] % 5], 20);
         } else if (i == 2) {
            this.engine.drawSprite(graphics, this.bulletBombImage, 264 - this.engine.scrollX, 264 - this.engine.scrollY, this.cellRects[this.soldierTimers[i] % 5], 20);
         } else if (i == 3) {
            this.engine.drawSprite(graphics, this.bulletBombImage, 360 - this.engine.scrollX, 240 - this.engine.scrollY, this.cellRects[this.soldierTimers[i] % 5], 20);
         } else if (i == 4) {
            this.engine.drawSprite(graphics, this.bulletBombImage, 360 - this.engine.scrollX, 144 - this.engine.scrollY, this.cellRects[this.soldierTimers[i] % 5], 20);
         } else if (i == 5) {
            this.engine.drawSprite(graphics, this.bulletBombImage, 432 - this.engine.scrollX, 192 - this.engine.scrollY, this.cellRects[this.soldierTimers[i] % 5], 20);
         }
      }

   }

   /**
    * scrollSpeed is taken from both the player's posY and the camera, so the tank keeps its screen
    * position while the view climbs.
    */
   public void updateClimb() {
      if (this.engine.scrollY > 100) {
         this.engine.player.posY -= this.engine.player.scrollSpeed;
         this.engine.scrollY -= this.engine.player.scrollSpeed;
      } else {
         this.engine.scrollY = 100;
         this.state = 36;
      }

   }

   /**
    * Animates the missile coming down to the player in states 41 and 42. It falls 5 px per frame
    * from the top of the view (missileY = missileTimer·5 + scrollY) until that covers the player's
    * distance below the view top, then it locks to posY. With the player 120 px below the top this
    * takes 24 frames. The body is drawn 80 px left of the player, anchored at its bottom-left
    * (36), with a trail frame chosen by bombTimer's parity.
    */
   public void drawMissile(Graphics graphics) {
      if (this.missileTimer < 40) {
         ++this.missileTimer;
      }

      if (this.missileTimer * 5 >= this.engine.player.posY - this.engine.scrollY) {
         this.missileY = this.engine.player.posY;
      } else {
         this.missileY = this.missileTimer * 5 + this.engine.scrollY;
      }

      this.missileX = this.engine.player.posX;
      if (this.bombTimer < 40) {
         ++this.bombTimer;
      } else {
         this.bombTimer = 0;
      }

      graphics.drawImage(this.missileBodyImage, this.missileX - this.engine.scrollX - 80, this.missileY - this.engine.scrollY, 36);
      graphics.drawImage(this.missileTrailImages[this.bombTimer % 2], this.missileX - this.engine.scrollX - 80 + 6, this.missileY - this.engine.scrollY - 6, 36);
   }

   /**
    * Same two-bar wipe as drawTransition, but it counts before drawing and leads to the status
    * panel (state 19) after 25 frames. The left bar grows 5 px per frame, while the right one, a
    * fixed 88 px wide, slides in from the right edge.
    */
   public void drawFade(Graphics graphics) {
      graphics.setColor(0);
      if (this.counter < 25) {
         ++this.counter;
         graphics.fillRect(0, 0, this.counter * 5, this.screenHeight);
         graphics.fillRect(this.screenWidth - this.counter * 5, 0, 88, this.screenHeight);
      } else {
         this.counter = 0;
         this.state = 19;
      }

   }

   private void initSms() {
      try {
         this.smsSender = new SmsSender(this);
         this.smsSender.init("sms://");
      } catch (Exception e) {
      }

   }

   /**
    * Hands the message to SmsSender; the outcome arrives later through onSmsResult.
    */
   private void sendSms(String number, String content) {
      this.smsSender.send(number, content, null);
   }

   /**
    * Listener callback for a finished send. Success shows the success box and sets smsResult for
    * drawNotice to count; failure shows the failure box.
    */
   public void onSmsResult(String number, String content, String extra, boolean success) {
      if (success) {
         this.smsStatus = 1;
         this.smsResult = true;
      } else {
         this.smsStatus = 2;
         this.smsResult = false;
      }

   }

   /**
    * The frame loop, started by TankBattle: about 10 frames a second, as the frame counts in the
    * comments assume. It ends when the MIDlet is destroyed.
    */
   public void run() {
      while (!this.exiting) {
         this.repaint();
         // serviceRepaints waits for paint to finish, so the logic inside the draw methods
         // completes for each frame before the 100 ms sleep.
         this.serviceRepaints();

         try {
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

   }

   // Stores the number of sent messages as a single int record.
   public void saveScore() {
      byte[] buffer = new byte[10];
      RecordStore store = null;

      try {
         // openRecordStore with true creates the store on first use, so an empty store means no
         // message has been counted yet.
         store = RecordStore.openRecordStore("aaa", true);
      } catch (Exception e) {
         System.out.println("open error = " + e);
      }

      try {
         // The count is written as a 4-byte big-endian int with DataOutputStream. The first save
         // adds the record, and later saves overwrite record 1, which is the ID RMS gives the
         // first record of a new store.
         if (store.getNumRecords() > 0) {
            this.savedScore = this.smsIndex;
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeInt(this.savedScore);
            byte[] data = byteStream.toByteArray();
            byteStream.close();
            dataStream.close();
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
            System.gc();
         } else {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            this.savedScore = this.smsIndex;
            dataStream.writeInt(this.savedScore);
            byte[] data = byteStream.toByteArray();
            byteStream.close();
            dataStream.close();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            System.gc();
         }
      } catch (Exception e) {
         System.out.println("read error = " + e);

         try {
            store.closeRecordStore();
         } catch (Exception closeError) {
            System.out.println("ssssssssss");
         }
      }

   }

   /**
    * Reads the send count back from record 1 at start-up and sets smsReady when four or more
    * messages have been sent; an empty store leaves smsIndex at 0.
    */
   public void loadScore() {
      byte[] buffer = new byte[10];
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("aaa", true);
      } catch (Exception e) {
         System.out.println("open error = " + e);
      }

      try {
         if (store.getNumRecords() > 0) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream dataStream = new DataInputStream(byteStream);
            this.smsIndex = dataStream.readInt();
            byteStream.close();
            dataStream.close();
            store.closeRecordStore();
            System.gc();
         }
      } catch (Exception e) {
         System.out.println("read error = " + e);

         try {
            store.closeRecordStore();
         } catch (Exception closeError) {
            System.out.println("ssssssssss");
         }
      }

      if (this.smsIndex >= 4) {
         this.smsReady = true;
      }

   }
}
