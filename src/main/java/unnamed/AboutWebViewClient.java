/*
 * Sends every link tapped in the page back through the screen's own WebView.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.garretix.sightplus.view.AboutScreen;

/** Keeps the links of the about page inside the screen's WebView. */
public class AboutWebViewClient extends WebViewClient {
    private final AboutScreen screen;

    public AboutWebViewClient(AboutScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AboutScreen.getWebView(screen).loadUrl(url);
        // Returning true tells WebView that the app has handled the URL itself, after loading it
        // above.
        return true;
    }
}
