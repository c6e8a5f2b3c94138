/*
 * Runs a start-up sequence inside the constructor: a music on/off prompt, then three intro screens
 * with fades. A loop requests repaints about every 50 ms, and paint advances a stage counter until
 * it passes 12. keyPressed records which key group was pressed for the prompt, while later stages
 * poll getKeyStates to skip ahead. After the loop the constructor frees the images and loads or
 * creates a stored number. It builds GameState.infoText and creditsText from that number, then
 * compares a value derived from it with a saved record to set GameState.gameOver.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class IntroCanvas extends GameCanvas {

	/**
	 * Stays 0 until a key from either group arrives; only stage -1 reads it.
	 */
	private int keyAction;						// Выбранное действие (1 - левая группа клавиш, 2 - правая группа клавиш)
	private int stage = 0;						// Стадия заставки
	/**
	 * Counts paint calls in the current stage; every stage change resets it to 0.
	 */
	private int frameCounter = 0;				// Указатель повторений
	/**
	 * Once set, it stays true for the rest of the intro: the counter steps by 4, and blank stages
	 * 4 and 8 jump to 9.
	 */
	private boolean skipPressed = false;		// Нажат "пропустить заставку"
	private Image introImage;					// Изображение первого экрана заставки
	private Image introRusImage;				// Изображение второго экрана заставки
	private Image logoImage;					// Изображение логотипа
	private Image pictImage;					// Изображение картинки над логотипом заставки
	private Image fadeoutImage;					// Изображение затемнения
	private Image soundImage;					// Изображение кнопок выбора музыкального сопровождения
	private Image menuBackground;				// Изображение заднего фона для меню
	private Sprite fadeSprite;					// Спрайт затемнения
	private Sprite soundSprite;					// Спрайт кнопок выбора музыки

	public IntroCanvas(Display d) {
		// Passing false keeps key events on, so keyPressed is called alongside getKeyStates
		// polling.
		super(false);
		setFullScreenMode(true);
		// The canvas is made current before the loop so that repaint requests reach paint.
		d.setCurrent(this);
		try {
			introImage = Image.createImage("/intro1.png");
			introRusImage = Image.createImage("/intro2_rus.png");
			logoImage = Image.createImage("/intro_logo.png");
			pictImage = Image.createImage("/intro_pict.png");
			fadeoutImage = Image.createImage("/intro_fadeout.png");
			soundImage = Image.createImage("/intro_sound.png");
			menuBackground = Image.createImage("/menu_backgr.png");
			fadeSprite = new Sprite(fadeoutImage, 123, 10);
			soundSprite = new Sprite(soundImage, 38, 29);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// Установка разрешения экрана телефона
		GameState.screenHeight = this.getHeight();
		GameState.screenWidth = this.getWidth();
		
		// === Показ заставки ===
		stage = -1;
		frameCounter = 0;
		// Stage -1 waits for the music choice, stages 0 to 12 play the intro, and paint moving to
		// 13 ends the loop. If a pass took under 50 ms the thread waits out the rest; otherwise it
		// yields.
		while (stage <= 12) {
			long timer1 = System.currentTimeMillis();
			this.repaint();
			timer1 = System.currentTimeMillis() - timer1;
			if (timer1 < 50) {
				synchronized(this) {
					try {
						wait(50 - timer1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Thread.yield();
			}
		}
		
		// Сброс изображений заставки
		introImage = null;
		introRusImage = null;
		pictImage = null;
		logoImage = null;
		soundImage = null;
		menuBackground = null;
		fadeoutImage = null;
		fadeSprite = null;
		soundSprite = null;
		
		// === Определение номера телефона ===
		int phoneNumber = GameState.readIntRecord("temp", 1, 0);
		if (phoneNumber == 0) {
			phoneNumber = 40000000 + GameState.randomInRange(1001003, 9999999);
			GameState.writeIntRecord("temp", 1, phoneNumber);
		}
		// Keeps the low seven digits, e.g. 41234567 gives 1234567; menuItemCount 3 makes the later
		// check depend only on the saved code.
		GameState.selectedMenuItem = phoneNumber % 10000000;
		GameState.menuItemCount = 3;
		
		String phoneStr = String.valueOf(phoneNumber);
		// Splits eight digits into two groups of four: 41234567 becomes "4123 4567".
		phoneStr = phoneStr.substring(0, 4) + " " + phoneStr.substring(4, 8);

		// === Характеристики телефона ===
		int FL = 0;
		// Height buckets are ≤128 → 0, ≤200 → 1, ≤300 → 2, else 3 (176 gives 1); width, alpha
		// levels and memory are bucketed the same way.
		if (this.getHeight() <= 128) FL = 0;
		else if (this.getHeight() <= 200) FL = 1;
		else if (this.getHeight() <= 300) FL = 2;
		else FL = 3;
		int FM = 0;
		if (this.getWidth() <= 128) FM = 0;
		else if (this.getWidth() <= 200) FM = 1;
		else if (this.getWidth() <= 300) FM = 2;
		else FM = 3;
		int FC = 0;
		if (GameState.displayInstance.numAlphaLevels() <= 1) FC = 0;
		else if (GameState.displayInstance.numAlphaLevels() == 2) FC = 1;
		else if (GameState.displayInstance.numAlphaLevels() == 4) FC = 2;
		else FC = 3;
		int FM2 = 0;
		long FM0 = GameState.totalMemoryKb();
		if (FM0 < 1024) FM2 = 0;
		else if (FM0 < 2048) FM2 = 1;
		else if (FM0 < 3072) FM2 = 2;
		else FM2 = 3;
		// Packs the buckets, e.g. FL=1, FM=1, FC=3, FM2=1 gives 2048+512+384+32 = 2976, then
		// left-pads with zeros to four characters.
		int typeRead = FC * 128 + FM2 * 32 + FL * 2048 + FM * 512 + 0;
		String typeRead_str = String.valueOf(typeRead);
		while (typeRead_str.length() < 4) {
			typeRead_str = String.valueOf("0") + String.valueOf(typeRead_str);
		}
		String phoneTypeStr = null;
		String osStr = null;
		String vendorStr = "081";
		String playerType = "Morwen";
		
	    // For example "T4123 4567 0815".
	    GameState.infoText = "T" + phoneStr + " " + vendorStr + "5";
	    // Each call replaces one match, so the two calls fill the first two "X" characters;
	    // "Morwen" has no "X", so the second call cannot hit the inserted text.
	    GameState.creditsText = replaceFirst("X", GameState.creditsText, playerType);
	    GameState.creditsText = replaceFirst("X", GameState.creditsText, playerType);
		
		// === Проверка сохранённого кода ===
		int rete = GameState.readIntRecord("temp", 2, 0);
		GameState.gameOver = false;
		if ((rete != 0) && (GameState.menuItemCount == 3)) {
			long num0 = GameState.selectedMenuItem;
			String num1 = String.valueOf(num0);
			// Sums the first seven decimal digits, e.g. 1234567 gives 28.
			long num2 = Integer.parseInt(num1.substring(0, 1)) + Integer.parseInt(num1.substring(1, 2)) + Integer.parseInt(num1.substring(2, 3)) +  Integer.parseInt(num1.substring(3, 4)) + Integer.parseInt(num1.substring(4, 5)) + Integer.parseInt(num1.substring(5, 6)) + Integer.parseInt(num1.substring(6, 7));
			int gen = 0;
			// gen lies in 0..255; for a sum of 28: 28*321 + 213 = 9201, and 9201 & 0xFF = 241.
			gen = (int)(((num2*321 + 213) & 0xFF)&0xFF);
			num0 = num0 ^ 0x1C91BF;
			// gen is XORed into each of the low three bytes before the shift, multiply and add
			// below.
			num0 = num0 ^ gen;
			num0 = num0 ^ (gen<<8);
			num0 = num0 ^ (gen<<16);
			num0 = num0 << 3;
			num2 = num0;
			num0 = num0* 3;
			num0 = num0 + 2129;
			String num3 = String.valueOf(num0);
			num3 = num3.substring(0, 7);
			// Matches the first four derived digits against the saved code's second to fifth
			// characters; equality sets gameOver.
			if (num3.substring(0, 4).compareTo(String.valueOf(rete).substring(1, 5)) == 0) {
				GameState.gameOver = true;
			}
		}
		GameState.writeBooleanRecord("options", 2, false);

	}
	
	// Текста, с заменой одного определённого символа на указанный
	private static String replaceFirst(String substringToBeReplaced, String replaceText, String replaceWith) {
	    int starts = 0;
	    // Only a match after index 0 is replaced; a match at 0 or none returns the text unchanged.
	    // Exactly one character is dropped at the match, so this suits one-character targets such
	    // as "X".
	    if ((starts = replaceText.indexOf(substringToBeReplaced)) > 0) {
	        StringBuffer strBuf = new StringBuffer();
	        strBuf.append(replaceText.substring(0, starts)).append(replaceWith).append(replaceText.substring(starts+1));
	        return strBuf.toString();
	    } else {
	        return replaceText;
	    }
	}
	
	// Обработчик нажатий кнопок мобильного телефона
	public final void keyPressed(int keyCode) {
		// Codes 49, 52, 55 and 42 are the '1', '4', '7' and '*' keys, and 54, 51, 57 and 35 are
		// '6', '3', '9' and '#'. Any other key leaves keyAction unchanged.
		if (keyCode == GameState.keyDigit8 || keyCode == GameState.keyBindUp || keyCode == 49 || keyCode == 52 || keyCode == 55 || keyCode == 42 || keyCode == GameState.keyBack || keyCode == GameState.keyDigit4) {
			keyAction = 1;
		} else if (keyCode == GameState.keyDigit2 || keyCode == GameState.keyBindRight || keyCode == 54 || keyCode == 51 || keyCode == 57 || keyCode == 35 || keyCode == GameState.keyBindFire || keyCode == GameState.keyDigit6) {
			keyAction = 2;
		}
	}

	// Вывод изображений на экран
	public final void paint(Graphics g) {
		int keyStates = 0;
		
		// === Показ меню выбора музыкального сопровождения игры ===
		if (stage == -1) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			// Drawing once per x column, anchored bottom-centre, tiles the background across the
			// width.
			for (int x = 0; x <= this.getWidth(); x++) {
				g.drawImage(menuBackground, x, this.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
			}
			g.drawImage(logoImage, this.getWidth()/2, 10, Graphics.TOP | Graphics.HCENTER);
			
			// Frame 1 sits in the left corner and frame 0 in the right, matching the two key
			// groups.
			soundSprite.setFrame(1);
			soundSprite.setPosition(0, this.getHeight() - soundSprite.getHeight() - 5);
			soundSprite.paint(g);
			soundSprite.setFrame(0);
			soundSprite.setPosition(this.getWidth() - soundSprite.getWidth() - 3, this.getHeight() - soundSprite.getHeight() - 5);
			soundSprite.paint(g);
			
			// Выбор опции музыкального сопровождения
			if (keyAction == 1) {
				GameState.musicOn = false;
			} else if (keyAction == 2) {
				GameState.musicOn = true;
				new DelayedAction(2, 0L, "intro.mid");
			} else {
				return;
			}
			stage = 0;
			return;
			
		}
		
		// Чтение состояния клавиш для пропуска показа заставки
		if (stage > 1) {
			keyStates = this.getKeyStates();
			if ((keyStates != 0) && (!GameState.controlsEnabled)) {
				// Пропуск текущего экрана заставки
				skipPressed = true;
				if ((stage == 2) || (stage == 5) || (stage == 6) || (stage == 9) || (stage == 10)) {
					stage += 1;
					frameCounter = 0;
				}
			}	
		} else {
			keyStates = this.getKeyStates();
		}
		
		// Отрисовка чёрного заднего фона
		g.setColor(0x000000);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		
		// Отрисовка изображений заставки
		switch (stage) {
		case 1:
		case 2:
		case 3:
			g.drawImage(introImage, this.getWidth()/2, this.getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 5:
		case 6:
		case 7:
			g.drawImage(introRusImage, this.getWidth()/2, this.getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 9:
		case 10:
		case 11:
			g.drawImage(pictImage, this.getWidth()/2, this.getHeight()/2 + 10, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(logoImage, this.getWidth()/2, this.getHeight()/2 + 10, Graphics.TOP | Graphics.HCENTER);
			break;
		}
		
		// Эффект затемнения: проявление и угасание экрана заставки
		if ((stage == 1) || (stage == 5) || (stage == 9)) {
			fadeSprite.setFrame(4 - frameCounter);
			for (int i = 0; i < 12; i++) {
				fadeSprite.setPosition(this.getWidth()/2 - fadeSprite.getWidth()/2, this.getHeight()/2 - pictImage.getHeight() + 10 + i*10);
				fadeSprite.paint(g);
			}
		} else if ((stage == 3) || (stage == 7) || (stage == 11)) {
			fadeSprite.setFrame(frameCounter);
			for (int i = 0; i < 12; i++) {
				fadeSprite.setPosition(this.getWidth()/2 - fadeSprite.getWidth()/2, this.getHeight()/2 - pictImage.getHeight() + 10 + i*10);
				fadeSprite.paint(g);
			}
		}
		
		// Счётчик кадров текущей стадии
		if (!skipPressed) {
			frameCounter += 1;
		} else {
			// Ускорение пропускного эффекта
			frameCounter += 4;
		}
		
		// === Определение задержек стадий ===
		switch (stage) {
		case 0:
			if (frameCounter < 30) return;
			break;
		case 1:
			if (frameCounter < 5) return;
			break;
		case 2:
			if (frameCounter < 40) return;
			break;
		case 3:
			if (frameCounter < 5) return;
			break;
		case 4:
			// After a skip, blank stages 4 and 8 go straight to the logo fade-in, passing over the
			// second screen.
			if (skipPressed) {
				stage = 9;
				frameCounter = 0;
				return;
			}
			if (frameCounter < 15) return;
			break;
		case 5:
			if (frameCounter < 5) return;
			break;
		case 6:
			if (frameCounter < 30) return;
			break;
		case 7:
			if (frameCounter < 5) return;
			break;
		case 8:
			if (skipPressed) {
				stage = 9;
				frameCounter = 0;
				return;
			}
			if (frameCounter < 10) return;
			break;
		case 9:
			if (frameCounter < 5) return;
			break;
		case 10:
			if (frameCounter < 70) return;
			break;
		case 11:
			if (frameCounter < 5) return;
			break;
		case 12:
			// A final black pause of 16 paints, or none after a skip; reaching 13 ends the
			// constructor loop.
			if ((frameCounter < 16) && (!skipPressed)) {
				return;
			}
			break;
		// Stage 13 and beyond draw only black and no longer advance.
		default:
			return;
		}
		
		stage += 1;
		frameCounter = 0;
		
	}
	
}
