import javax.microedition.lcdui.Image;

// Turret
public final class Tank extends Tank2 {
	// Конструктор
	private Tank(Image image, int x, int y, int drawOffsetX, int drawOffsetY, boolean solid, int frameWidth, int frameHeight, int z, int type) {
		super(image, x, y, drawOffsetX, drawOffsetY, solid, frameWidth,
			frameHeight, z);
		this.health = 5; // По умолчанию 5 жизней
		this.type = type; // Устанавливаем тип
		// Overrides the default of 5 with the per-type value; type must be 1 to 4 to index the
		// tables.
		health = HEALTH[this.type];
		
		switch (this.type) {
			case 1: {
				this.shotKind = 1;
				break;
			}
			case 2: {
				this.shotKind = 2;
				break;
			}
			case 3: {
				this.shotKind = 4;
				break;
			}
			case 4: {
				this.shotKind = 0;
				break;
			}
		}
		// Counted once per turret created.
		GameState.turretsCreated++;
	}

	// Турель получает урон
	public final void takeDamage(int x, int y, int damage, boolean noExplosion, int effect, boolean countScore) {
		if (countScore) { // Если урон нанёс игрок...
			GameState.gameScreen.selectedTarget = this; // То запоминаем турель как цель
		}

		this.health -= damage; // Отбираем здоровье
		if (health <= 0) { // Если здоровье кончилось...
			if (countScore) { // Если игрок...
				GameState.gameScreen.player.coins += REWARDS[type]; // То выдаём награду за убийство
			}
			
			// When noExplosion is set no explosion is launched, whether or not the turret
			// dies.
			if (!noExplosion) {
				Projectile.launch(super.x, super.y, 2); // то запускаем взрыв
			}
			// Tile coordinates use the top-left pixel, without the +10 rounding used elsewhere.
			BattleCanvas.replaceTile(super.x / 20, super.y / 20); // И заменяем тайл
			
			GameState.gameScreen.shakeFrames = 20; // Трясём экран
			GameState.gameScreen.shakeAmplitude = 9;
			unregister(); // Убиваем
		}
		else if (!noExplosion) {
			Projectile.launch(x, y, effect); // Если не убиваем, то запускаем взрыв
		}
	}

	// Отмена регистрации
	public final void unregister() {
		super.unregister(); // Отменяем регистрацию в super
		// Теперь отменяем регистрацию
		for (int i = 0; i < 40; i = i + 1) {
			if (GameState.turretArray[i] == this) {
				GameState.turretArray[i] = null; // Удаляем
				if (GameState.gameScreen.selectedTarget == this) {
					GameState.gameScreen.selectedTarget = null;
				}
				return; // И выходим из функции
			}
		}
	}

	// Регистрация в очереди
	public final void register() {
		super.register(); // Регистрируем в super class
	
		// А теперь регистрируем в очереди 
		for (int i = 0; i < 40; i = i + 1) {
			if (GameState.turretArray[i] == null) {
				GameState.turretArray[i] = this; // Регистрируем
				return;
			}
		}
	}

	// Обновление турели, если игрок рядом
	public final void update(){
		GameSprite player = GameState.gameScreen.player;
		// Adding 10 (half a tile) rounds to the nearest tile centre.
		int playerX = (player.x + 10) / 20;
		int playerY = (player.y + 10) / 20;
		int botX = (super.x + 10) / 20;
		int botY = (super.y + 10) / 20;
	
		int dx = playerX - botX;
		int dy = playerY - botY;
		int distance = Math.abs(dx) + Math.abs(dy);
		// Beyond 6 tiles Manhattan distance the turret does nothing, not even cool down.
		if (distance >= 7) {
			return;
		}

		// The reload timer drops by one per update in range and never goes below zero.
		this.reloadTimer = this.reloadTimer > 0 ? this.reloadTimer - 1 : 0;
		if (GameState.gameScreen.enemiesFrozen) {
			return;
		}
	
		super.update();
	
		if (this.flags != 0) {
			return;
		}
	
		steerTowardPlayer();
	}

	// Выстрел, если перезарядка закончилась
	private void tryFire() {
		if (this.reloadTimer > 0) {
			return;
		}
		super.fire(this.shotKind, SHOT_POWER[type]);
		this.reloadTimer += RELOAD_TIMES[this.type];
	}

	// Стреляет, если игрок на линии огня, иначе поворачивается к нему
	private void steerTowardPlayer() {
		GameSprite player = GameState.gameScreen.player;
		if (player == null) {
			return;
		}
	
		int playerX = (player.x + 10) / 20;
		int playerY = (player.y + 10) / 20;
		int botX = (super.x + 10) / 20;
		int botY = (super.y + 10) / 20;
	
		int distance = Math.abs(playerX - botX) + Math.abs(playerY - botY);
		// Fires only when on the same column or row within 4 tiles and already facing the player;
		// otherwise it turns toward the player, horizontal first.
		if (playerX == botX && distance <= 4) {
			boolean playerHigher = playerY > botY;
			boolean facingPlayer =
				(playerHigher && super.direction == 0)
					|| (playerY < botY && super.direction == 2);
			if (facingPlayer) {
				tryFire();
				return;
			}
		}
	
		if (playerY == botY && distance <= 4) {
			boolean playerRight = playerX > botX;
			boolean facingPlayer =
				(playerRight && super.direction == 3)
					|| (playerX < botX && super.direction == 1);
			if (facingPlayer) {
				tryFire();
				return;
			}
		}
	
		if (playerX < botX) {
			turnTo(1);
		}
		else if (playerX > botX) {
			turnTo(3);
		}
		else if (playerY > botY) {
			turnTo(0);
		}
		else if (playerY < botY) {
			turnTo(2);
		}
	}

	// Добавление их на карту
	public static void spawn(int type, int col, int row, boolean fixedFacing, int direction) {
		// Map cells are turned into pixels by multiplying by 20.
		Tank2 turret = new Tank(
			GameState.turretImage, col * 20, row * 20, -2, -3, false, 24, 24, 16, type);
		if (fixedFacing) {
			turret.configure(direction, 4, -10);
		}
		else {
			turret.configure(direction, 4, -2);
		}
	}

	public int type;
	public int shotKind;
	public int health;

	public static final int SHOT_POWER[] = { 0, 1, 1, 1, 3 };
	public static final int RELOAD_TIMES[] = { 0, 30, 20, 20, 40 };
	public static final int HEALTH[] = { 0, 15, 20, 20, 25 };
	public static final int MAX_HEALTH[] = { 0, 15, 20, 20, 25 };
	public static final int REWARDS[] = { 0, 15, 20, 25, 35 };
	private long reloadTimer = 0;
}
