/*
 * Plays one practice battle through the emulator and checks weapon choice, item keys, charges,
 * driving, wall damage, turrets, the hunter's distance field, a key code and the air strike. The
 * one-time setup keeps the battle canvas and player tank in static fields shared by every test,
 * destroys every other entity and freezes enemies. As a result, all tests share one arena and see
 * what earlier tests left behind. Most tests therefore set up their own state with helpers:
 * loadout replaces item counts, room clears a path, and step and fire press keys and then wait
 * until the tank's position or cooldown changes.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.MIDletBridge;

/** Job 4: in battle. One practice battle, with no enemy tanks left and turrets frozen. */
public class BattleTest {

   /**
    * Key codes by direction index, matching DX and DY: 0 is down (y grows), 1 left, 2 up, 3 right,
    * so (d + 2) % 4 is the opposite way.
    */
   private static final int[] ARROW = {Player.DOWN, Player.LEFT, Player.UP, Player.RIGHT}; // by direction
   private static final int[] DX = {0, -1, 0, 1}, DY = {1, 0, -1, 0};
   /**
    * Set once in battle() and read by every test and helper.
    */
   private static BattleCanvas b;
   private static Unit p;

   @BeforeClass
   public static void battle() {
      Player.start();
      // Item 0 on screen 0, then item 4 on screen 1, which opens the practice battle.
      Player.choose(0, 0);
      Player.choose(1, 4);
      // Both conditions are needed because the player tank is read from the canvas right after
      // this wait.
      Player.waitFor("the battle", () -> Player.current() instanceof BattleCanvas && GameState.gameScreen.player != null);
      b = GameState.gameScreen;
      p = b.player;
      BattleCanvas.enemyLimit = 0;
      Player.sleep(100);
      // toArray iterates a copy, so takeDamage may take units out of the entity list without
      // disturbing this loop.
      for (Object u : GameState.allEntities.toArray()) {
         if (u != p) {
            ((Unit) u).takeDamage(1000, p, 0, 0);
         }
      }
      // 1 << 30 is 1073741824 ticks, so the freeze does not run out during the tests.
      b.freezeTicks = 1 << 30; // the freeze power-up's state
      b.enemiesFrozen = true;
   }

   @Test
   public void aGunPickedFromTheListFiresItsAmmunitionThenGun1Returns() {
      loadout(3);
      // Two rounds: each shot uses one, and once the count reaches 0 the weapon falls back to gun
      // 1.
      p.itemCounts[3] = 2;
      pick(3);
      fire();
      assertEquals(1, p.itemCounts[3]);
      fire();
      assertEquals(0, p.itemCounts[3]);
      assertEquals(1, p.weapon);
   }

   @Test
   public void starAndHashWalkTheSlotsThatHoldSomethingAndLeftSoftCancels() {
      loadout(2, 5, 16, 20);
      Player.press('*');
      assertTrue(b.selecting);
      // Each further * moves to the next slot whose count is not 0, then wraps from slot 20 back
      // to gun 1.
      int[] order = {2, 5, 16, 20, 1};
      for (int w : order) {
         Player.press('*');
         assertEquals(w, p.weapon);
      }
      Player.press('#');
      assertEquals(20, p.weapon);
      // Cancelling restores the weapon held when the list opened (gun 1), not slot 20 under the
      // cursor.
      Player.press(Player.SOFT_LEFT);
      assertFalse(b.selecting);
      assertEquals(1, p.weapon);
   }

   @Test
   public void keys7RepairsAway_3ShowsTheRadarOnlyWithIt_9CyclesTheHud() {
      Bullet base = (Bullet) GameState.spawnPoints.elementAt(0);
      // The repair is checked away from the first spawn point, so a tank standing on it moves one
      // tile off first.
      if (p.isAtTile(base.tileX(), base.tileY())) {
         step(room(1));
      }
      loadout(16);
      p.health = 1;
      Player.press('7');
      assertEquals(p.maxHealth, p.health);
      assertEquals(0, p.itemCounts[16]);
      Player.press('3');
      assertFalse(b.mapViewOpen);
      p.itemCounts[20] = 1;
      Player.press('3');
      assertTrue(b.mapViewOpen);
      Player.press('3');
      assertFalse(b.mapViewOpen);
      // Five modes, 0 to 4: starting from 1, five presses give 2, 3 and 4, then wrap to 0 and end
      // back at 1.
      int[] modes = {2, 3, 4, 0, 1};
      BattleCanvas.hudMode = 1;
      for (int m : modes) {
         Player.press('9');
         assertEquals(m, BattleCanvas.hudMode);
      }
   }

   @Test
   public void drivingOntoAHiddenChargeSetsItOffAPowerUpIsPickedUpAnd0Reverses() {
      int d = room(2);
      // (c, r) is the first cleared tile ahead; tiles are 20 pixels, so the charge is placed in
      // pixels and the coins one tile beyond it.
      int c = p.tileX() + DX[d], r = p.tileY() + DY[d];
      Charge charge = new Charge(GameState.minesImage, c * 20, r * 20, 0, 0, 20, 20, 0, null, false, false);
      charge.blastPower = 3; // as GameState.placeLevelObjects places one
      Mine coins = Mine.spawnAt(c + DX[d], r + DY[d], Mine.ADDCOINS, 10);
      // Health and shield are summed, so the blast's 3 damage counts whichever of them takes it.
      int hp = p.health + p.shield, money = p.coins;
      step(d);
      Player.waitFor("the blast", () -> p.health + p.shield == hp - 3);
      assertEquals(-1, java.util.Arrays.asList(GameState.chargeArray).indexOf(charge));
      step(d);
      Player.waitFor("the coins picked up", () -> p.coins == money + 15);
      Player.waitFor("the power-up gone", () -> !GameState.powerupList.contains(coins));
      // '0' drives one tile backwards: with d = 3 (right) the tank moves left while still facing
      // right.
      step('0', (d + 2) % 4); // reverse
      assertEquals(d, p.direction);
   }

   @Test
   public void aHeldArrowDrivesTileByTileAndAWallStopsTheTank() {
      int d = room(3);
      // The wall goes on the third tile ahead, so the tank can drive exactly two tiles (40
      // pixels), and (x, y) is where it must stop.
      int x = p.x + 40 * DX[d], y = p.y + 40 * DY[d];
      GameState.wallLayer.setCell(p.tileX() + 3 * DX[d], p.tileY() + 3 * DY[d], 1);
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(ARROW[d]);
      Player.waitFor("two tiles further", () -> p.x == x && p.y == y);
      // The key stays held for 800 ms after arrival; an unchanged position and no move left show
      // that the wall stopped the tank.
      Player.sleep(800);
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(ARROW[d]);
      assertEquals(x, p.x);
      assertEquals(y, p.y);
      assertEquals(0, p.moveLeft);
   }

   @Test
   public void shotsBreakAWallCellStepByStep() {
      int d = room(3);
      int c = p.tileX() + 3 * DX[d], r = p.tileY() + 3 * DY[d];
      step(d);
      GameState.wallLayer.setCell(c, r, 1);
      p.upgradeStage = 0; // a random upgrade power-up picked up on the way would make shots stronger
      // At upgrade stage 0, each shot raises the cell's tile from 1 to 3, 5 and 7, and the fourth
      // shot clears it to 0.
      for (int tile : new int[] {3, 5, 7, 0}) {
         fire();
         Player.waitFor("wall tile " + tile, () -> GameState.wallLayer.getCell(c, r) == tile);
      }
   }

   @Test
   public void aShotStrongerThanATurretDestroysIt() {
      int d = room(3);
      step(d);
      Tank.spawn(1, p.tileX() + 2 * DX[d], p.tileY() + 2 * DY[d], false, 0);
      Tank turret = null;
      for (Tank t : GameState.turretArray) {
         if (t != null && t.isAtTile(p.tileX() + 2 * DX[d], p.tileY() + 2 * DY[d])) {
            turret = t;
         }
      }
      turret.health = 4;
      p.upgradeStage = 4; // shots of power 5
      fire();
      // Needed because turret is reassigned in the loop and so cannot be used inside the lambda.
      Tank hit = turret;
      Player.waitFor("the turret destroyed", () -> !java.util.Arrays.asList(GameState.turretArray).contains(hit));
      p.upgradeStage = 0;
   }

   @Test
   public void theHuntersDistanceFieldRunsAlongTheMapsEdges() {
      int w = GameState.mapWidth, h = GameState.mapHeight;
      // Saves both layers, then leaves only the border ring drivable, so paths from the target
      // must run along the edges.
      int[][] walls = new int[w][h], spikes = new int[w][h];
      for (int c = 0; c < w; c++) {
         for (int r = 0; r < h; r++) {
            walls[c][r] = GameState.wallLayer.getCell(c, r);
            spikes[c][r] = GameState.spikeLayer.getCell(c, r);
            boolean edge = c == 0 || r == 0 || c == w - 1 || r == h - 1;
            GameState.wallLayer.setCell(c, r, edge ? 0 : 9); // only the edge can be driven on
            GameState.spikeLayer.setCell(c, r, 0);
         }
      }
      Hunter.setTarget(0, h - 1); // as BattleCanvas does when the player revives there
      Hunter.propagateDistance(0, h - 1);
      Hunter.propagateDistance(0, h - 1);
      // Seen from the bottom-left target, these cells can be reached only by going round the ring;
      // a failing assertion names the cell as "column,row".
      int[][] reached = {{w - 1, h - 1}, {0, 0}, {w - 1, 0}, {w / 2, 0}};
      for (int[] cell : reached) {
         assertTrue(cell[0] + "," + cell[1], Hunter.distances[cell[0]][cell[1]] > 0);
      }
      for (int c = 0; c < w; c++) {
         for (int r = 0; r < h; r++) {
            GameState.wallLayer.setCell(c, r, walls[c][r]);
            GameState.spikeLayer.setCell(c, r, spikes[c][r]);
         }
      }
   }

   @Test
   public void code5065290AfterRightSoftGives5000Coins() {
      int money = p.coins;
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Player.SOFT_RIGHT);
      for (char k : "5065290".toCharArray()) {
         Player.press(k);
      }
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Player.SOFT_RIGHT);
      Player.waitFor("5000 coins more", () -> p.coins == money + 5000);
   }

   @Test
   public void theAirStrikeMarkerMovesWithTheArrowsAndFireCallsTheBomber() {
      loadout(15);
      pick(15);
      Player.press(Player.FIRE);
      // After fire, the arrows steer this marker instead of the tank.
      assertTrue(b.controlledBody instanceof Enemy && ((Enemy) b.controlledBody).kind == 15);
      Enemy marker = (Enemy) b.controlledBody;
      // Seven cleared cells give the marker room; at 20 pixels a tile, 120 pixels is six tiles.
      int d = room(7);
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(ARROW[d]);
      Player.waitFor("the marker 6 tiles away", () -> marker.distanceTo(p) >= 120);
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(ARROW[d]);
      Player.press(Player.FIRE);
      Player.waitFor("the bomber", () -> b.bomberPlane != null && b.controlledBody == p);
      assertEquals(1, p.weapon);
      assertEquals(0, p.itemCounts[15]);
      Explosion bomber = b.bomberPlane;
      Player.waitFor("the bomber past the marker", () -> bomber.y < marker.y - 60); // its blasts would hit the tank in later tests
      // MicroEmulator's LayerManager.insert adds a layer once more where MIDP moves it, so each
      // blast's Projectile.register leaves another copy of the shadow: count them.
      int shadows = copies(bomber.shadow);
      Player.waitFor("the bomber gone off the top", () -> b.bomberPlane == null);
      assertEquals(shadows - 1, copies(bomber.shadow));
   }

   /**
    * Counts the layer by identity. Holding the lock stops the game thread from inserting or
    * removing layers while the count runs.
    */
   private static int copies(Object layer) {
      int n = 0;
      synchronized (GameState.layerManager) { // as its insert and remove
         for (int i = 0; i < GameState.layerManager.getSize(); i++) {
            n += GameState.layerManager.getLayerAt(i) == layer ? 1 : 0;
         }
      }
      return n;
   }

   /** A new loadout as the workshop gives it: gun 1 and one of each given slot. */
   private static void loadout(int... slots) {
      // Slots 0 to 20, held as chars because itemCounts is a char array. Replacing the whole array
      // drops counts left by earlier tests or pickups.
      char[] codes = new char[21];
      codes[1] = 999;
      for (int s : slots) {
         codes[s] = 1;
      }
      p.itemCounts = codes;
      p.selectWeapon(1);
   }

   /** Opens the weapon list with *, moves with * to slot w and takes it with the fire key. */
   private static void pick(int w) {
      // Slot w must hold something, because the walk visits only such slots and would otherwise
      // never stop.
      Player.press('*');
      while (p.weapon != w) {
         Player.press('*');
      }
      Player.press(Player.FIRE);
      assertFalse(b.selecting);
   }

   private static void fire() {
      // Waiting for the reload keeps the press out of the previous shot's cooldown; a positive
      // cooldown afterwards shows that the shot went off.
      Player.waitFor("the gun reloaded", () -> p.shotCooldown == 0);
      Player.press(Player.FIRE);
      Player.waitFor("a shot", () -> p.shotCooldown > 0);
   }

   /** A direction with n clear cells ahead of the player, clearing their walls as shots would. */
   private static int room(int n) {
      // Takes the first direction whose nth tile is on the map; for a tank at (0, 0) with n = 2,
      // down reaches (0, 2) and 0 is returned. If no direction fits, the loop never ends.
      for (int d = 0;; d++) {
         int c = p.tileX() + n * DX[d % 4], r = p.tileY() + n * DY[d % 4];
         if (c >= 0 && r >= 0 && c < GameState.mapWidth && r < GameState.mapHeight) {
            for (int i = 1; i <= n; i++) {
               GameState.wallLayer.setCell(p.tileX() + i * DX[d % 4], p.tileY() + i * DY[d % 4], 0);
               GameState.spikeLayer.setCell(p.tileX() + i * DX[d % 4], p.tileY() + i * DY[d % 4], 0);
            }
            return d % 4;
         }
      }
   }

   private static void step(int d) {
      step(ARROW[d], d);
   }

   /** Holds the key until the tank has turned and started one tile's move towards d, then lets the move end. */
   private static void step(int key, int d) {
      // The key is released only once a move has started. The final wait needs exactly 20 pixels
      // along d, e.g. d = 1 from x = 100 ends at x = 80. With '0', d is the direction of travel.
      int x = p.x, y = p.y;
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
      Player.waitFor("the move", () -> p.moveLeft > 0);
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
      Player.waitFor("a tile further", () -> p.moveLeft == 0 && p.x == x + 20 * DX[d] && p.y == y + 20 * DY[d]);
   }
}
