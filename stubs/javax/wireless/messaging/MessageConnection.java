/*
 * Stand-in for the phone's SMS service (JSR 120, javax.wireless.messaging), which no registry
 * serves. It only lets the game's SMS order run on a desktop host: no SMS is ever delivered, so
 * send() always fails and every purchase answers unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Lacks JSR 120's receive and listener methods.
 */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
