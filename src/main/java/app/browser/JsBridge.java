package app.browser;

/** The object that WebActivity exposes to its page. */
public final class JsBridge {
    public final WebActivity activity;

    public JsBridge(WebActivity activity) {
        this.activity = activity;
    }
}
