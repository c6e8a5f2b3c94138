import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The workshop ("Мастерская") between missions and on the base. It works on the player state that
 * BattleCanvas and GameView copied into the GameState statics before opening it (coins, stars,
 * itemCounts weapon slots, playerFlags upgrades, maxShield, weapon, ...), and puts that state back
 * into the player when the battle goes on.
 * <p>
 * playerFlags (Unit.upgrades): [0] heavy tank (0..1), [1] income level (+1 % each), [2] and [3]
 * one bit per item researched with stars, [8] bomber level (Explosion reads 2 and 3).
 */
public final class TankGameCanvas extends GameCanvas implements Runnable {

   // the campaign's opening story (GameView screen 11), then one tip per mission 0..27
   public static String[] scriptLines = {
      "#f Враг прорвал границу и захватил город за городом. От танкового батальона уцелел только ваш танк. ~~"
            + "Командование поручает вам невозможное: пройти через 28 миссий, уничтожать вражескую технику, "
            + "захватывать флаги, наводить бомбардировщики на укрепления и прорываться к базам. ~~"
            + "За каждую уничтоженную машину вы получаете #wмонеты#r <, а на поле боя собираете #wзвёзды#r *. "
            + "Между миссиями их можно потратить в мастерской на новое оружие и броню. ~~Удачи, командир! ~~#s",
      "Прорвитесь к базе. Не ввязывайтесь в долгие бои - главное добраться до цели.",
      "Уничтожьте всю вражескую технику. Новые танки выходят из ворот - следите за ними.",
      "Уничтожьте всех врагов. Подбирайте бонусы: ремонт, заморозку врагов, звёзды и монеты.",
      "Уничтожьте всех врагов. Турели не двигаются - расстреливайте их издалека.",
      "Уничтожьте всех врагов. Разрушенные стены открывают новые пути.",
      "Прорвитесь к базе. Берегите танк - ремкомплект чинит его прямо в бою (клавиша 7).",
      "Захватите вражеский флаг и доставьте его на свою базу.",
      "Уничтожьте всех врагов. Тяжёлые танки выдерживают много попаданий - запаситесь мощным оружием.",
      "Захватите флаг и вернитесь с ним на свою базу. Враг будет преследовать вас.",
      "Доберитесь до цели и дождитесь бомбардировщика, затем прорывайтесь к базе.",
      "Прорвитесь к базе. Мины и бомбы помогут задержать погоню.",
      "Наведите бомбардировщики на обе цели и доберитесь до базы.",
      "Доберитесь до цели, дождитесь бомбардировщика и уходите на базу.",
      "Захватите флаг и доставьте его на свою базу. На отмеченной точке можно вызвать бомбардировщик.",
      "Вы окружены, и помощи не будет. Держитесь до последнего и уничтожьте как можно больше врагов.",
      "Доберитесь до цели, дождитесь бомбардировщика и прорывайтесь к базе.",
      "Прорвитесь к базе. Радар покажет дорогу (клавиша 3).",
      "Уничтожьте всех врагов. Бомбы с таймером хороши против турелей.",
      "Уничтожьте всех врагов. Не стойте на линии огня нескольких танков сразу.",
      "Уничтожьте всех врагов. Лазер поражает цель мгновенно.",
      "Уничтожьте всех врагов. Перед боем пополните запас снарядов.",
      "Прорвитесь к базе. Силовой щит примет на себя первые попадания.",
      "Уничтожьте всех врагов. Используйте стены как укрытие.",
      "Уничтожьте всех врагов. Заморозка даёт время уйти из-под огня.",
      "Уничтожьте всех врагов. Авиаудар расчистит путь через укрепления.",
      "Уничтожьте всех врагов. Экономьте монеты - остаток приносит бонус.",
      "Уничтожьте всех врагов. Это предпоследний бой - не жалейте боеприпасов.",
      "Последний бой. Прорвитесь к базе противника!"
   };

   /**
    * run keeps looping only while this field is its own thread, so setting it to null or to
    * another thread ends the loop.
    */
   public Thread gameThread = null;   // runs the screen; set to null to stop it

   public int drawIntro = 0;   // 1 while an SMS notice (pagei) covers the workshop

   public int pagei = 0;   // SMS notice shown: 0 sent, 1 sending, 2 failed

   public int lineY = 0;   // y of the first line of the text page; moves when scrolled

   public int startY = 0;   // y at which the text page starts; the scroll never goes below it

   public int top = 5;   // top of the screen area below the menu picture

   private static final int PAGE_LIST = 0;   // the items and the menu

   private static final int PAGE_INFO = 1;   // description of the selected item

   private static final int PAGE_TIPS = 2;   // the mission's tips

   private static final int PAGE_SMS = 3;   // the three SMS offers

   private static final int PAGE_NOTICE = 4;   // registration needed or the campaign is over; goes to the main menu

   private static final int RESEARCHED = 2;   // playerFlags index of the first 16 research bits

   private static final int SAVE_SLOT_AUTO = 6;   // the save slot GameView shows as the autosave

   private static final String SMS_NUMBER = "1234";   // the registration number

   private static final int[] SMS_COINS = {1000, 2500, 5000};   // coins of each offer

   private static final String[] SMS_NOTES = {
      "#f SMS отправлено. Монеты будут начислены через несколько секунд.",
      "#f Отправка SMS...",
      "#f SMS не отправлено, монеты не начислены. Проверьте связь и попробуйте ещё раз."
   };

   // itemCounts slot of each item (as Unit.fire and Unit.useItem use them); below 0 an upgrade:
   // -1 heavy tank, -2 income, -3 bomber, -4 shield
   private static final int[] ITEM_SLOT = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, -1, -4, -2, -3};

   private static final String[] ITEM_NAME = {"Тяжёлая пушка", "Спаренная пушка", "Спаренная тяжёлая", "Лазер",
      "Плазмомёт", "Мины", "Мощные мины", "Фугасные мины", "Радиобомбы", "Бомбы с таймером", "Мощные бомбы",
      "Мегабомба", "Управляемая ракета", "Авиаудар", "Ремкомплект", "Датчик", "Заморозка", "Зарядка щита", "Радар",
      "Тяжёлый танк", "Силовой щит", "Доход", "Бомбардировщик"};

   private static final String[] ITEM_INFO = {
      "Мощные снаряды: больше урона за выстрел.",
      "Стреляет двумя снарядами сразу.",
      "Два мощных снаряда за выстрел.",
      "Луч мгновенно поражает цель.",
      "Плазменный заряд мгновенно прожигает цель.",
      "Мина ставится под танк и взрывается, когда на неё наедет враг.",
      "Мина с сильным взрывом.",
      "Самая мощная мина.",
      "Первое нажатие ставит бомбу, следующее взрывает все поставленные.",
      "Бомба взрывается через несколько секунд после установки.",
      "Бомба с таймером и сильным взрывом.",
      "Самая мощная бомба с таймером. Отъезжайте подальше!",
      "Ракета управляется стрелками и взрывается у стены или по клавише огня.",
      "Маркер наводится стрелками, по клавише огня на цель прилетает бомбардировщик.",
      "Чинит танк в бою (клавиша 7 вдали от базы), а подбитый танк возвращает в строй.",
      "Показывает, сколько ещё действует подобранный бонус.",
      "Враги замирают на время. У тяжёлого танка заморозка длится дольше.",
      "Восстанавливает силовой щит в бою.",
      "Карта местности в бою (клавиша 3). Второй уровень показывает врагов.",
      "Прочный танк с толстой бронёй, бонусы действуют дольше. Выезжает со следующей миссии.",
      "Каждый уровень добавляет деление щита, который принимает попадания первым.",
      "Каждый уровень добавляет 1% к бонусу в конце миссии (без него 5% от монет).",
      "Второй уровень - бомбы мощнее, третий - шире зона удара."
   };

   private static final int[] ITEM_PACK = {20, 20, 20, 10, 10, 3, 3, 3, 3, 3, 3, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};   // bought at once

   private static final int[] ITEM_PRICE = {40, 50, 80, 100, 150, 30, 60, 100, 80, 60, 90, 150, 120, 250, 100, 30, 120, 80, 300, 2000, 150, 200, 400};   // coins; an upgrade's level n+1 costs n+1 times this

   private static final int[] ITEM_STARS = {0, 3, 8, 12, 20, 0, 3, 8, 5, 0, 5, 12, 10, 15, 0, 0, 5, 0, 0, 20, 5, 5, 10};   // stars to research it first

   private static final int[] ITEM_MAX = {99, 99, 99, 50, 50, 20, 20, 20, 20, 20, 20, 5, 10, 5, 5, 1, 5, 5, 2, 1, 8, 5, 3};   // most the player can hold

   private int level;   // mission to start, 0..27; 28 after the last one

   private boolean atBase;   // opened on the base during a mission; continue resumes it

   private int page = PAGE_LIST;

   private int menuIndex = 0;   // selected row: the items, then the menu

   private int firstRow = 0;   // first row shown in the list

   private int smsIndex = 0;   // selected offer on the SMS page

   private int textBottom = 0;   // y below the text page's last line

   private String message = "";   // result of the last key, shown under the list

   private int messageTimer = 0;   // frames the message stays

   private String[] menuItems;   // menu rows after the items

   public TankGameCanvas(int level, boolean atBase, boolean retry, boolean afterSave) {
      super(false);
      this.level = level;
      this.atBase = atBase;
      this.setFullScreenMode(true);
      if (GameState.gameCanvas != null) {   // stop the menu that opened the workshop
         GameState.gameCanvas._loopThread = null;
         GameState.gameCanvas = null;
      }
      GameState.loadAllImages();
      if (atBase) {
         this.menuItems = new String[] {"Советы", "Купить монеты", "Продолжить"};
      } else {
         this.menuItems = new String[] {"Советы", "Купить монеты", "Сохранить игру", "В бой!"};
      }
      // Integer percent. For example, 1000 coins with income level 2 gives 1000 * 7 / 100 = 70.
      // With no upgrade, anything under 20 coins gives 0.
      if (!atBase && !retry && !afterSave && level > 0) {   // a mission was won: +5 % of the coins, more with the income upgrade
         int bonus = GameState.coins * (5 + GameState.playerFlags[1]) / 100;
         GameState.coins += bonus;
         this.message = "Бонус за миссию: +" + bonus + " <";
         this.messageTimer = 60;
         // Saved after the bonus, so the autosave holds the credited coins.
         this.autosave();
      }
      if (!atBase && !afterSave) {   // between missions the tips come first
         this.openText(PAGE_TIPS);
      }
      GameState.displayInstance.setCurrent(this);
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   public final void run() {
      while (this.gameThread == Thread.currentThread()) {
         long startTime = System.currentTimeMillis();
         // the SMS of an offer failed: the host's SMS service reported an error
         if (this.drawIntro == 1 && this.pagei == 1
               && GameState.activeTank != null && ResourceLoader.errorFlag) {
            this.pagei = 2;
            // The failure text starts at the top of the page rather than at the old scroll.
            this.lineY = this.startY;
         }
         if (this.messageTimer > 0) {
            this.messageTimer--;
            if (this.messageTimer == 0) {
               this.message = "";
            }
         }
         this.repaint();
         // Aims at one frame per 100 ms. A frame that took 30 ms waits 70 ms; a slower one only
         // yields.
         int sleepMs = (int) (100L - (System.currentTimeMillis() - startTime));
         if (sleepMs > 0) {
            // wait needs this object's monitor.
            synchronized (this) {
               try {
                  this.wait(sleepMs);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         } else {
            Thread.yield();
         }
      }
   }

   // credits the coins of SMS offer step (1..3) once the host reports the SMS sent (DelayedAction 10-12)
   public final void buyItem(int step) {
      // A step outside 1..3 credits nothing but still closes the notice.
      if (step >= 1 && step <= SMS_COINS.length) {
         GameState.coins += SMS_COINS[step - 1];
         this.message = "Получено " + SMS_COINS[step - 1] + " <";
         this.messageTimer = 40;
      }
      this.drawIntro = 0;
      this.page = PAGE_LIST;
      this.repaint();
   }

   // opens a text page; paint puts its first line under the menu picture
   private void openText(int textPage) {
      this.page = textPage;
      // A startY of 0 makes paint set it from top once the menu picture is drawn.
      this.startY = 0;
      this.lineY = 0;
   }

   private static int amount(int item) {   // how many the player holds, or the upgrade's level
      switch (ITEM_SLOT[item]) {
      case -1:
         return GameState.playerFlags[0];
      case -2:
         return GameState.playerFlags[1];
      case -3:
         // A stored 0 counts as level 1, so the first bomber purchase buys level 2.
         return GameState.playerFlags[8] < 1 ? 1 : GameState.playerFlags[8];   // level 1 is the bomber as it comes
      case -4:
         return GameState.maxShield;
      default:
         return GameState.itemCounts[ITEM_SLOT[item]];
      }
   }

   private static boolean isUpgrade(int item) {   // bought by levels that cost more each time
      // Slot 20, the radar, is priced and shown by level like the upgrades.
      return ITEM_SLOT[item] < 0 || ITEM_SLOT[item] == 20;
   }

   private static int price(int item) {
      // Level n+1 costs n+1 times the base. Shield at level 3 costs 150 * 4 = 600; the heavy tank
      // at level 0 costs 2000.
      return isUpgrade(item) ? ITEM_PRICE[item] * (amount(item) + 1) : ITEM_PRICE[item];
   }

   private static boolean needsResearch(int item) {
      // Items 0..15 use the bits of playerFlags[2], and 16..22 use playerFlags[3]. Item 19 is bit
      // 3 of playerFlags[3].
      return ITEM_STARS[item] > 0 && (GameState.playerFlags[RESEARCHED + item / 16] & 1 << item % 16) == 0;
   }

   private void buy(int item) {
      this.messageTimer = 25;
      // A research press only spends stars; buying takes a further press.
      if (needsResearch(item)) {   // research with stars first
         if (GameState.stars < ITEM_STARS[item]) {
            this.message = "Нужно звёзд: " + ITEM_STARS[item] + " *";
            return;
         }
         GameState.stars -= ITEM_STARS[item];
         GameState.playerFlags[RESEARCHED + item / 16] |= 1 << item % 16;
         this.message = "Исследовано!";
         return;
      }
      int have = amount(item);
      if (have >= ITEM_MAX[item]) {
         this.message = "Больше нельзя";
         return;
      }
      int cost = price(item);
      if (GameState.coins < cost) {
         this.message = "Не хватает монет";
         return;
      }
      GameState.coins -= cost;
      // A pack that overshoots is cut to the maximum at full price. 19 mines plus 3 gives 20.
      have += ITEM_PACK[item];
      if (have > ITEM_MAX[item]) {
         have = ITEM_MAX[item];
      }
      switch (ITEM_SLOT[item]) {
      case -1:
         // The counts live in char arrays, so the value is narrowed to char.
         GameState.playerFlags[0] = (char) have;
         break;
      case -2:
         GameState.playerFlags[1] = (char) have;
         break;
      case -3:
         GameState.playerFlags[8] = (char) have;
         break;
      case -4:
         GameState.maxShield = have;
         break;
      default:
         GameState.itemCounts[ITEM_SLOT[item]] = (char) have;
         break;
      }
      this.message = "Куплено!";
   }

   // puts the workshop's state into the player: the one on the base, the one saved, or the new mission's
   private static void storePlayer(Unit player) {
      if (player != null) {
         player.loadState(false);
      }
   }

   private void autosave() {
      // There is no autosave after the last mission (level 28), or when no battle player exists to
      // copy the state into.
      if (this.level < scriptLines.length - 1
            && GameState.gameScreen != null && GameState.gameScreen.player != null) {
         storePlayer(GameState.gameScreen.player);
         GameState.saveGame(SAVE_SLOT_AUTO);
      }
   }

   private void continueGame() {
      if (this.atBase) {   // back to the running battle
         this.gameThread = null;
         storePlayer(GameState.gameScreen.player);
         GameState.gameScreen.resumeDisplay();
         GameState.gameScreen.startGameThread();
         return;
      }
      // The level test runs before the battle starts, so mission 28 and the registration notice
      // never open a BattleCanvas.
      if (this.level >= scriptLines.length - 1 || this.level >= 7 && !GameState.gameOver) {
         this.autosave();   // keeps the progress for after the registration
         this.openText(PAGE_NOTICE);
         return;
      }
      this.gameThread = null;
      // BattleCanvas clears playerFlags for mission 1; a retry of it keeps what was bought here
      char[] flags = new char[GameState.playerFlags.length];
      System.arraycopy(GameState.playerFlags, 0, flags, 0, flags.length);
      GameState.gameScreen = new BattleCanvas(true, this.level);
      // Restored after the constructor and before storePlayer, which loads GameState.playerFlags
      // into the new tank.
      GameState.playerFlags = flags;
      GameState.gameScreen.resetLevel(false, true, false);
      storePlayer(GameState.gameScreen.player);   // nothing else gives the new tank the carried state
   }

   private void toMainMenu() {
      this.gameThread = null;
      GameState.gameScreen = null;
      GameState.menuCanvas = null;
      System.gc();
      GameState.gameCanvas = new GameView(false, false, false);
   }

   private void runMenuItem(String item) {
      if (item.equals("Советы")) {
         this.openText(PAGE_TIPS);
      } else if (item.equals("Купить монеты")) {
         this.page = PAGE_SMS;
         this.smsIndex = 0;
      } else if (item.equals("Сохранить игру")) {   // GameView's save slots come back here with afterSave
         this.gameThread = null;
         storePlayer(GameState.gameScreen.player);
         GameState.gameCanvas = new GameView(false, true, false);
      } else {
         this.continueGame();
      }
   }

   public final void keyPressed(int keyCode) {
      int gameAction = this.getGameAction(keyCode);
      boolean buyKey = keyCode == GameState.keyBindBuy || keyCode == GameState.keyDigit6Alt;
      boolean infoKey = keyCode == GameState.keyBindDescribe || keyCode == GameState.keyDigit5Alt;
      boolean leaveKey = keyCode == GameState.keyBindLeave || keyCode == GameState.keyDigit1Alt;
      // A key bound both as an action and as up/down acts only as the action.
      boolean up = !buyKey && !infoKey && !leaveKey
            && (gameAction == UP || keyCode == GameState.keyBindUp || keyCode == GameState.keyDigit2);
      boolean down = !buyKey && !infoKey && !leaveKey
            && (gameAction == DOWN || keyCode == GameState.keyBindDown || keyCode == GameState.keyDigit8);
      if (this.drawIntro != 0) {
         // once the SMS is sent the notice stays until buyItem credits its coins
         if (this.pagei != 0 && (buyKey || infoKey || leaveKey)) {
            this.drawIntro = 0;
         }
      } else if (this.page == PAGE_LIST) {
         // The 23 items, then 3 menu rows on the base or 4 between missions.
         int rows = ITEM_SLOT.length + this.menuItems.length;
         if (up) {
            // Wraps, so up from row 0 goes to the last row.
            this.menuIndex = (this.menuIndex != 0 ? this.menuIndex : rows) - 1;
         } else if (down) {
            this.menuIndex = this.menuIndex != rows - 1 ? this.menuIndex + 1 : 0;
         } else if (leaveKey) {
            this.continueGame();
         } else if (this.menuIndex >= ITEM_SLOT.length) {
            // Menu rows run on the buy or describe key; other keys do nothing here.
            if (buyKey || infoKey) {
               this.runMenuItem(this.menuItems[this.menuIndex - ITEM_SLOT.length]);
            }
         } else if (buyKey) {
            this.buy(this.menuIndex);
         } else if (infoKey) {
            this.openText(PAGE_INFO);
         }
      } else if (this.page == PAGE_SMS) {
         if (up) {
            // smsIndex runs 0..3, and 3 is the "Назад" row.
            this.smsIndex = (this.smsIndex != 0 ? this.smsIndex : SMS_COINS.length + 1) - 1;
         } else if (down) {
            this.smsIndex = this.smsIndex != SMS_COINS.length ? this.smsIndex + 1 : 0;
         } else if (leaveKey || (buyKey || infoKey) && this.smsIndex == SMS_COINS.length) {
            this.page = PAGE_LIST;
         } else if (buyKey || infoKey) {   // DelayedAction 10, 11 or 12 sends the SMS of this offer
            this.drawIntro = 1;
            this.pagei = 1;
            this.lineY = this.top + 15;
            this.startY = this.top + 15;
            // Cleared so the run loop's failure check waits for a new report for this SMS.
            GameState.activeTank = null;
            new DelayedAction(10 + this.smsIndex, 0L, SMS_NUMBER);
         }
      } else if (up) {   // text pages scroll
         // Scrolling up moves the text down, never past startY.
         this.lineY += GameState.textLineSpacing * 2;
         if (this.lineY > this.startY) {
            this.lineY = this.startY;
         }
      } else if (down) {
         // Down scrolls only while the last line is still below height - 20.
         if (this.textBottom > this.getHeight() - 20) {
            this.lineY -= GameState.textLineSpacing * 2;
         }
      } else if (this.page == PAGE_NOTICE) {
         if (buyKey || infoKey || leaveKey) {
            this.toMainMenu();
            return;
         }
      } else if (this.page == PAGE_INFO && buyKey) {
         this.buy(this.menuIndex);
      } else if (buyKey || infoKey || leaveKey) {
         this.page = PAGE_LIST;
      }
      this.repaint();
   }

   private String itemText(int item) {   // the description page
      String text = "#f #w" + ITEM_NAME[item] + "#r ~" + ITEM_INFO[item] + " ~~";
      if (isUpgrade(item)) {
         text = text + "Уровень: " + amount(item) + " из " + ITEM_MAX[item] + " ~";
      } else {
         text = text + "Есть: " + amount(item) + " (не больше " + ITEM_MAX[item] + ") ~";
      }
      if (needsResearch(item)) {
         text = text + "Исследование: " + ITEM_STARS[item] + " * ~";
      }
      if (amount(item) < ITEM_MAX[item]) {
         text = text + "Цена: " + price(item) + " <" + (isUpgrade(item) ? "" : " за " + ITEM_PACK[item] + " шт.") + " ~";
      }
      return text + "~#> или #6 - купить, #F или #5 - назад. ~~#s";
   }

   public final void paint(Graphics g) {
      int width = this.getWidth();
      int height = this.getHeight();
      int row = GameState.textStartOffset;
      if (this.drawIntro != 0 || this.page == PAGE_INFO || this.page == PAGE_TIPS || this.page == PAGE_NOTICE) {
         this.top = GameState.drawMenuBackground(g, 7 * row + 3, width, height, true, false, true);
         // startY is 0 only right after openText or buyItem-free reopening, when top is now known.
         if (this.startY == 0) {
            this.startY = this.top + 15;
            this.lineY = this.startY;
         }
         String text;
         if (this.drawIntro != 0) {
            text = SMS_NOTES[this.pagei];
         } else if (this.page == PAGE_INFO) {
            text = this.itemText(this.menuIndex);
         } else if (this.page == PAGE_TIPS && this.level < scriptLines.length - 1) {
            text = (this.message.length() > 0 ? "#w" + this.message + "#r ~~" : "")
                  + "#f #wМиссия " + (this.level + 1) + ".#r ~" + scriptLines[this.level + 1]
                  + " ~~#F - в мастерскую. ~~#s";
         } else if (this.level >= scriptLines.length - 1) {   // after the last mission
            text = "#f #wПоздравляем!#r ~Все 28 миссий пройдены. Враг разбит, а ваш танк стал легендой! ~~#s";
         } else {
            text = "#f Для игры далее 7 миссии необходима регистрация, после которой будут разблокированы 28 миссий. "
                  + "Выберите пункт 'Регистрация' в главном меню. ~~Игра сохранена в ячейке 'Автосохранение', "
                  + "после регистрации её можно загрузить. ~~#s";
         }
         // textBottom limits down-scrolling in keyPressed.
         this.textBottom = GameState.drawScrollableText(text, g, width, height, 30, this.lineY, 7, this.startY, true, false, true);
         GameState.drawMenuBackground(g, 7 * row + 3, width, height, false, false, true);
         return;
      }
      this.top = GameState.drawMenuBackground(g, 7 * row + 3, width, height, true, false, true);
      int y = this.top + 2;
      GameState.measureAndDrawText(this.atBase ? "Мастерская на базе" : "Мастерская", g, 0, width / 2, y, 2, false, true);
      y += row;
      GameState.measureAndDrawText(GameState.coins + " <    " + GameState.stars + " *", g, 0, width / 2, y, 0, false, true);
      y += row + 4;
      // Room for two footer lines: the status and the message.
      int footerY = height - 2 * GameState.textLineSpacing - 4;
      if (this.page == PAGE_SMS) {
         y = GameState.measureAndDrawText("Монеты за SMS на номер " + SMS_NUMBER + ". Подробности на www.mobilegame.example",
               g, width - 10, width / 2, y, 1, true, true) + row + 4;
         for (int i = 0; i <= SMS_COINS.length; i++) {
            String offer = i < SMS_COINS.length ? SMS_COINS[i] + " <" : "Назад";
            GameState.measureAndDrawText(offer, g, 0, width / 2, y + i * row, i == this.smsIndex ? 0 : 1, false, true);
         }
         return;
      }
      int visible = (footerY - y) / row;
      // Very small screens still show one row.
      if (visible < 1) {
         visible = 1;
      }
      // Keeps the selected row in view. With 8 visible rows and menuIndex 10, firstRow becomes 3.
      if (this.menuIndex < this.firstRow) {
         this.firstRow = this.menuIndex;
      } else if (this.menuIndex >= this.firstRow + visible) {
         this.firstRow = this.menuIndex - visible + 1;
      }
      for (int i = this.firstRow; i < this.firstRow + visible && i < ITEM_SLOT.length + this.menuItems.length; i++) {
         int color = i == this.menuIndex ? 0 : 1;
         if (i < ITEM_SLOT.length) {
            GameState.measureAndDrawText(ITEM_NAME[i], g, width, 5, y, color, false, false);
            String cost;
            if (needsResearch(i)) {
               cost = ITEM_STARS[i] + " *";
            } else if (amount(i) >= ITEM_MAX[i]) {
               cost = "-";
            } else {
               cost = price(i) + " <";
            }
            GameState.measureAndDrawText(cost, g, width, width - 45, y, color, false, false);
         } else {
            GameState.measureAndDrawText(this.menuItems[i - ITEM_SLOT.length], g, 0, width / 2, y, color, false, true);
         }
         y += row;
      }
      // what the player holds of the selected item, then the last key's result
      String status = "";
      if (this.menuIndex < ITEM_SLOT.length) {
         status = isUpgrade(this.menuIndex)
               ? "Уровень: " + amount(this.menuIndex) + " из " + ITEM_MAX[this.menuIndex]
               : "Есть: " + amount(this.menuIndex);
      }
      GameState.measureAndDrawText(status, g, width, 5, footerY + 2, 2, false, false);
      GameState.measureAndDrawText(this.message, g, width, 5, footerY + 2 + GameState.textLineSpacing, 0, false, false);
   }
}
