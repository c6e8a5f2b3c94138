/*
 * Plays one explosion animation and then removes itself. launch picks the image, frame size and
 * draw offset by kind, and passes the frame count as z. update advances one frame per call and
 * lowers lifetime each time the last frame, z - 1, is shown, so a lifetime of 1 plays the
 * animation once. register layers the explosion against the bomber plane and records it in
 * explosionList.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class Projectile extends GameSprite {

   private int lifetime;

   private Projectile(Image image, int x, int y,
         int drawOffsetX, int drawOffsetY, boolean solid, 
         int frameWidth, int frameHeight, int z, int lifetime) 
   {
      super(image, x, y, drawOffsetX, drawOffsetY, solid, frameWidth, frameHeight, z);

      this.lifetime = lifetime;
      this.setFrame(0);
   }

   public final void update() {
      super.update();

      if (this.getFrame() == super.z - 1) {
         this.lifetime--;
      }

      if (this.lifetime <= 0) {
         this.unregister();
      } 
      else if (BattleCanvas.tick % 1L == 0L) {
         this.nextFrame();
      }
   }

   public final void register() {
      // While the bomber flies, the explosion goes in behind the plane and its shadow.
      // Otherwise it goes on top.
      if (GameState.gameScreen.bomberPlane != null) {
            GameState.layerManager.insert(GameState.gameScreen.bomberPlane, 0);
            GameState.layerManager.insert(GameState.gameScreen.bomberPlane.shadow, 1);
            GameState.layerManager.insert(this, 2);
         }
         else {
            GameState.layerManager.insert(this, 0);
         }
      
      GameState.explosionList.addElement(this);
   }

   public final void unregister() {
      super.unregister();
      super.dead = true;
   }

   public static void launch(final int x, final int y, final int kind) {
      // A kind other than 0, 1 or 2 creates nothing.
      switch (kind) {
         case 0: {
            new Projectile(GameState.smallExplosionImage, x, y, 3, 3, true, 15, 15, 13, 1);
            break;
         }
         case 1: {
            new Projectile(GameState.plasmaExplosionImage, x, y, 3, 3, true, 15, 15, 13, 1);
            break;
         }
         case 2: {
            new Projectile(GameState.bigExplosionImage, x, y, -5, -5, true, 30, 30, 10, 1);
            break;
         }
      } 
   }
}
