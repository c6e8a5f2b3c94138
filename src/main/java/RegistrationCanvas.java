/*
 * Runs a full-screen numeric entry screen in one of two modes chosen at construction. In phone
 * mode it collects up to 42 characters, with an optional leading '+', and on confirm returns to a
 * GameView caller and passes the number to a DelayedAction. In key mode it takes an eight-digit
 * key and checks it against a value derived from GameState.selectedMenuItem. The check moves state
 * from 0 to 1 when the key is accepted, storing it and setting gameOver, or to 2 when it is
 * rejected. keyPressed edits input and calls submit, and paint draws according to keyMode, state
 * and the input length.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// Registration Canvas
public final class RegistrationCanvas extends GameCanvas {
	public RegistrationCanvas(Displayable previousScreen, boolean useKeyCode) {
		super(false);
		setFullScreenMode(true);
		GameState.displayInstance.setCurrent(this);
		this.keyMode = useKeyCode;
		// State 0 means the key is still being entered; submit sets 1 for an accepted key and 2
		// for a rejected one.
		state = 0;
		System.gc();
		this.previousScreen = previousScreen;
		repaint();
	}

	public final void paint(Graphics g) {
		String text;
		GameState.drawMenuBackground(g, (7 * GameState.textStartOffset) + 3, getWidth(), getHeight(), true,
			false, true);
		// The confirm icon appears once four characters are entered, the same length keyPressed
		// requires before submitting a phone number.
		if (!this.keyMode) {
			if (input.length() >= 4) {
				GameState.iconSprite.setFrame(2);
				GameState.iconSprite.setPosition(getWidth() - 22, getHeight() - 20);
				GameState.iconSprite.paint(g);
			}
			GameState.iconSprite.setFrame(3);
			GameState.iconSprite.setPosition(3, getHeight() - 20);
			GameState.iconSprite.paint(g);
			GameState.measureAndDrawText("Введите номер телефона, на который будет отправлено сообщение:",
				g,
				getWidth() - 15,
				getWidth() / 2,
				(getHeight() / 2) + 20 - (4 * GameState.textLineSpacing) - 5,
				1,
				true,
				true);
			GameState.drawScoreDigits(input, getWidth(), g, 10, (getHeight() / 2) + 20, true);
			return;
		}
		else {
			if (state == 1) {
				GameState.iconSprite.setFrame(2);
				GameState.iconSprite.setPosition(getWidth() - 22, getHeight() - 20);
				GameState.iconSprite.paint(g);
				GameState.measureAndDrawText("Благодарим вас за регистрацию! Приятной игры!",
					g,
					getWidth() - 15,
					getWidth() / 2,
					(getHeight() / 2) + GameState.textLineSpacing - 5,
					1,
					true,
					true);
				return;
			}
			else if (state == 2) {
				GameState.iconSprite.setFrame(3);
				GameState.iconSprite.setPosition(3, getHeight() - 20);
				GameState.iconSprite.paint(g);
				GameState.measureAndDrawText(
					"Неверный ключ. Обратитесь за помощью на сайт www.support-site.example",
					g,
					getWidth() - 15,
					getWidth() / 2,
					(getHeight() / 2) + GameState.textLineSpacing - 5,
					1,
					true,
					true);
				return;
			}
			else {
				// The confirm icon appears only for a complete eight-digit key.
				if (input.length() == 8) {
					GameState.iconSprite.setFrame(2);
					GameState.iconSprite.setPosition(getWidth() - 22, getHeight() - 20);
					GameState.iconSprite.paint(g);
				}
				text = input;
				GameState.iconSprite.setFrame(3);
				GameState.iconSprite.setPosition(3, getHeight() - 20);
				GameState.iconSprite.paint(g);
				// Splits the digits into a group of four and the rest, with two spaces between, so
				// they fall into the two boxes drawn below; "1234567" becomes "1234  567".
				if (text.length() == 4) {
					text = new StringBuffer().append(text.substring(0, 4)).append("  ").toString();
				}
				else if (text.length() > 4) {
					text = new StringBuffer().append(text.substring(0, 4)).append("  ").append(text.substring(4, text.length()))
						.toString();
				}
				GameState.measureAndDrawText("Введите полученный ключ регистрации:",
					g,
					getWidth() - 15,
					getWidth() / 2,
					(getHeight() / 2) + 20 - (3 * GameState.textLineSpacing) - 5,
					1,
					true,
					true);
				// Two 40x14 boxes either side of the centre, with lighter top and left edges and
				// darker bottom and right edges drawn over them.
				g.setColor(100, 0, 0);
				g.fillRect((getWidth() / 2) - 36 - 6, (getHeight() / 2) + 20 - 4, 40, 14);
				g.fillRect((getWidth() / 2) + 6, (getHeight() / 2) + 20 - 4, 40, 14);
				g.setColor(130, 30, 30);
				g.drawLine((getWidth() / 2) - 36 - 6, (getHeight() / 2) + 20 - 4, (getWidth() / 2) - 36
					- 6 + 40, (getHeight() / 2) + 20 - 4);
				g.drawLine((getWidth() / 2) - 36 - 6, (getHeight() / 2) + 20 - 4, (getWidth() / 2) - 36
					- 6, (getHeight() / 2) + 20 - 4 + 14);
				g.drawLine((getWidth() / 2) + 6, (getHeight() / 2) + 20 - 4, (getWidth() / 2) + 6 + 40,
					(getHeight() / 2) + 20 - 4);
				g.drawLine((getWidth() / 2) + 6, (getHeight() / 2) + 20 - 4, (getWidth() / 2) + 6,
					(getHeight() / 2) + 20 - 4 + 14);
				g.setColor(45, 0, 0);
				g.drawLine((getWidth() / 2) - 36 - 6 + 40, (getHeight() / 2) + 20 - 4 + 14, (getWidth() / 2)
					- 36 - 6 + 40, (getHeight() / 2) + 20 - 4);
				g.drawLine((getWidth() / 2) - 36 - 6 + 40, (getHeight() / 2) + 20 - 4 + 14, (getWidth() / 2)
					- 36 - 6, (getHeight() / 2) + 20 - 4 + 14);
				g.drawLine((getWidth() / 2) + 6 + 40, (getHeight() / 2) + 20 - 4 + 14, (getWidth() / 2) + 6
					+ 40, (getHeight() / 2) + 20 - 4);
				g.drawLine((getWidth() / 2) + 6 + 40, (getHeight() / 2) + 20 - 4 + 14, (getWidth() / 2) + 6,
					(getHeight() / 2) + 20 - 4 + 14);
				GameState.drawScoreDigits(text,
					getWidth(),
					g,
					(getWidth() / 2) - 38,
					(getHeight() / 2) + 20,
					input.length() < 8);
			}
		}
	}

	private void submit() {
		if (!keyMode) {
			if (!(previousScreen instanceof GameView)) {
				return;
			}
			GameView infoBox = (GameView) previousScreen;
			GameState.displayInstance.setCurrent(infoBox);
			// Input of two characters or fewer, such as a lone '+', is not passed on.
			if (input.length() > 2) {
				new DelayedAction(6, 0L, input);
			}
			return;
		}
		else {
			// Once a result is shown, submit returns to the GameView and advances its state.
			if (state != 0) {
				if (!(previousScreen instanceof GameView)) {
					return;
				}
				GameView infoBox = (GameView) previousScreen;
				GameState.displayInstance.setCurrent(infoBox);
				infoBox.advanceState();
				infoBox.repaint();
				return;
			}
			else {
				// An incomplete key leaves the screen without being checked.
				if (input.length() != 8) {
					if (previousScreen instanceof GameView) {
						GameView infoBox = (GameView) previousScreen;
						GameState.displayInstance.setCurrent(infoBox);
					}
					return;
				}
				boolean validKey = false;
				// Only digits can be entered in key mode, and eight of them always fit in an int.
				int key = Integer.parseInt(input);
				// Keys are checked only when menuItemCount is 3; otherwise validKey stays false
				// and the key is rejected.
				if (GameState.menuItemCount == 3) {
					// Needs selectedMenuItem to have at least seven digits; the sum of its first
					// seven digits feeds the mixing byte k.
					String token = String.valueOf(GameState.selectedMenuItem);
					long digitSum = Integer.parseInt(token.substring(0, 1)) + Integer.parseInt(token.substring(1, 2))
						+ Integer.parseInt(token.substring(2, 3)) + Integer.parseInt(token.substring(3, 4))
						+ Integer.parseInt(token.substring(4, 5)) + Integer.parseInt(token.substring(5, 6))
						+ Integer.parseInt(token.substring(6, 7));
					long k = (((digitSum) * 321) + 213) & 0xff;

					long newLevel = GameState.selectedMenuItem;
					newLevel = newLevel ^ 0x1c91bfL;
					newLevel = newLevel ^ k;
					newLevel = newLevel ^ (k << 8);
					newLevel = newLevel ^ (k << 16);
					newLevel = newLevel << 3;

					newLevel = (newLevel * 3) + 2129;
					token = String.valueOf(newLevel);
					// Only the first four digits of the derived number count, compared with input
					// characters two to five; the first and last three key digits are not checked.
					token = token.substring(0, 7);
					validKey = (token.substring(0, 4).compareTo(input.substring(1, 5)) == 0);
				}

				if (validKey) {
					state = 1;
					// The accepted key is written with writeIntRecord under "temp" at index 2
					// before gameOver is set.
					GameState.writeIntRecord("temp", 2, key);
					GameState.gameOver = true;
				}
				else {
					state = 2;
				}
				repaint();
				return;
			}
		}
	}

	// Key Handling

	public final void keyPressed(int keyCode) {
		// Editing works while a key is being entered and at any time in phone mode; after a key
		// result, only the confirm and cancel keys react, by calling submit.
		if (state == 0 || !keyMode) {
			switch (keyCode) {
			case 49: // 1
				input = new StringBuffer().append(input).append("1").toString();
				break;

			case 50: // 2
				input = new StringBuffer().append(input).append("2").toString();
				break;

			case 51: // 3
				input = new StringBuffer().append(input).append("3").toString();
				break;

			case 52: // 4
				input = new StringBuffer().append(input).append("4").toString();
				break;

			case 53: // 5
				input = new StringBuffer().append(input).append("5").toString();
				break;

			case 54: // 6
				input = new StringBuffer().append(input).append("6").toString();
				break;

			case 55: // 7
				input = new StringBuffer().append(input).append("7").toString();
				break;

			case 56: // 8
				input = new StringBuffer().append(input).append("8").toString();
				break;

			case 57: // 9
				input = new StringBuffer().append(input).append("9").toString();
				break;

			case 48: // 0
				input = new StringBuffer().append(input).append("0").toString();
				break;

			case 42: // *
				// A '+' may only start a phone number.
				if (!keyMode && input.length() == 0) {
					input = new StringBuffer().append(input).append("+").toString();
				}
				break;

			// Clearing input first means submit forwards nothing in phone mode and skips checking
			// in key mode.
			case -11:
				input = "";
				submit();
				return;

			case -8: {
				if (input.length() > 0) {
					input = input.substring(0, input.length() - 1);
				}
				break;
			}
			default:
				// With text entered, this key deletes the last character; on empty input it leaves
				// through submit.
				if (keyCode == GameState.keySoftRight || keyCode == GameState.keyDigit1) {
					if (input.length() > 0) {
						input = input.substring(0, input.length() - 1);
					}
					else if (input.length() == 0) {
						submit();
						return;
					}
				}
				else if (keyCode == GameState.keyBack || keyCode == GameState.keyDigit3) {
					// Confirm submits only a phone number of four or more characters or a complete
					// eight-digit key.
					if (!keyMode) {
						if (input.length() >= 4) {
							submit();
						}
					}
					else if (input.length() == 8) {
						submit();
					}
				}
				break;
			}
		}
		else {
			if (keyCode == GameState.keySoftRight || keyCode == GameState.keyDigit1 || keyCode == GameState.keyBack
				|| keyCode == GameState.keyDigit3) {
				submit();
			}
		}

		// Removes the character just added when it passes the limit of 8 in key mode or 42 in
		// phone mode.
		if (keyMode && (input.length() > 8)) {
			input = input.substring(0, input.length() - 1);
		}
		else if (!keyMode && (input.length() > 42)) {
			input = input.substring(0, input.length() - 1);
		}

		repaint();
	}

	private Displayable previousScreen;

	public String input = "";
	private boolean keyMode;
	private int state;
}
