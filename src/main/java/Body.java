import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A moving body: tanks and the bodies they fire. Tanks move from tile to tile and stop on a
 * blocked tile; fired bodies fly on in their direction and test the cell just ahead of them on
 * every step.
 */
public class Body extends Tank2 {

   public int dir = 0;              // direction of the current move: 0 down, 1 left, 2 up, 3 right
   public int speed = 1;            // pixels per step
   public int tickStep = 0;         // pixels moved by the last update
   public boolean blocked = false;   // left by onCollide and checkCollisions: true stops the body
   public int moveLeft = 0;         // pixels left of the current move, 0 when the body is idle
   public int motionState = 0;      // 1 slows the body down, -1 gives it back its speed
   public int speedState = 0;       // negative while slowed: every third step is skipped
   public boolean isRespawning = false;
   public int tier = 0;
   public Vector blockingLayers = new Vector();   // the TiledLayers whose cells stop this body

   /**
    * Step per direction, indexed by dir: 0 adds +1 to y (down), 1 adds -1 to x, 2 adds -1 to y, 3
    * adds +1 to x. The order must match the dir codes used everywhere else.
    */
   private static final int[] DX = { 0, -1, 0, 1 };
   private static final int[] DY = { 1, 0, -1, 0 };

   public Body(Image image, int x, int y, int offX, int offY, boolean solid, int w, int h, int z) {
      super(image, x, y, offX, offY, solid, w, h, z);
   }

   public final void setLayerCount(int n) {
      this.blockingLayers = new Vector(n);
   }

   public final void setSpeed(int speed) {
      this.speed = speed;
   }

   // Off the map once the body's tile leaves it; Enemy overrides it.
   public boolean isOutOfBounds(int x, int y) {
      // Bounds are in pixels of a tile's top-left corner. For example, with mapWidth 10 the
      // largest allowed x is 180.
      return x < 0 || y < 0 || x > (GameState.mapWidth - 1) * 20 || y > (GameState.mapHeight - 1) * 20;
   }

   // Turns first when the facing differs; back moves the other way without turning.
   public boolean tryMove(int dir, boolean back) {
      // When turnTo leaves the facing unchanged, the move is refused and has to be asked for again
      // on a later call.
      if (!back && dir != super.direction) {
         turnTo(dir);
         if (dir != super.direction) {
            return false;
         }
      }
      return moveTo(dir, back);
   }

   // Starts a move of one tile; false while a move or a turn runs, or when the tile is blocked.
   public boolean moveTo(int dir, boolean back) {
      if (this.moveLeft > 0 || super.flags != 0) {
         return false;
      }
      // Reverses the direction, so 1 (left) becomes 3 (right), without changing the facing.
      int d = back ? (dir + 2) % 4 : dir;
      // Only non-Enemy bodies test the whole target tile before starting. Enemy bodies test the
      // cell ahead on every step in update instead.
      if (!(this instanceof Enemy)) {
         int nx = super.x + DX[d] * 20;
         int ny = super.y + DY[d] * 20;
         if (isOutOfBounds(nx, ny) || isBlockedAt(nx, ny, nx / 20, ny / 20)) {
            return false;
         }
      }
      this.dir = d;
      // 20 pixels is one tile. At speed 2 the move takes 10 steps.
      this.moveLeft = 20;
      return true;
   }

   // Calls onCollide for a layer with a cell at (col, row); the blocked flag it leaves tells whether
   // the body stops.
   private boolean isBlockedAt(int x, int y, int col, int row) {
      // Cells off the map never block here; leaving the map is handled by isOutOfBounds.
      if (col < 0 || row < 0 || col >= GameState.mapWidth || row >= GameState.mapHeight) {
         return false;
      }
      for (int i = 0; i < this.blockingLayers.size(); i++) {
         TiledLayer layer = (TiledLayer) this.blockingLayers.elementAt(i);
         if (layer.getCell(col, row) != 0) {
            // Set before onCollide so the handler can clear it and let the body pass through this
            // layer.
            this.blocked = true;
            onCollide(x, y, null, layer);
            if (this.blocked) {
               return true;
            }
         }
      }
      return false;
   }

   public void checkCollisions() {
      this.blocked = false;
   }

   // Called when the body reaches the end of a move.
   public void refresh() {
      if (this instanceof Enemy) {
         moveTo(super.direction, false);
      }
   }

   public void update() {
      super.update();
      if (this.motionState != 0) {
         this.speedState = this.motionState > 0 ? -1 : 0;
         this.motionState = 0;
      }
      this.tickStep = 0;
      // While slowed, ticks divisible by 3 move nothing, so two of every three ticks still move.
      if (this.moveLeft <= 0 || this.speedState < 0 && BattleCanvas.tick % 3L == 0L) {
         return;
      }
      // Clipped so the move ends exactly on the tile edge. At speed 3 the steps are six of 3, then
      // one of 2.
      int step = this.speed < this.moveLeft ? this.speed : this.moveLeft;
      int nx = super.x + DX[this.dir] * step;
      int ny = super.y + DY[this.dir] * step;
      if (this instanceof Enemy) {
         if (isOutOfBounds(nx, ny)) {
            this.moveLeft = 0;
            unregister();
            return;
         }
         // the point just ahead of the leading edge
         int px = nx + (this.dir == 1 ? super.frameWidth - 22 : this.dir == 3 ? 20 : super.frameWidth / 2);
         int py = ny + (this.dir == 0 ? 20 : this.dir == 2 ? super.frameHeight - 22 : super.frameHeight / 2);
         if (isBlockedAt(nx, ny, px / 20, py / 20)) {
            this.moveLeft = 0;
            return;
         }
      }
      setPosition(nx, ny);
      this.moveLeft -= step;
      this.tickStep = step;
      // Clears blocked; an override may set it again for what the body touched.
      checkCollisions();
      // A blocked Enemy stops mid-move, and refresh is not called for that move.
      if (this.blocked && this instanceof Enemy) {
         this.moveLeft = 0;
      } else if (this.moveLeft == 0) {
         refresh();
      }
   }
}
