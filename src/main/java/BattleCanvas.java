import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class BattleCanvas extends GameCanvas implements Runnable {

   public boolean bomberActive = false;

   public boolean stopped = false;

   public boolean blackout = false;   // paints the whole screen black instead of the game

   public boolean selecting = false;   // true while the weapon list is open

   public int slotsPerColumn = 0;   // number of weapon slots in one column of the weapon list

   private long frameStart = 0L;   // timestamp at the beginning of the current frame

   private long frameEnd = 0L;   // timestamp at the end of the current frame

   private long frameTime = 0L;   // elapsed time of the last frame (end minus start)

   private long lastSecondMillis = 0L;   // timestamp of the moment the last one-second window began

   private long framesThisSecond = 0L;   // frames counted in the current second

   private long fps = 0L;   // number of frames counted in the last second

   private int targetFps = 25;   // above this frame rate the delay grows again

   private int minFps = 20;   // below this frame rate (minus 2) the delay shrinks

   private int maxDelay = 1000 / this.targetFps;   // maximum sleep per frame

   private int frameDelay = this.maxDelay;   // current sleep per frame

   private byte frameSkip = 0;   // when > 0, every (7 - frameSkip)-th frame is not repainted; at most 5

   private String codeInput = "";   // digits typed while codeMode is on

   private boolean codeMode = false;   // true while typed digits are collected into codeInput

   private boolean awaitingCodeA = false;   // code entry was started with keyBack

   private boolean awaitingCodeB = false;   // code entry was started with keyDigit3

   public int hudLeft = 0;   // left edge of the map area; the space left of it is painted black

   public int hudRight = 0;   // right edge of the map area; the space right of it is painted black

   public int hudTop = 0;   // top edge of the map area; the space above it is painted black

   public int hudBottom = 0;   // bottom edge of the map area; the space below it is painted black

   public int elapsedSeconds = 0;   // mission time in seconds, shown outside the campaign

   public long startMillis = 0L;   // system time at which the game thread started

   public int shakeFrames = 0;   // remaining frames of camera shake

   public int shakeAmplitude = 0;   // current camera shake amplitude

   public static char enemyLimit = 4;   // maximum number of enemies on the map at once

   public int reserves = 20;   // enemies left in reserve

   public char enemiesSpawned = '\u0000';

   public static long tick = 0L;   // frame counter

   public boolean reviveScheduled = false;   // true while the player waits to be revived

   public long reviveTick = 0L;   // tick from which the player is revived

   public int spawnX;   // tile X found by findFreeSpawn

   public int spawnY;   // tile Y found by findFreeSpawn

   public int level;   // current mission number, -1 outside the campaign

   public boolean campaignMode;   // true for the campaign

   public static int hudMode = 1;   // HUD layout, 0 hides it

   public boolean enemiesFrozen = false;   // true while the freezeTicks countdown runs

   public boolean freezePaused = false;   // stops the freezeTicks countdown

   public int freezeTicks = 0;   // countdown in frames; shown in seconds by dividing by 25

   public int messageTimer = -1;   // time left for the on-screen message

   public String message = "";   // on-screen message text

   public boolean continueRequested = false;   // set by the confirm keys on the end-of-mission screen

   public boolean abortRequested = false;   // set when the player leaves a failed mission

   public boolean fireHeld = false;   // fire key is held

   public boolean leftHeld = false;   // left key is held

   public boolean rightHeld = false;   // right key is held

   public boolean upHeld = false;   // up key is held

   public boolean downHeld = false;   // down key is held

   public boolean reverseHeld = false;   // reverse key is held

   public boolean missionComplete = false;

   public boolean missionFailed = false;

   public boolean mapViewOpen = false;   // true while the minimap is shown

   private int mapPixelWidth = 0;   // pixel width of the minimap; equals cellSize multiplied by mapWidth

   private int mapPixelHeight = 0;   // pixel height of the minimap; equals cellSize multiplied by mapHeight

   private int cellSize = 0;   // number of pixels per cell on the minimap

   private int mapOriginX = 0;   // x position of the minimap on screen; centers the minimap horizontally

   private int mapOriginY = 0;   // y position of the minimap on screen; centers the minimap vertically

   private Thread gameThread = null;   // thread running the game loop

   public Body controlledBody = null;   // object moved by the keys and followed by the camera

   public boolean showDebug = false;   // shows FPS, delay, frame skip and memory

   public Unit player;   // the player's tank

   public Unit secondTank;

   public boolean networkGame = false;

   public GameSprite selectedTarget = null;   // object whose health bar is shown below the player's

   public Explosion bomberPlane = null;   // updated every frame while set

   private int savedWeapon = 0;   // weapon selected before the weapon list was opened, restored on cancel

   private int pendingTurns = 0;   // pending turn steps; positive and negative turn in opposite directions

   // Check if position is occupied by a unit or turret
   private static boolean isCellFree(int x, int y) {
      for (int i = 0; i < GameState.allEntities.size(); i++) {
         GameSprite entity;
         if (((entity = (Unit) GameState.allEntities.elementAt(i)).x / 20 == x
               && entity.y / 20 == y)) {
            return false;
         }
      }
      for (int i = 0; i < 40; i++) {
         if (GameState.turretArray[i] != null
               && GameState.turretArray[i].isAtTile(x, y)) {
            return false;
         }
      }
      return true;
   }

   public final void findFreeSpawn() {   // picks random tiles until one is free of walls, spikes, units and turrets
      while (true) {
         this.spawnX = GameState.randomInRange(0, GameState.mapWidth);
         this.spawnY = GameState.randomInRange(0, GameState.mapHeight);
         if (GameState.wallLayer.getCell(this.spawnX, this.spawnY) == 0
               && isCellFree(this.spawnX, this.spawnY)
               && GameState.spikeLayer.getCell(this.spawnX, this.spawnY) == 0) {
            return;
         }
      }
   }

   public static void replaceTile(int x, int y) {   // replaces the ground tile with a random tile of the range matching its group
      if (x < GameState.mapWidth
            && y < GameState.mapHeight
            && x >= 0
            && y >= 0) {
         int cell;
         int min;
         int max;
         if (((cell = GameState.groundLayer.getCell(x, y)) >= 1 && cell <= 6)
               || (cell >= 19 && cell <= 23)
               || (cell >= 40 && cell <= 47)
               || (cell >= 50 && cell <= 55)) {
            min = 53;
            max = 56;
         } else if (cell >= 34 && cell <= 39) {
            min = 50;
            max = 53;
         } else if (cell >= 56 && cell <= 60) {
            min = 80;
            max = 83;
         } else {
            return;
         }
         GameState.groundLayer.setCell(x, y, GameState.randomInRange(min, max));
      }
   }

   public BattleCanvas(boolean campaignMode, int level) {
      super(false);
      this.campaignMode = campaignMode;
      if (campaignMode) {
         this.level = level;
      } else {
         this.level = -1;
      }
      if (level <= 0) {   // clear the saved player flags
         for (int i = 0; i < GameState.playerFlags.length; i++) {
            GameState.playerFlags[i] = '\u0000';
         }
      }
      GameState.gameCanvas = null;
      GameState.menuCanvas = null;
      GameState.loadAllImages();
   }

   public final void pauseGame(boolean atBase, boolean openPauseMenu) {
      this.stopped = true;
      this.gameThread = null;
      GameState.stopMusic();
      if (openPauseMenu) {
         GameState.gameCanvas = new GameView(true, false, atBase);
      }
   }

   public final void resumeDisplay() {
      if (GameState.gameCanvas != null) {
         GameState.gameCanvas._loopThread = null;
      }
      if (GameState.menuCanvas != null) {
         GameState.menuCanvas.gameThread = null;
      }
      GameState.gameCanvas = null;
      GameState.menuCanvas = null;
      GameState.optionsScreen = null;
      new DelayedAction(2, 0L, GameState.getMissionMusic(this.level));
      this.setFullScreenMode(true);
      GameState.displayInstance.setCurrent(this);
      System.gc();
      if (!GameState.accelerationOn) {
         this.frameSkip = 0;
      }
   }

   public final void startGameThread() {
      this.stopped = false;
      this.startMillis = System.currentTimeMillis();
      tick = 0L;
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   public final void resetLevel(boolean twoTankGame, boolean withBuildings, boolean newSecondSpawn) {
      if (!twoTankGame) {
         this.resumeDisplay();
      }
      this.bomberActive = false;
      if (!this.campaignMode) {
         GameState.setMapSize(GameState.defaultMapWidth, GameState.defaultMapHeight);
         GameState.generateRandomMap(withBuildings, true);
      } else {
         GameState.buildLevel(this.level);
         GameState.placeLevelObjects(this.level, true);
      }
      GameState.spawnPlayerTank(twoTankGame, newSecondSpawn);
      Hunter.setTarget(this.player.x / 20, this.player.y / 20);
      Hunter.propagateDistance(Hunter.targetCol, Hunter.targetRow);
      Hunter.propagateDistance(Hunter.targetCol, Hunter.targetRow);
      Hunter.propagateDistance(Hunter.targetCol, Hunter.targetRow);
      this.missionComplete = false;
      this.missionFailed = false;
      if (!this.campaignMode) {
         GameState.gameScreen.player.loadState(true);
      }
      this.cellSize = (this.getWidth() - this.getWidth() / 10) / GameState.mapWidth;
      this.mapPixelHeight = this.cellSize * GameState.mapHeight;
      if (this.mapPixelHeight > this.getHeight() - 10) {   // if the minimap is taller than the screen, fit the cell size to the height
         this.cellSize = (this.getHeight() - this.getHeight() / 10) / GameState.mapHeight;
      }
      this.mapPixelWidth = this.cellSize * GameState.mapWidth;
      this.mapPixelHeight = this.cellSize * GameState.mapHeight;
      this.mapOriginX = (this.getWidth() - this.mapPixelWidth) / 2;
      this.mapOriginY = (this.getHeight() - this.mapPixelHeight) / 2;
      int i = 0;
      while (i < GameState.chargeSlots) {
         if (GameState.chargeArray[i] != null && !GameState.chargeArray[i].isVisible()) {
            int distX = Math.abs(this.player.x / 20 - GameState.chargeArray[i].x / 20);
            int distY = Math.abs(this.player.y / 20 - GameState.chargeArray[i].y / 20);
            if (!GameState.chargeArray[i].isVisible()) {
               GameState.chargeArray[i].setVisible(distX + distY <= 2);
            }
         }
         i++;
      }
      if (!twoTankGame) {
         this.startGameThread();
      }
   }

   private void updateGame() {
      this.getKeyStates();
      if (!this.reviveScheduled) {
         if (GameState.directControl
               || (this.controlledBody instanceof Enemy && ((Enemy) this.controlledBody).kind == 15)) {
            if (this.leftHeld) {
               this.controlledBody.tryMove(1, false);
            } else if (this.rightHeld) {
               this.controlledBody.tryMove(3, false);
            } else if (this.upHeld) {
               this.controlledBody.tryMove(2, false);
            } else if (this.downHeld) {
               this.controlledBody.tryMove(0, false);
            } else if (this.reverseHeld) {
               this.controlledBody.tryMove(this.controlledBody.direction, true);
            }
         } else if (this.pendingTurns > 0 && (this.controlledBody.flags == 0 || this.controlledBody != this.player)) {
            this.pendingTurns--;
            int turnDir;
            if ((turnDir = this.controlledBody.direction + 1) == 4) {
               turnDir = 0;
            }
            this.controlledBody.tryMove(turnDir, false);
         } else if (this.pendingTurns < 0 && (this.controlledBody.flags == 0 || this.controlledBody != this.player)) {
            this.pendingTurns++;
            int turnDir;
            if ((turnDir = this.controlledBody.direction - 1) == -1) {
               turnDir = 3;
            }
            this.controlledBody.tryMove(turnDir, false);
         } else if (this.upHeld && this.controlledBody == this.player) {
            this.controlledBody.tryMove(this.controlledBody.direction, false);
         } else if ((this.downHeld || this.reverseHeld) && this.controlledBody == this.player) {
            this.controlledBody.tryMove(this.controlledBody.direction, true);
         }
         if (this.fireHeld && !this.player.dead) {
            if (this.controlledBody instanceof Unit) {
               this.player.fire();
            }
         }
         if (tick % 20L == 3L && !this.missionComplete && !this.missionFailed) {
            if (this.player.dead && this.level != 14) {
               this.missionFailed = true;
            } else {
               this.missionComplete = GameState.isMissionComplete(this.level);
            }
            if (this.missionComplete) {
               this.messageTimer = 15;   // display time of the mission message
               if (this.level != 14) {
                  this.message = "\u041c\u0438\u0441\u0441\u0438\u044f \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u0430!";   // "Mission completed!"
                  new DelayedAction(2, 0L, "victory.mid");
               } else {
                  this.message = "\u0412\u0430\u0448 \u0442\u0430\u043d\u043a \u0431\u044b\u043b \u0437\u0430\u0445\u0432\u0430\u0447\u0435\u043d!";   // "Your tank has been captured!"
                  if (this.player.scoreBonus < 0) {
                     this.player.scoreBonus = 0;
                  }
                  new DelayedAction(2, 0L, "defeat.mid");
               }
            } else if (this.missionFailed) {
               new DelayedAction(2, 0L, "defeat.mid");
            }
         }
      }
      if (this.missionComplete && this.continueRequested) {
         this.continueRequested = false;
         this.abortRequested = false;
         if (!this.campaignMode) {
            try {
               GameState.saveHighScore(this.player.coins);
            } catch (Exception e) {
               e.printStackTrace();
            }
            GameState.gameCanvas = new GameView(false, false, false);
            this.stopped = true;
            return;
         }
         ++this.level;
         GameState.health = this.player.health;
         GameState.scoreBonus = this.player.scoreBonus;
         GameState.stars = this.player.stars;
         GameState.playerScore = this.player.playerScore;
         GameState.waveNumber = this.player.waveNumber;
         GameState.coins = this.player.coins;
         GameState.itemCounts = this.player.itemCounts;
         GameState.playerFlags = GameState.gameScreen.player.playerFlags;
         GameState.trapCount = this.player.trapCount;
         GameState.mineCount = this.player.mineCount;
         GameState.turretCount = this.player.turretCount;
         GameState.maxShield = this.player.maxShield;
         GameState.weapon = this.player.weapon;
         GameState.lastWeapon = this.player.lastWeapon;
         GameState.startLevel = this.player.startLevel;
         this.stopped = true;
         GameState.menuCanvas = new TankGameCanvas(this.level, false, false, false);
         return;
      }
      if (this.missionFailed) {
         if (this.abortRequested
               || (!this.campaignMode && (this.abortRequested || this.continueRequested))) {
            try {
               GameState.saveHighScore(this.player.coins);
            } catch (Exception e) {
               e.printStackTrace();
            }
            GameState.gameCanvas = new GameView(false, false, false);
            this.stopped = true;
            return;
         } else if (this.continueRequested) {
            this.player.scoreBonus = 0;
            GameState.health = this.player.health;
            GameState.scoreBonus = this.player.scoreBonus;
            GameState.stars = this.player.stars;
            GameState.playerScore = this.player.playerScore;
            GameState.waveNumber = this.player.waveNumber;
            GameState.coins = this.player.coins;
            GameState.itemCounts = this.player.itemCounts;
            GameState.playerFlags = GameState.gameScreen.player.playerFlags;
            GameState.trapCount = this.player.trapCount;
            GameState.mineCount = this.player.mineCount;
            GameState.turretCount = this.player.turretCount;
            GameState.maxShield = this.player.maxShield;
            GameState.weapon = this.player.weapon;
            GameState.lastWeapon = this.player.lastWeapon;
            GameState.startLevel = this.player.startLevel;
            this.stopped = true;
            GameState.menuCanvas = new TankGameCanvas(this.level, false, true, false);
         }
      }
      if (tick % 20L == 0L) {
         if (this.reserves > 0 && GameState.allEntities.size() - 1 < BattleCanvas.enemyLimit) {
            // spawn an enemy of the first type with a non-zero count
            if (GameState.hunterReserve1 > '\u0000') {
               Hunter.spawn(-2, -2, 24, 24, 16, 1, 4, GameState.ringsImage, 1);
            } else if (GameState.hunterReserve2 > '\u0000') {
               Hunter.spawn(-2, -2, 24, 24, 16, 2, 4, GameState.ringsImage, 1);
            } else if (GameState.hunterReserve3 > '\u0000') {
               Hunter.spawn(-2, -2, 24, 24, 16, 3, 4, GameState.ringsImage, 1);
            } else if (GameState.hunterReserve4 > '\u0000') {
               Hunter.spawn(-2, -2, 24, 24, 16, 4, 4, GameState.ringsImage, 1);
            } else if (GameState.hunterReserve5 > '\u0000') {
               Hunter.spawn(-2, -2, 24, 24, 16, 5, 4, GameState.ringsImage, 1);
            } else if (GameState.hunterReserve6 > '\u0000') {
               Hunter.spawn(-2, -2, 24, 24, 16, 6, 4, GameState.ringsImage, 1);
            }
         }
         if (this.reviveScheduled && tick >= this.reviveTick) {
            this.player.revive();
            Hunter.setTarget(this.player.x / 20, this.player.y / 20);
            Hunter.propagateDistance(this.player.x / 20, this.player.y / 20);
            Hunter.propagateDistance(this.player.x / 20, this.player.y / 20);
         }
         if (GameState.powerupList.size() <= 2
               && GameState.randomInRange(0, 1001) < 7
               && !this.missionFailed
               && !this.missionComplete
               && this.reserves > 0) {
            Mine.spawnRandom(3);
         }
         if (this.messageTimer > 0) {
            this.messageTimer -= 2;
            if (this.messageTimer < 0) {
               this.messageTimer = 0;
            }
         }
      }
      if (this.bomberPlane != null) {
         this.bomberPlane.update();
      }

      int i;
      // unit movement updates
      for (i = 0; i < GameState.allEntities.size(); i++) {
         ((Unit) GameState.allEntities.elementAt(i)).update();
         if (((Unit) GameState.allEntities.elementAt(i)).removed) {
            GameState.allEntities.removeElement((Unit) GameState.allEntities.elementAt(i));
            i--;
         }
      }
      for (i = 0; i < GameState.removedShotList.size(); i++) {
         GameState.shotList.removeElement(GameState.removedShotList.elementAt(i));
      }
      if (GameState.removedShotList.size() > 0) {
         GameState.removedShotList.removeAllElements();
      }
      for (i = 0; i < GameState.shotList.size(); i++) {
         ((Enemy) GameState.shotList.elementAt(i)).update();
      }
      // update projectile behavior
      for (i = 0; i < GameState.explosionList.size(); i++) {
         ((Projectile) GameState.explosionList.elementAt(i)).update();
         if (((Projectile) GameState.explosionList.elementAt(i)).dead) {
            GameState.explosionList.removeElement((Projectile) GameState.explosionList.elementAt(i));
            i--;
         }
      }

      for (i = 0; i < GameState.powerupList.size(); i++) {
         ((Mine) GameState.powerupList.elementAt(i)).update();
         if (((Mine) GameState.powerupList.elementAt(i)).dead) {
            GameState.powerupList.removeElement((Mine) GameState.powerupList.elementAt(i));
            i--;
         }
      }
      i = 0;
      while (i < GameState.chargeSlots) {
         if (GameState.chargeArray[i] != null && GameState.chargeArray[i].active) {
            GameState.chargeArray[i].update();
         }
         if (i > GameState.chargesCreated + 5) {
            break;
         }
         i += 1;
      }
      for (i = 0; i < 40; i++) {
         if (GameState.turretArray[i] != null) {
            GameState.turretArray[i].update();
         }
         if (i > GameState.turretsCreated + 5) {
            break;
         }
      }
      if (this.enemiesFrozen) {
         if (!this.freezePaused) {
            if (this.freezeTicks > 0) {
               this.freezeTicks--;
            } else {
               this.enemiesFrozen = false;
            }
         }
      }
      this.controlledBody.clampViewport(this.getWidth(), this.getHeight());
      int cameraOffset = 0;
      if (this.shakeFrames > 0) {   // camera shake
         cameraOffset = GameState.randomInRange(0, this.shakeAmplitude) - this.shakeAmplitude / 2;
         if (this.shakeFrames < this.shakeAmplitude) {
            this.shakeAmplitude = this.shakeFrames;
         }
         this.shakeFrames--;
      }
      GameState.layerManager.setViewWindow(this.controlledBody.viewLeft + cameraOffset,
            this.controlledBody.viewTop + cameraOffset,
            this.controlledBody.viewRight + cameraOffset,
            this.controlledBody.viewBottom + cameraOffset);
   }

   public final void run() {
      while (!this.stopped) {
         this.frameStart = System.currentTimeMillis();
         if (!this.selecting && !this.mapViewOpen) {
            this.updateGame();
         }
         if (this.frameSkip == 0 || tick % (7 - this.frameSkip) != 0L) {
            this.repaint();
         }
         this.serviceRepaints();
         tick++;
         if (!this.campaignMode && tick % 15L == 0L
               && !this.player.dead
               && GameState.allEntities.size() > 1) {
            this.elapsedSeconds = (int) ((this.frameEnd - this.startMillis) / 1000L);
         }
         this.framesThisSecond++;
         Thread.yield();
         this.frameEnd = System.currentTimeMillis();
         this.frameTime = this.frameEnd - this.frameStart;
         if (this.frameTime < this.frameDelay) {
            synchronized (this) {
               try {
                  Thread.sleep(this.frameDelay - this.frameTime);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         } else {
            Thread.yield();
         }
         if (System.currentTimeMillis() - this.lastSecondMillis >= 1000L) {   // once per second, adjust the frame delay and frame skipping
            this.fps = this.framesThisSecond;
            this.framesThisSecond = 0L;
            this.lastSecondMillis = System.currentTimeMillis();
            if (!this.mapViewOpen) {
               if (this.fps < this.minFps - 2) {
                  this.frameDelay -= 5;
                  if (this.frameDelay <= 0) {
                     this.frameDelay = 0;
                     if (GameState.accelerationOn && this.frameSkip < 5) {
                        this.frameSkip++;
                     }
                  }
               } else if (this.fps > this.targetFps) {
                  if (this.frameSkip > 0) {
                     this.frameSkip--;
                  } else {
                     this.frameDelay += 5;
                     if (this.frameDelay >= this.maxDelay) {
                        this.frameDelay = this.maxDelay;
                     }
                  }
               }
            }
         }
      }
   }

   // draws a number with the digit frames of digitSprite; -2 and -3 draw a special icon instead;
   // digitSet picks the digit set and alignRight draws the digits leftwards from x
   public static void drawNumber(int value, Graphics g, int x, int y, int digitSet, boolean alignRight) {
      int number = value;
      if (number < 0) {
         if (number == -2) {
            GameState.digitSprite.setFrame(32 + (digitSet == 2 ? 2 : 0));
            if (alignRight) {
               GameState.digitSprite.setPosition(x - 9, y);
            } else {
               GameState.digitSprite.setPosition(x, y);
            }
            GameState.digitSprite.paint(g);
         } else if (number == -3) {
            GameState.digitSprite.setFrame(31 + (digitSet == 2 ? 2 : 0));
            if (alignRight) {
               GameState.digitSprite.setPosition(x - 9, y);
            } else {
               GameState.digitSprite.setPosition(x, y);
            }
            GameState.digitSprite.paint(g);
         }
      } else {
         GameState.digitSprite.setPosition(x, y);
         if (alignRight) {
            int digitCount = 0;
            if (number > 0) {
               while (number > 0) {
                  int digit = number % 10;
                  number /= 10;
                  digitCount++;
                  switch (digitSet) {
                  case 0:
                     GameState.digitSprite.setFrame(digit);
                     break;
                  case 1:
                     GameState.digitSprite.setFrame(10 + digit);
                     break;
                  case 2:
                     GameState.digitSprite.setFrame(21 + digit);
                     break;
                  default:
                     break;
                  }
                  GameState.digitSprite.setPosition(x - digitCount * 8, y);
                  GameState.digitSprite.paint(g);
               }
            } else {
               switch (digitSet) {
               case 0:
                  GameState.digitSprite.setFrame(0);
                  break;
               case 1:
                  GameState.digitSprite.setFrame(10);
                  break;
               case 2:
                  GameState.digitSprite.setFrame(21);
                  break;
               }
               GameState.digitSprite.setPosition(x - 8, y);
               GameState.digitSprite.paint(g);
            }
         } else {
            int tempValue = value;
            int length = 0;
            if (tempValue == 0) {
               length = 1;
            } else {
               while (tempValue > 0) {
                  tempValue /= 10;
                  length++;
               }
            }
            int i = length - 1;
            while (i >= 0) {
               int digit = number % 10;
               number /= 10;
               switch (digitSet) {
               case 0:
                  GameState.digitSprite.setFrame(digit);
                  break;
               case 1:
                  GameState.digitSprite.setFrame(10 + digit);
                  break;
               case 2:
                  GameState.digitSprite.setFrame(21 + digit);
                  break;
               default:
                  break;
               }
               GameState.digitSprite.setPosition(x + i * 8, y);
               GameState.digitSprite.paint(g);
               i--;
            }
         }
      }
   }

   private void drawHud(Graphics g) {   // draws the player's health, weapons and counters and the selected target's health
      if (hudMode != 0) {
         int digitStyle = hudMode == 1 ? 0 : 2;   // digit set used by drawNumber
         if (this.player != null) {

            // row 1: health and shield slots
            GameState.healthSprite.setFrame(0);
            for (int i = 0; i < this.player.health; i++) {
               GameState.healthSprite.setPosition(this.hudLeft + 6 + i * 6, this.hudTop + 6);
               GameState.healthSprite.paint(g);
            }
            GameState.healthSprite.setFrame(1);
            for (int i = this.player.health; i < this.player.maxHealth; i++) {
               GameState.healthSprite.setPosition(this.hudLeft + 6 + i * 6, this.hudTop + 6);
               GameState.healthSprite.paint(g);
            }
            if (this.player.maxShield > 0) {
               GameState.healthSprite.setFrame(4);
               for (int i = 0; i < this.player.shield; i++) {
                  GameState.healthSprite.setPosition(this.hudLeft + 6 + (i + this.player.maxHealth) * 6, this.hudTop + 6);
                  GameState.healthSprite.paint(g);
               }
               GameState.healthSprite.setFrame(5);
               for (int i = this.player.shield; i < this.player.maxShield; i++) {
                  GameState.healthSprite.setPosition(this.hudLeft + 6 + (i + this.player.maxHealth) * 6, this.hudTop + 6);
                  GameState.healthSprite.paint(g);
               }
            }

            int slotY = this.hudTop + 16;   // y of the current weapon slot
            int slotX = this.hudLeft + 4;   // x of the current weapon slot
            int previousSlot = 100;   // index of the previously drawn weapon slot
            if (this.selecting) {   // weapon list: every weapon with ammunition plus the current one
               for (int i = 0; i < this.player.itemCounts.length; i++) {
                  if (this.player.itemCounts[i] > (char) 0 || i == this.player.weapon) {
                     if (previousSlot < 7 && i >= 7) {
                        slotY += 19;
                     }
                     if (slotY > this.getHeight() - 17) {   // wrap to the next column
                        this.slotsPerColumn = (slotY - (this.hudTop + 16)) / 19;
                        slotY = this.hudTop + 16;
                        slotX += 36;
                     }
                     if (i == this.player.weapon) {   // selection frame
                        GameState.iconSprite.setPosition(slotX, slotY);
                        GameState.iconSprite.setFrame(14);
                        GameState.iconSprite.paint(g);
                     }
                     switch (i) {
                     case 1:
                        GameState.iconSprite.setFrame(4);
                        break;
                     case 2:
                        GameState.iconSprite.setFrame(5);
                        break;
                     case 3:
                        GameState.iconSprite.setFrame(6);
                        break;
                     case 4:
                        GameState.iconSprite.setFrame(7);
                        break;
                     case 5:
                        GameState.iconSprite.setFrame(15);
                        break;
                     case 6:
                        GameState.iconSprite.setFrame(16);
                        break;
                     case 7:
                        GameState.iconSprite.setFrame(9);
                        break;
                     case 8:
                        GameState.iconSprite.setFrame(8);
                        break;
                     case 9:
                        GameState.iconSprite.setFrame(17);
                        break;
                     case 10:
                        GameState.iconSprite.setFrame(10);
                        break;
                     case 11:
                        GameState.iconSprite.setFrame(18);
                        break;
                     case 12:
                        GameState.iconSprite.setFrame(19);
                        break;
                     case 13:
                        GameState.iconSprite.setFrame(11);
                        break;
                     case 14:
                        GameState.iconSprite.setFrame(20);
                        break;
                     case 15:
                        GameState.iconSprite.setFrame(22);
                        break;
                     case 16:
                        GameState.iconSprite.setFrame(26);
                        break;
                     case 17:
                        GameState.iconSprite.setFrame(13);
                        break;
                     case 18:
                        GameState.iconSprite.setFrame(12);
                        break;
                     case 19:
                        GameState.iconSprite.setFrame(23);
                        break;
                     case 20:
                        if (this.player.itemCounts[i] == (char) 1) {
                           GameState.iconSprite.setFrame(28);
                        } else {
                           GameState.iconSprite.setFrame(29);
                        }
                        break;
                     }
                     GameState.iconSprite.setPosition(slotX, slotY);
                     GameState.iconSprite.paint(g);
                     if (i != 20) {   // slot 20 shows no count
                        drawNumber(this.player.itemCounts[i], g, slotX + 20, slotY + 5, i == this.player.weapon ? 1 : 0, false);
                     }
                     slotY += 19;
                     previousSlot = i;
                  }
               }
            } else {
               switch (this.player.weapon) {   // icon of the current weapon
               case 1:
                  GameState.iconSprite.setFrame(4);
                  break;
               case 2:
                  GameState.iconSprite.setFrame(5);
                  break;
               case 3:
                  GameState.iconSprite.setFrame(6);
                  break;
               case 4:
                  GameState.iconSprite.setFrame(7);
                  break;
               case 5:
                  GameState.iconSprite.setFrame(15);
                  break;
               case 6:
                  GameState.iconSprite.setFrame(16);
                  break;
               case 7:
                  GameState.iconSprite.setFrame(9);
                  break;
               case 8:
                  GameState.iconSprite.setFrame(8);
                  break;
               case 9:
                  GameState.iconSprite.setFrame(17);
                  break;
               case 10:
                  GameState.iconSprite.setFrame(10);
                  break;
               case 11:
                  GameState.iconSprite.setFrame(18);
                  break;
               case 12:
                  GameState.iconSprite.setFrame(19);
                  break;
               case 13:
                  GameState.iconSprite.setFrame(11);
                  break;
               case 14:
                  GameState.iconSprite.setFrame(20);
                  break;
               case 15:
                  GameState.iconSprite.setFrame(22);
                  break;
               case 16:
                  GameState.iconSprite.setFrame(26);
                  break;
               case 17:
                  GameState.iconSprite.setFrame(13);
                  break;
               case 18:
                  GameState.iconSprite.setFrame(12);
                  break;
               case 19:
                  GameState.iconSprite.setFrame(23);
                  break;
               case 20:
                  if (this.player.itemCounts[this.player.weapon] == (char) 1) {
                     GameState.iconSprite.setFrame(28);
                  } else {
                     GameState.iconSprite.setFrame(29);
                  }
                  break;
               }
               GameState.iconSprite.setPosition(slotX, slotY);
               GameState.iconSprite.paint(g);
               if (this.player.weapon != 20) {   // slot 20 shows no count
                  drawNumber(this.player.itemCounts[this.player.weapon], g, slotX + 21, slotY + 5, digitStyle, false);
               }
               slotY += 19;
               if (this.enemiesFrozen && this.freezeTicks > 0) {   // countdown in seconds
                  GameState.iconSprite.setFrame(12);
                  GameState.iconSprite.setPosition(slotX, slotY);
                  GameState.iconSprite.paint(g);
                  drawNumber(this.freezeTicks / 25, g, slotX + 21, slotY + 5, 1, false);
                  slotY += 19;
               }
               if (this.player.hasSensor) {
                  GameState.iconSprite.setFrame(13);
                  GameState.iconSprite.setPosition(slotX, slotY);
                  GameState.iconSprite.paint(g);
                  for (int i = 0; i < this.player.mines.size(); i++) {   // countdown of the first attached MINE
                     if (((Mine) this.player.mines.elementAt(i)).type == Mine.MINE) {
                        drawNumber(((Mine) this.player.mines.elementAt(i)).cooldown / 25, g, slotX + 21, slotY + 5, 1, false);
                        break;
                     }
                  }
               }
            }
            if (slotX < this.getWidth() - 80) {
               int rowOffset = 8;   // y offset of the money and timer rows
               if (hudMode == 1 || hudMode == 2) {
                  rowOffset = 47;
                  g.drawImage(GameState.panelImage, this.hudRight - 5 - 34, this.hudTop + 5, Graphics.TOP | Graphics.LEFT);
                  drawNumber(this.reserves + (GameState.allEntities.size() - 1), g, this.hudRight - 8, this.hudTop + 8, 0, true);
                  drawNumber(this.player.scoreBonus, g, this.hudRight - 8, this.hudTop + 19, 0, true);
                  drawNumber(this.player.stars, g, this.hudRight - 8, this.hudTop + 30, 1, true);
               }
               if (hudMode == 1 || hudMode == 2 || hudMode == 3) {
                  if (this.campaignMode) {
                     drawNumber(this.player.coins, g, this.hudRight - 5, this.hudTop + rowOffset, digitStyle, true);
                  } else {
                     drawNumber(this.player.coins, g, this.hudRight - 5, this.hudTop + rowOffset + 12, 0, true);
                     int seconds = this.elapsedSeconds % 60;
                     drawNumber(seconds, g, this.hudRight - 5, this.hudTop + rowOffset, 0, true);
                     if (this.elapsedSeconds % 60 < 10) {   // leading zero of the seconds
                        GameState.digitSprite.setFrame(0);
                        GameState.digitSprite.setPosition(this.hudRight - 21, this.hudTop + rowOffset);
                        GameState.digitSprite.paint(g);
                     }
                     GameState.digitSprite.setFrame(20);   // separator between minutes and seconds
                     GameState.digitSprite.setPosition(this.hudRight - 29, this.hudTop + rowOffset);
                     GameState.digitSprite.paint(g);
                     int minutes = this.elapsedSeconds / 60;
                     drawNumber(minutes, g, this.hudRight - 29, this.hudTop + rowOffset, 0, true);
                  }
               }
            }
         }
         if (this.selectedTarget != null) {
            int healthSlots = 0;
            int maxHealthSlots = 0;
            int shieldSlots = 0;
            int maxShieldSlots = 0;
            if (this.selectedTarget instanceof Unit) {
               healthSlots = ((Unit) this.selectedTarget).health;
               maxHealthSlots = ((Unit) this.selectedTarget).maxHealth;
               shieldSlots = ((Unit) this.selectedTarget).shield;
               maxShieldSlots = ((Unit) this.selectedTarget).maxShield;
            } else {
               if (this.selectedTarget instanceof Tank) {
                  if ((healthSlots = ((Tank) this.selectedTarget).health / 2) == 0
                        && ((Tank) this.selectedTarget).health > 0) {
                     healthSlots = 1;
                  }
                  maxHealthSlots = Tank.MAX_HEALTH[((Tank) this.selectedTarget).type] / 2;
               } else if (this.selectedTarget instanceof Fortress) {
                  healthSlots = ((Fortress) this.selectedTarget).health;
                  maxHealthSlots = ((Fortress) this.selectedTarget).maxHealth;
               }
            }
            GameState.healthSprite.setFrame(2);
            for (int i = 0; i < healthSlots; i++) {
               GameState.healthSprite.setPosition(this.hudLeft + 6 + i * 6, this.hudTop + 11);
               GameState.healthSprite.paint(g);
            }
            GameState.healthSprite.setFrame(3);
            for (int i = healthSlots; i < maxHealthSlots; i++) {
               GameState.healthSprite.setPosition(this.hudLeft + 6 + i * 6, this.hudTop + 11);
               GameState.healthSprite.paint(g);
            }
            if (maxShieldSlots > 0) {
               GameState.healthSprite.setFrame(4);
               for (int i = 0; i < shieldSlots; i++) {
                  GameState.healthSprite.setPosition(this.hudLeft + 6 + (i + maxHealthSlots) * 6, this.hudTop + 11);
                  GameState.healthSprite.paint(g);
               }
               GameState.healthSprite.setFrame(5);
               for (int i = shieldSlots; i < maxShieldSlots; i++) {
                  GameState.healthSprite.setPosition(this.hudLeft + 6 + (i + maxHealthSlots) * 6, this.hudTop + 11);
                  GameState.healthSprite.paint(g);
               }
            }
         }
      }
   }

   public final int getLeftMargin() {
      int margin;
      if ((margin = (this.getWidth() - 20 * GameState.mapWidth) / 2) < 0) {
         margin = 0;
      }
      return margin;
   }

   public final int getRightEdge() {
      return this.getWidth() - this.getLeftMargin() - 1;
   }

   public final int getTopMargin() {
      int margin;
      if ((margin = (this.getHeight() - 20 * GameState.mapHeight) / 2) < 0) {
         margin = 0;
      }
      return margin;
   }

   public final int getBottomEdge() {
      return this.getHeight() - this.getTopMargin() - 1;
   }

   public final void paint(Graphics g) {
      int i;
      if (this.blackout) {
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, this.getWidth(), this.getHeight());
         return;
      }
      if (this.hudLeft > 0) {
         if (tick % 30L == 2L) {   // now and then clear the whole border, otherwise only the 15 pixels next to the map
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.hudLeft, this.getHeight());
            g.fillRect(this.hudRight, 0, this.getWidth() - this.hudRight, this.getHeight());
         } else {
            g.setColor(0, 0, 0);
            g.fillRect(this.hudLeft - 15, 0, 15, this.getHeight());
            g.fillRect(this.hudRight, 0, 15, this.getHeight());
         }
      }
      if (this.hudTop > 0) {
         if (tick % 30L == 2L) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.getWidth(), this.hudTop);
            g.fillRect(0, this.hudBottom, this.getWidth(), this.getHeight() - this.hudBottom);
         } else {
            g.setColor(0, 0, 0);
            g.fillRect(0, this.hudTop - 15, this.getWidth(), 15);
            g.fillRect(0, this.hudBottom, this.getWidth(), 15);
         }
      }
      GameState.layerManager.paint(g, 0, 0);
      if (this.mapViewOpen) {
         int cellGap = 0;   // gap between minimap cells
         g.setColor(0, 0, 0);
         g.fillRect(this.mapOriginX - 2, this.mapOriginY - 2, this.mapPixelWidth + 3 - cellGap, this.mapPixelHeight + 3 - cellGap);

         // mini-map background
         for (int x = 0; x < GameState.mapWidth; x++) {
            for (int y = 0; y < GameState.mapHeight; y++) {
               if (GameState.wallLayer.getCell(x, y) > 8) {
                  g.setColor(150, 150, 150);
               } else if (GameState.wallLayer.getCell(x, y) > 0) {
                  g.setColor(95, 60, 20);
               } else if (GameState.spikeLayer.getCell(x, y) != 0) {
                  g.setColor(138, 145, 43);
               } else if (GameState.groundLayer.getCell(x, y) >= 34) {
                  g.setColor(82, 103, 31);
               } else if (GameState.groundLayer.getCell(x, y) >= 7) {
                  g.setColor(96, 117, 55);
               } else {
                  g.setColor(89, 110, 48);
               }
               g.fillRect(this.mapOriginX + x * this.cellSize,
                     this.mapOriginY + y * this.cellSize,
                     this.cellSize - cellGap,
                     this.cellSize - cellGap);
            }
         }
         for (i = 0; i < GameState.chargeSlots; i++) {
            if (GameState.chargeArray[i] != null
                  && (GameState.chargeArray[i].owner == this.player
                     || this.player.itemCounts[20] > (char) 1 && GameState.chargeArray[i].isVisible())) {
               int tileX = GameState.chargeArray[i].x / 20;
               int tileY = GameState.chargeArray[i].y / 20;
               g.setColor(64, 85, 23);
               g.fillRect(this.mapOriginX + tileX * this.cellSize,
                     this.mapOriginY + tileY * this.cellSize,
                     this.cellSize - cellGap,
                     this.cellSize - cellGap);
            }
         }

         int tileX = ((Bullet) GameState.spawnPoints.elementAt(0)).tileX();
         int tileY = ((Bullet) GameState.spawnPoints.elementAt(0)).tileY();
         g.setColor(220, 170, 30);
         g.fillRect(this.mapOriginX + tileX * this.cellSize,
               this.mapOriginY + tileY * this.cellSize,
               this.cellSize - cellGap,
               this.cellSize - cellGap);
         if (this.player.itemCounts[20] > (char) 1) {
            for (i = 1; i < GameState.spawnPoints.size(); i++) {
               tileX = ((Bullet) GameState.spawnPoints.elementAt(i)).tileX();
               tileY = ((Bullet) GameState.spawnPoints.elementAt(i)).tileY();
               g.setColor(135, 0, 0);
               g.fillRect(this.mapOriginX + tileX * this.cellSize,
                     this.mapOriginY + tileY * this.cellSize,
                     this.cellSize - cellGap,
                     this.cellSize - cellGap);
            }
            for (i = 1; i < GameState.allEntities.size(); i++) {
               tileX = ((Unit) GameState.allEntities.elementAt(i)).x / 20;
               tileY = ((Unit) GameState.allEntities.elementAt(i)).y / 20;
               g.setColor(255, 90, 90);
               g.fillRect(this.mapOriginX + tileX * this.cellSize,
                     this.mapOriginY + tileY * this.cellSize,
                     this.cellSize - cellGap,
                     this.cellSize - cellGap);
            }
            for (i = 0; i < 40; i++) {
               if (GameState.turretArray[i] != null) {
                  tileX = GameState.turretArray[i].x / 20;
                  tileY = GameState.turretArray[i].y / 20;
                  g.setColor(255, 10, 10);
                  g.fillRect(this.mapOriginX + tileX * this.cellSize,
                        this.mapOriginY + tileY * this.cellSize,
                        this.cellSize - cellGap,
                        this.cellSize - cellGap);
               }
            }
            if (tick % 20L < 10L) {   // blinking markers
               for (i = 0; i < GameState.powerupList.size(); i++) {
                  tileX = ((Mine) GameState.powerupList.elementAt(i)).tileX();
                  tileY = ((Mine) GameState.powerupList.elementAt(i)).tileY();
                  g.setColor(255, 255, 255);
                  g.fillRect(this.mapOriginX + tileX * this.cellSize,
                        this.mapOriginY + tileY * this.cellSize,
                        this.cellSize - cellGap,
                        this.cellSize - cellGap);
               }
               if (GameState.buildingArray[0] != null) {
                  tileX = GameState.buildingArray[0].tileX();
                  tileY = GameState.buildingArray[0].tileY();
                  g.setColor(255, 255, 100);
                  g.fillRect(this.mapOriginX + tileX * this.cellSize,
                        this.mapOriginY + tileY * this.cellSize,
                        this.cellSize - cellGap,
                        this.cellSize - cellGap);
               }
               if (GameState.buildingArray[3] != null) {
                  tileX = GameState.buildingArray[3].tileX();
                  tileY = GameState.buildingArray[3].tileY();
                  g.setColor(255, 100, 100);
                  g.fillRect(this.mapOriginX + tileX * this.cellSize,
                        this.mapOriginY + tileY * this.cellSize,
                        this.cellSize - cellGap,
                        this.cellSize - cellGap);
               }
            }
         }
         g.setColor(255, 255, 0);
         g.fillRect(this.mapOriginX + this.player.x / 20 * this.cellSize,
               this.mapOriginY + this.player.y / 20 * this.cellSize,
               this.cellSize - cellGap,
               this.cellSize - cellGap);
         g.setColor(111, 137, 62);
         g.drawLine(this.mapOriginX - 1,
               this.mapOriginY - 1,
               this.mapOriginX - 1,
               this.mapOriginY + this.mapPixelHeight - 1);
         g.drawLine(this.mapOriginX - 1,
               this.mapOriginY - 1,
               this.mapOriginX + this.mapPixelWidth - 1,
               this.mapOriginY - 1);
         if (this.mapOriginY - 23 >= 0) {   // icon above the minimap
            if (this.player.itemCounts[20] == (char) 1) {
               GameState.iconSprite.setFrame(28);
            } else {
               GameState.iconSprite.setFrame(29);
            }
            GameState.iconSprite.setPosition(this.mapOriginX, this.mapOriginY - 23);
            GameState.iconSprite.paint(g);
         }
      } else {
         this.drawHud(g);
      }
      if (this.showDebug) {
         GameState.measureAndDrawText("FPS: " + String.valueOf(this.fps),
               g, this.getWidth(), 5, this.getHeight() - 36, 0, false, false);
         GameState.measureAndDrawText("Delay: " + String.valueOf(this.frameDelay),
               g, this.getWidth(), 5, this.getHeight() - 24, 0, false, false);
         GameState.measureAndDrawText("SkipFr: " + String.valueOf(this.frameSkip),
               g, this.getWidth(), 5, this.getHeight() - 12, 0, false, false);
         GameState.measureAndDrawText("Mem: " + String.valueOf(GameState.freeMemoryKb()) + "k",
               g, this.getWidth(), 5, this.getHeight() - 48, 0, false, false);
      }
      if (this.missionComplete) {
         for (i = 0; i < this.getWidth(); i += 123) {
            for (int j = this.getHeight() - 22; j < this.getHeight(); j += 10) {
               GameState.introSprite.setFrame(1);
               GameState.introSprite.setPosition(i, j);
               GameState.introSprite.paint(g);
            }
         }
         GameState.iconSprite.setFrame(2);
         GameState.iconSprite
               .setPosition(this.getWidth() - 21, this.getHeight() - 20);
         GameState.iconSprite.paint(g);
      }
      if (this.missionFailed) {
         for (i = 0; i < this.getWidth(); i += 123) {
            for (int j = 0; j < this.getHeight(); j += 10) {
               GameState.introSprite.setFrame(2);
               GameState.introSprite.setPosition(i, j);
               GameState.introSprite.paint(g);
            }
         }
         GameState.measureAndDrawText("Миссия провалена!", g, // mission failed
               this.getWidth(), this.getWidth() / 2, this.getHeight() / 2 - 10, 1, false, true);
         if (this.campaignMode) {
            GameState.measureAndDrawText("Повторить попытку?", g, // retry attempt?
                  this.getWidth(), this.getWidth() / 2, this.getHeight() / 2 + 5, 1, false, true);
         }
         GameState.iconSprite.setFrame(2);
         GameState.iconSprite.setPosition(this.getWidth() - 21, this.getHeight() - 20);
         GameState.iconSprite.paint(g);
         if (this.campaignMode) {
            GameState.iconSprite.setFrame(3);
            GameState.iconSprite.setPosition(4, this.getHeight() - 20);
            GameState.iconSprite.paint(g);
         }
      }
      if (this.messageTimer > 0) {
         GameState.measureAndDrawText(this.message,
               g,
               this.getWidth() > 140 ? 140 : this.getWidth() - 10,
               this.getWidth() / 2,
               this.getHeight() / 2 + 7,
               0,
               true,
               true);
      }
   }

   public final void keyPressed(int keyCode) {
      this.continueRequested = false;
      if (this.codeMode) {
         switch (keyCode) {
         case 48:
            this.codeInput = this.codeInput + "0";
            return;
         case 49:
            this.codeInput = this.codeInput + "1";
            return;
         case 50:
            this.codeInput = this.codeInput + "2";
            return;
         case 51:
            this.codeInput = this.codeInput + "3";
            return;
         case 52:
            this.codeInput = this.codeInput + "4";
            return;
         case 53:
            this.codeInput = this.codeInput + "5";
            return;
         case 54:
            this.codeInput = this.codeInput + "6";
            return;
         case 55:
            this.codeInput = this.codeInput + "7";
            return;
         case 56:
            this.codeInput = this.codeInput + "8";
            return;
         case 57:
            this.codeInput = this.codeInput + "9";
            return;
         default:
            return;
         }
      } else if (keyCode != GameState.keyBindFire && keyCode != GameState.keyDigit5) {
         if (keyCode != GameState.keyBindLeft && keyCode != GameState.keyDigit4) {
            if (keyCode != GameState.keyBindUp && keyCode != GameState.keyDigit2) {
               if (keyCode != GameState.keyBindRight && keyCode != GameState.keyDigit6) {
                  if (keyCode != GameState.keyBindDown && keyCode != GameState.keyDigit8) {
                     if (keyCode == GameState.keyUnbound6 || keyCode == GameState.keyDigit0) {
                        this.reverseHeld = true;
                     } else if (keyCode == GameState.keyUnbound4 || keyCode == GameState.keyStar) {
                        if (!this.selecting) {
                           this.selecting = true;
                           this.savedWeapon = this.player.weapon;
                        } else {
                           this.player.changeWeapon(true, true);
                        }
                     } else if (keyCode == GameState.keyUnbound5 || keyCode == GameState.keyHash) {
                        if (!this.selecting) {
                           this.selecting = true;
                           this.savedWeapon = this.player.weapon;
                        } else {
                           this.player.changeWeapon(false, true);
                        }
                     } else if (keyCode != GameState.keySoftRight && keyCode != GameState.keyDigit1) {
                        if (keyCode == GameState.keyUnbound3 || keyCode == GameState.keyDigit3Alt) {
                           if (this.missionFailed) {
                              this.continueRequested = true;
                              this.mapViewOpen = false;
                           } else if (this.missionComplete && !this.mapViewOpen) {
                              this.continueRequested = true;
                           } else if (this.player.itemCounts[20] > 0) {   // the minimap needs item 20
                              this.mapViewOpen = !this.mapViewOpen;
                           }
                        } else if (keyCode == GameState.keyBack || keyCode == GameState.keyDigit3) {
                           this.continueRequested = true;
                           this.codeMode = true;
                           this.codeInput = "";
                           this.awaitingCodeA = keyCode == GameState.keyBack;
                           this.awaitingCodeB = keyCode == GameState.keyDigit3;
                        } else if (keyCode == GameState.keyUnbound2 || keyCode == GameState.keyDigit9) {
                           BattleCanvas.hudMode++;
                           if (BattleCanvas.hudMode == 5) {
                              BattleCanvas.hudMode = 0;
                           }
                        } else if (keyCode == GameState.keyUnbound1 || keyCode == GameState.keyDigit7) {
                           int baseX = ((Bullet) GameState.spawnPoints.elementAt(0)).x / 20;
                           int baseY = ((Bullet) GameState.spawnPoints.elementAt(0)).y / 20;
                           if (this.player.x / 20 == baseX
                                 && this.player.y / 20 == baseY) {
                              GameState.health = GameState.gameScreen.player.health;
                              GameState.scoreBonus = GameState.gameScreen.player.scoreBonus;
                              GameState.stars = GameState.gameScreen.player.stars;
                              GameState.playerScore = GameState.gameScreen.player.playerScore;
                              GameState.waveNumber = GameState.gameScreen.player.waveNumber;
                              GameState.coins = GameState.gameScreen.player.coins;
                              GameState.itemCounts = GameState.gameScreen.player.itemCounts;
                              GameState.playerFlags = GameState.gameScreen.player.playerFlags;
                              GameState.trapCount = GameState.gameScreen.player.trapCount;
                              GameState.mineCount = GameState.gameScreen.player.mineCount;
                              GameState.turretCount = GameState.gameScreen.player.turretCount;
                              GameState.maxShield = GameState.gameScreen.player.maxShield;
                              GameState.weapon = GameState.gameScreen.player.weapon;
                              GameState.lastWeapon = GameState.gameScreen.player.lastWeapon;
                              GameState.startLevel = GameState.gameScreen.player.startLevel;
                              this.stopped = true;
                              this.gameThread = null;
                              GameState.stopMusic();
                              GameState.menuCanvas = new TankGameCanvas(GameState.gameScreen.level, true, false, false);
                           } else if (this.player.itemCounts[16] > (char) 0
                                 && this.player.health < this.player.maxHealth) {   // item 16 restores full health
                              this.player.health = this.player.maxHealth;
                              this.player.itemCounts[16]--;
                           }
                        } else if (keyCode == -11) {
                           if (this.selecting) {
                              if (this.savedWeapon != 0) {
                                 this.player.weapon = this.savedWeapon;
                              }
                              this.selecting = false;
                              return;
                           }
                           if (this.missionFailed) {
                              this.abortRequested = true;
                           } else {
                              int baseX = ((Bullet) GameState.spawnPoints.elementAt(0)).x / 20;
                              int baseY = ((Bullet) GameState.spawnPoints.elementAt(0)).y / 20;
                              this.pauseGame(this.player.x / 20 == baseX && this.player.y / 20 == baseY,
                                    true);
                              return;
                           }
                        }
                     } else {
                        if (this.selecting) {
                           if (this.savedWeapon != 0) {
                              this.player.weapon = this.savedWeapon;
                           }
                           this.selecting = false;
                           return;
                        }
                        if (this.missionFailed) {
                           this.abortRequested = true;
                        } else {
                           int baseX = ((Bullet) GameState.spawnPoints.elementAt(0)).x / 20;
                           int baseY = ((Bullet) GameState.spawnPoints.elementAt(0)).y / 20;
                           this.pauseGame(this.player.x / 20 == baseX && this.player.y / 20 == baseY,
                                 true);
                           return;
                        }
                     }
                  } else {
                     this.downHeld = true;
                     if (this.selecting) {
                        this.player.changeWeapon(true, true);
                     }
                  }
               } else {
                  this.rightHeld = true;
                  if (!this.selecting && this.pendingTurns < 2) {
                     this.pendingTurns++;
                     return;
                  }
                  if (this.selecting) {   // move one column forward in the weapon list
                     int i = this.player.weapon <= 6 ? 1 : 0;
                     while (true) {
                        if (i < this.slotsPerColumn) {
                           this.player.changeWeapon(true, false);
                           i++;
                           continue;
                        }
                        return;
                     }
                  }
               }
            } else {
               this.upHeld = true;
               if (this.selecting) {
                  this.player.changeWeapon(false, true);
               }
            }
         } else {
            this.leftHeld = true;
            if (!this.selecting && this.pendingTurns > -2) {
               this.pendingTurns--;
            } else if (this.selecting) {   // move one column back in the weapon list
               for (int i = 0; i < this.slotsPerColumn; i++) {
                  this.player.changeWeapon(false, false);
               }
               if (this.player.weapon > 5) {
                  return;
               }
               this.player.changeWeapon(true, false);
            }
         }
      } else if (this.selecting) {
         this.selecting = false;
         this.player.selectWeapon(this.player.weapon);

      } else {
         if (this.controlledBody instanceof Enemy) {
            ((Enemy) this.controlledBody).detonate();
            if (this.player.weapon == 15) {
               this.player.selectWeapon(this.player.lastWeapon);
            }
         }
         if (this.player.weapon >= 7) {
            this.player.useItem();
         } else {
            this.fireHeld = true;
         }
      }
   }

   public final void keyReleased(int keyCode) {
      if (keyCode != GameState.keyBindLeft && keyCode != GameState.keyDigit4) {
         if (keyCode != GameState.keyBindUp && keyCode != GameState.keyDigit2) {
            if (keyCode != GameState.keyBindRight && keyCode != GameState.keyDigit6) {
               if (keyCode != GameState.keyBindDown && keyCode != GameState.keyDigit8) {
                  if (keyCode == GameState.keyBindFire || keyCode == GameState.keyDigit5) {
                     this.fireHeld = false;
                  } else if (keyCode == GameState.keyUnbound6 || keyCode == GameState.keyDigit0) {
                     this.reverseHeld = false;
                  } else if (keyCode == GameState.keyBack && this.awaitingCodeA
                        || keyCode == GameState.keyDigit3 && this.awaitingCodeB) {
                     this.awaitingCodeA = false;
                     this.awaitingCodeB = false;
                     if (this.codeMode) {
                        this.codeMode = false;
                        if (this.codeInput.startsWith("5065290")) {
                           this.player.coins += 5000;
                           this.player.stars += 50;
                           this.message = "Вы получили 5000 монет.";   // "You received 5000 coins."
                           this.messageTimer = 10;
                        } else if (this.codeInput.startsWith("3246802")) {
                           this.missionComplete = true;
                           this.message = "Миссия окончена.";   // "Mission over."
                           this.messageTimer = 10;
                        } else if (this.codeInput.startsWith("2224321")) {   // the digits after the code give the mission to jump to
                           this.level = Integer.parseInt(this.codeInput.substring(7)) - 1;
                           if (this.level > 24) {
                              this.level = 24;
                           }
                           GameState.health = this.player.health;
                           GameState.scoreBonus = this.player.scoreBonus;
                           GameState.stars = this.player.stars;
                           GameState.playerScore = this.player.playerScore;
                           GameState.waveNumber = this.player.waveNumber;
                           GameState.coins = this.player.coins;
                           GameState.itemCounts = this.player.itemCounts;
                           GameState.playerFlags = GameState.gameScreen.player.playerFlags;
                           GameState.trapCount = this.player.trapCount;
                           GameState.mineCount = this.player.mineCount;
                           GameState.turretCount = this.player.turretCount;
                           GameState.maxShield = this.player.maxShield;
                           GameState.weapon = this.player.weapon;
                           GameState.lastWeapon = this.player.lastWeapon;
                           GameState.startLevel = this.player.startLevel;
                           this.stopped = true;
                           GameState.menuCanvas = new TankGameCanvas(this.level, false, false, false);
                        } else if (this.codeInput.startsWith("79")) {
                           this.showDebug = !this.showDebug;
                        }
                        this.codeInput = "";
                     }
                  }
               } else {
                  this.downHeld = false;
               }
            } else {
               this.rightHeld = false;
            }
         } else {
            this.upHeld = false;
         }
      } else {
         this.leftHeld = false;
      }
   }

   public static boolean isInBounds(int x, int y) {
      return x >= 0 && y >= 0 && x < GameState.mapWidth && y < GameState.mapHeight;
   }

}
