/*
 * Drives the running MIDlet's menus with key presses through Player. It checks settings, credits,
 * help, registration, send-to-a-friend and the network notice against GameView and GameState
 * fields and the RMS stores. Screens are identified by GameView._screenState and items by
 * _menuIndex, the same pair Player.choose takes. Tests run in name order. Before each one,
 * atMainMenu brings the game back to main menu screen 0.
 */
import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.log.Logger;

/** Jobs 9-14: settings, credits, help, registration, send to a friend, network game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

   /**
    * Holds the shared GameView. It is reassigned before every test.
    */
   private static GameView v;

   @Before
   public void atMainMenu() {
      Player.start();
      v = GameState.gameCanvas;
      // Presses the left soft key at most 8 times, 800 ms apart, and stops once the main menu is
      // current. If that is not enough, waitMenu below fails after its 20 s timeout.
      for (int i = 0; i < 8 && !(Player.current() == v && v._screenState == 0); i++) {
         Player.press(Player.SOFT_LEFT); // back out of what a failed test left open
         Player.sleep(800);
      }
      waitMenu(0);
   }

   private static void waitMenu(int screen) {
      // Also waiting for settled means the slide has stopped, so the keys pressed next are not
      // sent during the animation.
      Player.waitFor("screen " + screen, () -> Player.current() == v && v._screenState == screen && Player.settled(v));
   }

   private static void type(String keys) {
      for (char c : keys.toCharArray()) {
         Player.press(c);
      }
   }

   private static boolean stored(String store, int id) {
      // The record is read twice with opposite defaults. If it is missing, each read returns its
      // own default, the two differ and the assert fails. Only a stored value makes both reads
      // agree, and that value is returned.
      boolean b = GameState.readBooleanRecord(store, id, true);
      assertEquals("record " + id + " of " + store + " missing", b, GameState.readBooleanRecord(store, id, false));
      return b;
   }

   @Test
   public void job09_settingsAreToggledAndKeptInRms() {
      // Item 3 of the main menu opens settings screen 3. There, item 2 toggles acceleration
      // (options record 4) and item 3 toggles direct control (options record 6).
      Player.choose(0, 3);
      boolean accel = GameState.accelerationOn, mode = GameState.directControl;
      Player.choose(3, 2);
      assertEquals(!accel, GameState.accelerationOn);
      assertEquals(!accel, stored("options", 4));
      Player.choose(3, 3);
      assertEquals(!mode, GameState.directControl);
      assertEquals(!mode, stored("options", 6));
      // The on-then-off asserts need music to start off, which is how Player.start leaves it after
      // answering '1'.
      Player.choose(3, 0);
      assertTrue(GameState.musicOn);
      Player.choose(3, 0);
      assertFalse(GameState.musicOn);
      Player.choose(3, 1);
      boolean vib = GameState.vibrationOn;
      // Vibration is toggled without checking memory. Only after leaving the screen is the stored
      // record compared with the value in memory.
      Player.press(Player.SOFT_LEFT);
      waitMenu(0);
      assertEquals(vib, stored("options", 3));
   }

   @Test
   public void job09_keyBindingSavesCancelsAndResetRestoresDefaults() {
      Player.choose(0, 3);
      // Item 4 opens key binding screen 15. There, item 16 saves and item 17 cancels.
      Player.choose(3, 4);
      waitMenu(15);
      Player.press(Player.FIRE); // left column of "Влево" waits for a key
      Player.press('*');
      assertEquals('*', GameState.keyBindLeft);
      Player.press(Player.RIGHT); // second column
      Player.press(Player.FIRE);
      Player.press(Player.RIGHT); // taken by "Вправо" in the same group: freed there
      assertEquals(Player.RIGHT, GameState.keyDigit4);
      // -10000 is the value the freed "Вправо" binding takes.
      assertEquals(-10000, GameState.keyBindRight);
      assertEquals(Player.RIGHT, GameState.keyBindBuy); // other group keeps it
      Player.choose(15, 16); // save
      waitMenu(3);
      // The asserts that follow run after loadControls, so they check the bindings as reloaded
      // after the save.
      GameState.loadControls();
      assertEquals('*', GameState.keyBindLeft);
      assertEquals(Player.RIGHT, GameState.keyDigit4);
      Player.choose(3, 4);
      waitMenu(15);
      Player.press(Player.LEFT);
      Player.press(Player.FIRE);
      Player.press('#');
      assertEquals('#', GameState.keyBindLeft);
      Player.choose(15, 17); // cancel drops the edit
      waitMenu(3);
      assertEquals('*', GameState.keyBindLeft);
      // Read before the reset, to show afterwards that the reset leaves the "temp" store alone.
      int device = GameState.readIntRecord("temp", 1, 0);
      // Settings item 5 leads to screen 5, and item 0 there confirms the reset. The game returns
      // to screen 3 with the cursor on 5 and the default keys: left -3, right -4, digit '4'.
      Player.choose(3, 5);
      Player.choose(5, 0);
      waitMenu(3);
      assertEquals(5, v._menuIndex);
      assertEquals(-3, GameState.keyBindLeft);
      assertEquals('4', GameState.keyDigit4);
      assertEquals(-4, GameState.keyBindRight);
      assertFalse(GameState.readBooleanRecord("options", 4, false)); // options store is gone
      assertEquals(device, GameState.readIntRecord("temp", 1, 0)); // registration store stays
      Player.press(Player.SOFT_LEFT);
      waitMenu(0);
   }

   @Test
   public void job10_creditsScrollByThemselvesAndStopOnAKey() {
      // Item 4 opens credits screen 6. They must scroll up by themselves within 600 ms. FIRE stops
      // them within 2 px of _targetScrollY, and they must then hold still for 400 ms.
      Player.choose(0, 4);
      Player.waitFor("credits", () -> v._screenState == 6);
      int y = v._scrollY;
      Player.sleep(600);
      assertTrue(v._scrollY < y);
      Player.press(Player.FIRE);
      Player.waitFor("stop", () -> Math.abs(v._scrollY - v._targetScrollY) <= 2);
      int stopped = v._scrollY;
      Player.sleep(400);
      assertEquals(stopped, v._scrollY);
      Player.press(Player.DOWN);
      // DOWN scrolls at least two lines, with 2 px slack. For example, with a spacing of 12 and a
      // stop at 100, _scrollY must reach 78 or less.
      Player.waitFor("scroll", () -> v._scrollY <= stopped - 2 * GameState.textLineSpacing + 2);
      Player.press(Player.FIRE);
      waitMenu(0);
      assertEquals(4, v._menuIndex);
   }

   @Test
   public void job11_helpScrollsAndGoesBack() {
      // Help is screen 7. UP at the top leaves the target unchanged, and two DOWN presses move it
      // by four line spacings, so each press scrolls two lines.
      Player.choose(0, 5);
      waitMenu(7);
      int top = v._targetScrollY;
      Player.press(Player.UP);
      assertEquals(top, v._targetScrollY); // no scrolling above the start
      Player.press(Player.DOWN);
      Player.press(Player.DOWN);
      assertEquals(top - 4 * GameState.textLineSpacing, v._targetScrollY);
      Player.press(Player.FIRE);
      waitMenu(0);
      assertEquals(5, v._menuIndex);
   }

   @Test
   public void job12_registrationSmsFailsAndAWrongKeyIsRefused() {
      Player.choose(0, 2);
      // The flag is cleared first so that an SMS failure from earlier does not satisfy the wait.
      ResourceLoader.errorFlag = false;
      Player.choose(9, 0);
      Player.waitFor("SMS failure", () -> ResourceLoader.errorFlag);
      Player.sleep(300);
      assertEquals(9, v._screenState);
      // Item 1 opens the key entry canvas. "123" typed, then the left soft key and key -8, each
      // remove one digit, leaving "1".
      Player.choose(9, 1);
      RegistrationCanvas r = (RegistrationCanvas) Player.current();
      type("123");
      Player.press(Player.SOFT_LEFT); // erases one digit
      Player.press(-8);
      assertEquals("1", r.input);
      Player.press(Player.SOFT_RIGHT); // fewer than 8 digits: not checked
      assertSame(r, Player.current());
      Player.press(Player.SOFT_LEFT);
      // The first press erases the last digit. The second press, on empty input, leaves the
      // canvas.
      Player.press(Player.SOFT_LEFT); // empty: leaves
      Player.waitFor("back", () -> Player.current() == v);
      Player.choose(9, 1);
      r = (RegistrationCanvas) Player.current();
      type("000000009"); // no real key has 0000 in digits 2-5; the ninth digit is cut
      assertEquals("00000000", r.input);
      Player.press(Player.SOFT_RIGHT);
      // State 2 is read by reflection after the check. From then on, digits no longer change the
      // input.
      assertEquals(2, Player.get(r, "state"));
      Player.press('7');
      assertEquals("00000000", r.input);
      assertFalse(GameState.gameOver);
      // gameOver stays false and temp record 2 stays 0, so the refused key registers nothing.
      assertEquals(0, GameState.readIntRecord("temp", 2, 0));
      Player.press(Player.SOFT_RIGHT);
      waitMenu(0);
      assertEquals(2, v._menuIndex);
   }

   @Test
   public void job13_sendToFriendTakesAPhoneNumberThenFails() {
      // Item 1 leads to screen 14, and item 0 there opens the number entry. Typing "*1*" gives
      // "+1": the first star becomes a plus and the second adds nothing.
      Player.choose(0, 1);
      Player.choose(14, 0);
      RegistrationCanvas r = (RegistrationCanvas) Player.current();
      type("*1*");
      assertEquals("+1", r.input);
      type("2345678901234567890123456789012345678901234");
      // "+1" plus 43 more digits would be 45 characters, so input stops at 42.
      assertEquals(42, r.input.length());
      ResourceLoader.errorFlag = false;
      Player.press(Player.SOFT_RIGHT);
      Player.waitFor("SMS failure", () -> ResourceLoader.errorFlag && Player.current() == r); // back to the number
      // Erases at most 50 characters until the number is empty. The extra press after that leaves
      // the canvas, back to screen 14.
      for (int i = 0; i < 50 && r.input.length() > 0; i++) {
         Player.press(Player.SOFT_LEFT);
      }
      Player.press(Player.SOFT_LEFT);
      Player.waitFor("back", () -> Player.current() == v);
      assertEquals(14, v._screenState);
      Player.press(Player.SOFT_LEFT);
      waitMenu(0);
      assertEquals(1, v._menuIndex);
   }

   @Test
   public void job14_networkNoticeOpensTheWapSite() {
      // The list collects the emulator's log messages, where the platformRequest with the site's
      // address shows up. CopyOnWriteArrayList lets the appender add entries while the wait's
      // stream reads them.
      List<String> log = new CopyOnWriteArrayList<>();
      Logger.addAppender(e -> log.add(String.valueOf(e.getMessage())));
      // Main menu 0 → screen 1 item 2 → notice screen 13 item 0, after which the game returns to
      // screen 1 with the cursor on 2.
      Player.choose(0, 0);
      Player.choose(1, 2);
      Player.choose(13, 0);
      Player.waitFor("platformRequest", () -> log.stream().anyMatch(m -> m.contains("wap.mobilegame.example")));
      waitMenu(1);
      assertEquals(2, v._menuIndex);
      Player.press(Player.SOFT_LEFT);
      waitMenu(0);
   }
}
