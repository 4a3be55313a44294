/*
 * Shows a web page in a WebView under a title bar, taking the address from the intent extra link
 * and the title from arname.
 */
package cn.garretix.sightplus.util;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import cn.garretix.sightplus.R;

public class ViewWebViewActivity extends Activity{

    private WebView webView;
    private TextView tvCenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.web_repliceBody);
        tvCenter = findViewById(R.id.tv_tittle);
        String link = getIntent().getStringExtra("link");
        String arname = getIntent().getStringExtra("arname");

        // An empty or missing title leaves the layout's own text in place.
        if(arname != null && arname.length() >0){
            tvCenter.setText(arname);
        }
        // Without a link nothing is loaded, and JavaScript keeps the WebView default.
        if(link != null){
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(link);
        }
    }
}
