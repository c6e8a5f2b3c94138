import javax.microedition.lcdui.Image;

public final class Bullet extends GameSprite {

	public int phase;  // Фаза
	public int spawnsLeft;  // Сколько врагов ещё выйдет
	public int role; // Роль: 1 база, 2 второй танк, 5 ворота врагов

	public Bullet(Image bitmap, int x, int y, int drawOffsetX, int drawOffsetY, int frameWidth, int frameHeight, int frame) {
		super(bitmap, x, y, drawOffsetX, drawOffsetY, true, frameWidth, frameHeight, 0);
		setFrame(frame);
		flags = 0;
		phase = 0;
		spawnsLeft = 0;
	}

	// Обнаруживать пересечения
	public final Unit findCollidingObject() {
		
		for (int i = 0; i < GameState.allEntities.size(); i++) {
			Unit ent = (Unit)GameState.allEntities.elementAt(i);
			// Пересечение с сущностью
			if (collidesWith(ent, false)) {
				if (ent == GameState.gameScreen.player) {
					// Защищённый танк игрока пропускается
					if (GameState.gameScreen.reviveScheduled) {
						continue;
					}
				}
				return ent;
			}
		}
		
		return null;
		
	}
	
	// Роль
	public final void setRole(int role) {
		
		this.role = role;
		switch (this.role) {
			case 0: setFrame(2); break;
			case 1: setFrame(0); break;
			case 2: setFrame(2); break;
			case 3: setFrame(0); break;
			case 4: setFrame(2); break;
			case 5: setFrame(1); break;
		}
		
	}
	
	// Создание точки
	public static Bullet spawn(int x, int y, int role) {
		
		Bullet point = new Bullet(GameState.buildingsImage, x, y, 0, 0, 20, 20, 0);
		point.setRole(role);
		// The new point is added to spawnPoints, so it is updated along with that list.
		GameState.spawnPoints.addElement(point);

		return point;
		
	}
	

}
