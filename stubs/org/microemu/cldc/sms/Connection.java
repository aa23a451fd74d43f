/*
 * Stand-in for the phone's SMS service: MicroEmulator opens "sms://" addresses through this class.
 * This host has no SMS centre, so a message can be built but never delivered: send() always fails,
 * and every purchase ordered by SMS answers unpaid.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    public javax.microedition.io.Connection open(String name) throws IOException {
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            // The text is dropped, where a real text message keeps it.
            public void setPayloadText(String text) {
            }
        };
    }

    public void send(Message message) throws IOException {
        throw new IOException("no SMS can be delivered from this host");
    }

    public void close() {
    }
}
