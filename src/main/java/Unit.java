import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A tank: the player's and the enemy hunters'. It fires its weapon, uses its items, picks up
 * power-ups, sets off hidden charges and takes hits.
 */
public class Unit extends Body {

   public int health = 1;
   public int maxHealth = 1;
   public int shield = 0;
   public int maxShield = 0;
   public int weapon = 1;            // weapon slot in use: guns 1-6, items 7-20
   public int power = 1;             // power of the unit's shots
   public int reloadTime = 20;       // ticks between two shots
   public int thinkDelay = 0;        // ticks between two decisions of a hunter
   public int shotCooldown = 0;      // ticks until the next shot
   public char[] itemCounts;         // count per weapon slot; slot 16 repair kits, slot 20 radar
   public char[] playerFlags;        // upgrades; playerFlags[0] >= 1 is the heavy tank
   public char[] upgrades;
   public int coins = 0;
   public int scoreBonus = 0;        // coins earned in this mission
   public int stars = 0;
   public int playerScore = 0;
   public int waveNumber = 0;
   public int trapCount = 0;
   public int mineCount = 0;
   public int turretCount = 0;
   public int lastWeapon = 1;        // weapon to go back to after the air-strike marker
   public int startLevel = 1;
   public boolean removed = false;
   public boolean finished = false;  // mission 14: the tank was destroyed and captured
   public boolean hasFlag = false;   // the flag is carried
   public int team = 0;
   public boolean controlled = false;
   public boolean isAlly = false;    // on the turrets' side
   public boolean remoteBombs = false;
   public boolean hasSensor = false;
   public Vector mines = new Vector();
   public boolean mined = false;
   public int statusCode = 0;
   public int bonusCount = 0;
   public int extraCount = 0;
   public int upgradeStage = 0;
   public int pendingCoins = 0;
   public int stateTimer = 0;

   private Sprite rings;
   private int ringTicks = 0;

   public Unit(Image image, int x, int y, int offX, int offY, boolean solid, int w, int h, int z, Image ringsImage, int spawnFlags) {
      super(image, x, y, offX, offY, solid, w, h, z);
      this.rings = new Sprite(ringsImage, 24, 24);
      this.isAlly = spawnFlags != 0;
      // The player shares the GameState array, so workshop purchases apply to it. A spawnFlags
      // tank gets its own zeroed array.
      this.playerFlags = spawnFlags == 0 ? GameState.playerFlags : new char[GameState.playerFlags.length];
      this.upgrades = this.playerFlags;
      // The player moves a tile in 10 steps; others take 20.
      setSpeed(spawnFlags == 0 ? 2 : 1);
      loadState(true);
   }

   public void register() {
      super.register();
      GameState.allEntities.addElement(this);
   }

   public void unregister() {
      super.unregister();
      this.removed = true;
   }

   // The unit's stats, set right after it is made.
   public final void setStats(int health, int maxHealth, int maxShield, int weapon, int power, int reloadTime, int thinkDelay) {
      this.health = health;
      this.maxHealth = maxHealth;
      this.maxShield = maxShield;
      this.shield = maxShield;
      this.weapon = weapon;
      this.power = power;
      this.reloadTime = reloadTime;
      this.thinkDelay = thinkDelay;
   }

   // Moves the unit by whole tiles.
   public final void placeAt(int cols, int rows) {
      setPosition(super.x + cols * 20, super.y + rows * 20);
   }

   // fresh: the loadout of a new game; otherwise the player's state carried in GameState.
   public final void loadState(boolean fresh) {
      if (fresh) {
         this.itemCounts = new char[GameState.itemCounts.length];
         // Slot 1, the first gun, is never empty, and fire() takes no ammunition from it.
         this.itemCounts[1] = 999;
         this.coins = 0;
         this.stars = 0;
         return;
      }
      // A stored health of 0 or less means full health.
      this.health = GameState.health > 0 ? GameState.health : this.maxHealth;
      this.scoreBonus = GameState.scoreBonus;
      this.stars = GameState.stars;
      this.playerScore = GameState.playerScore;
      this.waveNumber = GameState.waveNumber;
      this.coins = GameState.coins;
      // The same array as GameState, not a copy, so counts spent in battle are seen by the
      // workshop.
      this.itemCounts = GameState.itemCounts;
      this.playerFlags = GameState.playerFlags;
      this.upgrades = this.playerFlags;
      this.trapCount = GameState.trapCount;
      this.mineCount = GameState.mineCount;
      this.turretCount = GameState.turretCount;
      this.maxShield = GameState.maxShield;
      this.shield = this.maxShield;
      this.weapon = GameState.weapon;
      this.lastWeapon = GameState.lastWeapon;
      this.startLevel = GameState.startLevel;
   }

   public boolean moveTo(int dir, boolean back) {
      int d = back ? (dir + 2) % 4 : dir;
      // Refuses the move when any other unit is on the target tile.
      int col = tileX() + (d == 1 ? -1 : d == 3 ? 1 : 0);
      int row = tileY() + (d == 0 ? 1 : d == 2 ? -1 : 0);
      for (int i = 0; i < GameState.allEntities.size(); i++) {
         if (GameState.allEntities.elementAt(i) != this && ((Unit) GameState.allEntities.elementAt(i)).isAtTile(col, row)) {
            return false;
         }
      }
      return super.moveTo(dir, back);
   }

   // Fires the gun in use; the player's guns other than the first use up ammunition.
   public final void fire() {
      boolean usesAmmo = this.controlled && this.weapon != 1;
      if (this.shotCooldown > 0 || this.dead || this.weapon < 1 || this.weapon > 6
            || usesAmmo && this.itemCounts[this.weapon] == 0) {
         return;
      }
      // Extra power comes from upgradeStage for the controlled tank and from extraCount for the
      // others.
      if (fire(this.weapon, this.power + (this.controlled ? this.upgradeStage : this.extraCount))) {
         this.shotCooldown = this.reloadTime;
         // An emptied gun falls back to gun 1.
         if (usesAmmo && --this.itemCounts[this.weapon] == 0) {
            selectWeapon(1);
         }
      }
   }

   // Next or previous slot that holds something; wrap goes round past either end.
   public final void changeWeapon(boolean next, boolean wrap) {
      int w = this.weapon;
      // At most one full pass. If no slot holds anything, the weapon stays as it is.
      for (int i = 0; i < this.itemCounts.length; i++) {
         w += next ? 1 : -1;
         if (w < 1 || w >= this.itemCounts.length) {
            if (!wrap) {
               return;
            }
            // Wrapping forward past the last slot goes to 1; wrapping back goes to the last slot.
            w = next ? 1 : this.itemCounts.length - 1;
         }
         if (this.itemCounts[w] > 0) {
            this.weapon = w;
            return;
         }
      }
   }

   public final void selectWeapon(int w) {
      // Slot 15 is the air-strike marker; lastWeapon keeps the gun to return to after it.
      if (w != 15) {
         this.lastWeapon = w;
      }
      this.weapon = w;
   }

   // Uses the item in slot weapon (7 and up) with the fire key.
   public final void useItem() {
      BattleCanvas screen = GameState.gameScreen;
      int w = this.weapon;
      if (w > 20 || this.itemCounts[w] == 0 || screen.controlledBody != this || this.dead) {
         return;
      }
      boolean used = true;
      switch (w) {
      case 7:
      case 8:
      case 9:
         // Slot 7 places charge kind 0, slot 8 kind 10, and slot 9 kind 11. If a charge can't be
         // placed, the item is kept.
         used = Charge.place(this, w == 7 ? 0 : w + 2) != null;
         break;
      case 10:   // remote bomb: the next press sets off the bombs already placed
         used = false;
         for (int i = 0; i < GameState.chargeSlots; i++) {
            Charge c = GameState.chargeArray[i];
            if (c != null && c.owner == this && c.isRemote && !c.active) {
               c.active = true;
               c.countdown = 1;
               used = true;
            }
         }
         // Setting off bombs spends no item, because this returns before the count is decremented.
         if (used) {
            return;
         }
         // remoteBombs is true only during this place call.
         this.remoteBombs = true;
         used = Charge.place(this, 11) != null;
         this.remoteBombs = false;
         break;
      case 11:
      case 12:
      case 13:   // timed bombs
         used = Charge.place(this, w + 1) != null;
         break;
      case 14:   // steered rocket, set off by a wall or the fire key
         // The rocket and the marker leave used true, so one item is spent when each is spawned.
         screen.controlledBody = Enemy.spawn(super.x - 1, super.y - 3, 6, 9, 3, super.direction, this, true, false);
         break;
      case 15: { // air-strike marker, steered with the arrows and called in with the fire key
         Enemy marker = Enemy.spawn(super.x - 1, super.y - 3, 0, 15, 4, super.direction, this, false, true);
         marker.range = 160;
         marker.noCollide = true;
         screen.controlledBody = marker;
         break;
      }
      case 16:   // repair kit
         // A kit is spent only if the tank was damaged.
         used = this.health < this.maxHealth;
         this.health = this.maxHealth;
         break;
      case 17:
         this.hasSensor = true;
         break;
      case 18:   // freeze the enemies
         screen.enemiesFrozen = true;
         // 399 ticks, plus 120 per heavy tank level; level 1 gives 519.
         screen.freezeTicks = 399 + 120 * this.upgrades[0];
         break;
      case 19:
         // A charge is spent only if the shield was not full.
         used = this.shield < this.maxShield;
         this.shield = this.maxShield;
         break;
      default:
         used = false;
         break;
      }
      if (used) {
         this.itemCounts[w]--;
      }
   }

   public void onShot(int x, int y, Enemy shot) {
      // Piercing shots stay in flight after a hit.
      if (!shot.piercing) {
         shot.unregister();
      }
      Projectile.launch(x, y, 0);
      takeDamage(shot.power, shot.owner, x, y);
   }

   // Shield first, then health; by is what did the damage.
   public final void takeDamage(int damage, GameSprite by, int x, int y) {
      BattleCanvas screen = GameState.gameScreen;
      // The player takes no damage while waiting to be revived.
      if (this.removed || this.dead || damage <= 0 || this == screen.player && screen.reviveScheduled) {
         return;
      }
      // Damage from a charge is credited to the charge's owner.
      GameSprite source = by instanceof Charge ? ((Charge) by).owner : by;
      if (source == screen.player && this != screen.player) {
         screen.selectedTarget = this;
      }
      // Damage 5 against shield 2 leaves shield 0 and takes 3 from health.
      int absorbed = damage < this.shield ? damage : this.shield;
      this.shield -= absorbed;
      this.health -= damage - absorbed;
      if (this.health > 0) {
         return;
      }
      this.health = 0;
      Projectile.launch(super.x, super.y, 2);
      screen.shakeFrames = 15;
      screen.shakeAmplitude = 10;
      if (this == screen.player) {
         // Mission 14 never revives; the tank is lost and marked finished.
         if (this.itemCounts[16] > 0 && screen.level != 14) {
            // a repair kit puts the tank back after a while
            this.itemCounts[16]--;
            setVisible(false);
            screen.reviveScheduled = true;
            // The revive comes 60 ticks later.
            screen.reviveTick = BattleCanvas.tick + 60L;
         } else {
            this.dead = true;
            this.finished = screen.level == 14;
            setVisible(false);
         }
         return;
      }
      this.dead = true;
      if (screen.selectedTarget == this) {
         screen.selectedTarget = null;
      }
      unregister();
      if (source == screen.player) {
         // A kill by the player pays 5 coins per point of maxHealth (maxHealth 4 pays 20) and one
         // star.
         screen.player.coins += 5 * this.maxHealth;
         screen.player.scoreBonus += 5 * this.maxHealth;
         screen.player.stars++;
      }
   }

   public final void revive() {
      this.health = this.maxHealth;
      this.shield = this.maxShield;
      this.dead = false;
      this.isRespawning = true;
      setVisible(true);
      GameState.gameScreen.reviveScheduled = false;
   }

   // On arriving at a tile: power-ups and hidden charges there, and the hunters' distance field.
   public void refresh() {
      super.refresh();
      for (int i = 0; i < GameState.powerupList.size(); i++) {
         Mine m = (Mine) GameState.powerupList.elementAt(i);
         if (!m.dead && !this.mines.contains(m) && m.isAtTile(tileX(), tileY())) {
            int before = this.bonusCount;
            m.applyEffect(this);
            // Stars grow by however much applyEffect raised bonusCount.
            this.stars += this.bonusCount - before;
            this.coins += this.pendingCoins;
            this.pendingCoins = 0;
         }
      }
      for (int i = 0; i < GameState.chargeSlots; i++) {
         Charge c = GameState.chargeArray[i];
         // Only other owners' hidden charges that have not yet been set off.
         if (c != null && c.owner != this && !c.active && c.isAtTile(tileX(), tileY())) {
            c.onCollide(super.x, super.y, this, null);
         }
      }
      if (this.controlled) {
         Hunter.setTarget(tileX(), tileY());
         for (int i = 0; i < 4; i++) {
            Hunter.propagateDistance(tileX(), tileY());
         }
      }
   }

   public void update() {
      if (this.shotCooldown > 0) {
         this.shotCooldown--;
      }
      if (this.isRespawning) {
         if (this.ringTicks == 0) {
            // Index 0 is the topmost layer, so the rings draw over the tank.
            GameState.layerManager.insert(this.rings, 0);
         }
         this.rings.setPosition(getX(), getY());
         this.rings.setFrame(this.ringTicks / 3 % 4);
         // The four frames change every 3 ticks; the rings go away after 37 ticks.
         if (++this.ringTicks > 36) {
            GameState.layerManager.remove(this.rings);
            this.ringTicks = 0;
            this.isRespawning = false;
         }
      }
      if (this.dead || GameState.gameScreen.reviveScheduled && this == GameState.gameScreen.player) {
         return;
      }
      // A negative moveLeft is a wait counter. Body.update moves nothing until it counts back up
      // to 0; thinkDelay 5 means 5 idle ticks.
      if (super.moveLeft == 0 && this.thinkDelay > 0 && !this.controlled) {
         // hunters wait thinkDelay ticks between decisions
         super.moveLeft = -this.thinkDelay;
      }
      if (super.moveLeft < 0) {
         super.moveLeft++;
      }
      super.update();
   }
}
