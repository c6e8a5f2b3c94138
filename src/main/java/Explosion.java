/*
 * A sprite and a separate shadow sprite that move diagonally up and to the right by 2 pixels on
 * each update. When x falls on a 20-pixel column within spread pixels of the target, and startX is
 * 0, a blast is set off at the sprite position. The constructor adds the shadow to the layers and
 * records the sprite as gameScreen.bomberPlane; unregister removes both sprites and clears that
 * reference.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Explosion extends GameSprite {

    public Sprite shadow;
    private int startX;
    private int targetX;
    private int targetY;
    private int bombPower;

    public Explosion(Image image, int startX, int offset, int targetX, int targetY, int bombPower) {
        // Starts offset pixels left of and below the target. Moving +2,-2 each update brings it
        // onto the target after offset/2 updates; for example, 100 takes 50 updates.
        super(image, targetX - offset, targetY + offset, -32, -32, true, 84, 84, 1);
        this.bombPower = 0;
        this.setFrame(0);
        this.bombPower = bombPower;
        this.startX = startX;
        this.targetX = targetX;
        this.targetY = targetY;
        this.shadow = new Sprite(image, 84, 84);
        this.shadow.setPosition(super.x - 10, super.y + 15);
        this.shadow.setFrame(1);
        // The shadow is inserted directly at layer index 1, apart from this sprite's own
        // registration.
        GameState.layerManager.insert(this.shadow, 1);
        GameState.gameScreen.bomberPlane = this;
    }

    public final void update() {
        super.setPosition(super.x + 2, super.y - 2);
        this.shadow.setPosition(super.x - 10, super.y + 15);
        int spread = 40;
        // An upgrades[8] level of 3 or more widens the trigger window from 40 to 60 pixels on each
        // axis.
        if (GameState.gameScreen.player.upgrades[8] >= 3) {
            spread = 60;
        }
        // With 2-pixel steps, x hits a multiple of 20 every 10 updates, but only if the starting x
        // is even. A nonzero startX turns off blasts entirely.
        if (super.x % 20 == 0 && Math.abs(super.x - this.targetX) <= spread &&
            Math.abs(super.y - this.targetY) <= spread && this.startX == 0) {
            int power = 10;
            // An upgrades[8] level of 2 or more raises the default power from 10 to 14.
            if (GameState.gameScreen.player.upgrades[8] >= 2) {
                power = 14;
            }
            if (this.bombPower > 0) {
                // A positive bombPower replaces the power and widens the radius to 3; falloff 0 gives
                // full power on every tile.
                power = this.bombPower;
            }
            Charge.blast(super.x, super.y, this.bombPower > 0 ? 3 : 2, power, 0, true);
            GameState.gameScreen.shakeFrames = 15;
            GameState.gameScreen.shakeAmplitude = 10;
        }
        // Leaving the top of the screen ends the run and clears bomberActive.
        if (super.y < -100) {
            this.unregister();
            GameState.gameScreen.bomberActive = false;
        }
    }

    public final void register() {
        super.register();
    }

    public final void unregister() {
        super.unregister();
        GameState.layerManager.remove(this);
        GameState.layerManager.remove(this.shadow);
        GameState.gameScreen.bomberPlane = null;
    }
}
