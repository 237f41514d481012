package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The SMS payment of PurchaseDialog: sends the keyword to the short code. The billing service
 * behind the short codes can't be had here, and under MicroEmulator the SMS connection cannot
 * send, so every purchase answers unpaid (2).
 */
public final class TextCodec {

    /**
     * Returns 0 when the message was sent (paid), 1 when the user refused to send it, 2 when
     * sending failed.
     */
    public static byte matchCode(String shortCode, String text) {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + shortCode);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            return 0;
        } catch (SecurityException ex) {
            return 1;
        } catch (Throwable ex) {
            return 2;
        } finally {
            try {
                connection.close();
            } catch (Throwable ex) {
            }
        }
    }
}
