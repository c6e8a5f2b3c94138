/*
 * Builds fortress sprites of 40 by 40 pixels, each held in one slot of the shared twelve-entry
 * GameState.fortressArray. create claims a free slot, loads the shared image once, then sets
 * health and frame; the constructor records the fortress in its slot. applyDamage ignores friendly
 * shots, consumes the shot or keeps its excess power, and at zero health removes the fortress,
 * launches explosions, clears tiles and pays the player.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

// Крепость
public final class Fortress extends GameSprite {
	// Конструктор
	private Fortress(Image image, int x, int y, int index) {
		super(image, x, y, 0, 0, true, 40, 40, 0);
		
		this.health = 0; // Поумолчанию здоровье 0
		this.maxHealth = 0;
		// The index comes from findFreeSlot, so the slot is empty when create reaches this.
		GameState.fortressArray[index] = this; // Регистрируем
		super.register();
	}

	// Отменяет регистрацию
	public final void unregister() {
		super.unregister();
		
		// Теперь удаляем из очереди
		for (int i = 0; i < 12; i = i + 1) {
			if (GameState.fortressArray[i] == this) {
				GameState.fortressArray[i] = null;
			}
		}
	}

	public final boolean applyDamage(GameSprite other, int damage) {
		// не наносить урон союзникам
		if (other instanceof Enemy && (((Enemy) other).owner == GameState.gameScreen.player) == this.team) {
			return false;
		}

		this.health -= damage;
		if (other instanceof Enemy) {
			Enemy enemy = (Enemy) other;
			// A piercing shot survives an overkill hit and keeps the excess damage as
			// power; any other shot is destroyed.
			if (this.health < 0 && enemy.piercing) {
				enemy.power = -this.health;
			}
			else {
				enemy.unregister();
				Projectile.launch(enemy.x, enemy.y, 0);
			}
		}
		if (this.health <= 0) {
			unregister();
			Projectile.launch(super.x, super.y, 2);
			Projectile.launch(super.x + 20, super.y, 2);
			Projectile.launch(super.x, super.y + 20, 2);
			Projectile.launch(super.x + 20, super.y + 20, 2);
			// Tile under the fortress centre; with x=40 and y=60 this gives tile (2, 3), and the
			// four calls clear tiles (2,3) through (3,4).
			int tx = (super.x + 10) / 20;
			int ty = (super.y + 10) / 20;
			BattleCanvas.replaceTile(tx, ty);
			BattleCanvas.replaceTile(tx + 1, ty + 1);
			BattleCanvas.replaceTile(tx, ty + 1);
			BattleCanvas.replaceTile(tx + 1, ty);
			GameState.gameScreen.player.coins += 35;
		}
		GameState.gameScreen.selectedTarget = this;
		return true;
	}

	// Находит свободное место для регистрации
	private static int findFreeSlot() {
		for (int i = 0; i < 12; i = i + 1) {
			if (GameState.fortressArray[i] == null) {
				return i;
			}
		}
		return -1;
	}

	// Создание новой крепости
	public static Fortress create(int frameIndex, int x, int y, int health) {
		int slot = findFreeSlot();
		if (slot == -1) {
			return null;
		}

		if (GameState.bigBuildsImage == null) {
			try {
				GameState.bigBuildsImage = Image.createImage("/big_builds.png");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		Fortress fort = new Fortress(GameState.bigBuildsImage, x, y, slot);
		fort.health = health;
		fort.maxHealth = health;

		fort.setFrame(frameIndex);
		return fort;
	}

	public int health, maxHealth;
	public boolean team;
}
