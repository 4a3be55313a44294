/*
 * Hosts a WebView that loads an HTML about page whose path is chosen by the app's name. Once the
 * layout is inflated, the screen finds the WebView, gives it a client built around this screen,
 * enables JavaScript and starts the load. The static accessor returns that WebView to any caller
 * that holds the screen.
 */
package cn.garretix.sightplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.garretix.sightplus.R;

import unnamed.AboutWebViewClient;

public class AboutScreen extends Screen {
    public AboutScreen(Context context) {
        this(context, null);
    }
    
    public AboutScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AboutScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private WebView webView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout preview the lookup and load are skipped, so webView stays null and
        // getWebView returns null.
        if (isInEditMode()) {
            return;
        }
        
        this.webView = ((WebView) this.findViewById(R.id.aboutView));
        this.webView.setWebViewClient(new AboutWebViewClient(this));
        
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The lowercased app_name string fills the placeholder, so each app name gets its own path
        // segment.
        String url = String.format("http://www.arguide.example/app/%s/html/about.html", this.getContext().getString(R.string.app_name).toLowerCase());
        this.webView.loadUrl(url);
    }

    public static WebView getWebView(AboutScreen aboutScreen) {
        return aboutScreen.webView;
    }
    
}
