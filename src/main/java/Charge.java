/*
 * Charges are bombs placed on a 20-pixel tile grid and kept in the fixed GameState.chargeArray
 * slots. place builds a charge on the owner's tile and register files it both in the layer manager
 * and in a free slot; unregister undoes both. Each active charge counts down in update and then
 * calls the static blast, which Enemy and Explosion also use. blast walks every tile within a
 * Manhattan radius and damages units, turrets and fortresses, clears shots, powerups, inactive
 * enemy charges, walls and spikes.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A bomb placed on a tile and kept in a chargeArray slot. Only active charges count down; remote
 * ones are drawn even when inactive.
 */
public final class Charge extends GameSprite {

    public Unit owner;
    public boolean isRemote;
    public boolean active;
    /**
     * Decremented once per update, and only while active; the blast fires when it reaches zero, so
     * a fresh active charge explodes on its 100th update.
     */
    public int countdown;
    /**
     * Set by place from the bomb id and used in update to choose the radius, falloff and screen
     * shake, and in onCollide as the damage dealt.
     */
    public int blastPower;

    public final GameSprite getOwner() { return owner; }

    public Charge(Image img, int x, int y, int drawOffsetX, int drawOffsetY, int frameWidth, int frameHeight, int frame,
                  Unit owner, boolean remote, boolean active) {
        super(img, x, y, drawOffsetX, drawOffsetY, true, frameWidth, frameHeight, 0);
        this.active = false;
        this.countdown = 100;
        this.owner = owner;
        this.isRemote = remote;
        this.active = active;
        this.setFrame(frame);
        // An inactive charge that is not remote is hidden.
        this.setVisible(remote || active);
        super.flags = 0;
        // Counted at construction, even if register later finds no slot.
        ++GameState.chargesCreated;
    }

    /**
     * Returns null when no slot is free among the first chargeSlots slots, or when a charge
     * already sits on the owner's tile. The scan stops at the first empty slot, so later slots are
     * not checked.
     */
    public static Charge place(Unit owner, int bombId) {
        int slot = -1;
        int pow = 0;
        int frame = 0;
        int tx = owner.tileX();
        int ty = owner.tileY();
        // A charge already on this tile is only found if it sits before the first empty slot.
        for (int i = 0; i < GameState.chargeSlots; ++i) {
            if (GameState.chargeArray[i] == null) {
                slot = i;
                break;
            }
            if (GameState.chargeArray[i].isAtTile(tx, ty)) {
                return null;
            }
        }
        if (slot == -1) return null;
        // Example: bombId 14 gives power 10 and frame 3. Any id not listed gets power 3 and frame
        // 0.
        switch (bombId) {
            case 11: pow = 9; frame = 2; break;
            case 13: pow = 9; frame = 3; break;
            case 14: pow = 10; frame = 3; break;
            case 12: pow = 7; frame = 3; break;
            case 10: pow = 5; frame = 1; break;
            default: pow = 3; frame = 0; break;
        }
        Charge charge = new Charge(GameState.minesImage, tx * 20, ty * 20, 0, 0, 20, 20, frame, owner,
                                   owner.remoteBombs, bombId >= 12);
        charge.blastPower = pow;
        return charge;
    }

    public final void register() {
        int anchor = 0;
        for (int i = 0; i < GameState.layerManager.getSize(); ++i) {
            if (GameState.layerManager.getLayerAt(i) == GameState.gameScreen.player) {
                anchor = i;
                break;
            }
        }
        // Goes two places after the player's layer. If the player layer is not found, anchor stays
        // 0 and the index is 2.
        GameState.layerManager.insert(this, anchor + 2);
        for (int i = 0; i < GameState.chargeSlots; ++i) {
            if (GameState.chargeArray[i] == null) {
                GameState.chargeArray[i] = this;
                return;
            }
        }
        // No free slot, so the sprite is taken back out of the layer manager and the charge is not
        // drawn without being tracked.
        GameState.layerManager.remove(this);
    }

    public final void unregister() {
        GameState.layerManager.remove(this);
        // Only the first slot holding this charge is cleared.
        for (int i = 0; i < GameState.chargeSlots; ++i) {
            if (GameState.chargeArray[i] == this) {
                GameState.chargeArray[i] = null;
                return;
            }
        }
    }

    /**
     * The target is cast to Unit, so only Unit targets are handled. The charge is removed first,
     * then the effect is shown, then blastPower is dealt as damage.
     */
    public final void onCollide(int x, int y, GameSprite target, TiledLayer wall) {
        this.unregister();
        Projectile.launch(x, y, 2);
        ((Unit) target).takeDamage(blastPower, this, x, y);
    }

    /**
     * x and y are pixels and are floored to a tile. Damage on each tile is power minus falloff
     * times the Manhattan distance. Example: power 9, radius 2, falloff 1 covers 13 tiles, with 9
     * at the center, 8 next to it and 7 on the rim.
     */
    public static void blast(int x, int y, int radius, int power, int falloff, boolean damageWalls) {
        int col = x / 20;
        int row = y / 20;
        BattleCanvas.replaceTile(col, row);
        for (int i = col - radius; i <= col + radius; ++i) {
            for (int j = row - radius; j <= row + radius; ++j) {
                int distX = Math.abs(col - i);
                int distY = Math.abs(row - j);
                if (distX + distY > radius) continue;
                int damage = power - (distX + distY) * falloff;
                // Rim tiles get effect 0 unless power is 9, 10 or 11. Inner tiles, and every tile
                // at those powers, get effect 2.
                int effect = distX + distY == radius &&
                          power != 9 && power != 11 && power != 10 ? 0 : 2;
                Projectile.launch(i * 20, j * 20, effect);
                for (int k = 0; k < GameState.allEntities.size(); ++k) {
                    // The damage is always credited to the player sprite, whoever set the blast
                    // off.
                    if (((Unit) GameState.allEntities.elementAt(k)).isAtTile(i, j)) {
                        ((Unit) GameState.allEntities.elementAt(k)).takeDamage(damage, GameState.gameScreen.player, x, y);
                    }
                }
                for (int k = 0; k < GameState.shotList.size(); ++k) {
                    if (((Enemy) GameState.shotList.elementAt(k)).isAtTile(i, j) &&
                        ((Enemy) GameState.shotList.elementAt(k)).kind != 7) {
                        ((Enemy) GameState.shotList.elementAt(k)).unregister();
                    }
                }
                for (int k = 0; k < GameState.powerupList.size(); ++k) {
                    if (((Mine) GameState.powerupList.elementAt(k)).isAtTile(i, j)) {
                        ((Mine) GameState.powerupList.elementAt(k)).unregister();
                    }
                }
                // Only inactive charges not owned by the player are cleared. Active ones and the
                // player's own survive the blast.
                for (int k = 0; k < GameState.chargeSlots; ++k) {
                    if (GameState.chargeArray[k] != null &&
                        GameState.chargeArray[k].isAtTile(i, j) &&
                        GameState.chargeArray[k].owner != GameState.gameScreen.player &&
                        !GameState.chargeArray[k].active) {
                        GameState.chargeArray[k].unregister();
                    }
                }
                if (BattleCanvas.isInBounds(i, j)) {
                    // Wall cells below 9 are always cleared. Cell 11 is cleared only when
                    // damageWalls is set, and all other values stay.
                    if (GameState.wallLayer.getCell(i, j) < 9 ||
                        GameState.wallLayer.getCell(i, j) == 11 && damageWalls) {
                        GameState.wallLayer.setCell(i, j, 0);
                    }
                    if (damageWalls && GameState.spikeLayer.getCell(i, j) != 0) {
                        GameState.spikeLayer.setCell(i, j, 0);
                    }
                    for (int k = 0; k < 12; ++k) {
                        if (GameState.fortressArray[k] != null &&
                            GameState.fortressArray[k].isAtTile(i, j)) {
                            GameState.fortressArray[k].applyDamage(null, power);
                        }
                    }
                }
                // Turrets are checked even on tiles outside isInBounds, and they take triple the
                // tile damage.
                for (int k = 0; k < 40; ++k) {
                    if (GameState.turretArray[k] != null &&
                        GameState.turretArray[k].isAtTile(i, j)) {
                        GameState.turretArray[k].takeDamage(i, j, damage * 3, true, 0, true);
                    }
                }
            }
        }
    }

    public final void update() {
        if (!active) return;
        --countdown;
        if (BattleCanvas.tick % 3L == 0L) {
            // Toggles between frames 3 and 4 every third tick, so a charge that started on frame 1
            // or 2 switches to 3 on the first toggle.
            this.setFrame(this.getFrame() == 3 ? 4 : 3);
        }
        if (countdown == 0) {
            this.unregister();
            // A power of 10 or more gives radius 3; only power 7 uses falloff 2. Example: power 7
            // gives 7, 5 and 3 over radius 2, and power 10 gives 10 down to 7 over radius 3.
            Charge.blast(super.x, super.y, blastPower >= 10 ? 3 : 2, blastPower,
                         blastPower == 7 ? 2 : 1, true);
            // Shake tiers: power up to 5 is light, 6 to 8 is medium, and anything above is heavy.
            if (blastPower <= 5) {
                GameState.gameScreen.shakeFrames = 10;
                GameState.gameScreen.shakeAmplitude = 10;
            } else if (blastPower <= 8) {
                GameState.gameScreen.shakeFrames = 20;
                GameState.gameScreen.shakeAmplitude = 15;
            } else {
                GameState.gameScreen.shakeFrames = 45;
                GameState.gameScreen.shakeAmplitude = 35;
            }
        }
    }
}
