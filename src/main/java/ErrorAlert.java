/*
 * Shows error text in one shared alert of type ERROR that stays up for three seconds and then
 * switches to the given screen. setup has to run before the first showMessage, since the alert is
 * built from the stored icon and shown through the stored display.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class ErrorAlert extends Alert {

   private static ErrorAlert instance;
   private static Image icon;
   private static Display display;

   private ErrorAlert() {
      super("Error");
      this.setType(AlertType.ERROR);
      this.setTimeout(3000);
      this.setImage(icon);
   }

   public static void setup(final Image icon, final Display display) {
      ErrorAlert.icon = icon;
      ErrorAlert.display = display;
   }

   public static void showMessage(final String string, final Displayable displayable) {
      if (ErrorAlert.instance == null) {
         ErrorAlert.instance = new ErrorAlert();
      }
      ErrorAlert.instance.setString(string);
      ErrorAlert.display.setCurrent(ErrorAlert.instance, displayable);
   }
}
