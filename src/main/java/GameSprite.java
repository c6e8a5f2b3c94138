import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class GameSprite extends Sprite {
	public GameSprite(Image image, int x, int y, int drawOffsetX, int drawOffsetY, boolean solid, int frameWidth, int frameHeight, int z) {
		super(image, frameWidth, frameHeight);
		this.dead = false;
		this.flags = 0;
		this.solid = false;
		this.drawOffsetX = drawOffsetX;
		this.drawOffsetY = drawOffsetY;
		this.solid = solid;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.z = z;
		setPosition(x, y);
		register();
	}

	// Установка позиции
	public void setPosition(int x, int y) {
		// A blocked target destroys the sprite rather than leaving it in place.
		if (isBlocked(x, y)) { // Если позиция недопустима
			destroy(); // Уничтожим спрайт
			return;
		}
		else {
			// Иначе запишем новые координаты
			this.x = x;
			// x and y hold the logical position; the drawn position adds the draw
			// offsets.
			this.y = y;
			super.setPosition(x + this.drawOffsetX, y + this.drawOffsetY);
		}
	}

	// Уничтожение спрайта
	public void destroy() {
		unregister();
	}

	// Проверка позиции, переопределяется наследниками; по умолчанию позиция допустима
	public boolean isBlocked(int x, int y) {
		return false;
	}

	// Обновление состояния, переопределяется наследниками
	public void update() {
		;
	}

	public GameSprite findTarget() {
		return null;
	}

	// Возвращает расстояние до other
	public final int distanceTo(GameSprite other) {
		// Null gives Integer.MAX_VALUE so a missing target never counts as nearest.
		if (other == null) {
			return Integer.MAX_VALUE;
		}
		// Manhattan distance in pixels, not tiles.
		return Math.abs(
			Math.abs(other.x - this.x)
				+ Math.abs(other.y - this.y));
	}

	// true, если клетка совпадает с (x, y)
	public final boolean isAtTile(int col, int row) {
		if (tileX() == col && tileY() == row) {
			return true;
		}
		return false;
	}

	public final int tileX() {
		// Tiles are 20 pixels wide, so x = 45 is tile 2.
		return (this.x / 20);
	}

	public final int tileY() {
		return (this.y / 20);
	}

	// Обработка столкновения, по умолчанию ничего не делает
	public void onCollide(
	int x,
	int y,
	GameSprite other,
	TiledLayer mapView) { }

	// Регистрация спрайта
	public void register() {
		GameState.layerManager.insert(this, 0);
	}

	// Отмена регистрации спрайта
	public void unregister() {
		GameState.layerManager.remove(this);
	}

	// Границы области обзора вокруг спрайта в пределах карты
	public final void clampViewport(int viewWidth, int viewHeight) {
		int w = GameState.mapWidth * 20, h = GameState.mapHeight * 20;

		// A map narrower than the view is centred: a 10-tile map is 200 px, and a 240 px view
		// gives viewLeft -20 and viewRight 220.
		if (w < viewWidth) {
			this.viewLeft = -(viewWidth / 2 - w / 2);
			this.viewRight = w - this.viewLeft;
		}
		else {
			// Otherwise the view centres on the sprite and is pushed back inside the map at either
			// edge.
			this.viewLeft = this.x + this.frameWidth / 2 - viewWidth / 2;
			this.viewRight = this.viewLeft + viewWidth;

			if (this.viewLeft < 0) {
				this.viewRight -= this.viewLeft;
				this.viewLeft = 0;
			}

			if (this.viewRight > w) {
				this.viewLeft -= this.viewRight - w;
				this.viewRight = w;
			}
		}

		if (h < viewHeight) {
			this.viewTop = -(viewHeight / 2 - h / 2);
			this.viewBottom = h - this.viewTop;
		}
		else {
			this.viewTop = this.y + this.frameHeight / 2 - viewHeight / 2;
			this.viewBottom = this.viewTop + viewHeight;
			if (this.viewTop < 0) {
				this.viewBottom -= this.viewTop;
				this.viewTop = 0;
			}
			if (this.viewBottom > h) {
				this.viewTop -= this.viewBottom - h;
				this.viewBottom = h;
			}
		}
	}

	public boolean dead;
	public int x;
	public int y;
	public int drawOffsetX;
	public int drawOffsetY;
	public int flags;
	public boolean solid;
	public int frameWidth;
	public int frameHeight;
	public int z;
	public int viewLeft;
	public int viewTop;
	public int viewRight;
	public int viewBottom;
}
