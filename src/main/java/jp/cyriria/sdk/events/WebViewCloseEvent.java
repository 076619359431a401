package jp.cyriria.sdk.events;

/**
 * Asks the web view opened with this identifier to close.
 */
public class WebViewCloseEvent {

    public final int identifier;

    public WebViewCloseEvent(int identifier) {
        this.identifier = identifier;
    }
}
