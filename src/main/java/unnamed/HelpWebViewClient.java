/*
 * Loads every link tapped on the help page into the help screen's own WebView, reached through a
 * static accessor. Returning true tells the WebView the load is handled here.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.garretix.sightplus.view.HelpScreen;

/** Keeps the links of the help page inside the screen's WebView. */
public class HelpWebViewClient extends WebViewClient {
    private final HelpScreen screen;

    public HelpWebViewClient(HelpScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        HelpScreen.getWebView(screen).loadUrl(url);
        return true;
    }
}
