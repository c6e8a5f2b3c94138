/*
 * Runs an enemy tank that either shoots at the player along a straight clear line or walks down a
 * shared cost field toward a target tile. setTarget clears the field. Each propagateDistance call
 * then seeds the target with 1 and relaxes costs in one sweep over the map, so the field fills in
 * over repeated calls. think reads the four neighbouring costs and steps toward the smallest
 * non-zero one. spawn places a new hunter at a spawn point, picks its image and stats by type and
 * updates the reserve counters.
 */
import javax.microedition.lcdui.Image;

public final class Hunter extends Unit {

   /**
    * Once this is at least 2, think also steps forward on each tick the player is in sight, not
    * only on a rare random roll.
    */
   public int retries;
   public int level;
   /**
    * Shared by every hunter: the cost to reach the target from each tile, indexed [column][row]. 0
    * means not reached or blocked, the seed tile holds 1, and larger numbers are farther away.
    */
   public static int[][] distances;
   /**
    * Stored by setTarget; propagateDistance takes its seed tile as arguments instead of reading
    * these.
    */
   public static int targetCol;
   public static int targetRow;
   public static int[][] costs;
   /**
    * Flipped by each propagateDistance call to choose between a forward sweep and a backward one.
    */
   public static boolean reverse;
   /**
    * Sight reach in tiles, used both for the bounding box test and as the scan length in
    * lineOfSightDir.
    */
   public int range;

   /**
    * Creates each shared table only when it is null, so both keep the map size from the first
    * call.
    */
   private static synchronized void allocTables() {
      if (distances == null) {
         distances = new int[GameState.mapWidth][GameState.mapHeight];
      }
      if (costs == null) {
         costs = new int[GameState.mapWidth][GameState.mapHeight];
      }
   }

   /**
    * Sets isRespawning and makes sure the shared tables exist before the first think.
    */
   private Hunter(Image image, int x, int y, int offX, int offY,
                  boolean solid, int w, int h,
                  int z, int level, Image ringsImage, int spawnFlags) {
      super(image, x, y, offX, offY, solid, w, h, z, ringsImage, spawnFlags);
      this.retries = 0;
      this.level = 4;
      this.level = level;
      this.range = 7;
      this.isRespawning = true;
      if (Hunter.distances == null || Hunter.costs == null) {
         allocTables();
      }
   }

   public final void setTier(final int tier) {
      this.tier = tier;
   }

   // Returns the direction in which the player is visible in a straight, unobstructed line, or -1.
   private int lineOfSightDir() {
      if (GameState.gameScreen.player == null) {
         return -1;
      }
      final int col0 = this.tileX();
      final int row0 = this.tileY();
      final int col1 = GameState.gameScreen.player.tileX();
      final int row1 = GameState.gameScreen.player.tileY();
      int i = 0;
      int seenDir = -1;
      // Example with range 7: a hunter at column 3, row 5 and a player at column 6, row 5 pass the
      // box test. The scan then checks columns 3, 4, 5 and 6, and if none of them holds a wall
      // cell of 9 or more it returns 3. Offset 0 is the hunter's own tile, and the offsets stop at
      // range - 1.
      if (Math.abs(row0 - row1) <= this.range && Math.abs(col0 - col1) <= this.range) {
         // Direction codes: 0 is down (row + 1), 1 is left, 2 is up and 3 is right, the same
         // mapping tryMove uses.
         if (row0 == row1) {
            if (col0 < col1) {
               i = 0;
               while (i < this.range && col0 + i < GameState.mapWidth && GameState.wallLayer.getCell(col0 + i, row0) < 9) {
                  if (col0 + i == col1) {
                     seenDir = 3;
                     break;
                  }
                  ++i;
               }
            }
            else {
               i = 0;
               while (i < this.range && col0 - i >= 0 && GameState.wallLayer.getCell(col0 - i, row0) < 9) {
                  if (col0 - i == col1) {
                     seenDir = 1;
                     break;
                  }
                  ++i;
               }
            }
         }
         else if (col0 == col1) {
            if (row0 < row1) {
               i = 0;
               while (i < this.range && row0 + i < GameState.mapHeight && GameState.wallLayer.getCell(col0, row0 + i) < 9) {
                  if (row0 + i == row1) {
                     seenDir = 0;
                     break;
                  }
                  ++i;
               }
            }
            else {
               i = 0;
               while (i < this.range && row0 - i >= 0 && GameState.wallLayer.getCell(col0, row0 - i) < 9) {
                  if (row0 - i == row1) {
                     seenDir = 2;
                     break;
                  }
                  ++i;
               }
            }
         }
         // When the player is inside the box but not on the same row or column, seenDir stays -1.
         return seenDir;
      }
      return -1;
   }

   /**
    * Blocks the step when any unit in allEntities stands on the probed tile; only then are the
    * base class rules applied.
    */
   public final boolean tryMove(final int direction, final boolean back) {
      int tileX = this.tileX();
      int tileY = this.tileY();
      // When back is set, the probe is mirrored, so the tile checked is the one behind the hunter
      // instead of the one in front.
      final int n = back ? -1 : 1;
      switch (direction) {
         case 1: {
            tileX -= n;
            break;
         }
         case 3: {
            tileX += n;
            break;
         }
         case 0: {
            tileY += n;
            break;
         }
         case 2: {
            tileY -= n;
            break;
         }
      }
      for (int i = 0; i < GameState.allEntities.size(); ++i) {
         final Unit unit;
         if ((unit = (Unit) GameState.allEntities.elementAt(i)).tileX() == tileX && unit.tileY() == tileY) {
            return false;
         }
      }
      return super.tryMove(direction, back);
   }

   public final void refresh() {
      super.refresh();
   }

   private void think() {
      // While a revive is pending, the hunter only tries a step in a random direction.
      if (GameState.gameScreen.reviveScheduled) {
         this.tryMove(GameState.randomInRange(0, 4), false);
         return;
      }
      final int lineOfSightDir = this.lineOfSightDir();
      // With the player in sight, the hunter turns first and fires only once it already faces that
      // way, so a needed turn delays the shot to a later think.
      if (lineOfSightDir > -1) {
         if (this.direction == lineOfSightDir) {
            this.fire();
         }
         else {
            this.turnTo(lineOfSightDir);
         }
         // A step forward is taken here only when randomInRange(0, 60) returns 0 or retries has
         // reached 2.
         if (GameState.randomInRange(0, 60) == 0 || this.retries >= 2) {
            this.tryMove(this.direction, false);
         }
         return;
      }
      final int tileX = this.tileX();
      final int tileY = this.tileY();
      // Neighbours off the map read as 0, which the choice below treats the same as an unreached
      // or blocked tile.
      final int distUp = (tileY > 0) ? Hunter.distances[tileX][tileY - 1] : 0;
      final int distDown = (tileY < GameState.mapHeight - 1) ? Hunter.distances[tileX][tileY + 1] : 0;
      final int distLeft = (tileX > 0) ? Hunter.distances[tileX - 1][tileY] : 0;
      final int distRight = (tileX < GameState.mapWidth - 1) ? Hunter.distances[tileX + 1][tileY] : 0;
      // Because best starts at 100, a neighbour cost of 100 or more is never chosen.
      int best = 100;
      int bestDir = -1;
      // Each branch checks the current heading first and the reverse heading last, using strict
      // comparisons. Ties therefore keep the earlier direction, and the hunter turns back only for
      // a strictly smaller cost. Example facing 0 with down 12, left 9, right 9, up 5: down gives
      // 12, left lowers it to 9, right ties and is skipped, and up 5 wins, so bestDir is 2.
      if (this.direction == 0) {
         if (best > distDown && distDown > 0) {
            best = distDown;
            bestDir = 0;
         }
         if (best > distLeft && distLeft > 0) {
            best = distLeft;
            bestDir = 1;
         }
         if (best > distRight && distRight > 0) {
            best = distRight;
            bestDir = 3;
         }
         // This last check does not update best, since nothing compares against it afterwards.
         if (best > distUp && distUp > 0) {
            bestDir = 2;
         }
      }
      else if (this.direction == 1) {
         if (best > distLeft && distLeft > 0) {
            best = distLeft;
            bestDir = 1;
         }
         if (best > distDown && distDown > 0) {
            best = distDown;
            bestDir = 0;
         }
         if (best > distUp && distUp > 0) {
            best = distUp;
            bestDir = 2;
         }
         if (best > distRight && distRight > 0) {
            bestDir = 3;
         }
      }
      else if (this.direction == 2) {
         if (best > distUp && distUp > 0) {
            best = distUp;
            bestDir = 2;
         }
         if (best > distLeft && distLeft > 0) {
            best = distLeft;
            bestDir = 1;
         }
         if (best > distRight && distRight > 0) {
            best = distRight;
            bestDir = 3;
         }
         if (best > distDown && distDown > 0) {
            bestDir = 0;
         }
      }
      else if (this.direction == 3) {
         if (best > distRight && distRight > 0) {
            best = distRight;
            bestDir = 3;
         }
         if (best > distDown && distDown > 0) {
            best = distDown;
            bestDir = 0;
         }
         if (best > distUp && distUp > 0) {
            best = distUp;
            bestDir = 2;
         }
         if (best > distLeft && distLeft > 0) {
            bestDir = 1;
         }
      }
      // If every neighbour is 0, bestDir stays -1 and the hunter does not move this tick.
      if (bestDir > -1) {
         this.tryMove(bestDir, false);
      }
      // Reads the wall cell one tile along the current heading, using the position read before the
      // move. A positive cell there makes the hunter fire, so it shoots into walls ahead of it.
      int cell = 0;
      switch (this.direction) {
         case 0: {
            if (tileY < GameState.mapHeight - 1) {
               cell = GameState.wallLayer.getCell(tileX, tileY + 1);
               break;
            }
            break;
         }
         case 1: {
            if (tileX > 0) {
               cell = GameState.wallLayer.getCell(tileX - 1, tileY);
               break;
            }
            break;
         }
         case 2: {
            if (tileY > 0) {
               cell = GameState.wallLayer.getCell(tileX, tileY - 1);
               break;
            }
            break;
         }
         case 3: {
            if (tileX < GameState.mapWidth - 1) {
               cell = GameState.wallLayer.getCell(tileX + 1, tileY);
               break;
            }
            break;
         }
      }
      if (cell > 0) {
         this.fire();
      }
      // An extra random shot when the roll is 0, independent of the shot above.
      if (GameState.randomInRange(0, 10) == 0) {
         this.fire();
      }
   }

   /**
    * Clears the whole field to 0 after storing the target, so later propagateDistance calls
    * rebuild it from scratch. Only distances is checked before allocating.
    */
   public static void setTarget(final int col, final int row) {
      Hunter.targetCol = col;
      Hunter.targetRow = row;
      if (Hunter.distances == null) {
         allocTables();
      }
      for (int i = 0; i < GameState.mapWidth; ++i) {
         for (int j = 0; j < GameState.mapHeight; ++j) {
            Hunter.distances[i][j] = 0;
         }
      }
   }

   // Relaxes the distance field by one sweep; the sweep direction alternates on each call.
   public static void propagateDistance(int n, int n2) {
      reverse = !reverse;
      // The seed is written on every call before the sweep, so it comes back even if an earlier
      // sweep overwrote it. After this line, n and n2 are reused as scratch: n holds a neighbour's
      // wall cell and n2 the current tile's cost.
      Hunter.distances[n][n2] = 1;
      if (!reverse) {
         // Every cell sweeps forward; the last column writes no i + 1 and the last row no j + 1,
         // so a path along either edge is still relaxed.
         for (int i = 0; i < GameState.mapWidth; ++i) {
            for (int j = 0; j < GameState.mapHeight; ++j) {
               if (Hunter.distances[i][j] > 0) {
                  n2 = Hunter.distances[i][j];
                  if (i < GameState.mapWidth - 1) {
                     n = GameState.wallLayer.getCell(i + 1, j);
                     final int ground = GameState.groundLayer.getCell(i + 1, j);
                     // Neighbour cost: a spike cell leaves it at 0. Otherwise ground 24 to 33 adds
                     // 1, even over a wall cell, an empty wall cell adds 3, a non-zero wall cell
                     // of at most 8 adds 18 - 2 * cell, and any higher wall cell leaves 0. Example
                     // from a tile of cost 4: ground 25 gives 5, an empty wall cell gives 7, and
                     // wall 3 gives 16.
                     int cost = 0;
                     if (GameState.spikeLayer.getCell(i + 1, j) == 0) {
                        if (ground >= 24 && ground <= 33) {
                           cost = n2 + 1;
                        }
                        else if (n == 0) {
                           cost = n2 + 3;
                        }
                        else if (n <= 8) {
                           cost = n2 + 18 - n * 2;
                        }
                     }
                     // A cost of 0 always passes the lower test against a reached tile, so a spike
                     // or heavy wall neighbour is reset to unreached. A positive cost replaces the
                     // stored one only when that is 0 or larger.
                     if (Hunter.distances[i + 1][j] == 0 || cost < Hunter.distances[i + 1][j]) {
                        Hunter.distances[i + 1][j] = cost;
                     }
                  }
                  if (j < GameState.mapHeight - 1) {
                     n = GameState.wallLayer.getCell(i, j + 1);
                     final int ground = GameState.groundLayer.getCell(i, j + 1);
                     int cost = 0;
                     if (GameState.spikeLayer.getCell(i, j + 1) == 0) {
                        if (ground >= 24 && ground <= 33) {
                           cost = n2 + 1;
                        }
                        else if (n == 0) {
                           cost = n2 + 3;
                        }
                        else if (n <= 8) {
                           cost = n2 + 18 - n * 2;
                        }
                     }
                     if (Hunter.distances[i][j + 1] == 0 || cost < Hunter.distances[i][j + 1]) {
                        Hunter.distances[i][j + 1] = cost;
                     }
                  }
               }
            }
         }
      }
      else {
         // The mirror pass runs down to index 0 and writes to k - 1 and l - 1 only where they are
         // on the map.
         for (int k = GameState.mapWidth - 1; k >= 0; --k) {
            for (int l = GameState.mapHeight - 1; l >= 0; --l) {
               if (Hunter.distances[k][l] > 0) {
                  n2 = Hunter.distances[k][l];
                  if (k > 0) {
                     // Same cost rules as the forward pass, carried to the tile on the left and
                     // then to the one above.
                     n = GameState.wallLayer.getCell(k - 1, l);
                     final int ground = GameState.groundLayer.getCell(k - 1, l);
                     int cost = 0;
                     if (GameState.spikeLayer.getCell(k - 1, l) == 0) {
                        if (ground >= 24 && ground <= 33) {
                           cost = n2 + 1;
                        }
                        else if (n == 0) {
                           cost = n2 + 3;
                        }
                        else if (n <= 8) {
                           cost = n2 + 18 - n * 2;
                        }
                     }
                     if (Hunter.distances[k - 1][l] == 0 || cost < Hunter.distances[k - 1][l]) {
                        Hunter.distances[k - 1][l] = cost;
                     }
                  }
                  if (l > 0) {
                     n = GameState.wallLayer.getCell(k, l - 1);
                     final int ground = GameState.groundLayer.getCell(k, l - 1);
                     int cost = 0;
                     if (GameState.spikeLayer.getCell(k, l - 1) == 0) {
                        if (ground >= 24 && ground <= 33) {
                           cost = n2 + 1;
                        }
                        else if (n == 0) {
                           cost = n2 + 3;
                        }
                        else if (n <= 8) {
                           cost = n2 + 18 - n * 2;
                        }
                     }
                     if (Hunter.distances[k][l - 1] == 0 || cost < Hunter.distances[k][l - 1]) {
                        Hunter.distances[k][l - 1] = cost;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * The hunter only decides while moveLeft and flags are both 0; the base update runs on every
    * call.
    */
   public final void update() {
      if (this.moveLeft == 0 && this.flags == 0) {
         this.think();
      }
      super.update();
   }

   /**
    * The shot is removed before anything else, even when it does no damage. A hit from a
    * Hunter-owned shot reaches the base handler only while GameState.soundOn is true.
    */
   public final void onShot(final int x, final int y, final Enemy shot) {
      shot.unregister();
      if (!GameState.soundOn && shot.owner instanceof Hunter) {
         return;
      }
      super.onShot(x, y, shot);
   }

   public static boolean spawn(final int offX, final int offY, int w, int h, final int z, final int type, int level, final Image ringsImage, final int spawnFlags) {
      int x = 0;
      int y = 0;
      if (!GameState.hasBossFlag) {
         // Outside boss mode, a random slot from 1 to gateCount is chosen. If something already
         // occupies it, the spawn is skipped.
         final int gate = GameState.randomInRange(1, GameState.gateCount + 1);
         if (((Bullet) GameState.spawnPoints.elementAt(gate)).findCollidingObject() == null) {
            x = ((Bullet) GameState.spawnPoints.elementAt(gate)).x;
            y = ((Bullet) GameState.spawnPoints.elementAt(gate)).y;
         }
      }
      else {
         // In boss mode, the gate with the lowest phase among those with spawns left is taken; if
         // none has spawns left, gate 1 is used. Neither branch ever picks index 0 of spawnPoints.
         int lowestPhase = 99;
         int gate = 1;
         for (int i = 1; i <= GameState.gateCount; ++i) {
            if (((Bullet) GameState.spawnPoints.elementAt(i)).phase < lowestPhase && ((Bullet) GameState.spawnPoints.elementAt(i)).spawnsLeft > 0) {
               lowestPhase = ((Bullet) GameState.spawnPoints.elementAt(i)).phase;
               gate = i;
            }
         }
         if (((Bullet) GameState.spawnPoints.elementAt(gate)).findCollidingObject() == null) {
            // spawnsLeft is lowered only while positive, so it never drops below 0.
            if (((Bullet) GameState.spawnPoints.elementAt(gate)).spawnsLeft > 0) {
               --((Bullet) GameState.spawnPoints.elementAt(gate)).spawnsLeft;
            }
            x = ((Bullet) GameState.spawnPoints.elementAt(gate)).x;
            y = ((Bullet) GameState.spawnPoints.elementAt(gate)).y;
         }
      }
      // Position (0, 0) doubles as the no-spawn marker. A blocked gate, or a spawn point at the
      // origin, ends the call with false and no reserve change.
      if (x == 0 && y == 0) {
         return false;
      }
      final Hunter hunter;
      // Type 6 and any unlisted type fall to default. Every case builds the hunter, sets its
      // stats, facing and tier, and lowers its own reserve counter. Types 1 to 3 use the light
      // tank image; types 4, 5 and default use the heavy one.
      switch (type) {
         default: {
            (hunter = new Hunter(GameState.heavyTankImage, x, y, offX, offY, false, w, h, z, level, ringsImage, spawnFlags)).setStats(12, 12, 0, 4, 2, 27, 22);
            hunter.configure(GameState.randomInRange(0, 4), 4, -3);
            hunter.setTier(1);
            GameState.hunterReserve6--;
            break;
         }
         case 5: {
            (hunter = new Hunter(GameState.heavyTankImage, x, y, offX, offY, false, w, h, z, level, ringsImage, spawnFlags)).setStats(8, 8, 0, 4, 1, 25, 20);
            hunter.configure(GameState.randomInRange(0, 4), 4, -2);
            hunter.setTier(1);
            GameState.hunterReserve5--;
            break;
         }
         case 4: {
            (hunter = new Hunter(GameState.heavyTankImage, x, y, offX, offY, false, w, h, z, level, ringsImage, spawnFlags)).setStats(7, 7, 0, 3, 1, 25, 20);
            hunter.configure(GameState.randomInRange(0, 4), 4, -3);
            hunter.setTier(0);
            GameState.hunterReserve4--;
            break;
         }
         case 3: {
            (hunter = new Hunter(GameState.lightTankImage, x, y, offX, offY, false, w, h, z, level, ringsImage, spawnFlags)).setStats(6, 6, 0, 2, 1, 25, 20);
            hunter.configure(GameState.randomInRange(0, 4), 4, -1);
            hunter.setTier(1);
            GameState.hunterReserve3--;
            break;
         }
         case 2: {
            (hunter = new Hunter(GameState.lightTankImage, x, y, offX, offY, false, w, h, z, level, ringsImage, spawnFlags)).setStats(5, 5, 0, 1, 1, 25, 20);
            hunter.configure(GameState.randomInRange(0, 4), 4, -2);
            hunter.setTier(1);
            GameState.hunterReserve2--;
            break;
         }
         case 1: {
            (hunter = new Hunter(GameState.lightTankImage, x, y, offX, offY, false, w, h, z, level, ringsImage, spawnFlags)).setStats(3, 3, 0, 1, 1, 28, 23);
            hunter.configure(GameState.randomInRange(0, 4), 4, -2);
            hunter.setTier(1);
            GameState.hunterReserve1--;
            break;
         }
      }
      // Walls and spikes block this hunter's movement.
      hunter.blockingLayers.addElement(GameState.wallLayer);
      hunter.blockingLayers.addElement(GameState.spikeLayer);
      ++GameState.gameScreen.enemiesSpawned;
      // reserves is rebuilt as the sum of all six counters rather than decremented, so it stays in
      // step with them.
      GameState.gameScreen.reserves = GameState.hunterReserve6 + GameState.hunterReserve4 + GameState.hunterReserve5 + GameState.hunterReserve1 + GameState.hunterReserve2 + GameState.hunterReserve3;
      return true;
   }
}
