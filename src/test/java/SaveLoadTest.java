import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: save from the workshop into a slot, leave, and load the game again. */
public class SaveLoadTest {

   @Test
   public void savedGameLoadsThroughTheWorkshopIntoItsMission() {
      CampaignTest.home();
      BattleCanvas b = CampaignTest.startCampaign();
      CampaignTest.earnCoins(b);
      b.player.takeDamage(b.player.shield + 1, null, b.player.x, b.player.y);   // a hit through the shield
      int health = b.player.health;
      assertTrue(health < b.player.maxHealth);
      TankGameCanvas ws = CampaignTest.win(b);
      Player.press('1');
      CampaignTest.row(ws, 0);
      Player.press('6');                            // 20 heavy shells
      // Coins are read after the purchase, so the later comparisons include its cost.
      int coins = GameState.coins;
      CampaignTest.row(ws, 25);                     // "Сохранить игру"
      Player.press('6');
      Player.choose(4, 0);                          // slot 1; back to the workshop
      Player.waitFor("the workshop again", () -> Player.current() instanceof TankGameCanvas && Player.current() != ws);
      assertEquals(coins, GameState.coins);    // no second mission bonus
      Player.press('1');
      CampaignTest.battle(1);
      Player.press('1');                            // pause, leave to the main menu
      CampaignTest.pause();
      Player.choose(8, 4);
      Player.choose(10, 0);
      Player.waitFor("the main menu", () -> CampaignTest.mainMenu());
      GameState.coins = 0;                     // nothing of the game is left in memory
      GameState.itemCounts = new char[21];
      GameState.health = 0;

      Player.choose(0, 0);
      Player.choose(1, 1);                          // "Загрузить игру"
      GameView v = GameState.gameCanvas;
      Player.waitFor("the save slots", () -> v._screenState == 4 && Player.settled(v));
      // Slot 1 holds the save made in the workshop before mission 2.
      assertTrue(v._currentItems[0].startsWith("Миссия 2"));
      assertEquals("Автосохранение: Мис. 2", v._currentItems[5]);   // made when mission 1 was won
      Player.choose(4, 0);
      TankGameCanvas loaded = CampaignTest.workshop();
      // Level index 1 is mission 2.
      assertEquals(1, Player.get(loaded, "level"));
      assertEquals(2, CampaignTest.page(loaded));   // the tips of mission 2
      assertEquals(coins, GameState.coins);
      Player.press('1');
      Player.press('1');
      BattleCanvas again = CampaignTest.battle(1);
      assertEquals(coins, again.player.coins);
      assertEquals(health, again.player.health);
      // Slot 2 of the item counts holds the 20 heavy shells bought before saving.
      assertEquals(20, again.player.itemCounts[2]);
   }
}
