/*
 * Plays the practice battle with key presses, then checks the high score list in the same JVM. The
 * static coins field carries the practice win from a_ to b_. NAME_ASCENDING makes a, b and c run
 * in that order. If a did not set coins, b fails with its message.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 2 (practice) and then job 8 (high scores) in the same JVM. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PracticeTest {

   /**
    * -1 until the practice battle has been won.
    */
   private static int coins = -1;

   @Test
   public void a_practiceIsFoughtWonAndConfirmed() {
      Player.start();
      Player.choose(0, 0);
      // Item 4 of screen 1 starts practice. The wait also needs the player unit to exist, since
      // the next lines use it.
      Player.choose(1, 4);
      Player.waitFor("the practice battle", () -> Player.current() instanceof BattleCanvas
            && GameState.gameScreen.player != null);
      BattleCanvas b = GameState.gameScreen;
      Unit p = b.player;
      assertEquals(18, GameState.mapWidth);
      // Turns to the next of four directions, and the key array maps each direction to its key.
      // For example, direction 3 gives 0, so DOWN is held for 500 ms.
      int turnTo = (p.direction + 1) % 4;
      Player.hold(new int[] {Player.DOWN, Player.LEFT, Player.UP, Player.RIGHT}[turnTo], 500);
      assertEquals(turnTo, p.direction);
      Player.press(Player.FIRE);
      Player.waitFor("a shot", () -> p.shotCooldown > 0);
      Player.waitFor("an enemy tank from a gate and the timer", () -> b.elapsedSeconds > 0);
      // With no reserves and every other unit dealt 1000 damage, the mission ends without real
      // fighting.
      b.reserves = 0;
      for (Object u : GameState.allEntities.toArray()) {
         if (u != p) {
            ((Unit) u).takeDamage(1000, p, 0, 0);
         }
      }
      Player.waitFor("the mission's end", () -> b.missionComplete);
      assertTrue(p.coins > 0);
      coins = p.coins;
      Player.press(Player.SOFT_RIGHT);
      Player.waitFor("the main menu", () -> GameState.gameCanvas != null
            && Player.current() == GameState.gameCanvas && GameState.gameCanvas._screenState == 0);
   }

   @Test
   public void b_theHighScoresShowThePracticeCoins() {
      assertTrue("needs the practice battle won first", coins > 0);
      Player.choose(0, 0);
      assertEquals(coins, scores()[0]);
   }

   @Test
   public void c_theFiveBestScoresAreKeptInOrder() {
      // If b left the results on screen 2, FIRE closes them first.
      if (GameState.gameCanvas._screenState == 2) {
         Player.press(Player.FIRE);
      }
      // copyOf pads the five shown scores with zeros to 11 slots, and the six added scores fill
      // slots 5 to 10. After the ascending sort, the best five are slots 10 down to 6. For
      // example, old 4,2,0,0,0 with the added 7,3,5,9,1,8 gives 9,8,7,5,4.
      int[] all = Arrays.copyOf(scores(), 11);
      Player.press(Player.FIRE);
      int[] added = {7, 3, 5, 9, 1, 8};
      for (int i = 0; i < added.length; i++) {
         GameState.saveHighScore(added[i]);
         all[5 + i] = added[i];
      }
      Arrays.sort(all);
      assertArrayEquals(new int[] {all[10], all[9], all[8], all[7], all[6]}, scores());
   }

   /** Opens "Результаты" from the "Начать игру" submenu and reads the shown scores. */
   private static int[] scores() {
      // Item 3 of screen 1 opens results screen 2, and _highScores is read by reflection.
      Player.choose(1, 3);
      GameView v = GameState.gameCanvas;
      Player.waitFor("the results", () -> v._screenState == 2);
      return (int[]) Player.get(v, "_highScores");
   }
}
