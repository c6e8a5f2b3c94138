import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Крепость
public final class Fortress extends GameSprite {
	// Конструктор
	private Fortress(Image image, int x, int y, int index) {
		super(image, x, y, 0, 0, true, 40, 40, 0);
		
		this.health = 0; // Поумолчанию здоровье 0
		this.maxHealth = 0;
		// The slot comes from findFreeSlot, so create must be used instead of this constructor.
		Game.powerupArray[index] = this; // Регистрируем
		super.register();
	}

	// Отменяет регистрацию
	public final void unregister() {
		super.unregister();
		
		// Теперь удаляем из очереди
		for (int i = 0; i < 12; i = i + 1) {
			// Every matching slot is cleared, not only the first.
			if (Game.powerupArray[i] == this) {
				Game.powerupArray[i] = null;
			}
		}
	}

	public final boolean applyDamage(GameSprite other, int damage) {
		// не наносить урон союзникам
		if (other instanceof Enemy && ((Enemy) other).height == this.team) {
			return false;
		}

		this.health -= damage;
		if (other instanceof Enemy) {
			Enemy enemy = (Enemy) other;
			// A shielded enemy survives an overkill hit and keeps the excess damage as
			// shieldTimer; any other enemy is destroyed.
			if (this.health < 0 && enemy.shielded) {
				enemy.shieldTimer = -this.health;
			}
			else {
				enemy.unregister();
				Projectile.launch(enemy.mapCellWidth, enemy.offset, 0);
			}
		}
		// The fortress covers a 2x2 tile block, so four explosions and four tile replacements are
		// made.
		if (this.health <= 0) {
			unregister();
			Projectile.launch(super.mapCellWidth, super.offset, 2);
			Projectile.launch(super.mapCellWidth + 20, super.offset, 2);
			Projectile.launch(super.mapCellWidth, super.offset + 20, 2);
			Projectile.launch(super.mapCellWidth + 20, super.offset + 20, 2);
			int tx = (super.mapCellWidth + 10) / 20;
			int ty = (super.offset + 10) / 20;
			BattleCanvas.replaceTile(tx, ty);
			BattleCanvas.replaceTile(tx + 1, ty + 1);
			BattleCanvas.replaceTile(tx, ty + 1);
			BattleCanvas.replaceTile(tx + 1, ty);
			Game.gameScreen.player.score += 35;
		}
		Game.gameScreen.selectedTarget = this;
		return true;
	}

	// Находит свободное место для регистрации
	private static int findFreeSlot() {
		for (int i = 0; i < 12; i = i + 1) {
			if (Game.powerupArray[i] == null) {
				return i;
			}
		}
		return -1;
	}

	// Создание новой крепости
	public static Fortress create(int frameIndex, int x, int y, int health) {
		int slot = findFreeSlot();
		// Returns null when all 12 slots are used; callers must check.
		if (slot == -1) {
			return null;
		}

		// The image is loaded once and reused; if loading fails it stays null.
		if (Game.bigBuildsImage == null) {
			try {
				Game.bigBuildsImage = Image.createImage("/big_builds.png");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		Fortress fort = new Fortress(Game.bigBuildsImage, x, y, slot);
		fort.health = health;
		fort.maxHealth = health;

		((Sprite) fort).setFrame(frameIndex);
		return fort;
	}

	public int health, maxHealth;
	public boolean team;
}
