/*
 * Moving shot bodies drawn from the bullets sheet, each with an owner, a power and a kind that
 * picks its frame, offsets and reactions. spawn builds one, sets its speed, direction and blocking
 * layers and takes a first step with noCollide set; the caller then calls register to add it to
 * layer 0 and GameState.shotList. Each tick update moves it and runs any fuse. checkCollisions
 * handles units, turrets, other shots and fortresses, onCollide handles wall-layer hits, and
 * detonate handles kinds 8, 9 and 15. unregister sets removed and queues the body on
 * removedShotList, and the other methods check that flag afterwards.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class Enemy extends Body {

    /**
     * Hits on the owner are skipped, and shots from the same owner never collide with each other.
     * The owner also decides freezing and damage credit.
     */
    public GameSprite owner;
    public final GameSprite getOwner() { return owner; }
    /**
     * Dealt as damage. It is reduced when the shot passes through a turret or wins a clash with a
     * piercing shot.
     */
    public int power;
    /**
     * Chooses the frame variant, the spawn offsets, the wall-hit effect and the detonate
     * behaviour.
     */
    public int kind;
    public boolean piercing;
    /**
     * -128 means no fuse is running. Any other value counts down in update by tickStep until it
     * reaches zero or below.
     */
    public byte fuseTimer;
    /**
     * When set, the first unregister schedules a DelayedAction(1, 1000L).
     */
    public boolean returnsControl;
    public boolean removed;
    public boolean noCollide;
    public boolean hitOwner;
    public boolean ownerFlag; // owner's remoteBombs flag at creation time
    /**
     * Only checked in moveTo for frame-17 shots: the pixel distance from the owner to the point
     * one tile back along dir must stay within it.
     */
    public int range;

    public Enemy(Image sheet, int x, int y, int offX, int offY, boolean solid, int w, int h, int z, GameSprite owner, int power, int kind) {
        super(sheet, x, y, offX, offY, solid, w, h, z);
        this.power = 1;
        this.kind = 1;
        this.piercing = false;
        this.fuseTimer = -128;
        this.returnsControl = false;
        this.removed = false;
        this.noCollide = false;
        this.hitOwner = false;
        this.ownerFlag = false;
        this.range = Integer.MAX_VALUE;
        this.owner = owner;
        this.ownerFlag = owner instanceof Unit ? ((Unit) owner).remoteBombs : false;
        this.power = power;
        this.kind = kind;
        // Kinds 5 and 6 are piercing; any kind not listed is used directly as the frame index.
        switch (kind) {
            case 0:
            case 8:
            case 9:
                this.variant = 8;
                break;
            case 1:
            case 3:
                this.variant = 0;
                break;
            case 2:
            case 4:
                this.variant = 4;
                break;
            case 5:
            case 6:
                this.variant = 13;
                this.piercing = true;
                break;
            case 7:
                this.variant = 12;
                break;
            case 15:
                this.variant = 17;
                break;
            default:
                this.setFrame(kind);
                break;
        }
        // A 4x4 box at offset 10,10 sits at the center of the 24x24 frame that spawn uses.
        this.defineCollisionRectangle(10, 10, 4, 4);
    }

    /**
     * removed is set first so update and detonate ignore this body from now on. returnsControl
     * is cleared before the DelayedAction, so a second unregister schedules nothing.
     */
    public final void unregister() {
        this.removed = true;
        super.unregister();
        // The shot is queued on removedShotList here; other code works from that list.
        GameState.removedShotList.addElement(this);
        if (this.returnsControl) {
            this.returnsControl = false;
            new DelayedAction(1, 1000L, "");
        }
    }

    public final void register() {
        GameState.layerManager.insert(this, 0);
        GameState.shotList.addElement(this);
    }

    public final void onCollide(int x, int y, GameSprite target, TiledLayer wall) {
        // Kind 9 detonates on any wall contact, without the tile checks below.
        if (this.kind == 9) {
            this.detonate();
            return;
        }
        int col = 0;
        int row = 0;
        // Picks the tile just ahead of the shot's edge in its direction. Example with 24-pixel
        // frames and dir 1: col = (x + 2) / 20, so x = 58 gives col 3.
        switch (super.dir) {
            case 0:
                col = (x + super.frameWidth / 2) / 20;
                row = (y + 20) / 20;
                break;
            case 1:
                col = (x + super.frameWidth - 20 - 2) / 20;
                row = (y + super.frameHeight / 2) / 20;
                break;
            case 2:
                col = (x + super.frameWidth / 2) / 20;
                row = (y + super.frameHeight - 20 - 2) / 20;
                break;
            case 3:
                col = (x + 20) / 20;
                row = (y + super.frameHeight / 2) / 20;
                break;
        }
        // A tile off the map is ignored: the shot is neither removed nor blocked.
        if (col >= GameState.mapWidth || row >= GameState.mapHeight || col < 0 || row < 0) {
            return;
        }
        int tile = 0;
        if (wall == GameState.wallLayer) {
            tile = GameState.wallLayer.getCell(col, row);
            // A Tank's shot passes every wall tile except 12 and 13 while sfxEnabled is true, and
            // blocked is cleared so it keeps moving.
            if (this.owner instanceof Tank && GameState.sfxEnabled && (tile < 12 || tile > 13)) {
                super.blocked = false;
                return;
            }
            super.blocked = true;
            this.unregister();
            // Tiles 9 to 13 are never changed. Only an effect is shown, at the tile corner for
            // kinds 0, 5 and 6 or at the shot for kinds 1 to 4.
            if (tile >= 9 && tile <= 13) {
                switch (this.kind) {
                    case 5:
                    case 6:
                    case 0:
                        Projectile.launch(col * 20, row * 20, 2);
                        return;
                    case 2:
                    case 4:
                        Projectile.launch(x, y, 1);
                        return;
                    case 1:
                    case 3:
                        Projectile.launch(x, y, 0);
                        return;
                    default:
                        return;
                }
            }
            int damaged;
            // Each point of power adds 2 to the tile value. Example: tile 3 with power 2 becomes
            // 7, but with power 3 it reaches 9 and is cleared instead. An empty tile (0) is left
            // alone, though the shot is still removed.
            if ((damaged = tile + 2 * this.power) < 9 && tile > 0) {
                GameState.wallLayer.setCell(col, row, damaged);
                switch (this.kind) {
                    case 1:
                    case 3:
                        Projectile.launch(x, y, 0);
                        return;
                    case 2:
                    case 4:
                        Projectile.launch(x, y, 1);
                        return;
                    case 5:
                    case 6:
                    case 0:
                        Projectile.launch(x, y, 2);
                        return;
                    default:
                        return;
                }
            } else {
                if (tile > 0) {
                    GameState.wallLayer.setCell(col, row, 0);
                    Projectile.launch(col * 20, row * 20, 2);
                    // Tiles 14 and above are also cleared by any hit, since their sum is never
                    // below 9, but they do not shake the screen.
                    if (tile < 14) {
                        GameState.gameScreen.shakeFrames = 8;
                        GameState.gameScreen.shakeAmplitude = 7;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Skipped while a fuse runs or while noCollide is set, which spawn holds during the first step. Checks
     * run in order: units, turrets, other bodies, then powerups. The first hit returns, except in
     * the turret loop, which can hit several turrets.
     */
    public final void checkCollisions() {
        if (this.fuseTimer == -128 && !this.noCollide) {
            super.checkCollisions();
            // Kind 9 only gets the base class checks and never hits units, turrets, shots or
            // fortresses.
            if (this.kind == 9) return;

            for (int i = 0; i < GameState.allEntities.size(); ++i) {
                Unit unit = (Unit) GameState.allEntities.elementAt(i);
                // Skips the owner, and skips the player while a revive is scheduled. When soundOn
                // is set, a hit needs the player on one side: either the shot is the player's or
                // the unit is the player.
                if (unit != this.owner && (unit != GameState.gameScreen.player || !GameState.gameScreen.reviveScheduled) && super.collidesWith(unit, true) && (!GameState.soundOn || this.owner == GameState.gameScreen.player || unit == GameState.gameScreen.player)) {
                    unit.onShot(super.x, super.y, this);
                    // A piercing shot stays unblocked, but it still stops checking for this tick
                    // after hitting one unit.
                    if (!this.piercing) {
                        super.blocked = true;
                    }
                    return;
                }
            }
            // Turrets are checked only when soundOn is false, or when the owner is a Unit that is
            // not an ally.
            if (!GameState.soundOn || this.owner instanceof Unit && !((Unit) this.owner).isAlly) {
                for (int i = 0; i < 40; ++i) {
                    if (GameState.turretArray[i] != this.owner && GameState.turretArray[i] != null && super.collidesWith(GameState.turretArray[i], true)) {
                        // Kinds not listed pass their own value on as effect.
                        int effect = this.kind;
                        switch (this.kind) {
                            case 0:
                            case 5:
                            case 6:
                                effect = 2;
                                break;
                            case 1:
                            case 3:
                                effect = 0;
                                break;
                            case 2:
                            case 4:
                                effect = 1;
                                break;
                        }
                        // A turret with health at least equal to power stops the body. Otherwise
                        // the body loses that much power and goes on; takeDamage receives the
                        // power the body had when it hit.
                        int damage = this.power;
                        if (GameState.turretArray[i].health >= this.power) {
                            this.unregister();
                        } else {
                            this.power -= GameState.turretArray[i].health;
                        }
                        // The last argument is true only for shots owned by the player.
                        GameState.turretArray[i].takeDamage(super.x, super.y, damage, false, effect, this.owner == GameState.gameScreen.player);
                    }
                }
            }
            for (int j = 0; j < GameState.shotList.size(); ++j) {
                Enemy other = (Enemy) GameState.shotList.elementAt(j);
                // Only unfused bodies without noCollide of another owner can meet, and never kind 9.
                if (other != this && !other.noCollide && other.kind != 9 && other.fuseTimer == -128 && other.owner != this.owner && super.collidesWith(other, true)) {
                    // The other shot settles the clash, with this shot passed in as its opponent.
                    other.collide(other.x, other.y, this);
                    if (!this.piercing) {
                        super.blocked = true;
                    }
                    return;
                }
            }
            for (int k = 0; k < 12; ++k) {
                if (GameState.fortressArray[k] != null && super.collidesWith(GameState.fortressArray[k], true)) {
                    // The fortress decides through its return value whether the shot is blocked.
                    super.blocked = GameState.fortressArray[k].applyDamage(this, this.power);
                    return;
                }
            }
        }
    }

    public final boolean isOutOfBounds(int x, int y) {
        // True once the sprite is fully past the left or top edge, or has reached the right or
        // bottom edge. Example: with mapWidth 10, any x of 200 or more.
        return x <= -super.frameWidth || y <= -super.frameHeight || x >= GameState.mapWidth * 20 || y >= GameState.mapHeight * 20;
    }

    private void collide(int x, int y, Enemy other) {
        // Shots with a running fuse are not resolved here.
        if (other.fuseTimer != -128 || this.fuseTimer != -128) {
            return;
        }
        // A shot with zero power is simply removed, with no effect and no change to the other
        // shot.
        if (this.power == 0) {
            this.unregister();
            return;
        }
        // When either body is piercing, the stronger one survives with the difference. Example: 5
        // against 3 leaves this body with 2. Equal powers remove both. Two non-piercing bodies
        // always remove each other.
        if (this.piercing || other.piercing) {
            int diff = this.power - other.power;
            if (diff == 0) {
                this.unregister();
                other.unregister();
            }
            if (diff > 0) {
                other.unregister();
                this.power -= other.power;
            }
            if (diff < 0) {
                this.unregister();
                other.power -= this.power;
            }
        } else {
            this.unregister();
            other.unregister();
        }
        // The effect appears at the position of the shot running collide. Shake is set to zero,
        // which stops any shake that is under way.
        Projectile.launch(x, y, 2);
        GameState.gameScreen.shakeFrames = 0;
        GameState.gameScreen.shakeAmplitude = 0;
    }

    public final void update() {
        if (this.removed) {
            return;
        }
        // While the enemies are frozen, only the player's bodies move.
        if (GameState.gameScreen.enemiesFrozen && this.owner != GameState.gameScreen.player) {
            return;
        }
        super.update();
        if (this.fuseTimer != -128) {
            this.fuseTimer-= super.tickStep;
            if (this.fuseTimer <= 0) {
                // The fuse is reset to -128 before the blast, so the blast happens only once for
                // each fuse.
                this.fuseTimer = -128;
                this.unregister();
                // A shot with dir 1 moves 10 pixels right before it blasts.
                if (super.dir == 1) {
                    super.x+= 10;
                }
                // Fuse blasts never damage walls. Power 12 uses radius 3 and falloff 4, giving 12,
                // 8, 4 and 0 from center to rim. Other powers use radius 2 and falloff 2, so power
                // 6 gives 6, 4 and 2.
                Charge.blast(super.x, super.y, this.power == 12 ? 3 : 2, this.power, this.power == 12 ? 4 : 2, false);
                GameState.gameScreen.shakeFrames = 10;
                GameState.gameScreen.shakeAmplitude = 10;
            }
        }
    }

    public final void setFuse(int ticks) {
        // The int is narrowed to byte, so only 1 to 127 start a countdown that lasts more than one
        // tick.
        this.fuseTimer = (byte) ticks;
    }

    public final void detonate() {
        // Returns before resetting the owner's cooldown when the shot is already removed.
        if (this.removed) return;
        switch (this.kind) {
            case 8:
            case 9:
                this.unregister();
                int offX = 0;
                int offY = 0;
                // Dirs 0 and 3 move the blast center half a frame along the matching axis; other
                // dirs use the sprite position.
                switch (super.dir) {
                    case 0:
                        offY = super.frameHeight / 2;
                        break;
                    case 3:
                        offX = super.frameWidth / 2;
                        break;
                }
                // Kind 9 blasts with radius 2 and kind 8 with radius 1, both with falloff 1. Only
                // kind 8 damages walls.
                Charge.blast(super.x + offX, super.y + offY, this.kind == 9 ? 2 : 1, this.power, 1, this.kind == 8);
                GameState.gameScreen.shakeFrames = 15;
                GameState.gameScreen.shakeAmplitude = 15;
                if (this.kind == 8) {
                    int cx = (super.x + offX) / 20;
                    int cy = (super.y + offY) / 20;
                    // The blast already clears cells below 9 and cell 11. This step also clears
                    // any other non-empty center cell except 12 and 13.
                    if (GameState.wallLayer.getCell(cx, cy) != 0 && GameState.wallLayer.getCell(cx, cy) != 12 && GameState.wallLayer.getCell(cx, cy) != 13) {
                        GameState.wallLayer.setCell(cx, cy, 0);
                    }
                }
                break;
            // Kind 15 does not remove the shot. It sets the bomber state and schedules
            // DelayedAction(4, 250L).
            case 15:
                GameState.gameScreen.bomberActive = true;
                GameState.gameScreen.freezePaused = false;
                GameState.gameScreen.enemiesFrozen = GameState.gameScreen.freezeTicks > 0;
                new DelayedAction(4, 250L, "");
                break;
        }
        // Runs for every kind that gets past the removed check, so the owner can fire again at
        // once.
        if (this.owner instanceof Unit) {
            ((Unit) this.owner).shotCooldown = 0;
        }
    }

    private boolean isNearOwner() {
        int x = super.x;
        int y = super.y;
        switch (super.dir) {
            case 0:
                y += 20;
                break;
            case 1:
                x -= 20;
                break;
            case 2:
                y -= 20;
                break;
            case 3:
                x += 20;
                break;
        }
        // Manhattan distance in pixels. Example: a shot at (100,40) with dir 3 is measured from
        // (120,40); an owner at (60,40) gives 60.
        int dist = Math.abs(Math.abs(this.owner.x - x) + Math.abs(this.owner.y - y));
        return dist <= this.range;
    }

    public final boolean moveTo(int dir, boolean flag) {
        // Only a frame-17 shot that keeps its current direction is stopped, either at the map edge
        // it faces or beyond range. A turn is always allowed.
        if (this.getFrame() == 17 && super.dir == dir) {
            switch (dir) {
                case 0:
                    if (this.tileY() == GameState.mapHeight - 1) {
                        return false;
                    }
                    break;
                case 1:
                    if (this.tileX() == 0) {
                        return false;
                    }
                    break;
                case 2:
                    if (this.tileY() == 0) {
                        return false;
                    }
                    break;
                case 3:
                    if (this.tileX() == GameState.mapWidth - 1) {
                        return false;
                    }
                    break;
            }
            if (!this.isNearOwner()) {
                return false;
            }
        }
        super.setVisible(true);
        // The flag is ignored, and the base move always gets false.
        return super.moveTo(dir, false);
    }

    public static Enemy spawn(int x, int y, int power, int kind, int speed, int dir, GameSprite owner, boolean returnsControl, boolean ignoreWalls) {
        int offX = -1;
        int offY = -1;
        switch (kind) {
            case 3:
            case 4:
                offX = 0;
                break;
            case 7:
                offX = -3;
                offY = -6;
                break;
            case 8:
                offX = -2;
                offY = -3;
                break;
            case 9:
                offY = -2;
                break;
        }
        // Kinds not listed keep the -1,-1 draw offset. Frames are 24x24 on z layer 4.
        Enemy enemy = new Enemy(GameState.bulletsImage, x, y, offX, offY, true, 24, 24, 4, owner, power, kind);
        enemy.returnsControl = returnsControl;
        enemy.setSpeed(speed);
        enemy.configure(dir, 0, 0);
        // With ignoreWalls set, the wall layer is not an obstacle.
        if (!ignoreWalls) {
            enemy.blockingLayers.addElement(GameState.wallLayer);
        }
        if (kind == 5) {
            enemy.piercing = true;
        }
        // noCollide is kept for the first moveTo and update so the new shot cannot hit anything on
        // the step that places it.
        enemy.noCollide = true;
        enemy.moveTo(dir, false);
        enemy.update();
        enemy.noCollide = false;
        // The shot is returned unregistered, so the caller must call register before it is drawn
        // or checked by other shots.
        return enemy;
    }
}
