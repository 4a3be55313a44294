/*
 * Back-button handler tied to one WebView and its activity.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

/**
 * Back in a web page: goes back in the page's history, or closes the screen at its first page.
 */
public class BackClickListener implements View.OnClickListener {
    private final Activity activity;
    private final WebView webView;

    public BackClickListener(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        // Example: after two links are followed from the first page, two taps step back through
        // them and a third finishes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }
}
