/*
 * Shows the page from the intent's url extra in a WebView with JavaScript enabled, and keeps link
 * navigation inside that view. Back first walks the WebView's own history; once that is empty the
 * activity leaves, and it reopens MainActivity when a detail page did not open it.
 */
package cn.garretix.sightplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.garretix.sightplus.util.StatusBarUtil;

/**
 * The in-app page of an AR link: extra "url"; "flag" is "found_detail" when a detail page opened it.
 */
public class ArInfoActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.web_repliceBody);
        // A plain WebViewClient makes clicked links load in this view instead of being handed to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("url");
        // With no url extra the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // Opened from the AR view (not from a detail page): back returns to it as "arinfo".
        if (!"found_detail".equals(getIntent().getStringExtra("flag"))) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("caller", "arinfo");
            startActivity(intent);
        }
        // Runs on both paths, so this page never stays in the back stack under the restarted
        // MainActivity.
        finish();
    }
}
