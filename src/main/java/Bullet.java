import javax.microedition.lcdui.Image;

public final class Bullet extends GameSprite {

	public int phase;  // Фаза
	public int timer;  // Таймер
	public int facing; // Сторона направления

	public Bullet(Image bitmap, int x, int y, int w, int h, int frameWidth, int frameHeight, int frame) {
		super(bitmap, x, y, w, h, true, frameWidth, frameHeight, 0);
		setFrame(frame);
		flags = 0;
		phase = 0;
		timer = 0;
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
	
	// Направление
	public final void setFacing(int nFacing) {
		
		facing = nFacing;
		switch (facing) {
			case 0: setFrame(2); break;
			case 1: setFrame(0); break;
			case 2: setFrame(2); break;
			case 3: setFrame(0); break;
			case 4: setFrame(2); break;
			case 5: setFrame(1); break;
		}
		
	}
	
	// Создание пули
	public static Bullet spawn(int nposition_x, int nposition_y, int nfacing) {
		
		Bullet i = new Bullet(GameState.buildingsImage, nposition_x, nposition_y, 0, 0, 20, 20, 0);
		i.setFacing(nfacing);
		// The new point is added to spawnPoints, so it is updated along with that list.
		GameState.spawnPoints.addElement(i);

		return i;
		
	}
	

}
