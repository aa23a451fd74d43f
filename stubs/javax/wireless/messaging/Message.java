/*
 * Stand-in for the phone's SMS service (JSR 120, javax.wireless.messaging): a message that
 * MessageConnection.newMessage hands out. See MessageConnection.
 */
package javax.wireless.messaging;

/**
 * JSR 120 declares getAddress here; this declares nothing.
 */
public interface Message {
}
