import javax.microedition.lcdui.Image;

public final class Hunter extends Unit {

   public int retries;
   public int level;
   public static int[][] distances;
   public static int targetCol;
   public static int targetRow;
   public static int[][] costs;
   public static boolean reverse;
   public int range;

   private static synchronized void allocTables() {
      if (distances == null) {
         distances = new int[GameState.mapWidth][GameState.mapHeight];
      }
      if (costs == null) {
         costs = new int[GameState.mapWidth][GameState.mapHeight];
      }
   }

   private Hunter(Image image, int col, int row, int colOffset, int rowOffset,
                  boolean visible, int priority, int fpi,
                  int frameHeight, int level, Image image2, int spawnFlags) {
      super(image, col, row, colOffset, rowOffset, visible, priority, fpi, frameHeight, image2, spawnFlags);
      this.retries = 0;
      // The value 4 is overwritten at once by the argument.
      this.level = 4;
      this.level = level;
      this.range = 7;
      ((Body) this).isRespawning = true;
      // The path tables are static and shared by every hunter. They are sized once from the map
      // dimensions and are not resized later.
      if (Hunter.distances == null || Hunter.costs == null) {
         allocTables();
      }
   }

   public final void setTier(final int tier) {
      ((Body) this).tier = tier;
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
      int n = -1;
      // The range box is checked first; each scan then also stops after range steps, at the map
      // edge, or at a wall cell of 9 or more. The scan starts at i = 0, the hunter's own tile, so
      // the hunter's tile itself has to be passable. Direction codes are 0 down, 1 left, 2 up and
      // 3 right.
      if (Math.abs(row0 - row1) <= this.range && Math.abs(col0 - col1) <= this.range) {
         if (row0 == row1) {
            if (col0 < col1) {
               i = 0;
               while (i < this.range && col0 + i < GameState.mapWidth && GameState.wallLayer.getCell(col0 + i, row0) < 9) {
                  if (col0 + i == col1) {
                     n = 3;
                     break;
                  }
                  ++i;
               }
            }
            else {
               i = 0;
               while (i < this.range && col0 - i >= 0 && GameState.wallLayer.getCell(col0 - i, row0) < 9) {
                  if (col0 - i == col1) {
                     n = 1;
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
                     n = 0;
                     break;
                  }
                  ++i;
               }
            }
            else {
               i = 0;
               while (i < this.range && row0 - i >= 0 && GameState.wallLayer.getCell(col0, row0 - i) < 9) {
                  if (row0 - i == row1) {
                     n = 2;
                     break;
                  }
                  ++i;
               }
            }
         }
         // When the player is inside the box but not on the same row or column, n stays -1.
         return n;
      }
      return -1;
   }

   public final boolean tryMove(final int direction, final boolean flag) {
      int tileX = this.tileX();
      int tileY = this.tileY();
      // When flag is set, the probe is mirrored, so the tile checked is the one behind the hunter
      // instead of the one in front.
      final int n = flag ? -1 : 1;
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
      // Any entity already on the target tile blocks the move. The hunter is one of those entities
      // too, but the target tile is never its own tile.
      for (int i = 0; i < GameState.allEntities.size(); ++i) {
         final Unit unit;
         if ((unit = (Unit) GameState.allEntities.elementAt(i)).tileX() == tileX && unit.tileY() == tileY) {
            return false;
         }
      }
      return super.tryMove(direction, flag);
   }

   public final void refresh() {
      super.refresh();
   }

   private void think() {
      // While a revive is scheduled, the hunter stops chasing and just wanders in a random
      // direction.
      if (GameState.gameScreen.reviveScheduled) {
         this.tryMove(GameState.randomInRange(0, 4), false);
         return;
      }
      final int lineOfSightDir = this.lineOfSightDir();
      if (lineOfSightDir > -1) {
         if (((Tank2) this).direction == lineOfSightDir) {
            this.fire();
         }
         else {
            ((Tank2) this).turnTo(lineOfSightDir);
         }
         // After lining up, the hunter usually holds position and shoots. It only advances on
         // about a 1 in 60 chance, or once retries has reached 2.
         if (GameState.randomInRange(0, 60) == 0 || this.retries >= 2) {
            this.tryMove(((Tank2) this).direction, false);
         }
         return;
      }
      final int tileX = this.tileX();
      final int tileY = this.tileY();
      // Neighbours off the map read as 0. The chooser below treats 0 as unreachable, so the hunter
      // never picks a move off the edge.
      final int n = (tileY > 0) ? Hunter.distances[tileX][tileY - 1] : 0;
      final int n2 = (tileY < GameState.mapHeight - 1) ? Hunter.distances[tileX][tileY + 1] : 0;
      final int n3 = (tileX > 0) ? Hunter.distances[tileX - 1][tileY] : 0;
      final int n4 = (tileX < GameState.mapWidth - 1) ? Hunter.distances[tileX + 1][tileY] : 0;
      // The best value starts at 100, so any reachable neighbour with a distance under 100 can
      // win. The checks run in a fixed order: the current heading first, then the sides, with
      // reverse last. Because each check uses strict ">", the earlier direction wins a tie, which
      // gives the hunter a preference for keeping its heading.
      int n5 = 100;
      int direction = -1;
      if (((Tank2) this).direction == 0) {
         if (n5 > n2 && n2 > 0) {
            n5 = n2;
            direction = 0;
         }
         if (n5 > n3 && n3 > 0) {
            n5 = n3;
            direction = 1;
         }
         if (n5 > n4 && n4 > 0) {
            n5 = n4;
            direction = 3;
         }
         // This last check does not update n5, since nothing compares against it afterwards.
         if (n5 > n && n > 0) {
            direction = 2;
         }
      }
      else if (((Tank2) this).direction == 1) {
         if (n5 > n3 && n3 > 0) {
            n5 = n3;
            direction = 1;
         }
         if (n5 > n2 && n2 > 0) {
            n5 = n2;
            direction = 0;
         }
         if (n5 > n && n > 0) {
            n5 = n;
            direction = 2;
         }
         if (n5 > n4 && n4 > 0) {
            direction = 3;
         }
      }
      else if (((Tank2) this).direction == 2) {
         if (n5 > n && n > 0) {
            n5 = n;
            direction = 2;
         }
         if (n5 > n3 && n3 > 0) {
            n5 = n3;
            direction = 1;
         }
         if (n5 > n4 && n4 > 0) {
            n5 = n4;
            direction = 3;
         }
         if (n5 > n2 && n2 > 0) {
            direction = 0;
         }
      }
      else if (((Tank2) this).direction == 3) {
         if (n5 > n4 && n4 > 0) {
            n5 = n4;
            direction = 3;
         }
         if (n5 > n2 && n2 > 0) {
            n5 = n2;
            direction = 0;
         }
         if (n5 > n && n > 0) {
            n5 = n;
            direction = 2;
         }
         if (n5 > n3 && n3 > 0) {
            direction = 1;
         }
      }
      // If every neighbour is 0, direction stays -1 and the hunter does not move this tick.
      if (direction > -1) {
         this.tryMove(direction, false);
      }
      int cell = 0;
      switch (((Tank2) this).direction) {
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
      // A non-zero wall cell directly ahead is treated as a target, so the hunter fires into walls
      // that block its heading.
      if (cell > 0) {
         this.fire();
      }
      // On top of that, there is roughly a 1 in 10 chance of firing every tick.
      if (GameState.randomInRange(0, 10) == 0) {
         this.fire();
      }
   }

   public static void setTarget(final int n, final int n2) {
      Hunter.targetCol = n;
      Hunter.targetRow = n2;
      // Only distances is checked here. Because allocTables fills in both tables, costs is created
      // along with it.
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
      // Each call flips the sweep order, so two calls cover both the down-right and the up-left
      // passes. A single call only relaxes toward higher indices or toward lower ones.
      reverse = !reverse;
      // The source cell is pinned at 1 so that 0 keeps meaning "not reached yet". Every path cost
      // is therefore at least 1 more than its neighbour.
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
                     final int n7 = GameState.groundLayer.getCell(i + 1, j);
                     int n9 = 0;
                     if (GameState.spikeLayer.getCell(i + 1, j) == 0) {
                        // Ground tiles 24..33 cost 1, an empty wall cell costs 3, and wall values
                        // 1..8 cost 18 - 2 * value. For example, a wall value of 8 costs 2 and a
                        // value of 1 costs 16. Wall values above 8, or any spike, leave the cost at
                        // 0, which marks the cell as unreachable.
                        if (n7 >= 24 && n7 <= 33) {
                           n9 = n2 + 1;
                        }
                        else if (n == 0) {
                           n9 = n2 + 3;
                        }
                        else if (n <= 8) {
                           n9 = n2 + 18 - n * 2;
                        }
                     }
                     // A computed 0 also overwrites the cell, so a blocked cell is reset to unreached
                     // even if it held a distance before.
                     if (Hunter.distances[i + 1][j] == 0 || n9 < Hunter.distances[i + 1][j]) {
                        Hunter.distances[i + 1][j] = n9;
                     }
                  }
                  if (j < GameState.mapHeight - 1) {
                     n = GameState.wallLayer.getCell(i, j + 1);
                     final int n10 = GameState.groundLayer.getCell(i, j + 1);
                     int n12 = 0;
                     if (GameState.spikeLayer.getCell(i, j + 1) == 0) {
                        if (n10 >= 24 && n10 <= 33) {
                           n12 = n2 + 1;
                        }
                        else if (n == 0) {
                           n12 = n2 + 3;
                        }
                        else if (n <= 8) {
                           n12 = n2 + 18 - n * 2;
                        }
                     }
                     if (Hunter.distances[i][j + 1] == 0 || n12 < Hunter.distances[i][j + 1]) {
                        Hunter.distances[i][j + 1] = n12;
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
                     n = GameState.wallLayer.getCell(k - 1, l);
                     final int n13 = GameState.groundLayer.getCell(k - 1, l);
                     int n15 = 0;
                     if (GameState.spikeLayer.getCell(k - 1, l) == 0) {
                        if (n13 >= 24 && n13 <= 33) {
                           n15 = n2 + 1;
                        }
                        else if (n == 0) {
                           n15 = n2 + 3;
                        }
                        else if (n <= 8) {
                           n15 = n2 + 18 - n * 2;
                        }
                     }
                     if (Hunter.distances[k - 1][l] == 0 || n15 < Hunter.distances[k - 1][l]) {
                        Hunter.distances[k - 1][l] = n15;
                     }
                  }
                  if (l > 0) {
                     n = GameState.wallLayer.getCell(k, l - 1);
                     final int n16 = GameState.groundLayer.getCell(k, l - 1);
                     int n18 = 0;
                     if (GameState.spikeLayer.getCell(k, l - 1) == 0) {
                        if (n16 >= 24 && n16 <= 33) {
                           n18 = n2 + 1;
                        }
                        else if (n == 0) {
                           n18 = n2 + 3;
                        }
                        else if (n <= 8) {
                           n18 = n2 + 18 - n * 2;
                        }
                     }
                     if (Hunter.distances[k][l - 1] == 0 || n18 < Hunter.distances[k][l - 1]) {
                        Hunter.distances[k][l - 1] = n18;
                     }
                  }
               }
            }
         }
      }
   }

   public final void update() {
      if (((Body) this).moveLeft == 0 && ((GameSprite) this).flags == 0) {
         this.think();
      }
      super.update();
   }

   public final void onShot(final int n, final int n2, final Enemy enemy) {
      enemy.unregister();
      if (!GameState.soundOn && enemy.owner instanceof Hunter) {
         return;
      }
      super.onShot(n, n2, enemy);
   }

   public static boolean spawn(final int n, final int n2, int n3, int n4, final int n5, final int n6, int n7, final Image image, final int n8) {
      int n9 = 0;
      int n10 = 0;
      if (!GameState.hasBossFlag) {
         // Outside boss mode, a random slot from 1 to gateCount is chosen. If something already
         // occupies it, the spawn is skipped.
         final int randomInRange = GameState.randomInRange(1, GameState.gateCount + 1);
         if (((Bullet) GameState.spawnPoints.elementAt(randomInRange)).findCollidingObject() == null) {
            n9 = ((Bullet) GameState.spawnPoints.elementAt(randomInRange)).x;
            n10 = ((Bullet) GameState.spawnPoints.elementAt(randomInRange)).y;
         }
      }
      else {
         int n11 = 99;
         int n12 = 1;
         // In boss mode, the spawn point is the slot with the lowest phase that still has a timer
         // above 0. Each spawn there uses up one unit of its timer.
         for (int i = 1; i <= GameState.gateCount; ++i) {
            if (((Bullet) GameState.spawnPoints.elementAt(i)).phase < n11 && ((Bullet) GameState.spawnPoints.elementAt(i)).spawnsLeft > 0) {
               n11 = ((Bullet) GameState.spawnPoints.elementAt(i)).phase;
               n12 = i;
            }
         }
         if (((Bullet) GameState.spawnPoints.elementAt(n12)).findCollidingObject() == null) {
            if (((Bullet) GameState.spawnPoints.elementAt(n12)).spawnsLeft > 0) {
               final Bullet bullet = (Bullet) GameState.spawnPoints.elementAt(n12);
               --bullet.spawnsLeft;
            }
            n9 = ((Bullet) GameState.spawnPoints.elementAt(n12)).x;
            n10 = ((Bullet) GameState.spawnPoints.elementAt(n12)).y;
         }
      }
      // A position of (0,0) doubles as "no spawn point found", so a real spawn point at the origin
      // can never be used.
      if (n9 == 0 && n10 == 0) {
         return false;
      }
      final Hunter hunter;
      switch (n6) {
         default: {
            (hunter = new Hunter(GameState.heavyTankImage, n9, n10, n, n2, false, n3, n4, n5, n7, image, n8)).setStats(12, 12, 0, 4, 2, 27, 22);
            hunter.configure(GameState.randomInRange(0, 4), 4, -3);
            hunter.setTier(1);
            GameState.hunterReserve6--;
            break;
         }
         case 5: {
            (hunter = new Hunter(GameState.heavyTankImage, n9, n10, n, n2, false, n3, n4, n5, n7, image, n8)).setStats(8, 8, 0, 4, 1, 25, 20);
            hunter.configure(GameState.randomInRange(0, 4), 4, -2);
            hunter.setTier(1);
            GameState.hunterReserve5--;
            break;
         }
         case 4: {
            (hunter = new Hunter(GameState.heavyTankImage, n9, n10, n, n2, false, n3, n4, n5, n7, image, n8)).setStats(7, 7, 0, 3, 1, 25, 20);
            hunter.configure(GameState.randomInRange(0, 4), 4, -3);
            hunter.setTier(0);
            GameState.hunterReserve4--;
            break;
         }
         case 3: {
            (hunter = new Hunter(GameState.lightTankImage, n9, n10, n, n2, false, n3, n4, n5, n7, image, n8)).setStats(6, 6, 0, 2, 1, 25, 20);
            hunter.configure(GameState.randomInRange(0, 4), 4, -1);
            hunter.setTier(1);
            GameState.hunterReserve3--;
            break;
         }
         case 2: {
            (hunter = new Hunter(GameState.lightTankImage, n9, n10, n, n2, false, n3, n4, n5, n7, image, n8)).setStats(5, 5, 0, 1, 1, 25, 20);
            hunter.configure(GameState.randomInRange(0, 4), 4, -2);
            hunter.setTier(1);
            GameState.hunterReserve2--;
            break;
         }
         case 1: {
            (hunter = new Hunter(GameState.lightTankImage, n9, n10, n, n2, false, n3, n4, n5, n7, image, n8)).setStats(3, 3, 0, 1, 1, 28, 23);
            hunter.configure(GameState.randomInRange(0, 4), 4, -2);
            hunter.setTier(1);
            GameState.hunterReserve1--;
            break;
         }
      }
      ((Body) hunter).blockingLayers.addElement(GameState.wallLayer);
      ((Body) hunter).blockingLayers.addElement(GameState.spikeLayer);
      final BattleCanvas gameScreen = GameState.gameScreen;
      ++gameScreen.enemiesSpawned;
      // The reserve count is recomputed from the six per-type counters after one of them has been
      // decremented.
      GameState.gameScreen.reserves = GameState.hunterReserve6 + GameState.hunterReserve4 + GameState.hunterReserve5 + GameState.hunterReserve1 + GameState.hunterReserve2 + GameState.hunterReserve3;
      return true;
   }
}
