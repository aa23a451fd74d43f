/*
 * Stand-in for the phone's SMS service (JSR 120, javax.wireless.messaging): the text message the
 * game fills with its order. See MessageConnection.
 */
package javax.wireless.messaging;

/**
 * No getPayloadText, unlike JSR 120.
 */
public interface TextMessage extends Message {
    void setPayloadText(String text);
}
