/*
 * Hosts a WebView that loads an HTML help page chosen by the app's name, once the layout is
 * inflated. The screen gives the WebView a client built around itself and turns on JavaScript
 * before the first load, so the page's scripts run from the start. The static accessor hands the
 * WebView to callers.
 */
package cn.garretix.sightplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.garretix.sightplus.R;

import unnamed.HelpWebViewClient;

public class HelpScreen extends Screen {
    public HelpScreen(Context context) {
        this(context, null);
    }
    
    public HelpScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private WebView webView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The editor preview skips the WebView setup and page load, which leaves webView null.
        if (isInEditMode()) {
            return;
        }
        
        this.webView = ((WebView) this.findViewById(R.id.helpView));
        this.webView.setWebViewClient(new HelpWebViewClient(this));
        
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The app_name string is lowercased before it is inserted, so the page path does not
        // depend on the name's capitalisation.
        String url = String.format("http://www.arguide.example/app/%s/html/help.html", this.getContext().getString(R.string.app_name).toLowerCase());
        this.webView.loadUrl(url);
    }
    
    public static WebView getWebView(HelpScreen helpScreen) {
        return helpScreen.webView;
    } 
}
