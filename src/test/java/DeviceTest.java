/*
 * Checks the device info screen behind debug mode, the host pausing and resuming a battle, and
 * exit. Name order runs job15, job16a and then job16b, so exit comes last. Helpers send raw key
 * presses and releases, wait for a menu screen, and count how far BattleCanvas.tick advances.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 15-16: device info, the host's pause and resume, exit (last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceTest {

   /**
    * Raw press or release, so several keys can be held at once, followed by 60 ms for the game to
    * see it.
    */
   private static void key(int code, boolean down) {
      if (down) {
         MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
      } else {
         MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
      }
      Player.sleep(60);
   }

   private static GameView menu(int screen) {
      GameView v = GameState.gameCanvas;
      Player.waitFor("screen " + screen, () -> v != null && Player.current() == v && v._screenState == screen && Player.settled(v));
      return v;
   }

   private static long ticksIn(long ms) {
      // Ticks counted over the given time; 0 means the battle loop is not running.
      long t = BattleCanvas.tick;
      Player.sleep(ms);
      return BattleCanvas.tick - t;
   }

   @Test
   public void job15_holding7And9ThenPressing6InSettingsShowsDeviceInfo() {
      Player.start();
      GameView v = menu(0);
      Player.press('6'); // debug display is off: nothing happens
      assertSame(v, Player.current());
      // 7 and 9 are held together, then released, which turns on debug mode.
      key('7', true);
      key('9', true);
      key('7', false);
      key('9', false);
      assertEquals(true, Player.get(v, "__debugMode"));
      Player.choose(0, 3);
      menu(3);
      int item = v._menuIndex;
      Player.press('6');
      Player.waitFor("device info", () -> Player.current() instanceof InfoCanvas);
      InfoCanvas info = (InfoCanvas) Player.current();
      assertEquals("Not enabled", Player.get(info, "btAddress"));
      Player.press('6');
      Player.press('6');
      // A second '6' stays on page 1, so there are two pages.
      assertEquals(1, Player.get(info, "page")); // two pages
      Player.press('4');
      assertEquals(0, Player.get(info, "page"));
      Player.press(Player.FIRE);
      Player.waitFor("settings again", () -> Player.current() == v && v._screenState == 3);
      int after = v._menuIndex;
      Player.press(Player.SOFT_LEFT);
      menu(0);
      // Returning from device info keeps the settings cursor where it was.
      assertEquals(item, after);
   }

   @Test
   public void job16a_hostPauseStopsABattleAndStartAppResumesIt() {
      Player.start();
      menu(0);
      Player.choose(0, 0);
      Player.choose(1, 4);
      Player.waitFor("battle", () -> GameState.gameScreen != null && Player.current() == GameState.gameScreen);
      BattleCanvas b = GameState.gameScreen;
      assertTrue(ticksIn(500) > 0);
      GameState.midletInstance.pauseApp();
      assertTrue(b.stopped);
      Player.sleep(200);
      // 200 ms pass before counting, so a tick already in progress is not counted.
      assertEquals(0, ticksIn(500));
      GameState.midletInstance.startApp();
      GameView pause = menu(8);
      Player.press(Player.FIRE); // "Продолжить"
      Player.waitFor("resumed", () -> Player.current() == b && !b.stopped);
      assertTrue(ticksIn(500) > 0);
      // a battle the player paused himself stays paused
      Player.press(Player.SOFT_LEFT);
      GameView own = menu(8);
      GameState.midletInstance.pauseApp();
      GameState.midletInstance.startApp();
      // Time for any resume to act; a battle paused by the player stays paused.
      Player.sleep(300);
      assertSame(own, GameState.gameCanvas);
      assertSame(own, Player.current());
      assertTrue(b.stopped);
      Player.choose(8, 4);
      Player.choose(10, 0); // leave the battle
      menu(0);
      assertNotSame(pause, own);
   }

   @Test
   public void job16b_exitEndsTheMidlet() {
      Player.start();
      menu(0);
      Player.choose(0, 6);
      // the emulator goes back to its launcher
      Player.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GameState.midletInstance);
      assertFalse(Player.current() instanceof GameView);
      // Once exit has run, no music player is left.
      assertNull(GameState.musicPlayer);
   }
}
