/*
 * Plays the campaign from the main menu: winning or failing mission 1, workshop buying and
 * refusals, the registration notice and the pause menu. The game persists across tests, so home()
 * runs before each test and works back from a workshop or battle to the main menu. Shared static
 * helpers chain the steps: startCampaign and battle wait for a running mission, earnCoins and win
 * end it, and workshop, page and row inspect the workshop through Player.get.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Jobs 3 (campaign), 5 (pause menu) and 6 (workshop), played from the main menu. */
public class CampaignTest {

   /**
    * The game stays alive between tests, so each test begins by working back to the main menu from
    * wherever the last one stopped.
    */
   @Before
   public void toMainMenu() {
      home();
   }

   @Test
   public void storyThenMission1WonGoesThroughTheWorkshopToMission2() {
      BattleCanvas b = startCampaign();
      assertEquals(0, b.level);
      int coins = earnCoins(b);
      TankGameCanvas ws = win(b);
      // A 5% bonus with integer division: 40 coins become 40 + 200 / 100 = 42.
      int withBonus = coins + coins * 5 / 100;
      assertEquals(withBonus, GameState.coins);
      assertEquals(2, page(ws));                    // the mission's tips come first
      // '1' leaves the tips page for the item list, page 0.
      Player.press('1');
      assertEquals(0, page(ws));
      row(ws, 0);                                   // "Тяжёлая пушка", 40 coins for 20
      Player.press('6');
      assertEquals(20, GameState.itemCounts[2]);
      assertEquals(withBonus - 40, GameState.coins);
      Player.press('1');
      BattleCanvas next = battle(1);
      assertNotSame(b, next);
      assertEquals(withBonus - 40, next.player.coins);   // the bonus was added once
      assertEquals(20, next.player.itemCounts[2]);
   }

   @Test
   public void failedMissionRetriesThroughTheWorkshop() {
      BattleCanvas b = startCampaign();
      int coins = earnCoins(b);
      // A null attacker, so no player kill is credited.
      b.player.takeDamage(1000, null, b.player.x, b.player.y);   // destroyed
      Player.waitFor("the failure", () -> b.missionFailed);
      Player.press('3');
      TankGameCanvas ws = workshop();
      // The workshop keeps level 0, so a retry replays mission 1.
      assertEquals(0, Player.get(ws, "level"));
      assertEquals(coins, GameState.coins);    // no mission bonus on a retry
      // As after a win, one '1' leaves the tips page and the next starts the mission.
      Player.press('1');
      Player.press('1');
      BattleCanvas again = battle(0);
      assertNotSame(b, again);
      assertFalse(again.player.dead);
      assertEquals(again.player.maxHealth, again.player.health);
      assertEquals(coins, again.player.coins);
   }

   @Test
   public void workshopRules() {
      // With no coins earned, the bonus on 0 is 0.
      TankGameCanvas ws = win(startCampaign());     // no coins earned: 0 coins
      assertEquals(0, GameState.coins);
      Player.press('1');
      row(ws, 0);
      // RIGHT tries to buy the row; with no coins, nothing is bought and the message is set
      // instead.
      Player.press(Player.RIGHT);                   // buy without the coins
      assertEquals(0, GameState.itemCounts[2]);
      assertEquals("Не хватает монет", Player.get(ws, "message"));
      Player.press(Player.FIRE);                    // describe
      assertEquals(1, page(ws));
      Player.press('5');
      assertEquals(0, page(ws));
      row(ws, 24);                                  // "Купить монеты"
      Player.press('6');
      assertEquals(3, page(ws));
      Player.press('6');                            // the 1000 coins offer: the SMS is not sent
      Player.waitFor("the SMS failure", () -> ws.pagei == 2);
      // Gives a late coin credit time to show before the count is checked.
      Player.sleep(500);
      assertEquals(0, GameState.coins);
      Player.press('6');
      assertEquals(0, ws.drawIntro);
   }

   @Test
   public void unregisteredWorkshopDoesNotStartMission8() {
      assertFalse(GameState.gameOver);
      BattleCanvas before = GameState.gameScreen;
      // the workshop as BattleCanvas opens it for a retry of mission 8
      TankGameCanvas ws = new TankGameCanvas(7, false, true, false);
      Player.waitFor("the workshop", () -> Player.current() == ws);
      // Two presses of '1' would start a mission elsewhere; here the notice appears instead.
      Player.press('1');
      Player.press('1');
      assertEquals(4, page(ws));                    // the registration notice
      assertSame(before, GameState.gameScreen);     // no mission was started
      assertSame(ws, Player.current());
      // From the notice, '1' goes to the main menu.
      Player.press('1');
      Player.waitFor("the main menu", () -> mainMenu());
   }

   @Test
   public void pauseMenu() {
      BattleCanvas b = startCampaign();             // the tank starts on its base
      // '1' opens the pause menu during a battle.
      Player.press('1');
      pause();
      Player.choose(8, 0);                          // continue
      assertSame(b, battle(0));
      Player.press('1');
      pause();
      Player.choose(8, 1);                          // on the base: its workshop
      TankGameCanvas ws = workshop();
      assertEquals(true, Player.get(ws, "atBase"));
      Player.press('1');                            // "Продолжить" goes back into the same battle
      assertSame(b, battle(0));
      // placeAt takes tile offsets (win passes target minus current tile), so this moves the tank
      // one tile right.
      b.player.placeAt(1, 0);                       // off the base
      Player.press('1');
      GameView v = pause();
      Player.choose(8, 1);
      Player.waitFor("the notice", () -> v._screenState == 12);
      Player.choose(12, 0);
      // Item 4 asks for confirmation on screen 10, with "Да" as item 0.
      Player.choose(8, 4);
      Player.waitFor("yes or no", () -> v._screenState == 10 && "Да".equals(v._currentItems[0]));
      Player.choose(10, 1);                         // no
      Player.choose(8, 4);
      Player.choose(10, 0);                         // yes
      Player.waitFor("the main menu", () -> mainMenu());
      assertNull(GameState.gameScreen);
   }

   // ---- driving the game ----

   static boolean mainMenu() {
      // All four conditions must hold, so the menu is not only shown but also settled on screen 0.
      GameView v = GameState.gameCanvas;
      return v != null && Player.current() == v && v._screenState == 0 && Player.settled(v);
   }

   static void home() {
      Player.start();
      if (Player.current() instanceof TankGameCanvas) {
         // At most three presses, 300 ms apart, to leave the workshop's pages.
         for (int i = 0; i < 3 && Player.current() instanceof TankGameCanvas; i++) {
            Player.press('1');
            Player.sleep(300);
         }
      }
      // A failed mission is left with the left soft key; otherwise the battle is quit through the
      // pause menu and its confirmation.
      if (Player.current() instanceof BattleCanvas) {
         if (GameState.gameScreen.missionFailed) {
            Player.press(Player.SOFT_LEFT);
         } else {
            Player.press('1');
            pause();
            Player.choose(8, 4);
            Player.choose(10, 0);
         }
      }
      Player.waitFor("the main menu", () -> mainMenu());
   }

   /** "Начать игру" → "Начать кампанию", the story, then mission 1. */
   static BattleCanvas startCampaign() {
      Player.choose(0, 0);
      Player.choose(1, 0);
      GameView v = GameState.gameCanvas;
      Player.waitFor("the story", () -> v._screenState == 11 && Player.settled(v));
      assertArrayEquals(new String[] {"Продолжить"}, v._currentItems);   // screen 11 draws scriptLines[0] above it
      // Presses DOWN until the menu index is 0, at most 100 times, then confirms.
      for (int i = 0; i < 100 && v._menuIndex != 0; i++) {
         Player.press(Player.DOWN);
      }
      Player.press(Player.FIRE);
      return battle(0);
   }

   static BattleCanvas battle(int level) {
      Player.waitFor("mission " + (level + 1), () -> {
         BattleCanvas b = GameState.gameScreen;
         // The mission must be the given level, shown, running and with its player created; screen
         // state 8 in pause() is likewise the pause menu.
         return b != null && Player.current() == b && b.level == level && !b.stopped && b.player != null;
      });
      return GameState.gameScreen;
   }

   static GameView pause() {
      Player.waitFor("the pause menu", () -> GameState.gameCanvas != null
            && Player.current() == GameState.gameCanvas && GameState.gameCanvas._screenState == 8);
      return GameState.gameCanvas;
   }

   /** Destroys enemy tanks as the player's shots do until it has 40 coins; returns them. */
   static int earnCoins(BattleCanvas b) {
      Player.waitFor("40 coins", () -> {
         // Walks down to index 1 and never touches index 0; going backwards keeps unvisited
         // indices valid if a kill removes an element. Kills are credited to the player so they
         // pay coins, and the loop repeats until 40 coins are reached.
         for (int i = GameState.allEntities.size() - 1; i > 0; i--) {
            Object o = GameState.allEntities.elementAt(i);
            if (o instanceof Unit && !((Unit) o).dead) {
               ((Unit) o).takeDamage(1000, b.player, ((Unit) o).x, ((Unit) o).y);
            }
         }
         return b.player.coins >= 40;
      });
      return b.player.coins;
   }

   /** Puts the player on the target base tile, confirms the mission's end and waits for the workshop. */
   static TankGameCanvas win(BattleCanvas b) {
      Unit p = b.player;
      // Placing the tank only after its move has ended; the offsets lead to the first building's
      // tile.
      Player.waitFor("the tank to stand", () -> p.moveLeft == 0);
      p.placeAt(GameState.buildingArray[0].tileX() - p.tileX(), GameState.buildingArray[0].tileY() - p.tileY());
      Player.waitFor("the mission's end", () -> b.missionComplete);
      Player.press('3');
      return workshop();
   }

   static TankGameCanvas workshop() {
      Player.waitFor("the workshop", () -> Player.current() instanceof TankGameCanvas);
      return (TankGameCanvas) Player.current();
   }

   static int page(TankGameCanvas ws) {
      return (Integer) Player.get(ws, "page");
   }

   static void row(TankGameCanvas ws, int index) {
      // At most 40 presses, so a row that is never reached fails the assertion instead of hanging.
      for (int i = 0; i < 40 && (Integer) Player.get(ws, "menuIndex") != index; i++) {
         Player.press(Player.DOWN);
      }
      assertEquals(index, Player.get(ws, "menuIndex"));
   }
}
