/*
 * Sends and shows SMS text messages through the Wireless Messaging API. notifyIncomingMessage
 * counts arrivals and wakes run, which must run on its own thread. run takes one message for each
 * counted arrival from the static connection and shows its text in an Alert. sendSms opens a new
 * connection to the address, sends one text message and closes it again. errorFlag records whether
 * the last send, or a wait inside run, failed.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class ResourceLoader implements Runnable, MessageListener {

    private boolean stopped = false;
    /**
     * Shared between the listener callback and run, and only changed while this instance's monitor
     * is held.
     */
    private static int pendingCount = 0;
    private static MessageConnection connection;
    public static boolean errorFlag = false;

    public ResourceLoader() {
        errorFlag = false;
    }

    public final void notifyIncomingMessage(MessageConnection conn) {
        // Uses the same monitor that run waits on, so the notify wakes it.
        synchronized (this) {
            ++pendingCount;
            this.notify();
        }
    }

    public final void run() {
        synchronized (this) {
            while (!this.stopped) {
                if (pendingCount > 0) {
                    --pendingCount;
                    Message msg = null;
                    try {
                        msg = connection.receive();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A message that is not text, including a null left by a failed receive,
                    // returns from run and ends the loop.
                    if (!(msg instanceof TextMessage)) return;
                    String text = ((TextMessage) msg).getPayloadText();
                    ((TextMessage) msg).getAddress();
                    if (text != null) {
                        Alert alert = new Alert("Alert");
                        alert.setString(text);
                        // The alert stays until dismissed; run waits at most 10 s before going on.
                        alert.setTimeout(Alert.FOREVER);
                        GameState.displayInstance.setCurrent(alert);
                        try {
                            // wait releases the monitor, so arrivals during the alert are still
                            // counted and handled on the next pass.
                            this.wait(10000L);
                        } catch (InterruptedException e) {
                            errorFlag = true;
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        errorFlag = true;
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void sendSms(String address, String body) {
        // Cleared first, so the flag reflects this send alone.
        errorFlag = false;
        try {
            // Any connection still open is closed before a new one is opened for this address.
            if (connection != null) {
                connection.close();
                connection = null;
            }
            connection = (MessageConnection) Connector.open("sms://" + address);
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setPayloadText(body);
            connection.send(message);
            connection.close();
            connection = null;
        } catch (Exception e) {
            ResourceLoader.errorFlag = true;
            e.printStackTrace();
            return;
        }
    }
}
