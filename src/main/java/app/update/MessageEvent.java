/*
 * Event carrying an int code and an optional URL for bus subscribers.
 */
package app.update;

public final class MessageEvent {
    public final int code;
    public String url;

    public MessageEvent(int code) {
        this.code = code;
    }
}
