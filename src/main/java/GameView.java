/*
 * Drives the game's menus on a full-screen GameCanvas. paint draws whichever numbered screen
 * _screenState selects, keyPressed sends each key to that screen's handler, and a background
 * thread running run() animates the result. Most handlers don't switch screens directly: they fill
 * _nextScreen, _nextMenuIndex and _nextItems and push _targetSliderX off one side, and run copies
 * those into the current fields once the menu block has left the screen, then slides it back in.
 * advanceState is the shared back action that picks each screen's parent. Bindings, options, saves
 * and scores live in GameState or record stores, and handing over to another canvas clears
 * _loopThread so the loop ends.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Screens are numbered in _screenState: 0 main menu, 1 campaign menu, 2 results with the high
 * scores, 3 settings, 4 save slots, 5 settings reset confirmation, 6 credits, 7 help, 8 pause
 * menu, 9 registration, 10 exit confirmation, 11 the text from TankGameCanvas.scriptLines[0] shown
 * before a campaign, 12 the base-only workshop notice, 13 the screen with the WAP items, 14 the
 * screen with the phone items, 15 key bindings. paint passes false as the menu flag to the
 * background for 6, 7, 9, 11, 13, 14 and 15, which are drawn as scrolling text or a list instead
 * of a centred menu.
 */
public final class GameView extends GameCanvas implements Runnable {

// Main menu items
private String[] _mainMenuItems = {"Начать игру", "Отправить другу", "Регистрация", "Настройки", "Об игре", "Помощь", "Выход"};

// Campaign menu items
private String[] _campaignMenuItems = {"Начать кампанию", "Загрузить игру", "Сетевая игра", "Результаты", "Практика", "Назад"};

// Settings menu items
private String[] _settingsItems = {"Звук", "Вибрация", "Ускорение", "Управление: #r#F", "Настроить клавиши", "Сбросить настройки", "Назад"};

// Save slots menu items
private String[] _saveSlotItems = {"Пустая ячейка", "Пустая ячейка", "Пустая ячейка", "Пустая ячейка", "Пустая ячейка", "Пустая ячейка", "Назад"};

// Reset settings menu items
private String[] _resetItems = {"Сбросить", "Отмена"};

// Pause menu items
private String[] _pauseItems = {"Продолжить", "Мастерская", "Настройки", "Помощь", "Выйти в глав. меню"};

// SMS menu items
public String[] _smsItems = {"Отправить SMS", "Ввести ключ", "Назад"};

// Exit game confirmation items
private String[] _yesNoItems = {"Да", "Нет"};

// Empty array (credits screen has no items)
private String[] _emptyItems = new String[0];

// Back menu items
private String[] _backItems = {"Назад"};

// Continue menu items
private String[] _continueItems = {"Продолжить"};

// WAP menu items
private String[] _wapItems = {"Перейти на wap-сайт", "Назад"};

// Phone menu items
private String[] _phoneItems = {"Ввести тел. номер", "Назад"};

// Back Only menu items
private String[] _backOnlyItems = {"Назад"};

// Key binding screen items
private String[] _keyBindingItems = {"\u0412\u043b\u0435\u0432\u043e", "\u0412\u043f\u0440\u0430\u0432\u043e",
        "\u0412\u0432\u0435\u0440\u0445", "\u0412\u043d\u0438\u0437", "\u041e\u0433\u043e\u043d\u044c",
        "\u041b\u0435\u0432\u0430\u044f \u0441\u043e\u0444\u0442",
        "\u041f\u0440\u0430\u0432\u0430\u044f \u0441\u043e\u0444\u0442", "\u0420\u0435\u043c\u043e\u043d\u0442",
        "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u0420\u0430\u0434\u0430\u0440",
        "\u041f\u0440\u0435\u0434. \u043e\u0440\u0443\u0436\u0438\u0435",
        "\u0421\u043b\u0435\u0434. \u043e\u0440\u0443\u0436\u0438\u0435",
        "\u0417\u0430\u0434\u043d\u0438\u0439 \u0445\u043e\u0434", "\u041f\u043e\u043a\u0443\u043f\u043a\u0430",
        "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
        "\u0411\u044b\u0441\u0442\u0440. \u0432\u044b\u0445\u043e\u0434",
        "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", "\u041e\u0442\u043c\u0435\u043d\u0430"};

// index of the highlighted item
public int _menuIndex = 0;
// current screen
public int _screenState = 0;

// items shown on the current screen
public String[] _currentItems = _mainMenuItems;
// highlighted item once the next screen slides in
public int _nextMenuIndex = 0;
// screen to show after the slide (100 starts the game)
public int _nextScreen = 0;
// items of the next screen
public String[] _nextItems = _mainMenuItems;
// key column being edited on the controls screen (0 or 1)
public int _keyColumn = 0;
// screen to return to from settings, help and saves
private int _previousScreen = 0;

/**
 * Vertical offset applied to scrollable text and to the key binding list. The menu loop in run
 * eases it halfway toward _targetScrollY each frame, while the credits loop lowers it by 2 pixels
 * per tick instead.
 */
public int _scrollY = 0;

/**
 * Where _scrollY is heading. Key handlers and paint mostly move only this; when a text screen is
 * entered both fields are set to the same value, so the new screen starts without an easing jump.
 */
public int _targetScrollY = 0;

/**
 * Bottom y of the scrollable text as last painted, plus a margin on screens with footer items; 0
 * marks a plain menu. run and scrollMenu use it to choose between moving the selection (plain
 * menus, or text that already ends above the screen bottom) and scrolling the text.
 */
private int _contentBottom = 0;

/**
 * Y of the first footer item under the text on screens 9, 11, 13 and 14. Once it is above
 * getHeight() - 5, paint turns the empty selection -1 into item 0, which makes the footer usable.
 */
private int _footerY = 0;

/**
 * Y at which the selection marker is drawn; paint draws it at _cursorY - 3. A value of
 * screenHeight + 5 parks the marker below the visible area on screens without rows to select.
 */
private int _cursorY = 0;

/**
 * Y of the highlighted row as last laid out by paint. run moves _cursorY toward it by halving the
 * gap and snaps when the two differ by less than 2, so the marker glides between rows.
 */
private int _cursorTargetY = 0;

/**
 * Left edge of the 126-pixel-wide menu block; items are centred at _sliderX + 63. At rest it
 * equals getWidth() / 2 - 63, so on a 176-pixel screen the block spans x 25 to 151.
 */
private int _sliderX = 0;

/**
 * Where the menu block is sliding to: -176 to leave to the left, getWidth() + 50 to leave to the
 * right (set by advanceState), or the centred position once run has swapped screens.
 */
private int _targetSliderX = 0;

/**
 * Upper bound for _targetScrollY when scrolling up, and the starting offset for text screens: 70
 * on screens taller than 210 pixels, else 7. The credits loop also compares the text bottom
 * against it to restart the scroll.
 */
public int _maxScroll = 0;

/**
 * Set by keyPressed so the slower credits loop repaints once after a key even while manual
 * scrolling is on; that loop clears it after repainting.
 */
private boolean _repaintRequested = false;
/**
 * Selects the inner loop of run: 1 is the 35 ms menu animation loop, 2 the 100 ms credits loop.
 * run leaves its outer loop when this is not positive.
 */
private int _threadMode = 0;

/**
 * False only while the credits scroll by themselves; then the credits loop repaints every tick,
 * and keys on the credits screen stop the scroll instead of scrolling it.
 */
private boolean _manualScroll = false;

/**
 * Set when a key binding row is confirmed; the next keyPressed call then stores that key as the
 * binding instead of navigating.
 */
private boolean _rebindPending = false;

/**
 * Five scores read from the high-scores record store when the results screen is opened; paint
 * reads all five entries, so the array has to be filled before screen 2 is shown.
 */
private int[] _highScores;

/**
 * True when the view was opened to write a save from the workshop; backing out of the save slots
 * then opens TankGameCanvas instead of returning to a menu.
 */
private boolean _fromWorkshop = false;

/**
 * True when the pause menu was opened while the tank is at its base; decides whether the second
 * pause item opens the workshop or the base-only notice.
 */
private boolean _atBase = false;

/**
 * Up is being held; once _frameCount passes 7 the menu loop repeats the up move each frame or
 * every other frame until keyReleased clears it.
 */
private boolean _upPressed = false;

/**
 * Down is being held; same repeat rules as _upPressed, and only one of the two is acted on per
 * frame, with up checked first.
 */
private boolean _downPressed = false;

/**
 * Frames of the menu loop since the last up/down press or release. The hold repeat starts when it
 * passes 7, which is about 245 ms at 35 ms per frame.
 */
private int _frameCount = 0;

/**
 * Static, so the setting carries over to later GameView instances; when set, paint shows the free
 * memory at the bottom and the settings screen opens InfoCanvas on the right key.
 */
private static boolean __debugMode = false;

/**
 * How many of the keys with codes 55 and 57 (7 and 9) are down, capped at 2; reaching 2 toggles
 * __debugMode, and keyReleased lowers it again.
 */
private byte _debugKeyCount = 0;

/**
 * Settings toggles by index: 1 music, 2 vibration, 3 acceleration, 4 the value copied into
 * GameState.soundOn, 5 direct control seeded from GameState.directControl. Indexes 2, 3 and 5 are
 * kept in the options record store as records 3, 4 and 6.
 */
private boolean[] _optionStates = { false, true, true, true, true, GameState.directControl };

/**
 * Whether the save slot screen writes the current game (true, when opened from the workshop) or
 * loads a slot (false, when opened from the campaign menu).
 */
private boolean _saveMode = false;

/**
 * The thread that runs run(). Every loop condition checks it, so setting it to null ends the loop
 * before control passes to another canvas, and startLoop only makes a new thread while it is null.
 */
public Thread _loopThread;

/**
 * Runs both animation loops on _loopThread and moves between them as _threadMode changes:
 * startLoop(false) turns a running menu loop into the credits loop, and leaving the credits sets
 * the mode back to 1. The menu loop eases the slide, cursor and scroll toward their targets and
 * repeats held up/down; the credits loop scrolls text. Each frame waits out the rest of its time
 * budget.
 */
public final void run() {
    int sleepMs = 0;
    long startTime = 0; // The frame/process start time
    for (; _threadMode > 0 && _loopThread != null && _loopThread.isAlive();) {
        // The Thread.yield in the init clause runs once each time the menu loop is entered, not
        // every frame.
        for (Thread.yield(); _threadMode == 1 && _loopThread != null && _loopThread.isAlive();) {
            _frameCount++;
            boolean needsRepaint = false;
            startTime = System.currentTimeMillis();

            // horizontal slide between screens
            if (Math.abs(_sliderX - _targetSliderX) > 0) {
                // After the swap the current and next screens are equal, so the marker jumps
                // straight to the new screen's highlighted row instead of gliding from the old
                // one.
                if (_screenState == _nextScreen) {
                    _cursorY = _cursorTargetY;
                }
                // Halving the gap gives an ease-out; the snap below 2 is needed because halving a
                // gap of 1 in integer arithmetic adds 0 and the block would never arrive.
                if (Math.abs(_sliderX - _targetSliderX) < 2) {
                	_sliderX = _targetSliderX;
                } else {
                    _sliderX += (_targetSliderX - _sliderX) / 2;
                }
                // once the menu has left the screen, the next screen takes its place
                if (_sliderX > getWidth() || _sliderX < -126) {
                    // Leaving right (target getWidth() + 50): on a 176-pixel screen x goes 25,
                    // 125, 175, 200; at 200 the block jumps to -126 and heads back to the centre,
                    // so the new screen enters from the left. Screen 100 is handled only in the
                    // left-leaving branch below.
                    if (_sliderX > getWidth() && _targetSliderX > _sliderX) {
                        _sliderX = -126;
                        _targetSliderX = getWidth() / 2 - 63;
                        if (_nextScreen != 100) {
                            _menuIndex = _nextMenuIndex;
                            _screenState = _nextScreen;
                            _currentItems = _nextItems;
                        }
                    } else if (_sliderX < -126 && _targetSliderX < _sliderX) {
                        // Leaving left (target -176): x goes 25, -75, -125, -150; past -126 the
                        // block is placed one centred offset beyond the right edge (201 on a
                        // 176-pixel screen) and slides back in from the right.
                        _sliderX = getWidth() + (getWidth() / 2 - 63);
                        _targetSliderX = getWidth() / 2 - 63;
                        // Screen 100 starts a campaign: the loop clears _loopThread and returns,
                        // ending this thread, and a new BattleCanvas takes over instead of another
                        // menu.
                        if (_nextScreen == 100) {
                        	// Start the game
                            _loopThread = null;
                            GameState.gameScreen = new BattleCanvas(true, 0);
                            GameState.gameScreen.resetLevel(false, true, false);
                            return;
                        }
                        _menuIndex = _nextMenuIndex;
                        _screenState = _nextScreen;
                        _currentItems = _nextItems;
                    }
                }
                needsRepaint = true;
            } else if (Math.abs(_cursorY - _cursorTargetY) > 0) {
            	// cursor glides to the selected item
                if (Math.abs(_cursorY - _cursorTargetY) < 2) {
                    _cursorY = _cursorTargetY;
                } else {
                    _cursorY += (_cursorTargetY - _cursorY) / 2;
                }
                needsRepaint = true;
            }
            // Scroll easing runs only while more than 2 pixels remain, so _scrollY can stop up to
            // 2 pixels short of the target.
            if (Math.abs(_scrollY - _targetScrollY) > 2) {
                // Easing toward a smaller y, which moves text up, is allowed only while the text
                // still reaches the screen bottom; moving toward a larger y is never blocked here,
                // and plain menus (_contentBottom 0) are not limited.
                if (_contentBottom == 0 || _contentBottom >= getHeight() || _targetScrollY - _scrollY >= 0) {
                    _scrollY += (_targetScrollY - _scrollY) / 2;
                    needsRepaint = true;
                }
            }
            if (needsRepaint) {
                repaint();
            }
            if (_upPressed) {
                // Hold repeat: on plain menus the selection moves every other frame, about every
                // 70 ms; on text screens the target scroll moves 10 pixels per frame, capped at
                // _maxScroll when scrolling up.
                if (_frameCount > 7) {
                    if (_contentBottom == 0) {
                        if (_frameCount % 2 == 1) {
                            moveSelection(GameState.keyUp);
                            repaint();
                        }
                    } else {
                        _targetScrollY += 10;
                        if (_targetScrollY > _maxScroll) {
                            _targetScrollY = _maxScroll;
                        }
                    }
                }
            } else if (_downPressed && _frameCount > 7) {
                // Down works the same way, with the selection moved through moveSelection using
                // the configured down key code.
                if (_contentBottom == 0) {
                    if (_frameCount % 2 == 1) {
                        moveSelection(GameState.keyDown);
                        repaint();
                    }
                } else {
                	//  vertical scroll limit
                    _targetScrollY -= 10;
                    // If the text already ends above the screen bottom, the 10-pixel step is
                    // undone, so holding down cannot scroll past the end of the text.
                    if (_contentBottom < getHeight()) {
                        _targetScrollY += 10;
                    }
                }
            }
            // Frame budget of 35 ms: if the frame's work took 10 ms the thread waits 25 ms; when
            // the work took 35 ms or more it only yields.
            sleepMs = (int)(35L - (System.currentTimeMillis() - startTime));
            if (sleepMs > 0) {
                synchronized (this) {
                    try {
                        // Object.wait needs this object's monitor, hence the synchronized block;
                        // the timed wait returns after the timeout and works as a pause that keeps
                        // frames about 35 ms apart.
                        wait(sleepMs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Thread.yield();
            }
        }
        // Credits loop, one tick every 100 ms; it keeps running while _threadMode stays 2 and the
        // thread is still the current _loopThread.
        while (_threadMode == 2 && _loopThread != null && _loopThread.isAlive()) {
            startTime = System.currentTimeMillis();
            // While the credits scroll by themselves every tick repaints; with manual scrolling
            // only a key press, which sets _repaintRequested, causes a repaint.
            if (_repaintRequested || !_manualScroll) {
                repaint();
                _repaintRequested = false;
            }
            if (_screenState == 6 && !_manualScroll) {
            	// credits scroll by themselves and restart from the bottom
                _scrollY -= 2;
                // paint stores the text bottom in _contentBottom; once it drops below _maxScroll
                // the text has left the screen top and starts again from the screen bottom.
                if (_contentBottom < _maxScroll) {
                    _scrollY = getHeight();
                }
            }
            // Keeping the target equal to the position means that when the menu loop takes over,
            // scroll easing starts from where the credits stopped instead of jumping.
            _targetScrollY = _scrollY;
            // Same frame timing as the menu loop but with a 100 ms budget, so the credits move 2
            // pixels about ten times a second.
            sleepMs = (int)(100L - (System.currentTimeMillis() - startTime));
            if (sleepMs > 0) {
                synchronized (this) {
                    try {
                        wait(sleepMs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Thread.yield();
            }
        }
    }
}

/**
 * Sets the loop mode and scroll mode first, so an already running thread changes loops at its next
 * condition check. A new thread is started only when none is set: at construction and after a
 * handler has cleared _loopThread.
 */
private void startLoop(boolean menuMode) {
    _threadMode = menuMode ? 1 : 2;
    _manualScroll = menuMode;
    if (_loopThread != null) {
        return;
    }
    _loopThread = new Thread(this);
    _loopThread.start();
}

/**
 * openPauseMenu opens the pause menu, fromWorkshop opens the save slots to write a save, and
 * otherwise the main menu opens with the intro music. atBase decides what the second pause
 * item does.
 */
public GameView(boolean openPauseMenu, boolean fromWorkshop, boolean atBase) {
    // GameCanvas(false) keeps key events going to keyPressed rather than suppressing the game
    // keys.
    super(false);
    _fromWorkshop = fromWorkshop;
    _atBase = atBase;
    setFullScreenMode(true);
    // The control item's label reflects the current direct-control setting; handleSettingsKey
    // rewrites it the same way when that option is toggled.
    _settingsItems[3] = GameState.directControl ? "Управление: #r#F" : "Управление: #r#T";

    System.gc();
    // Images are loaded only once and shared through GameState.
    if (GameState.fontSprite == null) {
        // Images are loaded only when the font sprite is still missing, so later GameView
        // instances reuse them.
        GameState.loadGameImages();
    }
    GameState.displayInstance.setCurrent(this);

    // Text metrics are set once for the program, from the screen height: above 210 pixels the row
    // pitch is 16 with line spacing 14, from 160 to 210 it is 14 and 12, below 160 it is 12 and
    // 12.
    if (GameState.textStartOffset == 0) {
        if (getHeight() > 210) {
            GameState.textStartOffset = 16;
            GameState.textLineSpacing = 14;
        } else {
            GameState.textStartOffset = getHeight() >= 160 ? 14 : 12;
            GameState.textLineSpacing = 12;
        }
    }

    if (openPauseMenu) {
        _currentItems = _pauseItems;
        _screenState = 8;
        _menuIndex = 0;
    } else if (fromWorkshop) {
        loadSaves();
        // The slot screen records the initial state 0 as its previous screen; with _fromWorkshop
        // set, advanceState leaves it through TankGameCanvas instead.
        _previousScreen = _screenState;
        _screenState = 4;
        _menuIndex = 0;
        _currentItems = _saveSlotItems;
        _saveMode = true;
    } else {
        // DelayedAction type 2 is always given a .mid file name in this class, here the intro
        // track for the main menu.
        new DelayedAction(2, 0L, "intro.mid"); // Intro song
        _currentItems = _mainMenuItems;
        _screenState = 0;
        _menuIndex = 0;
    }
    System.gc();
    // Starting with _contentBottom 0 puts run and scrollMenu in plain-menu behaviour until a text
    // screen is painted.
    _contentBottom = 0;
    _maxScroll = getHeight() > 210 ? 70 : 7;
    // The block starts centred with no pending slide, so the first screen appears in place.
    _targetSliderX = getWidth() / 2 - 63;
    _sliderX = getWidth() / 2 - 63;
    // The loop is started last, after every field it reads has been set.
    startLoop(true);
    repaint();
}

/**
 * Draws the background, the selection marker and the current screen, and records layout results
 * the loop and handlers rely on: _cursorTargetY for the highlighted row, _contentBottom for text
 * screens, _footerY for footer items, and on the binding screen scroll nudges. Those values always
 * reflect the last paint, so they follow a key change only after the next repaint.
 */
public final void paint(Graphics g) {
    boolean menuScreen;
    switch (_screenState) {
        case 6:
        case 7:
        case 9:
        case 11:
        case 13:
        case 14:
        case 15:
            menuScreen = false;
            break;
        default:
            menuScreen = true;
            break;
    }
    // The second argument is the height of seven rows plus 3 pixels; the returned value is the y
    // where the first menu row is drawn.
    int menuTop = GameState.drawMenuBackground(g, 7 * GameState.textStartOffset + 3, getWidth(), getHeight(), true, menuScreen, false);
    // On the save slot and key binding screens the marker's x is taken relative to the centred
    // position, so it is 0 at rest and moves only by the slide distance.
    if (_screenState != 4 && _screenState != 15) {
        GameState.drawLivesIcons(g, _sliderX, _cursorY - 3, false);
    } else {
        GameState.drawLivesIcons(g, _sliderX - (getWidth() / 2 - 63), _cursorY - 3, true);
    }
    switch (_screenState) {
        case 0: {
            // With GameState.gameOver the third main menu entry is blanked in the shared array
            // itself, so it stays hidden for later paints; moveSelection steps over it and
            // advanceState avoids highlighting it.
            if (GameState.gameOver) {
                _currentItems[2] = "";
            }

            // Draw the main menu, skipping hidden items
            int row = 0;
            for (int i = 0; i < _currentItems.length; i++) {
                // Blanked entries take no row, so below one of them the row number is one less
                // than i, and the cursor target is taken from the row.
                if (_currentItems[i] != "") {
                    GameState.measureAndDrawText(_currentItems[i], g, 0, _sliderX + 63, menuTop + row * GameState.textStartOffset, i == _menuIndex ? 0 : 1, false, true);
                    if (i == _menuIndex) {
                        _cursorTargetY = menuTop + row * GameState.textStartOffset;
                    }
                    row++;
                }
            }
            // Plain menus reset _contentBottom to 0 so run and scrollMenu move the selection
            // instead of scrolling.
            _contentBottom = 0;
            break;
        }
        case 1:
        case 4:
        case 8:
            for (int i = 0; i < _currentItems.length; i++) {
                GameState.measureAndDrawText(_currentItems[i], g, 0, _sliderX + 63, menuTop + i * GameState.textStartOffset, i == _menuIndex ? 0 : 1, false, true);
                if (i == _menuIndex) {
                    _cursorTargetY = menuTop + i * GameState.textStartOffset;
                }
            }
            _contentBottom = 0;
            break;
        case 2: {
            // The results screen has no selectable rows, so the marker is parked below the screen.
            _cursorTargetY = GameState.screenHeight + 5;
            GameState.measureAndDrawText("Лучшие результаты:", g, 0, _sliderX + 63, menuTop, 0, false, true);
            for (int i = 0; i < 5; i++) {
                // Rows start at an x computed from the first score's length: a top score of 1500
                // gives (4 + 3) * 6 / 2 = 21, so rows begin at centre - 21 + 3 = centre - 18, each
                // one row pitch below the previous and 10 pixels below the title.
                GameState.measureAndDrawText(new StringBuffer().append(String.valueOf(i + 1)).append(". ").append(String.valueOf(_highScores[i])).toString(), g, 500, _sliderX + 63 - (String.valueOf(_highScores[0]).length() + 3) * 6 / 2 + 3, menuTop + (i + 1) * GameState.textStartOffset + 10, 1, false, false);
            }
            break;
        }
        case 3: {
            for (int i = 0; i < _currentItems.length; i++) {
                String label = _currentItems[i];
                switch (i) {
                    case 0: {
                        // Items 0 to 2 get the on/off state of options 1 to 3 appended after a
                        // colon; the other items show their label unchanged.
                        label = new StringBuffer().append(label).append(": ").append(_optionStates[1] ? "Вкл." : "Выкл.").toString();
                        break;
                    }
                    case 1: {
                        label = new StringBuffer().append(label).append(": ").append(_optionStates[2] ? "Вкл." : "Выкл.").toString();
                        break;
                    }
                    case 2: {
                        label = new StringBuffer().append(label).append(": ").append(_optionStates[3] ? "Вкл." : "Выкл.").toString();
                        break;
                    }
                    default:
                        break;
                }
                GameState.measureAndDrawText(label, g, 0, _sliderX + 63, menuTop + i * GameState.textStartOffset, i == _menuIndex ? 0 : 1, false, true);
                if (i == _menuIndex) {
                    _cursorTargetY = menuTop + i * GameState.textStartOffset;
                }
            }
            _contentBottom = 0;
            break;
        }
        case 5: {
            // Wrapped text at most 200 pixels wide returns the y below its last line; the two
            // choices are laid out 20 pixels under it so they never overlap the text.
            int resetY = GameState.measureAndDrawText("Будут сброшены настройки. Регистрация (если есть) останется в действии.", g, getWidth() > 200 ? 200 : getWidth(), _sliderX + 63, menuTop, 1, true, true);
            for (int i = 0; i < _currentItems.length; i++) {
                GameState.measureAndDrawText(_currentItems[i], g, 0, _sliderX + 63, resetY + (i * GameState.textStartOffset) + 20, i == _menuIndex ? 0 : 1, false, true);
                if (i == _menuIndex) {
                    _cursorTargetY = resetY + (i * GameState.textStartOffset) + 20;
                }
            }
            break;
        }
        case 6: {
            _cursorTargetY = GameState.screenHeight + 5;
            // drawScrollableText returns the bottom y of the credits at the current offset;
            // storing it lets the credits loop notice when the text has left the screen.
            int creditsBottom = GameState.drawScrollableText(GameState.creditsText, g, getWidth(), getHeight(), 0, _scrollY, getWidth() / 2, _maxScroll, true, true, _manualScroll);
            // This background pass is drawn after the text, so it lies on top of it.
            GameState.drawMenuBackground(g, 7 * GameState.textStartOffset + 3, getWidth(), getHeight(), false, false, true);
            _contentBottom = creditsBottom;
            break;
        }
        case 7: {
            int textBottom = GameState.drawScrollableText("#f #w\u0423\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435.#r ~\u041f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e (\u0435\u0441\u043b\u0438 \u043d\u0435 \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u043e \u0432 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430\u0445): ~#1 \u0438\u043b\u0438 #L (\u043b\u0435\u0432\u0430\u044f \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0430) - \u0432\u044b\u0445\u043e\u0434 \u0432 \u043c\u0435\u043d\u044e \u0432\u043e \u0432\u0440\u0435\u043c\u044f \u0438\u0433\u0440\u044b, \u043b\u0438\u0431\u043e \u043e\u0442\u043c\u0435\u043d\u0430 \u0432\u044b\u0431\u043e\u0440\u0430 \u043e\u0440\u0443\u0436\u0438\u044f, ~#J - \u0443\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0442\u0430\u043d\u043a\u043e\u043c, ~#* \u0438 ## - \u0432\u044b\u0431\u043e\u0440 \u0432\u043e\u043e\u0440\u0443\u0436\u0435\u043d\u0438\u044f, ~#0 - \u0437\u0430\u0434\u043d\u0438\u0439 \u0445\u043e\u0434, ~#7 - \u0432\u0445\u043e\u0434 \u0432 \u043c\u0430\u0441\u0442\u0435\u0440\u0441\u043a\u0443\u044e, \u0435\u0441\u043b\u0438 \u0442\u0430\u043d\u043a \u043d\u0430\u0445\u043e\u0434\u0438\u0442\u0441\u044f \u043d\u0430 \u0431\u0430\u0437\u0435; \u0438\u043d\u0430\u0447\u0435 - \u0431\u044b\u0441\u0442\u0440\u044b\u0439 \u0440\u0435\u043c\u043e\u043d\u0442 \u0442\u0430\u043d\u043a\u0430 (\u0435\u0441\u043b\u0438 \u0435\u0441\u0442\u044c \u0440\u0435\u043c\u043a\u043e\u043c\u043f\u043b\u0435\u043a\u0442), ~#9 - \u043f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0432\u0430\u0440\u0438\u0430\u043d\u0442\u043e\u0432 \u043e\u0442\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438, ~#3 - \u0432\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0440\u0430\u0434\u0430\u0440\u0430 (\u0435\u0441\u043b\u0438 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d). ~~#f #w\u0421\u043c\u0435\u043d\u0430 \u0443\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u044f.#r ~\u0415\u0441\u043b\u0438 \u0432 \u0438\u0433\u0440\u0435 \u043d\u0435\u0432\u0435\u0440\u043d\u043e \u0440\u0430\u0431\u043e\u0442\u0430\u044e\u0442 \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0438, \u0438\u043b\u0438, \u043d\u0430\u043f\u0440\u0438\u043c\u0435\u0440, \u043d\u0435 \u0440\u0430\u0431\u043e\u0442\u0430\u0435\u0442 \u0434\u0436\u043e\u0439\u0441\u0442\u0438\u043a - \u043c\u043e\u0436\u043d\u043e \u043d\u0430\u0441\u0442\u0440\u043e\u0438\u0442\u044c \u0443\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0432 \u043c\u0435\u043d\u044e \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a. ~\u041d\u0430 \u043a\u0430\u0436\u0434\u043e\u0435 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 \u0432 \u0438\u0433\u0440\u0435 \u043c\u043e\u0436\u043d\u043e \u043d\u0430\u0437\u043d\u0430\u0447\u0438\u0442\u044c 2 \u0440\u0430\u0437\u043d\u044b\u0435 \u043a\u043b\u0430\u0432\u0438\u0448\u0438. \u0414\u043b\u044f \u044d\u0442\u043e\u0433\u043e \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043d\u0443\u0436\u043d\u043e\u0435 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435, \u0438 \u043d\u0430\u0436\u043c\u0438\u0442\u0435 #5, \u0430 \u0437\u0430\u0442\u0435\u043c \u0436\u0435\u043b\u0430\u0435\u043c\u0443\u044e \u043a\u043b\u0430\u0432\u0438\u0448\u0443. ~~\u0423\u0447\u0442\u0438\u0442\u0435, \u0447\u0442\u043e \u043d\u043e\u0432\u044b\u0435 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0434\u0435\u0439\u0441\u0442\u0432\u0443\u044e\u0442 \u043d\u0435 \u0442\u043e\u043b\u044c\u043a\u043e \u0432 \u0438\u0433\u0440\u0435, \u043d\u043e \u0438 \u0432 \u043c\u0435\u043d\u044e. \u041f\u043e\u044d\u0442\u043e\u043c\u0443, \u0435\u0441\u043b\u0438 \u0432\u044b \u043e\u0448\u0438\u0431\u043b\u0438\u0441\u044c \u0432 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430\u0445 - \u0432\u0441\u0435\u0433\u0434\u0430 \u043c\u043e\u0436\u043d\u043e \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c \u0446\u0438\u0444\u0440\u044b #2 #5 #8 \u0434\u043b\u044f \u043f\u0435\u0440\u0435\u0434\u0432\u0438\u0436\u0435\u043d\u0438\u044f \u043f\u043e \u043c\u0435\u043d\u044e, \u0438\u043b\u0438 \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u0441\u0431\u0440\u043e\u0441 \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a. ~~#f #w\u0418\u0433\u0440\u0430.#r ~\u0412 \u0440\u0430\u0437\u043d\u044b\u0445 \u043c\u0438\u0441\u0441\u0438\u044f\u0445 \u0431\u0443\u0434\u0435\u0442 \u043f\u0440\u0435\u0434\u043b\u043e\u0436\u0435\u043d\u043e \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u0440\u0430\u0437\u043b\u0438\u0447\u043d\u044b\u0435 \u0437\u0430\u0434\u0430\u043d\u0438\u044f. \u041f\u043e\u043f\u0443\u0442\u043d\u043e \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0430\u044f \u0432\u0440\u0430\u0436\u0435\u0441\u043a\u0443\u044e \u0442\u0435\u0445\u043d\u0438\u043a\u0443 \u0432\u044b \u0437\u0430\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u0442\u0435 #w\u043c\u043e\u043d\u0435\u0442\u044b#r <, \u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u043c\u043e\u0436\u043d\u043e \u043f\u043e\u0442\u0440\u0430\u0442\u0438\u0442\u044c \u0432 \u043c\u0430\u0441\u0442\u0435\u0440\u0441\u043a\u043e\u0439 (\u0447\u0435\u043c \u043c\u043e\u0449\u043d\u0435\u0435 \u0432\u0440\u0430\u0436\u0435\u0441\u043a\u0430\u044f \u0442\u0435\u0445\u043d\u0438\u043a\u0430, \u0442\u0435\u043c \u0431\u043e\u043b\u044c\u0448\u0435 \u043c\u043e\u043d\u0435\u0442 \u0432\u044b \u0437\u0430 \u0435\u0435 \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0435\u043d\u0438\u0435 \u043f\u043e\u043b\u0443\u0447\u0430\u0435\u0442\u0435). \u0412 \u043a\u043e\u043d\u0446\u0435 \u043a\u0430\u0436\u0434\u043e\u0439 \u043c\u0438\u0441\u0441\u0438\u0438 \u0432\u044b \u043f\u043e\u043b\u0443\u0447\u0430\u0435\u0442\u0435 +5% \u043a \u0437\u0430\u0440\u0430\u0431\u043e\u0442\u0430\u043d\u043d\u043e\u0439 \u0441\u0443\u043c\u043c\u0435. \u042d\u0442\u043e\u0442 \u043f\u0440\u043e\u0446\u0435\u043d\u0442 \u043c\u043e\u0436\u043d\u043e \u0443\u0432\u0435\u043b\u0438\u0447\u0438\u0442\u044c \u0432 \u043c\u0430\u0441\u0442\u0435\u0440\u0441\u043a\u043e\u0439. ~~#f #w\u0412 \u043c\u0430\u0441\u0442\u0435\u0440\u0441\u043a\u043e\u0439.#r ~#> \u0438\u043b\u0438 #R - \u043a\u0443\u043f\u0438\u0442\u044c \u0432\u043e\u043e\u0440\u0443\u0436\u0435\u043d\u0438\u0435, ~#F - \u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u0433\u043e \u0432\u043e\u043e\u0440\u0443\u0436\u0435\u043d\u0438\u044f. ~~#f #w\u041c\u0430\u0441\u0442\u0435\u0440\u0441\u043a\u0430\u044f.#r ~\u0417\u0434\u0435\u0441\u044c \u043d\u0430 \u0437\u0430\u0440\u0430\u0431\u043e\u0442\u0430\u043d\u043d\u044b\u0435 \u043c\u043e\u043d\u0435\u0442\u044b \u043c\u043e\u0436\u043d\u043e \u043c\u043e\u0434\u0435\u0440\u043d\u0438\u0437\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0442\u0430\u043d\u043a, \u043f\u043e\u043a\u0443\u043f\u0430\u044f \u043d\u043e\u0432\u043e\u0435 \u043e\u0440\u0443\u0436\u0438\u0435. \u0414\u043b\u044f \u043f\u043e\u043a\u0443\u043f\u043a\u0438 \u043d\u0435\u043a\u043e\u0442\u043e\u0440\u044b\u0445 \u0442\u0438\u043f\u043e\u0432 \u043e\u0440\u0443\u0436\u0438\u044f \u043d\u0430\u0434\u043e \u043f\u0440\u043e\u0432\u0435\u0441\u0442\u0438 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f, \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u044f #w\u0437\u0432\u0451\u0437\u0434\u044b#r *, \u0441\u043e\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u0432\u043e \u0432\u0440\u0435\u043c\u044f \u0438\u0433\u0440\u044b. ~\u0423\u0447\u0442\u0438\u0442\u0435, \u0447\u0435\u043c \u0431\u043e\u043b\u044c\u0448\u0438\u0439 \u043e\u0441\u0442\u0430\u0442\u043e\u043a \u043c\u043e\u043d\u0435\u0442 \u0443 \u0432\u0430\u0441 \u0431\u0443\u0434\u0435\u0442 \u043f\u043e\u0441\u043b\u0435 \u043c\u043e\u0434\u0435\u0440\u043d\u0438\u0437\u0430\u0446\u0438\u0438 \u0442\u0430\u043d\u043a\u0430, \u0442\u0435\u043c \u0431\u043e\u043b\u044c\u0448\u0438\u0439 \u043f\u0440\u043e\u0446\u0435\u043d\u0442 \u0432\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u0435 \u0432 \u043a\u043e\u043d\u0446\u0435 \u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0435\u0439 \u043c\u0438\u0441\u0441\u0438\u0438. \u0421\u0442\u0430\u0440\u0430\u0439\u0442\u0435\u0441\u044c \u044d\u043a\u043e\u043d\u043e\u043c\u0438\u0442\u044c. ~~\u0412 \u043c\u0430\u0441\u0442\u0435\u0440\u0441\u043a\u0443\u044e \u043c\u043e\u0436\u043d\u043e \u043f\u043e\u043f\u0430\u0441\u0442\u044c \u043c\u0435\u0436\u0434\u0443 \u0443\u0440\u043e\u0432\u043d\u044f\u043c\u0438, \u0430 \u0442\u0430\u043a\u0436\u0435 \u0432\u043e \u0432\u0440\u0435\u043c\u044f \u0438\u0433\u0440\u044b \u0432\u0435\u0440\u043d\u0443\u0432\u0448\u0438\u0441\u044c \u043d\u0430 \u0431\u0430\u0437\u0443 (\u0436\u0435\u043b\u0442\u044b\u0439 \u043a\u0432\u0430\u0434\u0440\u0430\u0442) \u0438 \u0432\u044b\u0431\u0440\u0430\u0432 \u0432 \u043c\u0435\u043d\u044e \u043f\u0443\u043d\u043a\u0442 '\u041c\u0430\u0441\u0442\u0435\u0440\u0441\u043a\u0430\u044f', \u043b\u0438\u0431\u043e \u043d\u0430\u0436\u0430\u0432 \u043a\u043b\u0430\u0432\u0438\u0448\u0443 #7. ~~#s~\u0421\u0442\u0430\u0440\u0430\u0439\u0442\u0435\u0441\u044c \u0447\u0438\u0442\u0430\u0442\u044c \u0441\u043e\u0432\u0435\u0442\u044b \u043c\u0435\u0436\u0434\u0443 \u0443\u0440\u043e\u0432\u043d\u044f\u043c\u0438. \u042d\u0442\u0438\u043c \u0432\u044b \u043d\u0435 \u043e\u0441\u0442\u0430\u0432\u0438\u0442\u0435 \u0448\u0430\u043d\u0441\u043e\u0432 \u043d\u0435\u043f\u0440\u0438\u044f\u0442\u0435\u043b\u044e! ~~#s", g, getWidth(), getHeight(), 30, _scrollY, 7, _maxScroll, true, false, true);
            GameState.drawMenuBackground(g, 7 * GameState.textStartOffset + 3, getWidth(), getHeight(), false, false, true);
            // The margin added to the text bottom (30 here, 60, 35, 55 and 50 on the other text
            // screens) is the same value passed to drawScrollableText, so scroll limits include
            // the footer area.
            _contentBottom = textBottom + 30;
            // -1 means no footer item is selected yet; the marker stays off screen until one is.
            if (_menuIndex == -1) {
                _cursorTargetY = GameState.screenHeight + 5;
            }
            for (int i = 0; i < _currentItems.length; i++) {
                // Footer items are centred on the screen rather than on the slider and start 14
                // pixels below the text, one row pitch apart.
                GameState.measureAndDrawText(_currentItems[i], g, 0, getWidth() / 2, textBottom + i * GameState.textStartOffset + 14, i == _menuIndex ? 0 : 1, false, true);
                if (i == _menuIndex) {
                    _cursorTargetY = textBottom + i * GameState.textStartOffset + 14;
                }
            }
            break;
        }
        case 9: {
            // The text includes GameState.infoText in the middle, so it is built again on every
            // paint.
            int textBottom = GameState.drawScrollableText(new StringBuffer().append("#f \u0414\u043b\u044f \u0438\u0433\u0440\u044b \u0434\u0430\u043b\u0435\u0435 7 \u043c\u0438\u0441\u0441\u0438\u0438 \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u0430 \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f, \u043f\u043e\u0441\u043b\u0435 \u043a\u043e\u0442\u043e\u0440\u043e\u0439 \u0431\u0443\u0434\u0443\u0442 \u0440\u0430\u0437\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d\u044b 28 \u043c\u0438\u0441\u0441\u0438\u0439. \u0415\u0441\u0442\u044c 3 \u0441\u043f\u043e\u0441\u043e\u0431\u0430 \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u0438: ~~#m 1. \u0412\u044b\u0431\u0440\u0430\u0442\u044c \u0432\u043d\u0438\u0437\u0443 \u044d\u0442\u043e\u0433\u043e \u0442\u0435\u043a\u0441\u0442\u0430 \u043f\u0443\u043d\u043a\u0442 \u043c\u0435\u043d\u044e '\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c SMS'. ~~#m 2. \u041b\u0438\u0431\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c SMS \u0432\u0440\u0443\u0447\u043d\u0443\u044e \u043d\u0430 \u043d\u043e\u043c\u0435\u0440 #w1234 #r\u0441 \u0442\u0435\u043a\u0441\u0442\u043e\u043c: ~#w").append(GameState.infoText).append("~#r\u0412 \u043e\u0431\u043e\u0438\u0445 \u0441\u043b\u0443\u0447\u0430\u044f\u0445 \u0441\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438 SMS: 3.00$ \u0431\u0435\u0437 \u0443\u0447\u0451\u0442\u0430 \u041d\u0414\u0421. \u0421\u0440\u0430\u0437\u0443 \u0436\u0435 \u043f\u043e\u0441\u043b\u0435 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438 SMS, \u0432\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u0435 \u043a\u043b\u044e\u0447 \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u0438, \u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u043c\u043e\u0436\u043d\u043e \u0432\u0432\u0435\u0441\u0442\u0438 \u043d\u0438\u0436\u0435. ~~#m 3. \u0417\u0430\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u0442\u044c\u0441\u044f \u0441 \u043f\u043e\u043c\u043e\u0449\u044c\u044e Webmoney \u0438\u043b\u0438 Yandex.\u0414\u0435\u043d\u044c\u0433\u0438. \u0412 \u044d\u0442\u043e\u043c \u0441\u043b\u0443\u0447\u0430\u0435 \u0441\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u043a\u043b\u044e\u0447\u0430 \u0441\u043e\u0441\u0442\u0430\u0432\u0438\u0442 2.00$ \u0441 \u0443\u0447\u0435\u0442\u043e\u043c \u0432\u0441\u0435\u0445 \u043d\u0430\u043b\u043e\u0433\u043e\u0432. ~~\u041f\u043e\u0434\u0440\u043e\u0431\u043d\u043e\u0441\u0442\u0438, \u0430 \u0442\u0430\u043a\u0436\u0435 \u0441\u043f\u0438\u0441\u043e\u043a \u0440\u0435\u0433\u0438\u043e\u043d\u043e\u0432, \u0433\u0434\u0435 \u043f\u0440\u0438\u043d\u0438\u043c\u0430\u044e\u0442\u0441\u044f SMS \u0441\u043c\u043e\u0442\u0440\u0438\u0442\u0435 \u043d\u0430 www.mobilegame.example ~~#s").toString(), g, getWidth(), getHeight(), 60, _scrollY, 7, _maxScroll, true, false, true);
            GameState.drawMenuBackground(g, 7 * GameState.textStartOffset + 3, getWidth(), getHeight(), false, false, true);
            _contentBottom = textBottom + 60;
            _footerY = textBottom + GameState.textStartOffset + 14;
            // The footer only becomes selectable once it is on screen; while the index is -1,
            // confirm keys match no item in handleRegisterKey.
            if (_menuIndex == -1 && _footerY < getHeight() - 5) {
                _menuIndex = 0;
            }
            if (_menuIndex == -1) {
                _cursorTargetY = GameState.screenHeight + 5;
            }
            for (int i = 0; i < _currentItems.length; i++) {
                GameState.measureAndDrawText(_currentItems[i], g, 0, getWidth() / 2, textBottom + i * GameState.textStartOffset + 14, i == _menuIndex ? 0 : 1, false, true);
                if (i == _menuIndex) {
                    _cursorTargetY = textBottom + i * GameState.textStartOffset + 14;
                }
            }
            break;
        }
        case 10: {
            int textBottom = GameState.measureAndDrawText("\u0417\u0430\u043a\u043e\u043d\u0447\u0438\u0442\u044c \u0438\u0433\u0440\u0443?", g, getWidth() > 200 ? 200 : getWidth(), _sliderX + 63, menuTop, 1, true, true);
            for (int i = 0; i < _currentItems.length; i++) {
                GameState.measureAndDrawText(_currentItems[i], g, 0, _sliderX + 63, textBottom + i * GameState.textStartOffset + 20, i == _menuIndex ? 0 : 1, false, true);
                if (i == _menuIndex) {
                    _cursorTargetY = textBottom + i * GameState.textStartOffset + 20;
                }
            }
            break;
        }
        case 11: {
            // Shows the first script line with a single continue item; confirming that item in
            // keyPressed starts the campaign through screen 100.
            int textBottom = GameState.drawScrollableText(TankGameCanvas.scriptLines[0], g, getWidth(), getHeight(), 35, _scrollY, 7, _maxScroll, true, false, true);
            GameState.drawMenuBackground(g, 7 * GameState.textStartOffset + 3, getWidth(), getHeight(), false, false, true);
            _contentBottom = textBottom + 35;
            _footerY = textBottom + GameState.textStartOffset + 14;
            if (_menuIndex == -1 && _footerY < getHeight() - 5) {
                _menuIndex = 0;
            }
            if (_menuIndex == -1) {
                _cursorTargetY = GameState.screenHeight + 5;
            }
            for (int i = 0; i < _currentItems.length; i++) {
                GameState.measureAndDrawText(_currentItems[i], g, 0, getWidth() / 2, textBottom + i * GameState.textStartOffset + 14, i == _menuIndex ? 0 : 1, false, true);
                if (i == _menuIndex) {
                    _cursorTargetY = textBottom + i * GameState.textStartOffset + 14;
                }
            }
            break;
        }
        case 12: {
            // The notice wraps at 200 pixels on wide screens and at getWidth() - 7 otherwise, with
            // its back item 20 pixels below.
            int textBottom = GameState.measureAndDrawText("\u0414\u043b\u044f \u0432\u0445\u043e\u0434\u0430 \u0432 \u043c\u0430\u0441\u0442\u0435\u0440\u0441\u043a\u0443\u044e \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u0432\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u043d\u0430 \u0431\u0430\u0437\u0443!", g, getWidth() > 200 ? 200 : getWidth() - 7, _sliderX + 63, menuTop, 1, true, true);
            for (int i = 0; i < _currentItems.length; i++) {
                GameState.measureAndDrawText(_currentItems[i], g, 0, _sliderX + 63, textBottom + i * GameState.textStartOffset + 20, i == _menuIndex ? 0 : 1, false, true);
                if (i == _menuIndex) {
                    _cursorTargetY = textBottom + i * GameState.textStartOffset + 20;
                }
            }
            break;
        }
        case 13: {
            // Same layout as the other text screens, with a 55-pixel margin; its footer holds the
            // WAP items handled in keyPressed.
            int textBottom = GameState.drawScrollableText("#f \u0421\u0435\u0442\u0435\u0432\u0430\u044f \u0438\u0433\u0440\u0430 \u043f\u043e\u0437\u0432\u043e\u043b\u044f\u0435\u0442 \u0438\u0433\u0440\u0430\u0442\u044c \u0447\u0435\u0440\u0435\u0437 #wBluetooth #r\u0441 \u0434\u0440\u0443\u0437\u044c\u044f\u043c\u0438, \u043b\u0438\u0431\u043e \u0447\u0435\u0440\u0435\u0437 #w\u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 #r\u043d\u0430 \u0431\u043e\u043b\u044c\u0448\u0438\u0445 \u043a\u0430\u0440\u0442\u0430\u0445 \u0441 \u0436\u0438\u0432\u044b\u043c\u0438 \u0438\u0433\u0440\u043e\u043a\u0430\u043c\u0438! ~~\u0412\u0435\u0440\u0441\u0438\u044f \u0438\u0433\u0440\u044b \u0441 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u043e\u0439 \u0441\u0435\u0442\u0438 \u0431\u0443\u0434\u0435\u0442 \u043f\u0440\u0435\u0434\u0441\u0442\u0430\u0432\u043b\u0435\u043d\u0430 \u0434\u043e 1 \u0438\u044e\u043d\u044f 2007 \u0433\u043e\u0434\u0430. ~~#w\u0417\u0430\u0439\u0434\u0438\u0442\u0435 \u043d\u0430 \u043d\u0430\u0448 \u0441\u0430\u0439\u0442 wap.mobilegame.example \u0438 \u043f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435, \u043d\u0435 \u043f\u043e\u044f\u0432\u0438\u043b\u0430\u0441\u044c \u043b\u0438 \u043d\u043e\u0432\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f! ~~#s", g, getWidth(), getHeight(), 55, _scrollY, 7, _maxScroll, true, false, true);
            GameState.drawMenuBackground(g, 7 * GameState.textStartOffset + 3, getWidth(), getHeight(), false, false, true);
            _contentBottom = textBottom + 55;
            _footerY = textBottom + GameState.textStartOffset + 14;
            if (_menuIndex == -1 && _footerY < getHeight() - 5) {
                _menuIndex = 0;
            }
            if (_menuIndex == -1) {
                _cursorTargetY = GameState.screenHeight + 5;
            }
            for (int i = 0; i < _currentItems.length; i++) {
                GameState.measureAndDrawText(_currentItems[i], g, 0, getWidth() / 2, textBottom + i * GameState.textStartOffset + 14, i == _menuIndex ? 0 : 1, false, true);
                if (i == _menuIndex) {
                    _cursorTargetY = textBottom + i * GameState.textStartOffset + 14;
                }
            }
            break;
        }
        case 14: {
            // Same layout with a 50-pixel margin; its footer holds the phone items handled in
            // keyPressed.
            int textBottom = GameState.drawScrollableText("#f \u0412 \u044d\u0442\u043e\u043c \u0440\u0430\u0437\u0434\u0435\u043b\u0435 \u0432\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0441\u0432\u043e\u0435\u043c\u0443 \u0434\u0440\u0443\u0433\u0443 \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u0443\u044e \u0441\u0441\u044b\u043b\u043a\u0443 \u043d\u0430 \u0438\u0433\u0440\u0443 (wap.mobilegame.example) \u0441 \u043f\u043e\u043c\u043e\u0449\u044c\u044e SMS. ~~\u041f\u043e\u0434\u043d\u0438\u043c\u0438\u0442\u0435 \u0434\u0440\u0443\u0437\u044c\u044f\u043c \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043d\u0438\u0435! ~~#s", g, getWidth(), getHeight(), 50, _scrollY, 7, _maxScroll, true, false, true);
            GameState.drawMenuBackground(g, 7 * GameState.textStartOffset + 3, getWidth(), getHeight(), false, false, true);
            _contentBottom = textBottom + 50;
            _footerY = textBottom + GameState.textStartOffset + 14;
            if (_menuIndex == -1 && _footerY < getHeight() - 5) {
                _menuIndex = 0;
            }
            if (_menuIndex == -1) {
                _cursorTargetY = GameState.screenHeight + 5;
            }
            for (int i = 0; i < _currentItems.length; i++) {
                GameState.measureAndDrawText(_currentItems[i], g, 0, getWidth() / 2, textBottom + i * GameState.textStartOffset + 14, i == _menuIndex ? 0 : 1, false, true);
                if (i == _menuIndex) {
                    _cursorTargetY = textBottom + i * GameState.textStartOffset + 14;
                }
            }
            break;
        }
        case 15: {
            // Rows start 14 pixels below _scrollY, which is set to 14 when the screen opens, so
            // the first header sits at y 28.
            int lineY = _scrollY + 0 * GameState.textStartOffset + 14;
            GameState.measureAndDrawText("1. \u041e\u0431\u0449\u0435\u0435 \u0443\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435:", g, getWidth(), 5, lineY, 2, false, false);
            lineY += GameState.textStartOffset;
            for (int i = 0; i < _currentItems.length; i++) {
                GameState.measureAndDrawText(_currentItems[i], g, getWidth(), 5, lineY, i == _menuIndex ? 0 : 1, false, false);

                // the last two items (save, cancel) have no key columns
                if (i < _currentItems.length - 2) {
                    // -10000 is the unbound marker and prints as "-"; -20000 marks a slot waiting
                    // for a new key and is not drawn at all.
                    int controlValue = -10000;
                    switch (i) {
                        case 0:
                            controlValue = GameState.keyBindLeft;
                            break;
                        case 1:
                            controlValue = GameState.keyBindRight;
                            break;
                        case 2:
                            controlValue = GameState.keyBindUp;
                            break;
                        case 3:
                            controlValue = GameState.keyBindDown;
                            break;
                        case 4:
                            controlValue = GameState.keyBindFire;
                            break;
                        case 5:
                            controlValue = GameState.keySoftRight;
                            break;
                        case 6:
                            controlValue = GameState.keyBack;
                            break;
                        case 7:
                            controlValue = GameState.keyUnbound1;
                            break;
                        case 8:
                            controlValue = GameState.keyUnbound2;
                            break;
                        case 9:
                            controlValue = GameState.keyUnbound3;
                            break;
                        case 10:
                            controlValue = GameState.keyUnbound4;
                            break;
                        case 11:
                            controlValue = GameState.keyUnbound5;
                            break;
                        case 12:
                            controlValue = GameState.keyUnbound6;
                            break;
                        case 13:
                            controlValue = GameState.keyBindBuy;
                            break;
                        case 14:
                            controlValue = GameState.keyBindDescribe;
                            break;
                        case 15:
                            controlValue = GameState.keyBindLeave;
                            break;
                        default:
                            break;
                    }
                    // Other codes print as their absolute value, so a negative device key code
                    // such as -6 shows as 6; the MIDP codes for # (35), * (42) and the digits 0 to
                    // 9 (48 to 57) become "#"-prefixed tokens for measureAndDrawText.
                    String keyName = String.valueOf(Math.abs(controlValue));
                    switch (controlValue) {
                        case 35:
                            keyName = "##";
                            break;
                        case 42:
                            keyName = "#*";
                            break;
                        case -10000:
                            keyName = "-";
                            break;
                        case 48:
                            keyName = "#0";
                            break;
                        case 49:
                            keyName = "#1";
                            break;
                        case 50:
                            keyName = "#2";
                            break;
                        case 51:
                            keyName = "#3";
                            break;
                        case 52:
                            keyName = "#4";
                            break;
                        case 53:
                            keyName = "#5";
                            break;
                        case 54:
                            keyName = "#6";
                            break;
                        case 55:
                            keyName = "#7";
                            break;
                        case 56:
                            keyName = "#8";
                            break;
                        case 57:
                            keyName = "#9";
                            break;
                        default:
                            break;
                    }
                    // -20000 marks a key waiting to be rebound
                    if (controlValue != -20000) {
                        // Column 0 is drawn at getWidth() - 35 and column 1 at getWidth() - 11; on
                        // the selected row only the column matching _keyColumn is highlighted.
                        GameState.measureAndDrawText(keyName, g, getWidth(), getWidth() - 42 - 5 + 12, lineY, _keyColumn == 0 && i == _menuIndex ? 0 : 1, false, true);
                    }

                    // The second column shows the alternate binding of the same action, using the
                    // same field pairing that handleControlsKey and keyPressed use.
                    switch (i) {
                        case 0:
                            controlValue = GameState.keyDigit4;
                            break;
                        case 1:
                            controlValue = GameState.keyDigit6;
                            break;
                        case 2:
                            controlValue = GameState.keyDigit2;
                            break;
                        case 3:
                            controlValue = GameState.keyDigit8;
                            break;
                        case 4:
                            controlValue = GameState.keyDigit5;
                            break;
                        case 5:
                            controlValue = GameState.keyDigit1;
                            break;
                        case 6:
                            controlValue = GameState.keyDigit3;
                            break;
                        case 7:
                            controlValue = GameState.keyDigit7;
                            break;
                        case 8:
                            controlValue = GameState.keyDigit9;
                            break;
                        case 9:
                            controlValue = GameState.keyDigit3Alt;
                            break;
                        case 10:
                            controlValue = GameState.keyStar;
                            break;
                        case 11:
                            controlValue = GameState.keyHash;
                            break;
                        case 12:
                            controlValue = GameState.keyDigit0;
                            break;
                        case 13:
                            controlValue = GameState.keyDigit6Alt;
                            break;
                        case 14:
                            controlValue = GameState.keyDigit5Alt;
                            break;
                        case 15:
                            controlValue = GameState.keyDigit1Alt;
                            break;
                        default:
                            break;
                    }

                    keyName = String.valueOf(Math.abs(controlValue));
                    switch (controlValue) {
                        case 35:
                            keyName = "##";
                            break;
                        case 42:
                            keyName = "#*";
                            break;
                        case -10000:
                            keyName = "-";
                            break;
                        case 48:
                            keyName = "#0";
                            break;
                        case 49:
                            keyName = "#1";
                            break;
                        case 50:
                            keyName = "#2";
                            break;
                        case 51:
                            keyName = "#3";
                            break;
                        case 52:
                            keyName = "#4";
                            break;
                        case 53:
                            keyName = "#5";
                            break;
                        case 54:
                            keyName = "#6";
                            break;
                        case 55:
                            keyName = "#7";
                            break;
                        case 56:
                            keyName = "#8";
                            break;
                        case 57:
                            keyName = "#9";
                            break;
                        default:
                            break;
                    }
                    if (controlValue != -20000) {
                        GameState.measureAndDrawText(keyName, g, getWidth(), getWidth() - 18 - 5 + 12, lineY, _keyColumn == 1 && i == _menuIndex ? 0 : 1, false, true);
                    }
                }

                // keep the selected row on screen
                if (i == _menuIndex) {
                    _cursorTargetY = lineY;
                    // Each paint moves the target scroll by one row pitch when the selected row is
                    // above y 30 or below getHeight() - 40, and repeated paints keep nudging until
                    // it is in view; scrolling toward the top stops at 0.
                    if (lineY < 30) {
                        _targetScrollY += GameState.textStartOffset;
                        if (_targetScrollY > 0) {
                            _targetScrollY = 0;
                        }
                    }
                    if (lineY > getHeight() - 40) {
                        _targetScrollY -= GameState.textStartOffset;
                    }
                }

                lineY += GameState.textStartOffset;
                // After row 6 and row 12 a blank row and a section header are inserted; after row
                // 15 a single blank row separates the save and cancel items.
                if (i == 6) {
                    lineY += GameState.textStartOffset;
                    GameState.measureAndDrawText("2. \u0412\u043e \u0432\u0440\u0435\u043c\u044f \u0438\u0433\u0440\u044b:", g, getWidth(), 5, lineY, 2, false, false);
                } else if (i == 12) {
                    lineY += GameState.textStartOffset;
                    GameState.measureAndDrawText("3. \u0412 \u043c\u0430\u0441\u0442\u0435\u0440\u0441\u043a\u043e\u0439:", g, getWidth(), 5, lineY, 2, false, false);
                } else if (i != 15) {
                    continue;
                }
                lineY += GameState.textStartOffset;
            }
            // _contentBottom 0 means run's scroll easing is not limited on this screen.
            _contentBottom = 0;
            break;
        }
        default:
            break;
    }
    if (__debugMode) {
        // Shown only in debug mode, at the bottom left of the screen.
        GameState.measureAndDrawText(new StringBuffer().append("Free mem: ").append(String.valueOf(GameState.freeMemoryKb())).append("k").toString(), g, getWidth(), 5, getHeight() - 12, 0, false, false);
    }
}

/**
 * Moves the highlight with wrap-around: up from 0 on a 7-item menu gives 6, down from 6 gives 0. A
 * blanked entry is stepped over once. Left and right only set _keyColumn, which matters on the
 * binding screen; the list handlers call this before checking for confirm keys.
 */
private void moveSelection(int keyCode) {
    int gameAction = getGameAction(keyCode);
    if (gameAction == UP || keyCode == GameState.keyUp || keyCode == GameState.keyBindUp || keyCode == GameState.keyDigit2) {
        _menuIndex = (_menuIndex != 0 ? _menuIndex : _currentItems.length) - 1;
        // skip hidden items
        if (_currentItems[_menuIndex] == "") {
            _menuIndex -= 1;
        }
    } else if (gameAction == DOWN || keyCode == GameState.keyDown || keyCode == GameState.keyBindDown || keyCode == GameState.keyDigit8) {
        _menuIndex = _menuIndex != _currentItems.length - 1 ? _menuIndex + 1 : 0;
        if (_currentItems[_menuIndex] == "") {
            _menuIndex += 1;
        }
    } else if (gameAction == LEFT || keyCode == GameState.keyLeft || keyCode == GameState.keyBindLeft || keyCode == GameState.keyDigit4) {
        _keyColumn = 0;
    } else if (gameAction == RIGHT || keyCode == GameState.keyRight || keyCode == GameState.keyBindRight || keyCode == GameState.keyDigit6) {
        _keyColumn = 1;
    }
}

/**
 * Up and down on text screens. While the text runs past the screen bottom, a press scrolls by two
 * line spacings (24 pixels with spacing 12); otherwise it moves between footer items. Up also
 * scrolls when the first footer item or none is selected, capped at _maxScroll; scrolling down is
 * limited by run's easing check.
 */
private void scrollMenu(int keyCode) {
    int gameAction = getGameAction(keyCode);
    if (gameAction == UP || keyCode == GameState.keyUp || keyCode == GameState.keyBindUp || keyCode == GameState.keyDigit2) {
        if (_contentBottom >= getHeight() || _menuIndex <= 0) {
            _targetScrollY += GameState.textLineSpacing * 2;
            if (_targetScrollY > _maxScroll) {
                _targetScrollY = _maxScroll;
            }
        } else {
            _menuIndex -= 1;
        }
    } else if (gameAction == DOWN || keyCode == GameState.keyDown || keyCode == GameState.keyBindDown || keyCode == GameState.keyDigit8) {
        if (_contentBottom > getHeight()) {
            _targetScrollY -= GameState.textLineSpacing * 2;
        } else if (_menuIndex < _currentItems.length - 1) {
            _menuIndex += 1;
        }
    }
}

/**
 * Main menu actions. The confirm set used here (game FIRE, keyFire, keyBindFire, keyDigit5,
 * keyBack, keyDigit3) is the same in every handler. Most items prepare the next screen and start a
 * slide to the left; the credits item switches at once and moves the loop into its credits mode.
 */
private void handleMenuKey(int keyCode) {
    int gameAction = getGameAction(keyCode);
    System.gc();
    moveSelection(keyCode);
    if (gameAction == FIRE || keyCode == GameState.keyFire || keyCode == GameState.keyBindFire || keyCode == GameState.keyDigit5 || keyCode == GameState.keyBack || keyCode == GameState.keyDigit3) {
        switch (_menuIndex) {
            case 0:
                _nextScreen = 1;
                _nextMenuIndex = 0;
                _nextItems = _campaignMenuItems;
                _targetSliderX = -176;
                break;
            case 1:
                // Text screens are entered with -1 so nothing is selected until the footer is
                // visible, and both scroll fields start at _maxScroll.
                _nextScreen = 14;
                _nextMenuIndex = -1;
                _nextItems = _phoneItems;
                _targetSliderX = -176;
                _scrollY = _maxScroll;
                _targetScrollY = _maxScroll;
                break;
            case 2:
                _nextScreen = 9;
                _nextMenuIndex = -1;
                _nextItems = _smsItems;
                _targetSliderX = -176;
                _scrollY = _maxScroll;
                _targetScrollY = _maxScroll;
                break;
            case 3:
                // Options are refreshed from GameState and from options records 3 and 4 before
                // settings are shown, with the current values passed as the third argument.
                _optionStates[1] = GameState.musicOn;
                _optionStates[2] = GameState.readBooleanRecord("options", 3, _optionStates[2]);
                _optionStates[3] = GameState.readBooleanRecord("options", 4, _optionStates[3]);
                // GameState.soundOn and accelerationOn are also set from options 4 and 3 here.
                GameState.soundOn = _optionStates[4];
                GameState.accelerationOn = _optionStates[3];
                _previousScreen = _screenState;
                _nextScreen = 3;
                _nextMenuIndex = 0;
                _nextItems = _settingsItems;
                _targetSliderX = -176;
                break;
            case 4:
                // credits: text scrolls by itself from the bottom
                _cursorTargetY = getHeight() + 5;
                _cursorY = _cursorTargetY;
                _targetSliderX = getWidth() / 2 - 63;
                _sliderX = _targetSliderX;
                _screenState = 6;
                _menuIndex = 0;
                _currentItems = _emptyItems;
                _scrollY = getHeight();
                _targetScrollY = getHeight();
                _manualScroll = false;
                new DelayedAction(2, 0L, "about.mid");
                // The running thread stays in place and switches to the 100 ms credits loop.
                startLoop(false);
                break;
            case 5:
                _previousScreen = _screenState;
                _nextMenuIndex = 0;
                _nextItems = _backOnlyItems;
                _nextScreen = 7;
                _targetSliderX = -176;
                _scrollY = _maxScroll;
                _targetScrollY = _maxScroll;
                break;
            case 6:
                // Exit stops the music and tells the MIDlet to end through notifyDestroyed.
                GameState.stopMusic();
                GameState.midletInstance.notifyDestroyed();
                break;
            default:
                break;
        }
    }
}

/**
 * Campaign menu actions: item 0 shows the campaign text, 1 the save slots in load mode, 2 the WAP
 * screen, 3 the results, 4 starts practice, 5 goes back.
 */
private void handleSubMenuKey(int keyCode) {
    moveSelection(keyCode);
    int gameAction = getGameAction(keyCode);
    if (gameAction == FIRE || keyCode == GameState.keyFire || keyCode == GameState.keyBindFire || keyCode == GameState.keyDigit5 || keyCode == GameState.keyBack || keyCode == GameState.keyDigit3) {
        switch (_menuIndex) {
            case 0:
                _nextScreen = 11;
                _nextMenuIndex = -1;
                _nextItems = _continueItems;
                _targetSliderX = -176;
                _scrollY = _maxScroll;
                _targetScrollY = _maxScroll;
                break;
            case 1:
                loadSaves();
                _previousScreen = _screenState;
                _nextScreen = 4;
                _nextMenuIndex = 0;
                _nextItems = _saveSlotItems;
                _saveMode = false;
                _targetSliderX = -176;
                break;
            case 2:
                _nextScreen = 13;
                _nextMenuIndex = -1;
                _nextItems = _wapItems;
                _targetSliderX = -176;
                _scrollY = _maxScroll;
                _targetScrollY = _maxScroll;
                break;
            case 3: {
                // Records 1 to n fill _highScores[0] to [n-1] with the first int of each non-empty
                // record; empty records leave 0. If the store cannot be opened the method returns
                // and the results screen is not entered.
                _highScores = new int[5];
                RecordStore store;
                try {
                    store = RecordStore.openRecordStore("high-scores", true);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    for (int i = 1; i <= store.getNumRecords(); i++) {
                        if (store.getRecordSize(i) > 0) {
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(i)));
                            _highScores[i - 1] = dis.readInt();
                            dis.close();
                        }
                    }
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                _nextScreen = 2;
                // Going back from results sets only _nextScreen, so the current items and index
                // stored here are what the campaign menu is restored with.
                _nextMenuIndex = _menuIndex;
                _nextItems = _currentItems;
                _targetSliderX = -176;
                break;
            }
            case 4:
                // Practice mode: clearing _loopThread ends the menu loop before the BattleCanvas
                // takes over.
                _loopThread = null;
                GameState.gameScreen = new BattleCanvas(false, -128);
                GameState.gameScreen.resetLevel(false, true, false);
                break;
            case 5:
                advanceState();
                break;
            default:
                break;
        }
    }
}

/**
 * Flips music and starts or stops it at once: with a game screen present the mission's track
 * plays, otherwise the intro track. Only GameState.musicOn is updated; no record is written here.
 */
private void toggleSound() {
    _optionStates[1] = !_optionStates[1];
    GameState.musicOn = _optionStates[1];
    if (_optionStates[1]) {
        if (GameState.gameScreen != null) {
            new DelayedAction(2, 0L, GameState.getMissionMusic(GameState.gameScreen.level));
        } else {
            new DelayedAction(2, 0L, "intro.mid"); // Music track
        }
    } else {
        GameState.stopMusic();
    }
}

/**
 * Flips vibration, stores it as options record 3 and vibrates for 500 ms when it has just been
 * turned on, as feedback.
 */
private void toggleVibration() {
    _optionStates[2] = !_optionStates[2];
    GameState.writeBooleanRecord("options", 3, _optionStates[2]);
    GameState.vibrationOn = _optionStates[2];
    if (_optionStates[2]) {
        GameState.displayInstance.vibrate(500);
    }
}

/**
 * Settings actions: items 0 to 3 toggle options in place without leaving the screen, 4 opens key
 * bindings, 5 the reset confirmation, 6 goes back.
 */
private void handleSettingsKey(int keyCode) {
    moveSelection(keyCode);
    int gameAction = getGameAction(keyCode);
    if (gameAction == FIRE || keyCode == GameState.keyFire || keyCode == GameState.keyBindFire || keyCode == GameState.keyDigit5 || keyCode == GameState.keyBack || keyCode == GameState.keyDigit3) {
        switch (_menuIndex) {
            case 0:
                toggleSound();
                break;
            case 1:
                toggleVibration();
                break;
            case 2:
                // Acceleration is stored as options record 4 and copied into GameState.
                _optionStates[3] = !_optionStates[3];
                GameState.writeBooleanRecord("options", 4, _optionStates[3]);
                GameState.accelerationOn = _optionStates[3];
                break;
            case 3:
                // Direct control is stored as options record 6, copied into GameState and shown by
                // rewriting the item label.
                _optionStates[5] = !_optionStates[5];
                GameState.directControl = _optionStates[5];
                GameState.writeBooleanRecord("options", 6, _optionStates[5]);
                _settingsItems[3] = _optionStates[5] ? "Управление: #r#F" : "Управление: #r#T";
                break;
            case 4:
                _nextScreen = 15;
                _nextMenuIndex = 0;
                _nextItems = _keyBindingItems;
                // The binding list starts at scroll 14 on both fields so it appears without
                // easing.
                _scrollY = 14;
                _targetScrollY = 14;
                _targetSliderX = -176;
                break;
            case 5:
                _nextScreen = 5;
                // The reset confirmation opens with its second item, cancel, highlighted, so
                // confirming straight away keeps the settings.
                _nextMenuIndex = 1;
                _nextItems = _resetItems;
                _targetSliderX = -176;
                break;
            case 6:
                advanceState();
                break;
            default:
                break;
        }
        return;
    }

    // In debug mode the right key opens InfoCanvas from the settings screen.
    if ((keyCode == GameState.keyBindRight || keyCode == GameState.keyDigit6) && __debugMode) {
        new InfoCanvas(this);
    }
}

/**
 * Confirm on rows 0 to 15 marks the chosen column of that action with -20000 and sets
 * _rebindPending, so keyPressed stores the next key there. Row 16 saves the bindings and row 17
 * reloads the stored ones; both then go back.
 */
private void handleControlsKey(int keyCode) {
    moveSelection(keyCode);
    int gameAction = getGameAction(keyCode);
    if (gameAction == FIRE || keyCode == GameState.keyFire || keyCode == GameState.keyBindFire || keyCode == GameState.keyDigit5 || keyCode == GameState.keyBack || keyCode == GameState.keyDigit3) {
        // the next key press becomes the new binding
        if (_menuIndex <= 15) {
            _rebindPending = true;
        }
        switch (_menuIndex) {
            case 0:
                if (_keyColumn == 0)
                    GameState.keyBindLeft = -20000;
                else {
                    GameState.keyDigit4 = -20000;
                }
                break;
            case 1:
                if (_keyColumn == 0)
                    GameState.keyBindRight = -20000;
                else {
                    GameState.keyDigit6 = -20000;
                }
                break;
            case 2:
                if (_keyColumn == 0)
                    GameState.keyBindUp = -20000;
                else {
                    GameState.keyDigit2 = -20000;
                }
                break;
            case 3:
                if (_keyColumn == 0)
                    GameState.keyBindDown = -20000;
                else {
                    GameState.keyDigit8 = -20000;
                }
                break;
            case 4:
                if (_keyColumn == 0)
                    GameState.keyBindFire = -20000;
                else {
                    GameState.keyDigit5 = -20000;
                }
                break;
            case 5:
                if (_keyColumn == 0)
                    GameState.keySoftRight = -20000;
                else {
                    GameState.keyDigit1 = -20000;
                }
                break;
            case 6:
                if (_keyColumn == 0)
                    GameState.keyBack = -20000;
                else {
                    GameState.keyDigit3 = -20000;
                }
                break;
            case 7:
                if (_keyColumn == 0)
                    GameState.keyUnbound1 = -20000;
                else {
                    GameState.keyDigit7 = -20000;
                }
                break;
            case 8:
                if (_keyColumn == 0)
                    GameState.keyUnbound2 = -20000;
                else {
                    GameState.keyDigit9 = -20000;
                }
                break;
            case 9:
                if (_keyColumn == 0)
                    GameState.keyUnbound3 = -20000;
                else {
                    GameState.keyDigit3Alt = -20000;
                }
                break;
            case 10:
                if (_keyColumn == 0)
                    GameState.keyUnbound4 = -20000;
                else {
                    GameState.keyStar = -20000;
                }
                break;
            case 11:
                if (_keyColumn == 0)
                    GameState.keyUnbound5 = -20000;
                else {
                    GameState.keyHash = -20000;
                }
                break;
            case 12:
                if (_keyColumn == 0)
                    GameState.keyUnbound6 = -20000;
                else {
                    GameState.keyDigit0 = -20000;
                }
                break;
            case 13:
                if (_keyColumn == 0)
                    GameState.keyBindBuy = -20000;
                else {
                    GameState.keyDigit6Alt = -20000;
                }
                break;
            case 14:
                if (_keyColumn == 0)
                    GameState.keyBindDescribe = -20000;
                else {
                    GameState.keyDigit5Alt = -20000;
                }
                break;
            case 15:
                if (_keyColumn == 0)
                    GameState.keyBindLeave = -20000;
                else {
                    GameState.keyDigit1Alt = -20000;
                }
                break;
            case 16:
                // Saving writes the current GameState bindings; advanceState then saves once more
                // on its way back.
                GameState.saveControls();
                advanceState();
                break;
            case 17:
                // Reloading restores the stored bindings and discards edits before going back.
                GameState.loadControls();
                advanceState();
                break;
            default:
                break;
        }
    }
}

/**
 * Fills the save slot labels from the saves record store. The store is padded with empty records
 * up to 6, then records are read by id from 1 to the record count into slots 0 onward; empty
 * records keep whatever label the slot already has, which starts as the placeholder.
 */
private void loadSaves() {
    RecordStore store;
    try {
        store = RecordStore.openRecordStore("saves", true);
        while (store.getNumRecords() < 6) {
            store.addRecord(null, 0, 0);
        }
    } catch (Exception e) {
        e.printStackTrace();
        return;
    }

    DataInputStream dis = null;
    try {
        int records = store.getNumRecords();

        for (int i = 1; i <= records; i++) {
            if (store.getRecordSize(i) > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(i));
                dis = new DataInputStream(bais);

                // Each non-empty record starts with level, coins, lives and two more ints that are
                // skipped; the level is stored zero-based and shown one-based.
                int level = dis.readInt();
                int coins = dis.readInt();
                int lives = dis.readInt();
                dis.readInt();
                dis.readInt();
                // slot 6 is the autosave
                if (i != 6) {
                    // Screens 144 pixels wide or less get the abbreviated label so it fits.
                    if (getWidth() <= 144) {
                        _saveSlotItems[i - 1] = new StringBuffer().append("Мис.").append(level + 1).append(", ").append("Жиз").append(".").append(lives).append(", ").append("Мон").append(".").append(coins).toString();
                    } else {
                        _saveSlotItems[i - 1] = new StringBuffer().append("Миссия ").append(level + 1).append(", ").append("Жизней").append(" ").append(lives).append(", ").append("Монет").append(" ").append(coins).toString();
                    }
                } else {
                    // The autosave label shows only the mission number.
                    _saveSlotItems[i - 1] = new StringBuffer().append("\u0410\u0432\u0442\u043e\u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435: \u041c\u0438\u0441. ").append(level + 1).toString();
                }
                dis.close();
                bais.close();
            }
        }

        store.closeRecordStore();
    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * Save slot actions; returns -1 when another canvas has taken over, so keyPressed must not repaint
 * this view. Row 6 goes back. In load mode only slots whose label no longer contains the
 * placeholder can be loaded; in save mode the current game is written to record _menuIndex + 1 and
 * the labels are read again.
 */
private int handleSaveSlot(int keyCode, boolean saveMode) {
    moveSelection(keyCode);
    int gameAction = getGameAction(keyCode);
    if (gameAction == FIRE || keyCode == GameState.keyFire || keyCode == GameState.keyBindFire || keyCode == GameState.keyDigit5 || keyCode == GameState.keyBack || keyCode == GameState.keyDigit3) {
        if (_menuIndex == 6) {
            if (advanceState() == -1) {
                return -1;
            }
        } else if (!saveMode) {
            if (_saveSlotItems[_menuIndex].indexOf("Пустая ячейка") == -1) {
                // The save is loaded into a fresh BattleCanvas, its player fields are copied into
                // GameState, and TankGameCanvas is opened on the loaded level.
                GameState.gameScreen = new BattleCanvas(true, 0);
                GameState.loadGame(_menuIndex + 1);
                // The loaded game is held stopped while the player's state is copied into GameState
                // for the next canvas.
                GameState.gameScreen.stopped = true;
                GameState.health = GameState.gameScreen.player.health;
                GameState.scoreBonus = GameState.gameScreen.player.scoreBonus;
                GameState.stars = GameState.gameScreen.player.stars;
                GameState.playerScore = GameState.gameScreen.player.playerScore;
                GameState.waveNumber = GameState.gameScreen.player.waveNumber;
                GameState.coins = GameState.gameScreen.player.coins;
                GameState.itemCounts = GameState.gameScreen.player.itemCounts;
                GameState.playerFlags = GameState.gameScreen.player.playerFlags;
                GameState.trapCount = GameState.gameScreen.player.trapCount;
                GameState.mineCount = GameState.gameScreen.player.mineCount;
                GameState.turretCount = GameState.gameScreen.player.turretCount;
                GameState.maxShield = GameState.gameScreen.player.maxShield;
                GameState.weapon = GameState.gameScreen.player.weapon;
                GameState.lastWeapon = GameState.gameScreen.player.lastWeapon;
                GameState.startLevel = GameState.gameScreen.player.startLevel;

                GameState.menuCanvas = new TankGameCanvas(GameState.gameScreen.level, false, true, false);
                return -1;
            }
        } else if (GameState.gameScreen != null) {
            // After saving, labels are reread so the slot shows its new contents, then
            // advanceState leaves; when opened from the workshop that creates TankGameCanvas and
            // returns -1.
            GameState.saveGame(_menuIndex + 1);
            loadSaves();
            if (advanceState() == -1) {
                return -1;
            }
        }
    }
    return 0;
}

/**
 * Pause menu actions: resume, workshop, settings, help and quit confirmation. Settings and quit
 * break out of the switch to share the slide start below; the other items return early.
 */
private int handlePauseKey(int keyCode) {
    moveSelection(keyCode);
    int gameAction = getGameAction(keyCode);
    if (gameAction == FIRE || keyCode == GameState.keyFire || keyCode == GameState.keyBindFire || keyCode == GameState.keyDigit5 || keyCode == GameState.keyBack || keyCode == GameState.keyDigit3) {
        switch (_menuIndex) {
            case 0:
                // Resuming ends the menu loop and restarts the paused BattleCanvas display and its
                // thread.
                _loopThread = null;
                GameState.gameScreen.resumeDisplay();
                GameState.gameScreen.startGameThread();
                return 0;
            case 1:
                // With atBase, this item opens the workshop canvas with the current player
                // state. Otherwise it shows the base-only notice.
                if (_atBase) {
                    // The player's state is copied field by field into GameState before
                    // TankGameCanvas is created; loading a save copies the same set of fields.
                    GameState.health = GameState.gameScreen.player.health;
                    GameState.scoreBonus = GameState.gameScreen.player.scoreBonus;
                    GameState.stars = GameState.gameScreen.player.stars;
                    GameState.playerScore = GameState.gameScreen.player.playerScore;
                    GameState.waveNumber = GameState.gameScreen.player.waveNumber;
                    GameState.coins = GameState.gameScreen.player.coins;
                    GameState.itemCounts = GameState.gameScreen.player.itemCounts;
                    GameState.playerFlags = GameState.gameScreen.player.playerFlags;
                    GameState.trapCount = GameState.gameScreen.player.trapCount;
                    GameState.mineCount = GameState.gameScreen.player.mineCount;
                    GameState.turretCount = GameState.gameScreen.player.turretCount;
                    GameState.maxShield = GameState.gameScreen.player.maxShield;
                    GameState.weapon = GameState.gameScreen.player.weapon;
                    GameState.lastWeapon = GameState.gameScreen.player.lastWeapon;
                    GameState.startLevel = GameState.gameScreen.player.startLevel;

                    _loopThread = null;
                    GameState.menuCanvas = new TankGameCanvas(GameState.gameScreen.level, true, false, false);
                    return -1;
                }

                // the workshop is only available at the base
                _nextScreen = 12;
                _nextMenuIndex = 0;
                _nextItems = _backItems;
                _targetSliderX = -176;
                _scrollY = _maxScroll;
                _targetScrollY = _maxScroll;
                return 0;
            case 2:
                // Options are refreshed as in the main menu before settings open, and
                // _previousScreen makes settings return to the pause menu.
                _optionStates[1] = GameState.musicOn;
                _optionStates[2] = GameState.readBooleanRecord("options", 3, _optionStates[2]);
                _optionStates[3] = GameState.readBooleanRecord("options", 4, _optionStates[3]);
                _previousScreen = _screenState;
                _nextScreen = 3;
                _nextMenuIndex = 0;
                _nextItems = _settingsItems;
                break;
            case 3:
                _previousScreen = _screenState;
                _nextMenuIndex = 0;
                _nextItems = _backOnlyItems;
                _nextScreen = 7;
                _targetSliderX = -176;
                _scrollY = _maxScroll;
                _targetScrollY = _maxScroll;
                return 0;
            case 4:
                // Quit opens a yes/no confirmation with yes highlighted first.
                _nextItems = _yesNoItems;
                _nextScreen = 10;
                _nextMenuIndex = 0;
                break;
            default:
                return 0;
        }
        _targetSliderX = -176;
    }
    return 0;
}

/**
 * Registration actions. scrollMenu handles up and down because the footer sits under scrollable
 * text. Item 0 starts a DelayedAction of type 7 with a fixed number string, item 1 opens
 * RegistrationCanvas for key entry, item 2 goes back; with no item selected (-1) confirm does
 * nothing.
 */
private void handleRegisterKey(int keyCode) {
    scrollMenu(keyCode);
    int gameAction = getGameAction(keyCode);
    if (gameAction == FIRE || keyCode == GameState.keyFire || keyCode == GameState.keyBindFire || keyCode == GameState.keyDigit5 || keyCode == GameState.keyBack || keyCode == GameState.keyDigit3) {
        switch (_menuIndex) {
            case 0:
                new DelayedAction(7, 0L, "1234");
                break;
            case 1:
                GameState.optionsScreen = new RegistrationCanvas(this, true);
                break;
            case 2:
                advanceState();
                break;
            default:
                break;
        }
    }
}

/**
 * Back action for every screen: picks the parent screen and the item to highlight there, usually
 * the one that led here, then slides the current screen out to the right. Returns -1 only when
 * leaving save slots opened from the workshop, after TankGameCanvas has been created; otherwise 0.
 */
public final int advanceState() {
    boolean found = true;
    switch (_screenState) {
        case 1:
            _nextScreen = 0;
            _nextMenuIndex = 0;
            _nextItems = _mainMenuItems;
            break;
        case 2:
            // _nextItems and _nextMenuIndex still hold what handleSubMenuKey stored when opening
            // results, so only the screen number is set.
            _nextScreen = 1;
            break;
        case 3:
            _nextScreen = _previousScreen;
            // Settings return to where they were opened from: the main menu with item 3
            // highlighted, or the pause menu with item 2.
            if (_previousScreen == 0) {
                _nextMenuIndex = 3;
                _nextItems = _mainMenuItems;
                break;
            }
            _nextMenuIndex = 2;
            _nextItems = _pauseItems;
            break;
        case 4:
            // From the workshop there is no menu to return to, so TankGameCanvas is opened on the
            // current level instead.
            if (_fromWorkshop) {
                GameState.menuCanvas = new TankGameCanvas(GameState.gameScreen.level, false, false, true);
                return -1;
            }
            _nextScreen = _previousScreen;
            // Save slots return to the campaign menu with the load item highlighted, or to the
            // pause menu with item 2.
            if (_previousScreen == 1) {
                _nextItems = _campaignMenuItems;
                _nextMenuIndex = 1;
                break;
            }
            _nextItems = _pauseItems;
            _nextMenuIndex = 2;
            break;
        case 5:
            _nextMenuIndex = 5;
            _nextScreen = 3;
            _nextItems = _settingsItems;
            break;
        case 6:
            // Leaving the credits switches the running thread back to the menu loop and turns
            // manual scrolling on again before the slide.
            _threadMode = 1;
            _manualScroll = true;
            _nextScreen = 0;
            _nextMenuIndex = 4;
            _nextItems = _mainMenuItems;
            new DelayedAction(2, 0L, "intro.mid"); //Music track
            break;
        case 7:
            _nextScreen = _previousScreen;
            // Help returns to the main menu with item 5 or to the pause menu with item 3, matching
            // the item that opened it.
            if (_previousScreen == 0) {
                _nextMenuIndex = 5;
                _nextItems = _mainMenuItems;
                break;
            }
            _nextMenuIndex = 3;
            _nextItems = _pauseItems;
            break;
        case 8:
            // Back from the pause menu resumes the game the same way as its first item; the loop
            // is stopped by clearing _loopThread.
            _loopThread = null;
            GameState.gameScreen.resumeDisplay();
            GameState.gameScreen.startGameThread();
            break;
        case 9:
            // With gameOver the third main item is hidden, so the highlight goes to item 0 instead
            // of the registration entry.
            _nextMenuIndex = GameState.gameOver ? 0 : 2;
            _nextScreen = 0;
            _nextItems = _mainMenuItems;
            break;
        case 10:
            _nextMenuIndex = 4;
            _nextScreen = 8;
            _nextItems = _pauseItems;
            break;
        case 11:
            _nextMenuIndex = 0;
            _nextScreen = 1;
            _nextItems = _campaignMenuItems;
            break;
        case 12:
            _nextScreen = 8;
            _nextMenuIndex = 1;
            _nextItems = _pauseItems;
            break;
        case 13:
            _nextScreen = 1;
            _nextMenuIndex = 2;
            _nextItems = _campaignMenuItems;
            break;
        case 14:
            _nextScreen = 0;
            _nextMenuIndex = 1;
            _nextItems = _mainMenuItems;
            break;
        case 15:
            _nextScreen = 3;
            _nextMenuIndex = 4;
            _nextItems = _settingsItems;
            // Leaving the binding screen by any route writes the bindings, including after the
            // reload row.
            GameState.saveControls();
            break;
        default:
            found = false;
            break;
    }
    // slide the current screen out to the right
    if (found) {
        // getWidth() + 50 is past the right edge, so run moves the block right and swaps screens
        // as it wraps around to -126.
        _targetSliderX = getWidth() + 50;
    }

    return 0;
}

/**
 * Entry point for all keys. A pending rebind takes the key first; otherwise the back keys call
 * advanceState, the 7 and 9 keys are counted for the debug toggle, up and down start the hold
 * repeat, and the key goes to the current screen's handler. A handler result of -1 means another
 * canvas took over, so no repaint follows.
 */
public final void keyPressed(int keyCode) {
    if (_rebindPending) {
        _rebindPending = false;
        // free the key if another action of the same group already uses it
        if (_menuIndex >= 0 && _menuIndex <= 6) {
            if (GameState.keyBindLeft == keyCode)
                GameState.keyBindLeft = -10000;
            if (GameState.keyBindRight == keyCode)
                GameState.keyBindRight = -10000;
            if (GameState.keyBindUp == keyCode)
                GameState.keyBindUp = -10000;
            if (GameState.keyBindDown == keyCode)
                GameState.keyBindDown = -10000;
            if (GameState.keyBindFire == keyCode)
                GameState.keyBindFire = -10000;
            if (GameState.keySoftRight == keyCode)
                GameState.keySoftRight = -10000;
            if (GameState.keyBack == keyCode)
                GameState.keyBack = -10000;
            if (GameState.keyDigit4 == keyCode)
                GameState.keyDigit4 = -10000;
            if (GameState.keyDigit6 == keyCode)
                GameState.keyDigit6 = -10000;
            if (GameState.keyDigit2 == keyCode)
                GameState.keyDigit2 = -10000;
            if (GameState.keyDigit8 == keyCode)
                GameState.keyDigit8 = -10000;
            if (GameState.keyDigit5 == keyCode)
                GameState.keyDigit5 = -10000;
            if (GameState.keyDigit1 == keyCode)
                GameState.keyDigit1 = -10000;
            if (GameState.keyDigit3 == keyCode)
                GameState.keyDigit3 = -10000;
        } else if (_menuIndex >= 7 && _menuIndex <= 12) {
            if (GameState.keyUnbound1 == keyCode)
                GameState.keyUnbound1 = -10000;
            if (GameState.keyUnbound2 == keyCode)
                GameState.keyUnbound2 = -10000;
            if (GameState.keyUnbound3 == keyCode)
                GameState.keyUnbound3 = -10000;
            if (GameState.keyUnbound4 == keyCode)
                GameState.keyUnbound4 = -10000;
            if (GameState.keyUnbound5 == keyCode)
                GameState.keyUnbound5 = -10000;
            if (GameState.keyUnbound6 == keyCode)
                GameState.keyUnbound6 = -10000;
            if (GameState.keyDigit7 == keyCode)
                GameState.keyDigit7 = -10000;
            if (GameState.keyDigit9 == keyCode)
                GameState.keyDigit9 = -10000;
            if (GameState.keyDigit3Alt == keyCode)
                GameState.keyDigit3Alt = -10000;
            if (GameState.keyStar == keyCode)
                GameState.keyStar = -10000;
            if (GameState.keyHash == keyCode)
                GameState.keyHash = -10000;
            if (GameState.keyDigit0 == keyCode)
                GameState.keyDigit0 = -10000;
        } else if (_menuIndex >= 13 && _menuIndex <= 15) {
            if (GameState.keyBindBuy == keyCode)
                GameState.keyBindBuy = -10000;
            if (GameState.keyBindDescribe == keyCode)
                GameState.keyBindDescribe = -10000;
            if (GameState.keyBindLeave == keyCode)
                GameState.keyBindLeave = -10000;
            if (GameState.keyDigit6Alt == keyCode)
                GameState.keyDigit6Alt = -10000;
            if (GameState.keyDigit5Alt == keyCode)
                GameState.keyDigit5Alt = -10000;
            if (GameState.keyDigit1Alt == keyCode)
                GameState.keyDigit1Alt = -10000;
        }
        // Then the key is stored in the column chosen by _keyColumn, replacing the -20000 marker
        // set by handleControlsKey.
        if (_keyColumn == 0)
            switch (_menuIndex) {
                case 0:
                    GameState.keyBindLeft = keyCode; break;
                case 1:
                    GameState.keyBindRight = keyCode; break;
                case 2:
                    GameState.keyBindUp = keyCode; break;
                case 3:
                    GameState.keyBindDown = keyCode; break;
                case 4:
                    GameState.keyBindFire = keyCode; break;
                case 5:
                    GameState.keySoftRight = keyCode; break;
                case 6:
                    GameState.keyBack = keyCode; break;
                case 7:
                    GameState.keyUnbound1 = keyCode; break;
                case 8:
                    GameState.keyUnbound2 = keyCode; break;
                case 9:
                    GameState.keyUnbound3 = keyCode; break;
                case 10:
                    GameState.keyUnbound4 = keyCode; break;
                case 11:
                    GameState.keyUnbound5 = keyCode; break;
                case 12:
                    GameState.keyUnbound6 = keyCode; break;
                case 13:
                    GameState.keyBindBuy = keyCode; break;
                case 14:
                    GameState.keyBindDescribe = keyCode; break;
                case 15:
                    GameState.keyBindLeave = keyCode; break;
                default:
                    break;
            }
        else
            switch (_menuIndex) {
                case 0:
                    GameState.keyDigit4 = keyCode; break;
                case 1:
                    GameState.keyDigit6 = keyCode; break;
                case 2:
                    GameState.keyDigit2 = keyCode; break;
                case 3:
                    GameState.keyDigit8 = keyCode; break;
                case 4:
                    GameState.keyDigit5 = keyCode; break;
                case 5:
                    GameState.keyDigit1 = keyCode; break;
                case 6:
                    GameState.keyDigit3 = keyCode; break;
                case 7:
                    GameState.keyDigit7 = keyCode; break;
                case 8:
                    GameState.keyDigit9 = keyCode; break;
                case 9:
                    GameState.keyDigit3Alt = keyCode; break;
                case 10:
                    GameState.keyStar = keyCode; break;
                case 11:
                    GameState.keyHash = keyCode; break;
                case 12:
                    GameState.keyDigit0 = keyCode; break;
                case 13:
                    GameState.keyDigit6Alt = keyCode; break;
                case 14:
                    GameState.keyDigit5Alt = keyCode; break;
                case 15:
                    GameState.keyDigit1Alt = keyCode; break;
                default:
                    break;
            }
        repaint();
        // Returning here keeps the key used for rebinding from also navigating or confirming.
        return;
    }
    int gameAction = getGameAction(keyCode);
    // Lets the credits loop redraw after this key even when manual scrolling is on.
    _repaintRequested = true;
    // keySoftRight, keyDigit1 or code -11 act as back on every screen and never reach the screen
    // handlers below.
    if (keyCode == GameState.keySoftRight || keyCode == GameState.keyDigit1 || keyCode == -11) {
        // back key
        if (advanceState() == -1) {
            return;
        }
    } else {
        // holding 7 and 9 together toggles the memory display
        if (keyCode == 55 || keyCode == 57) {
            // The count is capped at 2, so the toggle fires when the second of the two keys goes
            // down while the first is still held; keyReleased lowers the count again.
            if (_debugKeyCount < 2) {
                _debugKeyCount = (byte)(_debugKeyCount + 1);
            }
            if (_debugKeyCount == 2) {
                __debugMode = !__debugMode;
            }
        }

        if (gameAction == UP || keyCode == GameState.keyUp || keyCode == GameState.keyBindUp || keyCode == GameState.keyDigit2) {
            _upPressed = true;
            // Resetting the frame count delays the hold repeat by 7 frames after each press.
            _frameCount = 0;
        } else if (gameAction == DOWN || keyCode == GameState.keyDown || keyCode == GameState.keyBindDown || keyCode == GameState.keyDigit8) {
            _downPressed = true;
            _frameCount = 0;
        }

        switch (_screenState) {
            case 0:
                handleMenuKey(keyCode);
                break;
            case 1:
                handleSubMenuKey(keyCode);
                break;
            case 2:
                // Any other key on the results screen returns to the campaign menu at once without
                // a slide; _currentItems already holds the campaign items.
                _screenState = 1;
                break;
            case 3:
                handleSettingsKey(keyCode);
                break;
            case 4:
                if (handleSaveSlot(keyCode, _saveMode) == -1) {
                    return;
                }
                break;
            case 5:
                moveSelection(keyCode);
                if (gameAction != FIRE && keyCode != GameState.keyFire && keyCode != GameState.keyBindFire && keyCode != GameState.keyDigit5 && keyCode != GameState.keyBack && keyCode != GameState.keyDigit3) {
                    break;
                }
                // Reset deletes the controls and options record stores and reloads the controls;
                // either choice then returns to settings with the reset item highlighted.
                if (_menuIndex == 0) {
                    GameState.deleteRecordStore("controls");
                    GameState.deleteRecordStore("options");
                    GameState.loadControls();
                }
                advanceState();
                break;
            case 6:
                // Once manual, the credits scroll with up and down, and a confirm key returns to
                // the main menu with the menu loop selected.
                if (_manualScroll) {
                    scrollMenu(keyCode);
                    if (gameAction != FIRE && keyCode != GameState.keyFire && keyCode != GameState.keyBindFire && keyCode != GameState.keyDigit5 && keyCode != GameState.keyBack && keyCode != GameState.keyDigit3) {
                        break;
                    }
                    _threadMode = 1;
                    advanceState();
                    break;
                }
                if (gameAction != FIRE && keyCode != GameState.keyFire && keyCode != GameState.keyBindFire && keyCode != GameState.keyDigit5 && keyCode != GameState.keyBack && keyCode != GameState.keyDigit3 && keyCode != GameState.keySoftRight && keyCode != GameState.keyDigit1) {
                    break;
                }
                // stop the credits and let the user scroll them
                _manualScroll = true;
                // While _scrollY is still positive the target becomes _maxScroll; if the text
                // already ends above the screen bottom, the target shifts it down by that gap,
                // e.g. height 208 and bottom 150 move it 58 pixels. startLoop(true) puts the
                // thread back in the menu loop so the easing runs.
                if (_scrollY > 0) {
                    _targetScrollY = _maxScroll;
                    startLoop(true);
                }
                if (_contentBottom < getHeight()) {
                    _targetScrollY = _scrollY + getHeight() - _contentBottom;
                    startLoop(true);
                }
                break;
            case 7:
                scrollMenu(keyCode);
                // Help has a single footer item, so confirm acts only when index 0 is selected.
                if ((gameAction != FIRE && keyCode != GameState.keyFire && keyCode != GameState.keyBindFire && keyCode != GameState.keyDigit5 && keyCode != GameState.keyBack && keyCode != GameState.keyDigit3) || _menuIndex != 0) {
                    break;
                }
                advanceState();
                break;
            case 8:
                if (handlePauseKey(keyCode) == -1) {
                    return;
                }
                break;
            case 9:
                handleRegisterKey(keyCode);
                break;
            case 10:
                moveSelection(keyCode);
                if (gameAction != FIRE && keyCode != GameState.keyFire && keyCode != GameState.keyBindFire && keyCode != GameState.keyDigit5 && keyCode != GameState.keyBack && keyCode != GameState.keyDigit3) {
                    break;
                }
                if (_menuIndex == 0) {
                    // Confirming quit drops the game screen and returns to the main menu with the
                    // intro music.
                    GameState.gameScreen = null;
                    System.gc();
                    new DelayedAction(2, 0L, "intro.mid"); // Music track
                    _nextItems = _mainMenuItems;
                    _nextScreen = 0;
                    _nextMenuIndex = 0;
                    _targetSliderX = -176;
                    break;
                }
                advanceState();
                break;
            case 11:
                scrollMenu(keyCode);
                if ((gameAction != FIRE && keyCode != GameState.keyFire && keyCode != GameState.keyBindFire && keyCode != GameState.keyDigit5 && keyCode != GameState.keyBack && keyCode != GameState.keyDigit3) || _menuIndex != 0) {
                    break;
                }
                // Continue from the campaign text: _nextScreen 100 makes run create a new
                // BattleCanvas once the slide to the left has left the screen; returning skips the
                // repaint.
                _targetSliderX = -176;
                _nextScreen = 100;
                return;
            case 12:
                moveSelection(keyCode);
                if (gameAction != FIRE && keyCode != GameState.keyFire && keyCode != GameState.keyBindFire && keyCode != GameState.keyDigit5 && keyCode != GameState.keyBack && keyCode != GameState.keyDigit3) {
                    break;
                }
                advanceState();
                break;
            case 13:
                scrollMenu(keyCode);
                if (gameAction != FIRE && keyCode != GameState.keyFire && keyCode != GameState.keyBindFire && keyCode != GameState.keyDigit5 && keyCode != GameState.keyBack && keyCode != GameState.keyDigit3) {
                    break;
                }
                switch (_menuIndex) {
                    case 0:
                        try {
                            // platformRequest asks the device to open the site; any exception is
                            // printed and the screen still goes back.
                            GameState.midletInstance.platformRequest("http://wap.mobilegame.example");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        advanceState();
                        break;
                    case 1:
                        advanceState();
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                scrollMenu(keyCode);
                if (gameAction != FIRE && keyCode != GameState.keyFire && keyCode != GameState.keyBindFire && keyCode != GameState.keyDigit5 && keyCode != GameState.keyBack && keyCode != GameState.keyDigit3) {
                    break;
                }
                switch (_menuIndex) {
                    case 0:
                        // RegistrationCanvas is opened with false here and with true from the
                        // registration screen.
                        GameState.optionsScreen = new RegistrationCanvas(this, false);
                        break;
                    case 1:
                        advanceState();
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                handleControlsKey(keyCode);
                break;
            default:
                break;
        }
    }

    // Repaint after every handled key so the new selection shows before the next animation frame.
    repaint();
}

/**
 * Ends the hold repeat and lowers the 7/9 count. Only a release of up or down resets _frameCount;
 * other keys return early.
 */
public final void keyReleased(int keyCode) {
    int gameAction = getGameAction(keyCode);
    if ((keyCode == 55 || keyCode == 57) && _debugKeyCount > 0)
        _debugKeyCount = (byte)(_debugKeyCount - 1);
    if (gameAction == UP || keyCode == GameState.keyUp || keyCode == GameState.keyBindUp || keyCode == GameState.keyDigit2) {
        _upPressed = false;
    } else if (gameAction == DOWN || keyCode == GameState.keyDown || keyCode == GameState.keyBindDown || keyCode == GameState.keyDigit8) {
        _downPressed = false;
    } else {
        return;
    }
    _frameCount = 0;
}
}
