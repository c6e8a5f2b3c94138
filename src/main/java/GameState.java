/*
 * Holds the game's shared state in static fields, along with the routines that act on it: level
 * building, random map generation, player spawning, record-store persistence, MIDI playback,
 * bitmap-font text drawing, menu drawing and per-mission win checks. Level setup runs in a fixed
 * order. First loadAllImages must have loaded the tile and sprite images and gameScreen must be
 * set. Then buildLevel loads the map bytes into mapData and creates fresh layers, lists and
 * arrays, and placeLevelObjects turns mapData into tiles and objects and then drops mapData. The
 * int and boolean record helpers open the shared recordStore, use it and close it within each
 * call. measureAndDrawText reads a small markup of line breaks, colour codes and icon codes, which
 * strings such as creditsText are written in.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameState {

    /**
     * Single generator behind randomInRange, and so behind every random tile, direction and spawn
     * choice in this class; it is created once when the class loads.
     */
    private static Random random = new Random();

    /**
     * Вычисление случайного целого числа в диапазоне
     *
     * @param min нижняя граница (включительно)
     * @param max верхняя граница (не включительно)
     * @return случайное целое число в диапазоне [min, max)
     */
    public static int randomInRange(int min, int max) {
        // Takes the absolute value of a raw int, reduces it modulo the range width and shifts it
        // by min, so randomInRange(1, 7) gives 1..6 and randomInRange(0, 4) gives 0..3. The width
        // max - min must not be zero: randomInRange(5, 5) divides by zero and throws
        // ArithmeticException.
        return (Math.abs(random.nextInt())) % ((max) - min) + (min);
    }

    public static int health = 0;
    public static int scoreBonus = 0;
    public static int stars = 0;

    public static int playerScore = 0;
    public static int waveNumber = 0;
    public static int coins = 0;

    /**
     * Item counters are held as char, an unsigned 16-bit type, so an entry can never hold a
     * negative value; the array length is fixed by this initializer.
     */
    public static char[] itemCounts = new char[] {0, 999, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * spawnPlayerTank reads index 0 and builds the heavy tank, with two extra points on its first
     * two stats, whenever that entry is 1 or more.
     */
    public static char[] playerFlags = new char[] {0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int trapCount = 0;
    public static int mineCount = 0;
    public static int turretCount = 0;
    public static int maxShield = 0;
    public static int weapon = 1;
    public static int lastWeapon = 1;
    public static int startLevel = 1;
    public static int keyFire = 52;
    public static int keyUp = 50;
    public static int keyDown = 56;
    public static int keyLeft = 50;
    public static int keyRight = 53;
    /**
     * The keyBind, keySoftRight, keyBack, keyUnbound and keyDigit fields are written by
     * saveControls and read back by loadControls in one fixed order. loadControls also repeats
     * these initial values as its defaults, so a changed default or a new field must be changed in
     * all three places. The keyFire to keyRight group above is not part of that record.
     */
    public static int keyBindLeft = -3;
    public static int keyBindRight = -4;
    public static int keyBindUp = -1;
    public static int keyBindDown = -2;
    public static int keyBindFire = -5;
    public static int keySoftRight = -6;
    public static int keyBack = -7;
    /**
     * The six keyUnbound fields share -10000, which loadControls also restores when no saved
     * controls exist.
     */
    public static int keyUnbound1 = -10000;
    public static int keyUnbound2 = -10000;
    public static int keyUnbound3 = -10000;
    public static int keyUnbound4 = -10000;
    public static int keyUnbound5 = -10000;
    public static int keyUnbound6 = -10000;
    /**
     * These three reuse the values of keyBindRight, keyBindFire and keySoftRight, so one physical
     * key maps both to an action above and to one of these.
     */
    public static int keyBindBuy = -4;
    public static int keyBindDescribe = -5;
    public static int keyBindLeave = -6;
    /**
     * The initial values equal the character codes loadControls assigns, for example 52 for '4'
     * and 42 for '*'.
     */
    public static int keyDigit4 = 52;
    public static int keyDigit6 = 54;
    public static int keyDigit2 = 50;
    public static int keyDigit8 = 56;
    public static int keyDigit5 = 53;
    public static int keyDigit1 = 49;
    public static int keyDigit3 = 51;
    public static int keyDigit7 = 55;
    public static int keyDigit9 = 57;
    public static int keyDigit3Alt = 51;
    public static int keyStar = 42;
    public static int keyHash = 35;
    public static int keyDigit0 = 48;
    public static int keyDigit6Alt = 54;
    public static int keyDigit5Alt = 53;
    public static int keyDigit1Alt = 49;
    /**
     * Font, separator and icon images are created on demand by loadGameImages and loadMenuImages
     * and then kept; measureAndDrawText calls loadGameImages when fontSprite is still null.
     */
    public static Image fontImage = null;
    public static Image horizLineImage = null;
    public static Sprite fontSprite = null;
    public static Image menuPictureImage = null;
    public static Image menuBackgroundImage = null;
    public static Image menuVersionImage = null;
    public static Image djLogoImage = null;
    public static Image iconsImage = null;
    public static Sprite iconSprite = null;
    public static Image billetsImage = null;
    public static Sprite billetsSprite = null;
    /**
     * Handle shared by openRecordStore, ensureRecordCount and closeRecordStore. readIntRecord,
     * readBooleanRecord, writeIntRecord and writeBooleanRecord each reopen it by name and close it
     * in a finally block, so between calls it refers to whichever store was used last.
     */
    public static RecordStore recordStore;
    /**
     * Track names indexed by mission number through getMissionMusic, which maps -1 to the fourth
     * entry; any other index outside the array throws ArrayIndexOutOfBoundsException. The names
     * are passed to getResourceAsStream unchanged.
     */
    public static String[] musicTracks = new String[] {"level1.mid", "level2.mid", "level3.mid"
            , "level4.mid", "level5.mid", "level2.mid"
            , "level3.mid", "level1.mid", "level2.mid"
            , "level3.mid", "level4.mid", "level5.mid"
            , "level2.mid", "level3.mid", "level1.mid"
            , "level2.mid", "level3.mid", "level4.mid"
            , "level5.mid", "level3.mid", "level3.mid"
            , "level1.mid", "level2.mid", "level3.mid"
            , "level4.mid", "level1.mid", "level5.mid"
            , "level3.mid", "level1.mid", "level2.mid"
            , "level3.mid", "level4.mid", "level5.mid"
            , "level2.mid", "level3.mid", "level1.mid"
            , "level2.mid", "level3.mid", "level4.mid"
            , "level5.mid", "level2.mid", "level3.mid"
            , "level1.mid", "level2.mid", "level3.mid"
            , "level4.mid", "level5.mid", "level3.mid"
            , "level3.mid", "level1.mid", "level2.mid"
            , "level3.mid", "level4.mid", "level1.mid"
            , "level5.mid", "level3.mid"};

    /**
     * Track that playMusic last started. playMusic compares it with ==, so only the same String
     * object, such as the same musicTracks element, counts as already playing; stopMusic sets it
     * to the empty literal.
     */
    public static String currentMusic = null;
    /**
     * Map cells in row-major order, one char per cell at index row * mapWidth + col. loadMapFile
     * fills it from signed bytes, and placeLevelObjects consumes it and sets it to null at its
     * end, so each placeLevelObjects call needs a freshly loaded map before it.
     */
    public static char[] mapData;
    public static boolean sfxEnabled = true;
    public static boolean directControl = true;
    /**
     * Current map size in 20-pixel tiles; buildLevel sizes all three tiled layers from these, and
     * loadMapFile and setMapSize overwrite them.
     */
    public static int mapWidth = 20;
    public static int mapHeight = 20;
    /**
     * Size that generateRandomMap forces onto mapWidth and mapHeight; that method does not resize
     * the layers, so they must already be at least this large.
     */
    public static int defaultMapWidth = 18;
    public static int defaultMapHeight = 18;

    /**
     * measureAndDrawText skips glyphs whose row lies outside -10..screenHeight, and drawLivesIcons
     * draws its second sprite only when screenWidth exceeds 180.
     */
    public static int screenHeight = 320;
    public static int screenWidth = 240;

    /**
     * drawLivesIcons draws nothing below 4, the second frame of its pair from 4 to 64, and the
     * first frame above 64.
     */
    public static int alphaLevels = 0;

    /**
     * Count of gate spawn points: placeLevelObjects counts them from the map, while
     * generateRandomMap sets 5 and then creates one base plus that many gates.
     */
    public static char gateCount = 0;
    /**
     * Read from the third byte of the map header and then overwritten by the level switch in
     * placeLevelObjects, except on level 14, which keeps the header value. The final value is
     * copied to BattleCanvas.enemyLimit; the later change made in isMissionComplete touches only
     * this field.
     */
    public static char enemyLimit;
    /**
     * Six reserve counts that placeLevelObjects and generateRandomMap sum into
     * gameScreen.reserves; isMissionComplete refills hunterReserve4 and hunterReserve5 on level
     * 14.
     */
    public static char hunterReserve1 = 0;
    public static char hunterReserve2 = 0;
    public static char hunterReserve3 = 0;
    public static char hunterReserve4 = 0;
    public static char hunterReserve5 = 0;
    public static char hunterReserve6 = 0;
    public static boolean hasBossFlag = false;
    /**
     * Screen objects used by the static methods. gameScreen must be set before buildLevel,
     * placeLevelObjects, spawnPlayerTank or the save routines run, because each of them
     * dereferences it.
     */
    public static GameView gameCanvas = null;
    public static TankGameCanvas menuCanvas = null;
    public static BattleCanvas gameScreen = null;
    public static volatile tanksMidlet midletInstance = null;
    public static volatile Display displayInstance = null;
    public static RegistrationCanvas optionsScreen = null;
    public static HelpCanvas networkLink = null;
    public static boolean paused = false;

    public static int startingLives = 2;

    /**
     * Written in the markup measureAndDrawText parses: '~' ends a line, "#r", "#w" and "#t" switch
     * the colour style, "#s" draws the separator image and "#d" draws the logo image.
     */
    public static String creditsText =
            "#rAcme Games (c) 2007 ~#t" +
            "distributer: X ~" +
            "~#s ~" +
            "#wproduced by: ~" +
            "#rSmith John ~" +
            "~#wdirected by: ~" +
            "#rBrown Alex ~" +
            "~#wprogrammed by: ~" +
            "#rGreen Mark ~" +
            "Brown Alex ~" +
            "~#wmusic & sound by: ~" +
            "~#d ~" +
            "~#wart & animation by: ~" +
            "#rBrown Alex ~" +
            "~#wquality assurance by: ~" +
            "#rWhite Peter ~" +
            "Black Simon ~" +
            "~#wdocument coordinator: ~" +
            "#rGray Victor ~" +
            "~#wlevel designers: ~" +
            "#rGreen Mark ~" +
            "Stone Paul ~" +
            "~#wspecial thanks to: ~" +
            "#rField Anna ~" +
            "~#wfonts used: ~" +
            "#rWebCondensedC by ~" +
            "Max Hill ~" +
            "~#wdistributer: ~" +
            "#rX ~" +
            "~#s ~" +
            "~Acme Games (c) 2007 ~All rights reserved. ~~" +
            "Please, visit our web-site for new versions: ~" +
            "#wacmegames.example ~" +
            "www.tankgame.example ~" +
            "wap.tankgame.example~~~" +
            "#re-mail: info@tankgame.example~~~";

    public static String statusText = "";
    public static String missionText = "";
    public static String helpText = "";
    public static String infoText = "";

    public static int selectedMenuItem = 0;
    public static int menuItemCount = 3;

    public static boolean gameOver = false;

    public static boolean vibrationOn = true;

    public static boolean soundOn = false;
    public static boolean musicOn = false;

    public static boolean accelerationOn = true;

    /**
     * Vertical step measureAndDrawText adds for each new line; at 0, every wrapped line is drawn
     * on the same row.
     */
    public static int textLineSpacing = 0;
    public static int textStartOffset = 0;

    public static boolean controlsEnabled = true;

    public static int cursorIndex = 0;
    public static int maxCursorIndex = 7;

    public static ResourceLoader activeTank = null;

    public static int targetX = 0;
    public static int targetY = 0;

    /**
     * Set to 80 by levels 0 and 17 and to 200 by level 16; every other level keeps whatever value
     * an earlier level left here.
     */
    public static int chargeSlots = 80;

    /**
     * Sheets loaded once by loadAllImages. buildLevel cuts groundImage, wallsImage and spikesImage
     * into 20x20 tiles, so they must be loaded before it runs.
     */
    public static Image groundImage;
    public static Image wallsImage;
    public static Image lightTankImage;
    public static Image heavyTankImage;
    public static Image bulletsImage;

    public static Image bigExplosionImage;

    public static Image smallExplosionImage;

    public static Image plasmaExplosionImage;
    public static Image ringsImage;
    public static Image spikesImage;
    public static Image powerupsImage;
    public static Image panelImage;

    public static Image panelHealthImage;

    public static Image panelDigitsImage;

    public static Image turretImage;
    public static Image introFadeImage;
    public static Image buildingsImage;
    public static Image aircraftImage;
    public static Image bigBuildsImage;
    public static Image unusedImageZ = null;
    public static Image unusedImageA = null;

    public static Sprite healthSprite;
    public static Sprite digitSprite;
    public static Sprite introSprite;
    public static Image minesImage;
    /**
     * Recreated by every buildLevel call; placeLevelObjects and generateRandomMap write cells into
     * them, and tile 0 means an empty cell.
     */
    public static TiledLayer groundLayer;
    public static TiledLayer wallLayer;
    public static TiledLayer spikeLayer;
    public static LayerManager layerManager;

    public static Player musicPlayer = null;

    /**
     * All entity lists are recreated by buildLevel and emptied by placeLevelObjects. allEntities
     * keeps its first element when placeLevelObjects gets clearAll false, and the default win rule
     * in isMissionComplete expects exactly that one element to remain.
     */
    public static Vector allEntities;
    public static Vector explosionList;
    public static Vector shotList;
    public static Vector powerupList;
    /**
     * placeLevelObjects inserts bases (role 1) at index 0 and appends gates (role 5), so the flag
     * missions in isMissionComplete treat element 0 as the base; findNearestSpawnPoint searches
     * this list by role.
     */
    public static Vector spawnPoints;
    public static Vector removedShotList;

    /**
     * buildLevel creates these arrays with 201, 40, 5 and 12 slots, all starting null.
     */
    public static Charge[] chargeArray;

    public static Tank[] turretArray;

    /**
     * Slot 0 holds the building that checkBase tests, slots 1 and 2 the buildings that call a
     * bomber in isMissionComplete, and slot 3 the flag; placeLevelObjects fills them from building
     * map codes.
     */
    public static Bullet[] buildingArray;

    public static Fortress[] fortressArray;
    /**
     * Both counters are reset to 0 by placeLevelObjects before any object is placed.
     */
    public static int chargesCreated = 0;
    public static int turretsCreated = 0;
    /**
     * Pixel widths indexed by the font frame number k in measureAndDrawText, which advances by
     * glyphWidths[k] + 1 after each glyph. The table covers the letter frames and the two-frame
     * icons, so any new frame needs an entry here.
     */
    public static final char[] glyphWidths = new char[] {
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
            7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7
    };

    /**
     * Загрузка карты уровня из ресурса
     *
     * @param id номер карты; -1 - пустая карта 30x30
     */
    private static void loadMapFile(int id) {
        // The -1 case only sets a 30x30 size and leaves mapData and enemyLimit as they were.
        if (id == -1) {
            mapWidth = 30;
            mapHeight = 30;
        }
        else {
            try {
                // Reads "/<id>.map" as width, height and enemy-limit bytes, one ignored byte, then
                // width * height cell bytes in row-major order.
                DataInputStream dis = new DataInputStream(gameScreen.getClass().getResourceAsStream("/" + String.valueOf(id) + ".map"));
                // readByte is signed and the char cast sign-extends, so a header byte of 128 or
                // more becomes a value near 65535; width and height must stay below 128.
                mapWidth = (char) dis.readByte();
                mapHeight = (char) dis.readByte();
                enemyLimit = (char) dis.readByte();
                dis.readByte();
                mapData = new char[mapWidth * mapHeight];
                int len = mapWidth * mapHeight;

                for (int i = 0; i < len; i++) {
                    // Cells get the same sign extension: a stored 200 becomes char 65480, which
                    // placeLevelObjects casts back to byte (-56) and raises by 256 to recover 200.
                    mapData[i] = (char) dis.readByte();
                }
                dis.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The -128 argument makes buildLevel skip the map file, so this builds empty layers of exactly
     * w by h tiles without touching mapData.
     */
    public static void setMapSize(int w, int h) {
        mapWidth = w;
        mapHeight = h;
        buildLevel(-128);
    }

    public static void buildLevel(int id) {
        // -128 is the only id that skips loading; -1 still goes through loadMapFile, which then
        // sets the 30x30 size.
        if (id != -128)
            loadMapFile(id);
        int mw = mapWidth;
        int mh = mapHeight;
        // A fresh LayerManager drops every sprite inserted for the previous level, and each new
        // tiled layer starts with all cells 0.
        layerManager = new LayerManager();
        groundLayer = new TiledLayer(mw, mh, groundImage, 20, 20);
        groundLayer.fillCells(0, 0, mw, mh, 0);
        wallLayer = new TiledLayer(mw, mh, wallsImage, 20, 20);
        wallLayer.fillCells(0, 0, mw, mh, 0);
        spikeLayer = new TiledLayer(mw, mh, spikesImage, 20, 20);
        spikeLayer.fillCells(0, 0, mw, mh, 0);

        allEntities = new Vector();
        explosionList = new Vector();
        shotList = new Vector();
        powerupList = new Vector();
        spawnPoints = new Vector();
        removedShotList = new Vector();

        // The new arrays leave every slot null, which placeLevelObjects and isMissionComplete use
        // to tell placed buildings from absent ones.
        chargeArray = new Charge[201];
        turretArray = new Tank[40];
        buildingArray = new Bullet[5];
        fortressArray = new Fortress[12];

        // LayerManager paints index 0 on top and append adds at the bottom, so spikes are drawn
        // over walls and walls over ground; sprites later inserted at index 0 go above all three.
        layerManager.append(spikeLayer);
        layerManager.append(wallLayer);
        layerManager.append(groundLayer);

        // The HUD bounds are refreshed from gameScreen each time a level is built.
        gameScreen.hudLeft = gameScreen.getLeftMargin();
        gameScreen.hudRight = gameScreen.getRightEdge();
        gameScreen.hudTop = gameScreen.getTopMargin();
        gameScreen.hudBottom = gameScreen.getBottomEdge();

    }

    /**
     * Расстановка объектов уровня по загруженной карте
     *
     * @param id номер уровня
     * @param clearAll true - очистить список объектов полностью,
     * false - оставить первый объект
     */
    public static void placeLevelObjects(int id, boolean clearAll) {
        // i becomes the enemy type passed to Tank.spawn for wall-band offsets 21..24, and k steps
        // through the gates of levels 2 and 6 to give each one its own phase and spawn count.
        int i;

        // With clearAll false only the first entity survives, because elements are removed from
        // index 1 until one is left.
        if (clearAll)
            allEntities.removeAllElements();
        else
        while (allEntities.size() > 1)
            allEntities.removeElementAt(1);

        powerupList.removeAllElements();
        shotList.removeAllElements();
        explosionList.removeAllElements();
        spawnPoints.removeAllElements();

        gateCount = 0;
        i = 0;
        int k = 0;
        hunterReserve1 = 0;
        hunterReserve2 = 0;
        hunterReserve3 = 0;
        hunterReserve4 = 0;
        hunterReserve5 = 0;
        hunterReserve6 = 0;

        // Each level sets its enemy limit, reserves, boss flag and enemy type. Levels not listed
        // (20, 22 to 26, 28 and above) take the default, which derives reserves from the level:
        // for 22 that is 5 + 17 + 12 + 7 = 41. Level 14 sets no enemy limit and so keeps the value
        // from the map header.
        switch (id) {
        case 0:
            chargeSlots = 80;
            i = 1;
            hasBossFlag = false;
            enemyLimit = 1;
            hunterReserve1 = 3;
            break;

        case 1:
            hasBossFlag = false;
            enemyLimit = 3;
            hunterReserve1 = 4;
            hunterReserve2 = 2;
            i = 1;
            break;

        case 2:
            i = 1;
            hasBossFlag = true;
            k = 3;
            enemyLimit = 2;
            hunterReserve1 = 2;
            hunterReserve2 = 6;
            break;

        case 3:
            hasBossFlag = false;
            enemyLimit = 3;
            hunterReserve2 = 10;
            hunterReserve3 = 1;
            i = 1;
            break;

        case 4:
            hasBossFlag = false;
            enemyLimit = 3;
            hunterReserve1 = 2;
            hunterReserve2 = 7;
            hunterReserve3 = 2;
            i = 1;
            break;

        case 5:
            hasBossFlag = false;
            enemyLimit = 4;
            hunterReserve1 = 2;
            hunterReserve2 = 7;
            hunterReserve3 = 2;
            i = 1;
            break;

        case 6:
            hasBossFlag = true;
            k = 1;
            enemyLimit = 3;
            hunterReserve1 = 2;
            hunterReserve2 = 7;
            hunterReserve3 = 6;
            i = 1;
            break;

        case 7:
            enemyLimit = 4;
            hunterReserve1 = 2;
            hunterReserve2 = 10;
            hunterReserve3 = 6;
            hunterReserve4 = 2;
            hasBossFlag = false;
            i = 1;
            break;

        case 8:
            hunterReserve2 = 5;
            hunterReserve3 = 5;
            hunterReserve4 = 1;
            enemyLimit = 2;
            hasBossFlag = false;
            i = 1;
            break;

        case 9:
            hunterReserve2 = 5;
            hunterReserve3 = 5;
            hunterReserve4 = 3;
            enemyLimit = 3;
            hasBossFlag = false;
            i = 1;
            break;

        case 10:
            hunterReserve1 = 15;
            hunterReserve2 = 5;
            i = 2;
            enemyLimit = 3;
            hasBossFlag = false;
            break;

        case 11:
            i = 1;
            enemyLimit = 3;
            hunterReserve1 = 10;
            hunterReserve2 = 5;
            hasBossFlag = false;
            break;

        case 12:
            hunterReserve2 = 15;
            hunterReserve4 = 5;
            hasBossFlag = false;
            enemyLimit = 3;
            i = 1;
            break;

        case 13:
            enemyLimit = 2;
            hunterReserve1 = 15;
            i = 1;
            hasBossFlag = false;
            break;

        case 14:
            hunterReserve3 = 5;
            hunterReserve4 = 20;
            hunterReserve5 = 10;
            i = 1;
            hasBossFlag = false;
            break;

        case 15:
            enemyLimit = 3;
            hunterReserve3 = 5;
            i = 1;
            hunterReserve5 = 10;
            hasBossFlag = false;
            break;

        case 16:
            enemyLimit = 0;
            chargeSlots = 200;
            i = 1;
            hasBossFlag = false;
            break;

        case 17:
            enemyLimit = 5;
            hunterReserve3 = 10;
            hunterReserve4 = 5;
            hunterReserve5 = 1;
            i = 1;
            chargeSlots = 80;
            hasBossFlag = false;
            break;

        case 18:
            enemyLimit = 2;
            hunterReserve2 = 5;
            hunterReserve3 = 5;
            hunterReserve4 = 5;
            hunterReserve5 = 5;
            i = 1;
            hasBossFlag = false;
            break;

        case 19:
            enemyLimit = 2;
            hunterReserve2 = 5;
            hunterReserve3 = 5;
            hunterReserve4 = 5;
            hunterReserve5 = 8;
            i = 1;
            hasBossFlag = false;
            break;

        case 21:
        case 27:
            enemyLimit = 0;
            i = 3;
            hasBossFlag = false;
            break;

        default:
            enemyLimit = 3;
            hunterReserve2 = 5;
            // For ids of 20 and above every difference here is positive; for a negative id the
            // char cast wraps to a value near 65535.
            hunterReserve3 = (char) (id - 5);
            hunterReserve4 = (char) (id - 10);
            hunterReserve5 = (char) (id - 15);
            i = 3;
            hasBossFlag = false;
        }

        // Only slots 1 and 2 are cleared, because their branch fills slot 1 first and slot 2
        // second; slots 0 and 3 are just overwritten when the map contains them.
        buildingArray[1] = null;
        buildingArray[2] = null;
        chargesCreated = 0;
        turretsCreated = 0;

        int cellIndex, charByte, row, col;

        // The first pass decodes each cell: 0..89 is a ground tile, 95..98 a charge, 100..114 a
        // base or gate, 115..129 a building, and 130..249 a wall or object. Codes 90..94, 99 and
        // 250..255 place nothing in this pass.
        for (cellIndex = 0; cellIndex < mapWidth * mapHeight; cellIndex++) {
            row = cellIndex / mapWidth;
            col = cellIndex % mapWidth;

            // The byte cast plus 256 undoes the sign extension from loadMapFile and brings every
            // cell into 0..255.
            charByte = (byte) mapData[cellIndex];

            if (charByte < 0)
                charByte += 256;

            if (charByte < 90 && charByte >= 0) {
                groundLayer.setCell(col, row, charByte);
                continue;
            }

            // Building codes come in three bands of five, one per terrain. The band picks random
            // ground 1..6, 34..39 or 56..60, and the offset within the band picks the building, so
            // 121 gives ground 34..39 with a slot 1 or 2 building. Offsets 3 and 4 give ground
            // only.
            if (charByte < 130 && charByte >= 115) {

                if (charByte < 120 && charByte >= 115)
                    groundLayer.setCell(col, row, randomInRange(1, 7));

                else if (charByte < 125 && charByte >= 120)
                    groundLayer.setCell(col, row, randomInRange(34, 40));

                else if (charByte < 130 && charByte >= 125)
                    groundLayer.setCell(col, row, randomInRange(56, 61));

                // Offset 0 goes to slot 0 with frame argument 4; a second such cell replaces the
                // slot reference, while the earlier sprite stays in the LayerManager.
                if (charByte == 115 || charByte == 120 || charByte == 125) {
                    buildingArray[0] = new Bullet(buildingsImage, col * 20, row * 20, 0, 0, 20, 20, 4);
                    layerManager.insert(buildingArray[0], 0);
                }
                else if (charByte == 116 || charByte == 121 || charByte == 126) {
                    // The first offset-1 building fills slot 1, and every later one overwrites
                    // slot 2.
                    if (buildingArray[1] == null) {
                        buildingArray[1] = new Bullet(buildingsImage, col * 20, row * 20, 0, 0, 20, 20, 2);
                        layerManager.insert(buildingArray[1], 0);
                    }
                    else {
                        buildingArray[2] = new Bullet(buildingsImage, col * 20, row * 20, 0, 0, 20, 20, 2);
                        layerManager.insert(buildingArray[2], 0);
                    }
                }
                else if (charByte == 117 || charByte == 122 || charByte == 127) {
                    buildingArray[3] = new Bullet(buildingsImage, col * 20, row * 20, 0, 0, 20, 20, 3);
                    layerManager.insert(buildingArray[3], 0);
                }
            }
            else if (charByte < 115 && charByte >= 100) {
                // Base and gate codes use the same three five-wide terrain bands: offset 0 is a
                // base and offset 1 a gate, while other offsets give ground only.
                if (charByte < 105 && charByte >= 100)
                    groundLayer.setCell(col, row, randomInRange(1, 7));
                else if (charByte < 110 && charByte >= 105)
                    groundLayer.setCell(col, row, randomInRange(34, 40));
                else if (charByte < 115 && charByte >= 110)
                    groundLayer.setCell(col, row, randomInRange(56, 61));

                if (charByte == 100 || charByte == 105 || charByte == 110) {
                    Bullet base = new Bullet(buildingsImage, col * 20, row * 20, 0, 0, 20, 20, 0);
                    base.setRole(1);
                    // Inserting each base at index 0 keeps the most recently placed base first in
                    // spawnPoints, ahead of all gates.
                    spawnPoints.insertElementAt(base, 0);
                    layerManager.insert(base, 0);
                }
                else if (charByte == 101 || charByte == 106 || charByte == 111) {
                    Bullet gate = new Bullet(buildingsImage, col * 20, row * 20, 0, 0, 20, 20, 1);
                    gate.setRole(5);
                    // Gates are met in map order, row by row. Level 2 counts k down from 3, giving
                    // phase 3 with 10 spawns, then phase 2 with 3, phase 1 with 3, phase 0 with 3,
                    // and so on. Level 6 counts up from 1, giving phase 2 with 2, phase 1 with 5
                    // and phase 3 with 20. Later gates get no phase or spawn count here, and
                    // neither do gates on other levels.
                    switch (id) {
                    case 2:
                        gate.phase = k;
                        gate.spawnsLeft = k != 3 ? 3 : 10;
                        k--;
                        break;
                    case 6:
                        switch (k) {
                        case 1:
                            gate.phase = 2;
                            gate.spawnsLeft = 2;
                            break;

                        case 2:
                            gate.phase = 1;
                            gate.spawnsLeft = 5;
                            break;

                        case 3:
                            gate.phase = 3;
                            gate.spawnsLeft = 20;
                            break;
                        }
                        k++;
                        break;
                    }
                    gateCount++;
                    spawnPoints.addElement(gate);
                    layerManager.insert(gate, 0);
                }
            }
            else if (charByte < 250 && charByte >= 130) {
                // Wall and object codes use three bands of 40: the band picks the ground and b4,
                // the code minus the band start, picks the object. Example: 175 gives ground
                // 34..39 and b4 5, a wall with tile 6.
                byte b4 = 0;
                if (charByte < 170 && charByte >= 130) {
                    groundLayer.setCell(col, row, randomInRange(1, 7));
                    b4 = (byte) (charByte - 130);
                }
                else if (charByte < 210 && charByte >= 170) {
                    groundLayer.setCell(col, row, randomInRange(34, 40));
                    b4 = (byte) (charByte - 170);
                }
                else if (charByte < 250 && charByte >= 210) {
                    groundLayer.setCell(col, row, randomInRange(56, 61));
                    b4 = (byte) (charByte - 210);
                }
                // Offsets 0..13 become wall tiles 1..14 and skip the object switch; offsets 14,
                // 15, 29, 30 and 37..39 end with ground only.
                if (b4 <= 13) {
                    wallLayer.setCell(col, row, b4 + 1);
                    continue;
                }
                switch (b4) {
                case 19:
                    // Offset 19 builds a charge with blast power 3 and a null reference argument;
                    // offset 20 builds one with power 4 that receives gameScreen.player as it is
                    // at this moment.
                    Charge hiddenCharge = new Charge(minesImage, col * 20, row * 20, 0, 0, 20, 20, 0, null, false, false);
                    hiddenCharge.blastPower = 3;
                    break;

                case 20:
                    Charge remoteCharge = new Charge(minesImage, col * 20, row * 20, 0, 0, 20, 20, 1, gameScreen.player, true, false);
                    remoteCharge.blastPower = 4;
                    break;

                case 16:
                case 17:
                case 18:
                    // Offsets 16..18 become spike tiles 1..3 on the top layer.
                    spikeLayer.setCell(col, row, b4 - 16 + 1);
                    break;

                case 21:
                case 22:
                case 23:
                case 24:
                    // Offsets 21..24 spawn an enemy of this level's type i, with b4 - 21 giving
                    // 0..3 as the last argument.
                    Tank.spawn(i, col, row, true, b4 - 21);
                    break;

                case 25:
                    // Offsets 25..28 spawn types 1..4 with a random 0..3 as the last argument,
                    // whatever the level's type i is.
                    Tank.spawn(1, col, row, false, randomInRange(0, 4));
                    break;

                case 26:
                    Tank.spawn(2, col, row, false, randomInRange(0, 4));
                    break;

                case 27:
                    Tank.spawn(3, col, row, false, randomInRange(0, 4));
                    break;

                case 28:
                    Tank.spawn(4, col, row, false, randomInRange(0, 4));
                    break;

                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                    // Offsets 31..36 pass b4 - 31, so 0..5, with the same argument 10 that
                    // generateRandomMap uses for its mines.
                    Mine.spawnAt(col, row, b4 - 31, 10);
                    break;
                }
                continue;
            }
            else if (charByte >= 95 && charByte <= 98) {
                switch (charByte) {
                case 95:
                    groundLayer.setCell(col, row, randomInRange(25, 27));
                    break;

                case 96:
                    groundLayer.setCell(col, row, randomInRange(28, 30));
                    break;

                case 97:
                    groundLayer.setCell(col, row, randomInRange(25, 27));
                    break;

                case 98:
                    groundLayer.setCell(col, row, randomInRange(28, 30));
                    break;
                }

                switch (charByte) {
                case 95:
                case 96:
                    Charge hiddenCharge = new Charge(minesImage, col * 20, row * 20, 0, 0, 20, 20, 0, null, false, false);
                    hiddenCharge.blastPower = 3;
                    break;

                default: {
                    Charge remoteCharge = new Charge(minesImage, col * 20, row * 20, 0, 0, 20, 20, 1, gameScreen.player, true, false);
                    remoteCharge.blastPower = 4;
                }
                }
            }
        }

        // Fortresses (code 94) are placed in a second pass so that the diagonal lower-right
        // neighbour's ground tile, set later in the first pass, already exists to be copied. That
        // neighbour must be inside the layer, so a 94 cell cannot sit in the last row or column.
        for (cellIndex = 0; cellIndex < mapWidth * mapHeight; cellIndex++) {
            row = cellIndex / mapWidth;
            col = cellIndex % mapWidth;
            // The raw char is compared without the byte cast, which works because 94 is below 128.
            switch (mapData[cellIndex]) {
            case 94: // '^'
                groundLayer.setCell(col, row, groundLayer.getCell(col + 1, row + 1));
                Fortress fortress = Fortress.create(0, col * 20, row * 20, 6);
                fortress.team = false;
                break;
            }
        }

        // The final limit is handed to BattleCanvas here; this is the only place this method
        // publishes it.
        BattleCanvas.enemyLimit = enemyLimit;

        // Example: level 4 gives 2 + 7 + 2 = 11 reserves.
        gameScreen.reserves = hunterReserve6 + hunterReserve4 + hunterReserve5 + hunterReserve1 + hunterReserve2 + hunterReserve3;
        gameScreen.level = id;
        // The banner is 1-based, so level 0 shows mission 1.
        gameScreen.message = new StringBuffer().append("Миссия ").append(String.valueOf(id + 1)).toString();
        gameScreen.messageTimer = 12;
        // Dropping mapData frees the cell buffer, and System.gc only requests a collection.
        mapData = null;
        System.gc();
    }

     /**
     * Генерация "случайных" уровней
     *
     * @param withBuildings true - расставить несколько зданий и мины,
     * false - только одно здание
     * @param withEnemies true - добавить 10 вражеских танков
     */
    public static void generateRandomMap(boolean withBuildings
            , boolean withEnemies) {
        // Only the size fields change; the layers keep the dimensions buildLevel gave them.
        mapWidth = defaultMapWidth;
        mapHeight = defaultMapHeight;

        int n, m, i, k;

        for (n = 0; n < mapWidth; n++) {
            for (m = 0; m < mapHeight; m++) {
                // Only empty ground cells are filled, so cells already set by a 2x2 block earlier
                // in the scan are not overwritten.
                if (groundLayer.getCell(n, m) == 0) {
                    // Values 26..99 pass, so about 74% of empty cells get a plain tile 1..6, and
                    // the rest try a 2x2 block.
                    if (randomInRange(0, 100) > 25) {
                        groundLayer.setCell(n, m, randomInRange(1, 7));
                        continue;
                    }
                    else if (n < mapWidth - 1 && m < mapHeight - 1) {
                        // A block needs the cell and its right, lower and lower-right neighbours
                        // to hold tile 7 or less. k in 0..3 picks tiles 6 + 4k + 1 to + 4; for k =
                        // 2 that is 15 and 16 on the top row and 17 and 18 below.
                        if (groundLayer.getCell(n, m) <= 7 && groundLayer.getCell(n + 1, m) <= 7 &&
                                groundLayer.getCell(n, m + 1) <= 7 && groundLayer.getCell(n + 1, m + 1) <= 7) {
                            k = randomInRange(0, 4);
                            groundLayer.setCell(n, m, ((6 + k * 4) + 1));
                            groundLayer.setCell(n + 1, m, ((6 + k * 4) + 2));
                            groundLayer.setCell(n, m + 1, ((6 + k * 4) + 3));
                            groundLayer.setCell(n + 1, m + 1, ((6 + k * 4) + 4));
                        }
                        else {
                            // Cells whose neighbours are already decorated fall back to a plain
                            // tile.
                            groundLayer.setCell(n, m, randomInRange(1, 7));
                        }
                    }
                    else {
                        // The last row and column have no room for a block and always get a plain
                        // tile.
                        groundLayer.setCell(n, m, randomInRange(1, 7));
                    }
                }
            }
        }

        // Values 76..99 give about 24% of all cells a wall, written over any ground. Of those, 19
        // in 100 get tile 9 or 10 and the rest tile 1 or 2.
        for (n = 0; n < mapWidth; n++) {
            for (m = 0; m < mapHeight; m++) {
                if (randomInRange(0, 100) > 75) {
                    if (randomInRange(0, 100) > 80) {
                        wallLayer.setCell(n, m, randomInRange(9, 11));
                    }
                    else {
                        wallLayer.setCell(n, m, randomInRange(1, 3));
                    }
                }
            }
        }

        // Values 94..99 give about 6% of wall-free cells a spike tile 1..3; cells with walls are
        // skipped, so spikes never share a cell with a wall from this method.
        for (n = 0; n < mapWidth; n++) {
            for (m = 0; m < mapHeight; m++) {
                if (randomInRange(0, 100) > 93 && wallLayer.getCell(n, m) == 0)
                    spikeLayer.setCell(n, m, randomInRange(1, 4));
            }
        }

        int tx = 0;
        int ty = 0;

        // With buildings there are 9 + 5 + 1 = 15 reserves and five gates, and the enemy limit of
        // 2 is set directly on BattleCanvas; the loop makes gateCount + 1 = 6 points on free
        // cells.
        if (withBuildings) {
            hunterReserve1 = 9;
            hunterReserve2 = 5;
            hunterReserve3 = 0;
            hunterReserve4 = 1;
            hunterReserve5 = 0;
            hunterReserve6 = 0;
            gateCount = 5;
            BattleCanvas.enemyLimit = 2;

            gameScreen.reserves = hunterReserve6 + hunterReserve4 + hunterReserve5 + hunterReserve1 + hunterReserve2 + hunterReserve3;

            for (i = 0; i < gateCount + 1; i++) {
                gameScreen.findFreeSpawn();
                Bullet point = new Bullet(buildingsImage, gameScreen.spawnX * 20, gameScreen.spawnY * 20, 0, 0, 20, 20, i != 0 ? 1 : 0);
                // The first point is the base, with role 1 and frame argument 0, and its tile is
                // kept in tx and ty for the enemy-distance test below; the others are gates with
                // role 5.
                if (i == 0) {
                    point.setRole(1);
                    tx = gameScreen.spawnX;
                    ty = gameScreen.spawnY;
                }
                else {
                    point.setRole(5);
                }
                spawnPoints.addElement(point);
                layerManager.insert(point, 0);
            }

            // Four random mines are added, each with the argument 10.
            for (i = 0; i <= 3; i++)
                Mine.spawnRandom(10);
        }
        else {
            // Without buildings, one point is created through Bullet.spawn and only its tile is
            // remembered; spawnPoints, gateCount and the reserves are not set here.
            gameScreen.findFreeSpawn();
            tx = gameScreen.spawnX;
            ty = gameScreen.spawnY;
            Bullet.spawn(gameScreen.spawnX * 20, gameScreen.spawnY * 20, 1);
        }

        if (withEnemies) {
            for (i = 0; i < 10; i++) {
                // findFreeSpawn is repeated while the cell lies within 4 tiles of tx, ty on both
                // axes, so a cell 5 or more tiles away on either axis is accepted. With tx = ty =
                // 3, (7, 3) is retried and (8, 3) is accepted. The loop has no retry limit.
                do
                    gameScreen.findFreeSpawn();
                while (Math.abs(gameScreen.spawnX - tx) < 5 && Math.abs(gameScreen.spawnY - ty) < 5);
                // Values 0..9 make type 2, about 10% of the ten enemies; the rest are type 1.
                Tank.spawn(randomInRange(0, 100) < 10 ? 2 : 1, gameScreen.spawnX, gameScreen.spawnY, false, 0);
            }
        }
    }

    /**
     * Поиск ближайшего объекта заданного типа
     *
     * @param role тип объекта, который ищем
     * @param from объект, относительно которого ищем
     * @return ссылка на найденный объект
     */
    public static Bullet findNearestSpawnPoint(int role, GameSprite from) {
        // Scans spawnPoints in order and skips other roles. The first match is taken without
        // measuring its distance, and each later match replaces it only when strictly closer, so
        // ties keep the earlier point. Returns null when no point has the role.
        int dist = Integer.MAX_VALUE;
        Bullet nearest = null;

        for (int i = 0; i < spawnPoints.size(); i++) {
            Bullet point = (Bullet) spawnPoints.elementAt(i);
            if (point.role != role)
                continue;
            if (nearest == null) {
                nearest = point;
                if (from == null)
                    continue;
                dist = nearest.distanceTo(from);
                continue;
            }
            if (dist > point.distanceTo(from)) {
                nearest = point;
                dist = nearest.distanceTo(from);
            }
        }
        return nearest;
    }

    /**
     * Создание танка игрока
     *
     * @param withSecondTank создать также второй танк
     * @param newSecondSpawn поставить второй танк в новую случайную точку
     */
    public static void spawnPlayerTank(boolean withSecondTank, boolean newSecondSpawn) {
        // Without a role-1 point the method returns at once, and gameScreen.player keeps its
        // previous value.
        Bullet spawnPoint = findNearestSpawnPoint(1, null);
        if (spawnPoint == null)
            return;
        boolean hvyTank = playerFlags[0] >= 1;
        gameScreen.player = !hvyTank ? new Unit(lightTankImage, spawnPoint.x
                , spawnPoint.y, -2, -2, false, 24, 24, 16, ringsImage, 0)

                : new Unit(heavyTankImage, spawnPoint.x, spawnPoint.y, -2, -2,

                false, 24, 24, 16, ringsImage, 0);

        gameScreen.player.team = 1;
        gameScreen.player.controlled = true;
        // The heavy tank gets 7 instead of 5 for the first two stats; the remaining arguments are
        // the same for both tank kinds.
        gameScreen.player.setStats(5 + (hvyTank ? 2 : 0), 5 + (hvyTank ? 2 : 0), 3, 1, 1, 20, 15);
        gameScreen.player.configure(randomInRange(0, 4), 4, -1);
        gameScreen.player.setLayerCount(2);
        // Only the wall and spike layers block the tank; ground tiles never do.
        gameScreen.player.blockingLayers.addElement(wallLayer);
        gameScreen.player.blockingLayers.addElement(spikeLayer);
        gameScreen.player.placeAt(0, 0);

        if (withSecondTank) {
            gameScreen.networkGame = true;
            // Either a new role-2 point is made on a free cell, or an existing role-2 point must
            // be present, because the result is dereferenced at once.
            if (newSecondSpawn) {
                gameScreen.findFreeSpawn();
                spawnPoint = Bullet.spawn(gameScreen.spawnX * 20, gameScreen.spawnY * 20, 2);
                spawnPoint.setRole(2);
                spawnPoints.addElement(spawnPoint);
            }
            else {
                spawnPoint = findNearestSpawnPoint(2, null);
            }
            gameScreen.secondTank = new Unit(lightTankImage, spawnPoint.x, spawnPoint.y, -2, -2, false, 24, 24, 16, ringsImage, 0);
            gameScreen.secondTank.team = 2;
            gameScreen.secondTank.controlled = false;
            gameScreen.secondTank.setStats(5, 5, 3, 1, 1, 20, 15);
            gameScreen.secondTank.configure(randomInRange(0, 4), 4, -1);
            gameScreen.secondTank.setLayerCount(2);
            gameScreen.secondTank.blockingLayers.addElement(wallLayer);
            gameScreen.secondTank.blockingLayers.addElement(spikeLayer);
            gameScreen.secondTank.placeAt(0, 0);
        }
        // The player tank starts as the controlled body.
        gameScreen.controlledBody = gameScreen.player;
        // Hunter's cached tables are cleared and its target is set to -10, -10, outside any map
        // tile, so nothing computed for the previous tank remains.
        Hunter.distances = null;
        Hunter.costs = null;
        Hunter.targetCol = -10;
        Hunter.targetRow = -10;
    }

    /**
     * Сохранение 5 лучших результатов
     *
     * @param n новый результат
     */
    public static void saveHighScore(int n) {
        // Five score slots; records that are empty or cannot be read leave 0.
        int[] results = new int[] {0, 0, 0, 0, 0};
        RecordStore rs;
        int count = 0;
        try {
            // The store is opened with create true, so the first call creates it; if opening
            // fails, nothing is saved.
            rs = RecordStore.openRecordStore("high-scores", true);
            count = 0;
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            count = rs.getNumRecords();

            // Record i goes to results[i - 1], and empty records are skipped. A read failure is
            // printed, and the scores read so far are kept.
            for (int i = 1; i <= count; i++) {
                if (rs.getRecordSize(i) <= 0)
                    continue;
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(i));
                DataInputStream dis = new DataInputStream(bais);
                results[i - 1] = dis.readInt();
                dis.close();
                bais.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Records are always written sorted in descending order, so index 4 holds the lowest score
        // and is checked first; n replaces it only when larger. Example: 900, 500, 300, 100, 0
        // with n = 400 replaces the 0.
        for (int i = 4; i >= 0; i--) {
            if (results[i] < n) {
                results[i] = n;
                break;
            }
        }

        int k;
        // Five bubble passes over four neighbour pairs sort in descending order: 900, 500, 300,
        // 100, 400 becomes 900, 500, 400, 300, 100.
        for (int i = 0; i < 5; i++) {
            for (k = 0; k < 4; k++) {
                if (results[k] < results[k + 1]) {
                    int t = results[k];
                    results[k] = results[k + 1];
                    results[k + 1] = t;
                }
            }
        }

        try {
            for (int i = 1; i <= 5; i++) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(results[i - 1]);
                dos.flush();
                byte[] b = baos.toByteArray();
                // With five records they are overwritten in place; otherwise five new records are
                // appended, which for a new store gives ids 1 to 5.
                if (count == 5) {
                    rs.setRecord(i, b, 0, b.length);
                }
                else {
                    rs.addRecord(b, 0, b.length);
                }
                dos.close();
                baos.close();
            }
            // The store is closed after the last write in this block.
            rs.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the store if it does not exist; on failure, recordStore keeps its previous value and
     * the caller goes on with it.
     */
    private static void openRecordStore(String id) {
        try {
            recordStore = RecordStore.openRecordStore(id, true);
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    private static void ensureRecordCount(int id) {
        try {
            int numRecords = recordStore.getNumRecords();
            // setRecord throws for an id that does not exist, so empty records are appended until
            // the count reaches id: with 2 records and id 5, three are added. This lines up with
            // ids only while the store's ids run from 1 without gaps.
            if (numRecords < id) {
                for (int i = numRecords + 1; i <= id; i++)
                    recordStore.addRecord(null, 0, 0);
            }
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are printed; the caller continues as if closed.
     */
    private static void closeRecordStore() {
        try {
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the four-byte big-endian int in record id of the named store, or dv when the record
     * is empty, absent or unreadable. The finally block closes the store on every path, including
     * the early return.
     */
    public static int readIntRecord(String recordStoreId, int id, int dv) {
        try {
            openRecordStore(recordStoreId);
            byte[] r;
            // getRecord returns null for a record with no data, which is how ensureRecordCount
            // leaves the padding records it adds.
            if ((r = recordStore.getRecord(id)) == null)
                return dv;
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(r));
            return dis.readInt();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeRecordStore();
        }
        return dv;
    }

    /**
     * Same pattern as readIntRecord, reading a single boolean byte instead of an int.
     */
    public static boolean readBooleanRecord(String recordStoreId, int id,
            boolean dv) {
        try {
            openRecordStore(recordStoreId);
            byte[] r;
            if ((r = recordStore.getRecord(id)) == null)
                return dv;
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(r));
            return dis.readBoolean();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeRecordStore();
        }
        return dv;
    }

    /**
     * Creates the store if needed, pads it so that record id exists, and stores v as four
     * big-endian bytes. Errors are printed, and the store is still closed.
     */
    public static void writeIntRecord(String s, int id, int v) {
        try {
            openRecordStore(s);
            ensureRecordCount(id);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(v);
                dos.flush();
                byte[] b = baos.toByteArray();
                recordStore.setRecord(id, b, 0, b.length);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        finally {
            closeRecordStore();
        }
    }

    /**
     * Same as writeIntRecord, but the record holds one boolean byte, which readBooleanRecord
     * expects.
     */
    public static void writeBooleanRecord(String s, int id, boolean v) {
        try {
            openRecordStore(s);
            ensureRecordCount(id);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeBoolean(v);
                dos.flush();
                byte[] b = baos.toByteArray();
                recordStore.setRecord(id, b, 0, b.length);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        finally {
            closeRecordStore();
        }
    }

    /**
     * Однопоточное прекращение воспроизведения
     * мелодии
     */
    public static synchronized void stopMusic() {
        // currentMusic is cleared before the null check, so a later playMusic of the same track
        // starts it again even when no player existed.
        currentMusic = "";
        if (musicPlayer == null)
            return;
        try {
            // musicPlayer is set to null only after close succeeds; if close throws, the next call
            // tries to close the same player again.
            musicPlayer.close();
            musicPlayer = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Однопоточное воспроизведение MIDI мелодии
     * @param track MIDI файл
     * @param loopCount число повторов
     */
    public static synchronized void playMusic(String track, int loopCount) {
        // This is an identity test, not equals: a different String with the same text stops and
        // restarts the track.
        if (track == currentMusic)
            return;
        // With music off, any playing track stops and nothing starts.
        if (!musicOn) {
            stopMusic();
            return;
        }
        if (musicPlayer != null)
            stopMusic();
        // The identity test matches only the interned empty literal; such a call stops the old
        // track without starting a new one.
        if (track == "")
            return;
        // Resolved through the midlet's class, so a name without a leading slash is looked up
        // relative to that class's package.
        InputStream sound = midletInstance.getClass().getResourceAsStream(track);
        try {
            musicPlayer = Manager.createPlayer(sound, "audio/midi");
            musicPlayer.prefetch();
            // The player is rewound to the start before looping is set; under MMAPI, a loop count
            // of -1 repeats without end and 1 plays once.
            musicPlayer.setMediaTime(0L);
            musicPlayer.setLoopCount(loopCount);
            musicPlayer.start();
            // currentMusic is set only after start succeeds, so a failed attempt is tried again on
            // the next call.
            currentMusic = track;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Загрузка шрифта и иконок
     */
    public static void loadGameImages() {
        try {
            // The font sheet is cut into 8x12 frames. The font and separator images are reloaded
            // on every call, while the icons are loaded only once.
            fontImage = Image.createImage("/font.png");
            fontSprite = new Sprite(fontImage, 8, 12);
            horizLineImage = Image.createImage("/horiz_line.png");

            if (iconsImage == null) {
                iconsImage = Image.createImage("/icons.png");
                iconSprite = new Sprite(iconsImage, 19, 19);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Загрузка образов в меню
     */
    public static void loadMenuImages() {
        try {
            // Each image is created only once. Billets frames are 180x16, which drawLivesIcons
            // relies on when it places its second frame 180 pixels to the right.
            if (billetsImage == null) {
                billetsImage = Image.createImage("/billets.png");
                billetsSprite = new Sprite(billetsImage, 180, 16);
            }

            if (menuPictureImage == null)
                menuPictureImage = Image.createImage("/menu_pict.png");

            if (menuBackgroundImage == null)
                menuBackgroundImage = Image.createImage("/menu_backgr.png");

            if (menuVersionImage == null)
                menuVersionImage = Image.createImage("/menu_ver.png");

            if (iconsImage == null) {
                iconsImage = Image.createImage("/icons.png");
                iconSprite = new Sprite(iconsImage, 19, 19);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Вывод текста растровым шрифтом с переносом строк.
     * При countWidthAndDraw первый проход только измеряет строки,
     * второй рисует их по центру относительно x.
     * Последовательности "#x" задают цвет, иконки и вставки.
     *
     * @return координата Y последней строки
     */
    public static int measureAndDrawText(String text, Graphics g, int lineWidth,
            int x, int lineY, int colorStyle, boolean wrapLines,
            boolean countWidthAndDraw) {
        // An empty string draws nothing and returns 0, not lineY.
        int len = text.length();

        if (len <= 0)
            return 0;

        // k is the font frame of the current character; -1 marks a space and -2 a '~' line break.
        int k = 0;
        int curX = x;
        int curY = lineY;
        // ширины строк, найденные на проходе измерения
        int[] lineWidths = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0};
        // Set after a "#x" icon so that the code letter which follows draws the icon's second
        // frame k + 1 instead of being read as text: "#5" draws frame 174 and then 175.
        boolean skip = false;
        int firstPass = 1;

        if (countWidthAndDraw) {
            firstPass = 0;
            curX = 0;
        }

        if (fontSprite == null)
            loadGameImages();

        for (int pass = firstPass; pass <= 1; pass++) {
            int lineCount = 0;
            curY = lineY;
            if (pass == 1) {
                if (countWidthAndDraw) {
                    // lineCount is already 1 when pass 1 starts, so lineWidths[lineCount - 1]
                    // below refers to the line being drawn.
                    curX = x - lineWidths[0] / 2;
                    lineCount++;
                }
                else {
                    curX = x;
                }
            }

            for (int pos = 0; pos <= len - 1; pos++) {
                if (skip) {
                    // вторая половина иконки из двух кадров
                    k++;
                    skip = false;
                }
                else {
                    glyph:
                    switch (text.charAt(pos)) {
                    case ' ':
                        k = -1;
                        break;
                    case '!':
                        k = 78;
                        break;
                    case '"':
                    case '\'':
                        k = 89;
                        break;
                    case '#': {
                        int icon;
                        // The code letter is read at pos + 1, so a '#' must not end the string.
                        switch (text.charAt(pos + 1)) {
                        case '#':
                            icon = 156;
                            break;
                        case '*':
                            icon = 154;
                            break;
                        case '0':
                            icon = 158;
                            break;
                        case '1':
                            icon = 160;
                            break;
                        case '2':
                            icon = 170;
                            break;
                        case '3':
                            icon = 162;
                            break;
                        case '4':
                            icon = 172;
                            break;
                        case '5':
                            icon = 174;
                            break;
                        case '6':
                            icon = 176;
                            break;
                        case '7':
                            icon = 164;
                            break;
                        case '8':
                            icon = 178;
                            break;
                        case '9':
                            icon = 166;
                            break;
                        case '<':
                            icon = 148;
                            break;
                        case '>':
                            icon = 150;
                            break;
                        case 'F':
                            icon = 152;
                            break;
                        case 'J':
                            icon = 146;
                            break;
                        case 'L':
                            icon = 142;
                            break;
                        case 'R':
                            icon = 144;
                            break;
                        case 'T':
                            icon = 168;
                            break;
                        case 'd':
                            // These control codes move pos past their letter and act only in pass
                            // 1, so pass 0 measures neither the logo, the icons nor colour
                            // changes. 'd' also moves the following lines down by the logo height
                            // minus 10.
                            pos++;
                            if (pass == 1) {
                                if (djLogoImage == null) {
                                    try {
                                        djLogoImage = Image.createImage("/dj_logo.png");
                                    }
                                    catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                g.drawImage(djLogoImage, lineWidth / 2 - 3, curY - 10, Graphics.TOP | Graphics.HCENTER);
                                curY += djLogoImage.getHeight() - 10;
                            }
                            continue;
                        case 'f':
                            pos++;
                            if (pass == 1) {
                                iconSprite.setFrame(1);
                                iconSprite.setPosition(curX, curY - 8);
                                iconSprite.paint(g);
                                // 'f' and 'm' draw an icon-sheet frame 8 pixels above the text row
                                // and then move on by 19 or 20 pixels.
                                curX += 19;
                            }
                            continue;
                        case 'm':
                            pos++;
                            if (pass == 1) {
                                iconSprite.setFrame(0);
                                iconSprite.setPosition(curX, curY - 8);
                                iconSprite.paint(g);
                                curX += 20;
                            }
                            continue;
                        case 'r':
                            pos++;
                            if (pass == 1) {
                                // Colour codes set style 1 for 'r', 2 for 't' and 0 for 'w'; a
                                // style lasts until the next code or the end of the call.
                                colorStyle = 1;
                            }
                            continue;
                        case 's':
                            pos++;
                            if (pass == 1) {
                                g.drawImage(horizLineImage, lineWidth / 2, curY, Graphics.TOP | Graphics.HCENTER);
                            }
                            continue;
                        case 't':
                            pos++;
                            if (pass == 1) {
                                colorStyle = 2;
                            }
                            continue;
                        case 'w':
                            pos++;
                            if (pass == 1) {
                                colorStyle = 0;
                            }
                            continue;
                        default:
                            // An unknown code letter leaves the switch with k still holding the
                            // previous character's frame, so the '#' is handled with that k and
                            // the letter is then read as ordinary text.
                            break glyph;
                        }
                        // Icon frames come in pairs: the even first frame is drawn now, and the
                        // second one on the next character.
                        k = icon;
                        skip = true;
                        break;
                    }
                    case '$':
                        k = 86;
                        break;
                    case '%':
                        k = 80;
                        break;
                    case '&':
                        k = 87;
                        break;
                    case '(':
                        k = 76;
                        break;
                    case ')':
                        k = 77;
                        break;
                    case '*':
                        k = 88;
                        // '*' gets 2 extra pixels before it is drawn.
                        curX += 2;
                        break;
                    case '+':
                        k = 72;
                        break;
                    case ',':
                        k = 74;
                        break;
                    case '-':
                        k = 71;
                        break;
                    case '.':
                        k = 75;
                        break;
                    case '0':
                        k = 61;
                        break;
                    case '1':
                        k = 62;
                        break;
                    case '2':
                        k = 63;
                        break;
                    case '3':
                        k = 64;
                        break;
                    case '4':
                        k = 65;
                        break;
                    case '5':
                        k = 66;
                        break;
                    case '6':
                        k = 67;
                        break;
                    case '7':
                        k = 68;
                        break;
                    case '8':
                        k = 69;
                        break;
                    case '9':
                        k = 70;
                        break;
                    case ':':
                        k = 84;
                        break;
                    case '<':
                        k = 82;
                        break;
                    case '=':
                        k = 73;
                        break;
                    case '>':
                        k = 83;
                        break;
                    case '?':
                        k = 79;
                        break;
                    case '@':
                        k = 85;
                        break;
                    case 'A':
                        k = 90;
                        break;
                    case 'B':
                        k = 91;
                        break;
                    case 'C':
                        k = 92;
                        break;
                    case 'D':
                        k = 93;
                        break;
                    case 'E':
                        k = 94;
                        break;
                    case 'F':
                        k = 95;
                        break;
                    case 'G':
                        k = 96;
                        break;
                    case 'H':
                        k = 97;
                        break;
                    case 'I':
                        k = 98;
                        break;
                    case 'J':
                        k = 99;
                        break;
                    case 'K':
                        k = 100;
                        break;
                    case 'L':
                        k = 101;
                        break;
                    case 'M':
                        k = 102;
                        break;
                    case 'N':
                        k = 103;
                        break;
                    case 'O':
                        k = 104;
                        break;
                    case 'P':
                        k = 105;
                        break;
                    case 'Q':
                        k = 106;
                        break;
                    case 'R':
                        k = 107;
                        break;
                    case 'S':
                        k = 108;
                        break;
                    case 'T':
                        k = 109;
                        break;
                    case 'U':
                        k = 110;
                        break;
                    case 'V':
                        k = 111;
                        break;
                    case 'W':
                        k = 112;
                        break;
                    case 'X':
                        k = 113;
                        break;
                    case 'Y':
                        k = 114;
                        break;
                    case 'Z':
                        k = 115;
                        break;
                    case '\\':
                        k = 81;
                        break;
                    case 'a':
                        k = 116;
                        break;
                    case 'b':
                        k = 117;
                        break;
                    case 'c':
                        k = 118;
                        break;
                    case 'd':
                        k = 119;
                        break;
                    case 'e':
                        k = 120;
                        break;
                    case 'f':
                        k = 121;
                        break;
                    case 'g':
                        k = 122;
                        break;
                    case 'h':
                        k = 123;
                        break;
                    case 'i':
                        k = 124;
                        break;
                    case 'j':
                        k = 125;
                        break;
                    case 'k':
                        k = 126;
                        break;
                    case 'l':
                        k = 127;
                        break;
                    case 'm':
                        k = 128;
                        break;
                    case 'n':
                        k = 129;
                        break;
                    case 'o':
                        k = 130;
                        break;
                    case 'p':
                        k = 131;
                        break;
                    case 'q':
                        k = 132;
                        break;
                    case 'r':
                        k = 133;
                        break;
                    case 's':
                        k = 134;
                        break;
                    case 't':
                        k = 135;
                        break;
                    case 'u':
                        k = 136;
                        break;
                    case 'v':
                        k = 137;
                        break;
                    case 'w':
                        k = 138;
                        break;
                    case 'x':
                        k = 139;
                        break;
                    case 'y':
                        k = 140;
                        break;
                    case 'z':
                        k = 141;
                        break;
                    case '~':
                        k = -2;
                        break;
                    // Letter variants share a frame with their base letter: 'Ё' with 'Е', 'Й' with
                    // 'И' and 'ё' with 'е'.
                    case 'Ё':
                    case 'Е':
                        k = 5;
                        break;
                    case 'А':
                        k = 0;
                        break;
                    case 'Б':
                        k = 1;
                        break;
                    case 'В':
                        k = 2;
                        break;
                    case 'Г':
                        k = 3;
                        break;
                    case 'Д':
                        k = 4;
                        break;
                    case 'Ж':
                        k = 6;
                        break;
                    case 'З':
                        k = 7;
                        break;
                    case 'И':
                    case 'Й':
                        k = 8;
                        break;
                    case 'К':
                        k = 9;
                        break;
                    case 'Л':
                        k = 10;
                        break;
                    case 'М':
                        k = 11;
                        break;
                    case 'Н':
                        k = 12;
                        break;
                    case 'О':
                        k = 13;
                        break;
                    case 'П':
                        k = 14;
                        break;
                    case 'Р':
                        k = 15;
                        break;
                    case 'С':
                        k = 16;
                        break;
                    case 'Т':
                        k = 17;
                        break;
                    case 'У':
                        k = 18;
                        break;
                    case 'Ф':
                        k = 19;
                        break;
                    case 'Х':
                        k = 20;
                        break;
                    case 'Ц':
                        k = 21;
                        break;
                    case 'Ч':
                        k = 22;
                        break;
                    case 'Ш':
                        k = 23;
                        break;
                    case 'Щ':
                        k = 24;
                        break;
                    case 'Ы':
                        k = 25;
                        break;
                    case 'Э':
                        k = 26;
                        break;
                    case 'Ю':
                        k = 27;
                        break;
                    case 'Я':
                        k = 28;
                        break;
                    case 'а':
                        k = 29;
                        break;
                    case 'б':
                        k = 30;
                        break;
                    case 'в':
                        k = 31;
                        break;
                    case 'г':
                        k = 32;
                        break;
                    case 'д':
                        k = 33;
                        break;
                    case 'е':
                    case 'ё':
                        k = 34;
                        break;
                    case 'ж':
                        k = 35;
                        break;
                    case 'з':
                        k = 36;
                        break;
                    case 'и':
                        k = 37;
                        break;
                    case 'й':
                        k = 38;
                        break;
                    case 'к':
                        k = 39;
                        break;
                    case 'л':
                        k = 40;
                        break;
                    case 'м':
                        k = 41;
                        break;
                    case 'н':
                        k = 42;
                        break;
                    case 'о':
                        k = 43;
                        break;
                    case 'п':
                        k = 44;
                        break;
                    case 'р':
                        k = 45;
                        break;
                    case 'с':
                        k = 46;
                        break;
                    case 'т':
                        k = 47;
                        break;
                    case 'у':
                        k = 48;
                        break;
                    case 'ф':
                        k = 49;
                        break;
                    case 'х':
                        k = 50;
                        break;
                    case 'ц':
                        k = 51;
                        break;
                    case 'ч':
                        k = 52;
                        break;
                    case 'ш':
                        k = 53;
                        break;
                    case 'щ':
                        k = 54;
                        break;
                    case 'ъ':
                        k = 55;
                        break;
                    case 'ы':
                        k = 56;
                        break;
                    case 'ь':
                        k = 57;
                        break;
                    case 'э':
                        k = 58;
                        break;
                    case 'ю':
                        k = 59;
                        break;
                    case 'я':
                        k = 60;
                        break;
                    default:
                        // Any character not listed is drawn with the same frame as '-'.
                        k = 71;
                        break;
                    }
                }

                if (k >= 0) {
                    // Glyphs are drawn only in pass 1 and only on rows within -10..screenHeight;
                    // pass 0 only advances curX.
                    if (pass == 1 && curY > -10 && curY < screenHeight) {
                        if (k <= 141) {
                            // Each colour style is a full copy of the letter frames: style 1 adds
                            // 180 and style 2 adds 322. Frames above 141 are icons, drawn from
                            // their own frame one pixel higher, on a red box under style 0.
                            switch (colorStyle) {
                                case 0:
                                    fontSprite.setFrame(k);
                                    break;
                                case 1:
                                    fontSprite.setFrame(k + 180);
                                    break;
                                case 2:
                                    if (k <= 141) {
                                        fontSprite.setFrame(k + 180 + 142);
                                    } else {
                                        fontSprite.setFrame(k + 180);
                                    }
                                    break;
                            }

                            fontSprite.setPosition(curX, curY);
                        } else {
                            fontSprite.setFrame(k);
                            fontSprite.setPosition(curX, curY - 1);
                            if (colorStyle == 0) {
                                g.setColor(200, 0, 0);
                                g.fillRect(curX, curY - 1, glyphWidths[k] + 1, 12);
                            }
                        }
                        fontSprite.paint(g);
                    }
                    // Each glyph advances by its width plus a one-pixel gap, in both passes.
                    curX = curX + glyphWidths[k] + 1;
                } else if (!countWidthAndDraw) {
                    // Left-aligned wrapping ignores wrapLines. At each space it estimates the next
                    // word at 6 pixels per character plus 3, and breaks when that exceeds
                    // lineWidth - curX, unless a '~' follows. Example: with curX 200, lineWidth
                    // 230 and a five-letter word, 33 > 30, so the line breaks.
                    int nextSpace = text.indexOf(32, pos + 1);

                    if (nextSpace == -1) {
                        nextSpace = len;
                    }
                    if ((nextSpace - pos - 1) * 6 + 3 > lineWidth - curX && text.charAt(pos + 1) != '~') {
                        curX = x;
                        curY += textLineSpacing;
                        lineCount++;
                    } else if (k == -2) {
                        curX = x;
                        curY += textLineSpacing;
                        lineCount++;
                    } else {
                        // A space that causes no break adds 5 pixels.
                        curX += 5;
                    }
                } else {
                    if (wrapLines) {
                        // Pass 0 uses the same estimate, but records curX - 1 as the finished
                        // line's width and restarts at 0, so that pass 1 can centre each line.
                        if (pass == 0) {
                            int nextSpace = text.indexOf(32, pos + 1);

                            if (nextSpace == -1) {
                                nextSpace = len;
                            }
                            if ((nextSpace - pos - 1) * 6 + 3 > lineWidth - curX && text.charAt(pos + 1) != '~') {
                                lineWidths[lineCount] = curX - 1;
                                curX = 0;
                                curY += textLineSpacing;
                                lineCount++;
                                if (text.charAt(pos + 1) == '~') {
                                    pos++;
                                }
                                continue;
                            }
                            if (k == -2) {
                                lineWidths[lineCount] = curX - 1;
                                curX = 0;
                                curY += textLineSpacing;
                                lineCount++;
                                continue;
                            }
                            curX += 5;
                            continue;
                        }
                        // Pass 1 ignores the '~' itself. It breaks when curX + 3 reaches the right
                        // edge of the centred span measured for this line, then starts the next
                        // line at x minus half of that line's width.
                        if (curX + 3 >= x + lineWidths[lineCount - 1] / 2) {
                            curX = x - lineWidths[lineCount] / 2;
                            curY += textLineSpacing;
                            lineCount++;
                            continue;
                        }
                        // A '~' before that edge adds nothing, and spaces add 5 as in pass 0,
                        // which keeps the two passes in step.
                        if (k != -1) {
                            continue;
                        }
                    }
                    curX += 5;
                }
            }

            // Stores the width of the last line, which no break has recorded.
            if (pass == 0) {
                lineWidths[lineCount] = curX - 1;
            }
        }

        // The result is the y of the last line's top, not of its bottom.
        return curY;
    }


    public static int drawScrollableText(String text, Graphics g, int displayWidth,
            int scrollableHeight, int scrollMargin, int textY, int origX,
            int initScrollOffset, boolean redText, boolean centered,
            boolean drawSlider) {
        // Non-centred text is laid out 7 pixels narrower, leaving room for the slider.
        int textBottom = measureAndDrawText(text, g, displayWidth - (centered ? 0 : 7)
                , origX, textY, redText ? 1 : 0, true, centered);
        // The slider is one eighth of the visible height. When the text overflows, its position is
        // the scrolled distance initScrollOffset - textY scaled onto the free track: with height
        // 200 (slider 25), offset 20, textY -80, textBottom 300 and margin 20, it is 100 * 175 /
        // 220 = 79. Otherwise the slider sits at the bottom.
        int sliderHeight = scrollableHeight / 8;
        int sliderY = textBottom + scrollMargin > scrollableHeight ? (initScrollOffset
                        - textY) * (scrollableHeight - sliderHeight) / (textBottom + scrollMargin
            - textY - scrollableHeight + initScrollOffset)

                        : scrollableHeight - sliderHeight;

        // The track and slider are shown only when the text overflows or has been scrolled up past
        // the offset.
        if (drawSlider && (textBottom + scrollMargin > scrollableHeight || textY < initScrollOffset)) {
            g.setColor(50, 0, 0);
            g.fillRect(displayWidth - 3, 0, 3, scrollableHeight);
            g.setColor(255, 255, 255);
            g.fillRect(displayWidth - 3, sliderY, 2, sliderHeight);
        }

        // With an offset above 30, the band above initScrollOffset - 5 is painted black after the
        // text, hiding any lines that scrolled into it.
        if (initScrollOffset > 30) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, displayWidth - 3, initScrollOffset - 5);
        }

        return textBottom;
    }


    /**
     * Failures, such as a store that does not exist or is still open, are printed and ignored.
     */
    public static void deleteRecordStore(String tableName) {
        try {
            RecordStore.deleteRecordStore(tableName);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public static String getMissionMusic(int i) {
        return i == -1 ? musicTracks[3] : musicTracks[i];
    }

    public static void saveGame(int slot) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            RecordStore rs = RecordStore.openRecordStore("saves", true);
            int count = rs.getNumRecords();
            // Pads the store to six records so that slots 1 to 6 can be written with setRecord;
            // slot must lie in that range.
            for (int i = 0; i < 6; i++)
                if (count < 6) {
                rs.addRecord(null, 0, 0);
                count++;
            }
            // The record layout is 16 ints, with the level first, then one char per itemCounts
            // entry and one per playerFlags entry. loadGame reads the same order and lengths, so
            // any change here must be mirrored there, and records written in the old layout no
            // longer load correctly.
            dos.writeInt(gameScreen.level);
            dos.writeInt(gameScreen.player.coins);
            dos.writeInt(gameScreen.player.health);
            dos.writeInt(gameScreen.player.scoreBonus);
            dos.writeInt(gameScreen.player.shield);
            dos.writeInt(gameScreen.player.stars);
            dos.writeInt(gameScreen.player.maxShield);
            dos.writeInt(gameScreen.player.playerScore);
            dos.writeInt(gameScreen.player.waveNumber);
            dos.writeInt(gameScreen.player.trapCount);
            dos.writeInt(gameScreen.player.mineCount);
            dos.writeInt(gameScreen.player.turretCount);
            dos.writeInt(gameScreen.player.weapon);
            dos.writeInt(gameScreen.player.lastWeapon);
            dos.writeInt(gameScreen.player.startLevel);
            dos.writeInt(gameScreen.player.maxHealth);
            for (int i = 0; i < gameScreen.player.itemCounts.length; i++)
                dos.writeChar(gameScreen.player.itemCounts[i]);
            for (int i = 0; i < gameScreen.player.playerFlags.length; i++)
                dos.writeChar(gameScreen.player.playerFlags[i]);
            dos.flush();
            byte[] b = baos.toByteArray();
            rs.setRecord(slot, b, 0, b.length);
            rs.closeRecordStore();
            dos.close();
            baos.close();
        }
        catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        }
        catch (InvalidRecordIDException e) {
            e.printStackTrace();
        }
        catch (RecordStoreException | IOException e) {
            e.printStackTrace();
        }
    }


    public static void loadGame(int slot) {
        RecordStore rs;
        int s;

        try {
            // The store is opened without create, so when no saves store exists the exception is
            // printed and nothing changes.
            rs = RecordStore.openRecordStore("saves", false);
            s = 1;

            // Empty records are skipped, so an empty slot leaves the game state as it was.
            while (s <= rs.getNumRecords()) {
                if (rs.getRecordSize(s) <= 0) {
                    s++;
                }
                else {
                    if (s == slot) {
                        ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(s));
                        DataInputStream dis = new DataInputStream(bais);
                        // The level is read first so that resetLevel runs with it. The player
                        // fields are assigned after that call, so the saved values replace
                        // whatever resetLevel set.
                        gameScreen.level = dis.readInt();
                        gameScreen.resetLevel(false, true, false);
                        gameScreen.player.coins = dis.readInt();
                        gameScreen.player.health = dis.readInt();
                        gameScreen.player.scoreBonus = dis.readInt();
                        gameScreen.player.shield = dis.readInt();
                        gameScreen.player.stars = dis.readInt();
                        gameScreen.player.maxShield = dis.readInt();
                        gameScreen.player.playerScore = dis.readInt();
                        gameScreen.player.waveNumber = dis.readInt();
                        gameScreen.player.trapCount = dis.readInt();
                        gameScreen.player.mineCount = dis.readInt();
                        gameScreen.player.turretCount = dis.readInt();
                        gameScreen.player.weapon = dis.readInt();
                        gameScreen.player.lastWeapon = dis.readInt();
                        gameScreen.player.startLevel = dis.readInt();
                        gameScreen.player.maxHealth = dis.readInt();
                        // The array lengths come from the current player object and must equal the
                        // lengths at save time.
                        for (int i = 0; i < gameScreen.player.itemCounts.length; i++)
                           gameScreen.player.itemCounts[i] = dis.readChar();
                        for (int i = 0; i < gameScreen.player.playerFlags.length; i++)
                           gameScreen.player.playerFlags[i] = dis.readChar();
                        dis.close();
                        bais.close();
                        break;
                    }
                    s++;
                }
            }
            rs.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

/**
     * Сохранение настроек управления
     */
    public static void saveControls() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            RecordStore rs = RecordStore.openRecordStore("controls", true);
            // Adds empty records until there are at least two, so a new store gets ids 1 and 2;
            // only record 1 is written.
            while (rs.getNumRecords() <= 1) {
                rs.addRecord(null, 0, 0);
            }
            // The field order is the record layout. keyBindLeave comes after keyDigit5Alt rather
            // than with keyBindBuy and keyBindDescribe, and loadControls reads in this same order.
            dos.writeInt(keyBindLeft);
            dos.writeInt(keyBindRight);
            dos.writeInt(keyBindUp);
            dos.writeInt(keyBindDown);
            dos.writeInt(keyBindFire);
            dos.writeInt(keySoftRight);
            dos.writeInt(keyBack);
            dos.writeInt(keyUnbound1);
            dos.writeInt(keyUnbound2);
            dos.writeInt(keyUnbound3);
            dos.writeInt(keyUnbound4);
            dos.writeInt(keyUnbound5);
            dos.writeInt(keyUnbound6);
            dos.writeInt(keyBindBuy);
            dos.writeInt(keyBindDescribe);
            dos.writeInt(keyDigit4);
            dos.writeInt(keyDigit6);
            dos.writeInt(keyDigit2);
            dos.writeInt(keyDigit8);
            dos.writeInt(keyDigit5);
            dos.writeInt(keyDigit1);
            dos.writeInt(keyDigit3);
            dos.writeInt(keyDigit7);
            dos.writeInt(keyDigit9);
            dos.writeInt(keyDigit3Alt);
            dos.writeInt(keyStar);
            dos.writeInt(keyHash);
            dos.writeInt(keyDigit0);
            dos.writeInt(keyDigit6Alt);
            dos.writeInt(keyDigit5Alt);
            dos.writeInt(keyBindLeave);
            dos.writeInt(keyDigit1Alt);
            dos.flush();
            byte[] b = baos.toByteArray();
            rs.setRecord(1, b, 0, b.length);
            rs.closeRecordStore();
            dos.close();
            baos.close();
        }
        catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        }
        catch (InvalidRecordIDException e) {
            e.printStackTrace();
        }
        catch (RecordStoreException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Загрузка настроек управления
     */
    public static void loadControls() {
        // Defaults are set first, so a store that does not exist or an empty record leaves the
        // standard bindings in place.
        keyBindLeft = -3;
        keyBindRight = -4;
        keyBindUp = -1;
        keyBindDown = -2;
        keyBindFire = -5;
        keySoftRight = -6;
        keyBack = -7;
        keyUnbound1 = -10000;
        keyUnbound2 = -10000;
        keyUnbound3 = -10000;
        keyUnbound4 = -10000;
        keyUnbound5 = -10000;
        keyUnbound6 = -10000;
        keyBindBuy = -4;
        keyBindDescribe = -5;
        keyBindLeave = -6;
        keyDigit4 = '4';
        keyDigit6 = '6';
        keyDigit2 = '2';
        keyDigit8 = '8';
        keyDigit5 = '5';
        keyDigit1 = '1';
        keyDigit3 = '3';
        keyDigit7 = '7';
        keyDigit9 = '9';
        keyDigit3Alt = '3';
        keyStar = '*';
        keyHash = '#';
        keyDigit0 = '0';
        keyDigit6Alt = '6';
        keyDigit5Alt = '5';
        keyDigit1Alt = '1';
        RecordStore rs;
        try {
            // The store is opened without create; if controls were never saved, the method returns
            // with the defaults.
            rs = RecordStore.openRecordStore("controls", false);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // A store without record 1 throws and keeps the defaults. A short record stops at the
            // failing read, keeping the values read so far and the defaults for the rest.
            if (rs.getRecordSize(1) > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                keyBindLeft = dis.readInt();
                keyBindRight = dis.readInt();
                keyBindUp = dis.readInt();
                keyBindDown = dis.readInt();
                keyBindFire = dis.readInt();
                keySoftRight = dis.readInt();
                keyBack = dis.readInt();
                keyUnbound1 = dis.readInt();
                keyUnbound2 = dis.readInt();
                keyUnbound3 = dis.readInt();
                keyUnbound4 = dis.readInt();
                keyUnbound5 = dis.readInt();
                keyUnbound6 = dis.readInt();
                keyBindBuy = dis.readInt();
                keyBindDescribe = dis.readInt();
                keyDigit4 = dis.readInt();
                keyDigit6 = dis.readInt();
                keyDigit2 = dis.readInt();
                keyDigit8 = dis.readInt();
                keyDigit5 = dis.readInt();
                keyDigit1 = dis.readInt();
                keyDigit3 = dis.readInt();
                keyDigit7 = dis.readInt();
                keyDigit9 = dis.readInt();
                keyDigit3Alt = dis.readInt();
                keyStar = dis.readInt();
                keyHash = dis.readInt();
                keyDigit0 = dis.readInt();
                keyDigit6Alt = dis.readInt();
                keyDigit5Alt = dis.readInt();
                keyBindLeave = dis.readInt();
                keyDigit1Alt = dis.readInt();
                dis.close();
                bais.close();
            }
            rs.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * drawSign chooses frames 0 and 1, otherwise 2 and 3, with alphaLevels picking within the
     * pair. Example: alphaLevels 100 with drawSign draws frame 0 at x and, on screens wider than
     * 180, frame 1 at x + 180; with alphaLevels 10 both drawings use frame 1.
     */
    public static void drawLivesIcons(Graphics g, int x, int y, boolean drawSign) {
        boolean secondSign = false;
        int frame = 0;

        if (drawSign) {
            if (alphaLevels > 64) {
                secondSign = true;
                frame = 0;
            }
            else if (alphaLevels >= 4) {
                secondSign = true;
                frame = 1;
            }
            else {
                return;
            }
        }
        else {
            if (alphaLevels > 64) {
                frame = 2;
            }
            else if (alphaLevels >= 4) {
                frame = 3;
            }
            else {
                return;
            }
        }

        billetsSprite.setFrame(frame);
        billetsSprite.setPosition(x, y);
        billetsSprite.paint(g);

        if ((secondSign) && (screenWidth > 180)) {
            billetsSprite.setFrame(1);
            billetsSprite.setPosition(x + 180, y);
            billetsSprite.paint(g);
        }
    }

    public static void drawScoreDigits(String string, int len, Graphics g, int x,
                                       int y, boolean drawCursor) {
        int i;
        int xTemp = x;

        // Loads its own digit sheet when loadAllImages has not run yet.
        if (digitSprite == null) {
            try {
                panelDigitsImage = Image.createImage("/panel_digits.png");
                digitSprite = new Sprite(panelDigitsImage, 8, 8);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        for (i = 0; i < string.length(); i++) {
            // Digits use frames 0..9, '+' frame 31 and '-' frame 32. Any other character except a
            // space keeps the sprite's current frame and draws it again.
            switch (string.charAt(i)) {
                case '0':
                    digitSprite.setFrame(0);
                    break;
                case '1':
                    digitSprite.setFrame(1);
                    break;
                case '2':
                    digitSprite.setFrame(2);
                    break;
                case '3':
                    digitSprite.setFrame(3);
                    break;
                case '4':
                    digitSprite.setFrame(4);
                    break;
                case '5':
                    digitSprite.setFrame(5);
                    break;
                case '6':
                    digitSprite.setFrame(6);
                    break;
                case '7':
                    digitSprite.setFrame(7);
                    break;
                case '8':
                    digitSprite.setFrame(8);
                    break;
                case '9':
                    digitSprite.setFrame(9);
                    break;
                case '+':
                    digitSprite.setFrame(31);
                    break;
                case '-':
                    digitSprite.setFrame(32);
                    break;
                case ' ':
                    // A space advances 8 pixels without drawing and skips the wrap check.
                    x += 8;
                    continue;
            }
            digitSprite.setPosition(x, y);
            digitSprite.paint(g);
            x += 8;

            // Wraps to a row 12 pixels lower once x passes len - xTemp. Starting at 10 with len
            // 90, the row breaks after the ninth character, at x = 82.
            if (x > len - xTemp) {
                y += 12;
                x = xTemp;
            }

        }

        // The cursor is drawn at the position after the last character, 7 pixels below the row
        // top.
        if (drawCursor) {
            g.setColor(255, 255, 255);
            g.drawRect(x, y + 7, 6, 1);
        }
    }

    public static int drawMenuBackground(Graphics g, int inset, int displayWidth,
                                         int displayHeight, boolean menuBackground, boolean drawTopPicture, boolean oneTopPicture) {
        int col, _y;

        // _y is the top of the background strip: inset above the bottom, raised by half the height
        // beyond 170, and lowered 3 on screens 128 or less tall. Example: height 320 and inset 150
        // give 170 - 75 = 95.
        _y = displayHeight - inset;
        if (displayHeight >= 170) {
            _y -= (displayHeight - 170) / 2;
        }
        if (displayHeight <= 128) {
            _y += 3;
        }
        if (menuBackground) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, displayWidth, _y);

            // The strip image repeats every 16 pixels, centred on each step, from 0 to
            // displayWidth inclusive so that the right edge is covered.
            for (col = 0; col <= displayWidth; col += 16) {
                g.drawImage(menuBackgroundImage, col, _y, Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(113, 0, 0);
            // Everything from _y + 102 down to the bottom is filled with dark red.
            g.fillRect(0, _y + 102, displayWidth, displayHeight - (_y + 102));
        }

        // With the top picture, the strip top is returned, plus 5 on screens taller than 210.
        if (drawTopPicture) {
            g.drawImage(menuPictureImage, displayWidth / 2, _y - (displayHeight > 128 ? 60 : 55), Graphics.TOP | Graphics.HCENTER);
            g.drawImage(menuVersionImage, displayWidth - 3, displayHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
            if (displayHeight <= 210) {
                return _y;
            } else {
                return _y + 5;
            }
        }

        else if (oneTopPicture) {
            // Screens 210 or less tall skip the picture and get 5; taller ones draw it at the top
            // and get its height plus 5.
            if (displayHeight <= 210) {
                return 5;
            } else {
                g.drawImage(menuPictureImage, displayWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
                return menuPictureImage.getHeight() + 5;
            }
        }

        return 5;
    }


    /**
     * Integer division truncates, so fewer than 1024 free bytes report 0.
     */
    public static long freeMemoryKb() {
        return Runtime.getRuntime().freeMemory() / 1024;
    }

    public static long totalMemoryKb() {
        return Runtime.getRuntime().totalMemory() / 1024;
    }

    public static boolean loadAllImages() {
        System.gc();

        // groundImage is the loaded marker: once it is set, later calls return true without
        // loading anything. An exception returns false and keeps the images loaded so far; because
        // groundImage is assigned first, the marker stays set after such a failure.
        if (groundImage == null) {
            try {
                groundImage = Image.createImage("/ground.png");
                lightTankImage = Image.createImage("/tank_light.png");
                wallsImage = Image.createImage("/walls.png");
                heavyTankImage = Image.createImage("/tank_heavy.png");
                bulletsImage = Image.createImage("/bullets.png");
                bigExplosionImage = Image.createImage("/expl_big.png");
                smallExplosionImage = Image.createImage("/expl_small.png");
                plasmaExplosionImage = Image.createImage("/expl_plasma.png");
                ringsImage = Image.createImage("/rings.png");
                spikesImage = Image.createImage("/spikes.png");
                powerupsImage = Image.createImage("/powerups.png");
                panelImage = Image.createImage("/panel.png");

                panelDigitsImage = Image.createImage("/panel_digits.png");
                panelHealthImage = Image.createImage("/panel_health.png");
                minesImage = Image.createImage("/mines.png");
                turretImage = Image.createImage("/turret.png");
                buildingsImage = Image.createImage("/buildings.png");

                introFadeImage = Image.createImage("/intro_fadeout.png");

                if (iconsImage == null) {
                    iconsImage = Image.createImage("/icons.png");
                }
                // Sprites are cut here: health 6x3, digits 8x8, icons 19x19 and intro fade 123x10.
                // iconSprite is rebuilt even when loadGameImages already made one.
                healthSprite = new Sprite(panelHealthImage, 6, 3);
                digitSprite = new Sprite(panelDigitsImage, 8, 8);
                new Sprite(minesImage, 20, 20);
                iconSprite = new Sprite(iconsImage, 19, 19);
                introSprite = new Sprite(introFadeImage, 123, 10);

            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
    /**
     * Проверяет, завершена ли текущая миссия
     * с учетом особенностей каждой миссии
     *
     * @param level номер уровня
     * @return true/false <<задание выполнено?>>
     */
    public static boolean isMissionComplete(int level) {
        // Each case chooses which of the checks below apply, and several also set targetX and
        // targetY.
        boolean checkBase = false;
        boolean checkFlag = false;
        boolean checkBuilding1 = false;
        boolean checkBuilding2 = false;
        boolean checkEnemiesNear = false;

        switch (level) {
        // Base missions are complete when the player stands on the tile of the slot 0 building.
        case 0:
        case 5:
        case 10:
        case 16:
        case 21:
        case 27:
            checkBase = true;
            break;

        // Flag missions require picking up the slot 3 flag and then returning to the base at
        // element 0 of spawnPoints.
        case 6:
        case 8:
            checkFlag = true;
            break;

        // Level 14 completes only through player.finished. When reserves reach 0 they are refilled
        // to 30 from hunterReserve4 and hunterReserve5, and below 25 this class's enemyLimit, not
        // BattleCanvas's, rises to 7. Below 15 reserves, the bomber call at the end is armed and
        // aimed at the player.
        case 14:
            if (gameScreen.player.finished) {
                return true;
            }

            if (gameScreen.reserves < 15) {
                checkEnemiesNear = true;
                targetX = gameScreen.player.x;
                targetY = gameScreen.player.y;
            }

            if (gameScreen.reserves == 0) {
                gameScreen.reserves = 30;
                hunterReserve4 = 20;
                hunterReserve5 = 10;
            } else if (gameScreen.reserves < 25) {
                enemyLimit = 7;
            }
            break;

        // The default rule sits among the cases but is reached only for unlisted levels. It needs
        // allEntities down to its single kept element, no reserves left, and player.finished still
        // false.
        default:
            if (!gameScreen.player.finished && allEntities.size() == 1
                    && gameScreen.reserves == 0) {
                return true;
            }

            break;

        // Levels 9, 12 and 15 combine the slot 1 bomber building with the base, each with its own
        // fixed target point; level 13 combines the flag with that building.
        case 9:
            checkBuilding1 = true;
            checkBase = true;
            targetX = 200;
            targetY = 240;
            break;

        // Level 11 arms a building check only while the player stands on that building, and aims
        // the target at a point chosen for each building.
        case 11: {
            checkBase = true;
            GameSprite player = gameScreen.player;

            if (buildingArray[1] != null
                    && player.tileX() == buildingArray[1]
                    .tileX()
                    && player.tileY() == buildingArray[1]
                    .tileY()
                    && buildingArray[1].isVisible()) {
                checkBuilding1 = true;
                targetX = 80;
                targetY = 340;
            }

            if (buildingArray[2] != null
                    && player.tileX() == buildingArray[2]
                    .tileX()
                    && player.tileY() == buildingArray[2]
                    .tileY()
                    && buildingArray[2].isVisible()) {
                checkBuilding2 = true;
                targetX = 240;
                targetY = 180;
            }
            break;
        }

        case 12:
            checkBuilding1 = true;
            checkBase = true;
            targetX = 480;
            targetY = 320;
            break;

        case 13:
            checkFlag = true;
            checkBuilding1 = true;
            targetX = 400;
            targetY = 320;
            break;

        case 15:
            checkBuilding1 = true;
            checkBase = true;
            targetX = 220;
            targetY = 160;
            break;
        }

        // The base check ignores visibility; only the shared tile counts.
        if (checkBase && buildingArray[0] != null) {
            GameSprite player = gameScreen.player;

            if (player.tileX() == buildingArray[0].tileX()
                    && player.tileY() == buildingArray[0].tileY()) {
                return true;
            }
        }

        if (checkFlag) {
            // Picking up the flag hides it and sets hasFlag, so this block acts only once.
            if (!gameScreen.player.hasFlag && buildingArray[3] != null
                    && gameScreen.player.tileX() == buildingArray[3].tileX()
                    && gameScreen.player.tileY() == buildingArray[3]
                    .tileY()) {
                gameScreen.player.hasFlag = true;
                buildingArray[3].setVisible(false);
                gameScreen.messageTimer = 10;
                gameScreen.message = "Вы захватили флаг! Возвращайтесь на базу!";
            }

            // spawnPoints must not be empty here; element 0 is the base because bases are inserted
            // at the front.
            GameSprite base = (Bullet)spawnPoints.elementAt(0);

            if (gameScreen.player.hasFlag
                    && base.tileX() == gameScreen.player.tileX()
                    && base.tileY() == gameScreen.player.tileY()) {
                return true;
            }
        }

        // Stepping onto a visible bomber building hides it, shows a message and schedules
        // DelayedAction 9. bomberActive then blocks any further call until something else clears
        // it.
        if (checkBuilding1 && !gameScreen.bomberActive && buildingArray[1] != null
                && gameScreen.player.tileX() == buildingArray[1]
                .tileX()
                && gameScreen.player.tileY() == buildingArray[1]
                .tileY()
                && buildingArray[1].isVisible()) {
            buildingArray[1].setVisible(false);
            gameScreen.messageTimer = 10;
            gameScreen.message = "Ждите бомбардировщик!";
            gameScreen.bomberActive = true;
            new DelayedAction(9, 250L, "");
        }

        // Slot 2 works the same way; if slot 1 fired during this call, bomberActive is already set
        // and blocks it.
        if (checkBuilding2 && !gameScreen.bomberActive && buildingArray[2] != null
                && gameScreen.player.tileX() == buildingArray[2]
                .tileX()
                && gameScreen.player.tileY() == buildingArray[2]
                .tileY()
                && buildingArray[2].isVisible()) {
            buildingArray[2].setVisible(false);
            gameScreen.messageTimer = 10;
            gameScreen.message = "Ждите бомбардировщик!";
            gameScreen.bomberActive = true;
            new DelayedAction(9, 250L, "");
        }

        // Level 14's call passes "20" where the building calls pass an empty string.
        if (checkEnemiesNear && !gameScreen.bomberActive) {
            gameScreen.bomberActive = true;
            new DelayedAction(9, 250L, "20");
        }

        // Every path that has not returned true above returns false, including calls that only
        // armed a bomber or took the flag.
        return false;
    }
}
