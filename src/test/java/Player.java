import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in this JVM through MicroEmulator's headless launcher and presses its keys
 * as a player would.
 */
public final class Player {

   /**
    * Negative codes are the arrow, fire and soft keys as given to keyPressed. Characters are
    * passed as their own codes.
    */
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   private static boolean started;

   /** Starts tanksMidlet once per JVM, answers the music question and waits for the main menu. */
   public static synchronized void start() {
      if (started) {
         return;
      }
      // The flag is set before launching, so a later call never launches the MIDlet again, even
      // after a failed start.
      started = true;
      // The system class loader lets the tests read the same GameState statics the MIDlet uses.
      // RMS in memory keeps stores from outliving the JVM.
      Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
            "--resizableDevice", "240", "320", "tanksMidlet"}));
      // A daemon thread lets the JVM exit when the tests end.
      host.setDaemon(true);
      host.start();
      waitFor("the music question", () -> current() instanceof IntroCanvas);
      sleep(300);
      // '1' answers the music question. StartTest expects music off after this.
      press('1');
      waitFor("the main menu", () -> GameState.gameCanvas != null && current() == GameState.gameCanvas
            && GameState.gameCanvas._screenState == 0);
   }

   public static Displayable current() {
      // Both are null until the MIDlet is running.
      if (MIDletBridge.getMIDletAccess() == null || MIDletBridge.getMIDletAccess().getDisplayAccess() == null) {
         return null;
      }
      return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
   }

   public static void press(int key) {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
      // The pauses let the game see the press and the release as separate events.
      sleep(60);
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
      sleep(60);
   }

   /** Holds a key for the given time. */
   public static void hold(int key, long ms) {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
      sleep(ms);
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
      sleep(60);
   }

   /** Waits until the menu stands still on screen state, then picks item index. */
   public static void choose(int screen, int index) {
      GameView view = GameState.gameCanvas;
      waitFor("menu screen " + screen, () -> current() == view && view._screenState == screen && settled(view));
      while (view._menuIndex != index) {
         press(view._menuIndex < index ? DOWN : UP);
      }
      press(FIRE);
   }

   /** The menu's slide has come to rest. */
   public static boolean settled(GameView view) {
      return (Integer) get(view, "_sliderX") == (Integer) get(view, "_targetSliderX");
   }

   /** A private field's value, for reading the game's state. */
   public static Object get(Object target, String name) {
      try {
         // getDeclaredField finds only fields declared on the object's own class, not inherited
         // ones.
         Field f = target.getClass().getDeclaredField(name);
         f.setAccessible(true);
         return f.get(target);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   public interface Condition {
      boolean holds();
   }

   public static void waitFor(String what, Condition c) {
      // Each wait is capped at 20 s and polls every 50 ms.
      long end = System.currentTimeMillis() + 20000L;
      while (!c.holds()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         sleep(50);
      }
   }

   public static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
   }
}
