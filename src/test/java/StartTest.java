/*
 * Checks that after startup music is off and the main menu cursor is on its first item, "Начать
 * игру".
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

   @Test
   public void startsIntoTheMainMenuWithMusicOff() {
      Player.start();
      assertFalse(GameState.musicOn);
      assertEquals(0, GameState.gameCanvas._menuIndex);
      assertEquals("Начать игру", GameState.gameCanvas._currentItems[0]);
   }
}
