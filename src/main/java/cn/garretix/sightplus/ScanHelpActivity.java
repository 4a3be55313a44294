/*
 * Shows the AR scan help page in a WebView under a settings-style title bar. The page address is
 * built from the application's language, and links open inside the same WebView. Back is handled
 * by BackClickListener, which is given the WebView, and done closes the screen through
 * FinishClickListener.
 */
package cn.garretix.sightplus;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garretix.sightplus.util.StatusBarUtil;

import unnamed.BackClickListener;
import unnamed.FinishClickListener;

public class ScanHelpActivity extends Activity {

    private ImageButton backButton;
    private TextView titleView;
    private TextView doneView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸式状态栏
        StatusBarUtil.StatusBarLightMode(this);

        setContentView(R.layout.scan_help);

        backButton = (ImageButton) findViewById(R.id.setting_back);
        titleView = (TextView) findViewById(R.id.setting_title);
        doneView = (TextView) findViewById(R.id.setting_finish);

        titleView.setText(getString(R.string.scan_help_title));
        doneView.setText(getString(R.string.done));
        // The done text takes its colors from a color state list, so they follow the view's state.
        doneView.setTextColor(getResources().getColorStateList(R.color.color_share_button_bg));

        WebView webView = (WebView) findViewById(R.id.web);

        webView.setWebViewClient(new HelpWebViewClient(this));
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on before the help page loads.
        webSettings.setJavaScriptEnabled(true);

        // The application's language string fills the %s path segment.
        String url = String.format("http://api.example/help/%s/ARscanhelp.html", ((SightPlusApplication) (getApplication())).getLanguage());

        webView.loadUrl(url);

        // BackClickListener is given the WebView as well as the activity.
        backButton.setOnClickListener(new BackClickListener(this, webView));

        doneView.setOnClickListener(new FinishClickListener(this));

    }

    /**
     * Opens the help page's links inside its WebView.
     */
    static class HelpWebViewClient extends WebViewClient {
        HelpWebViewClient(Activity activity) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
