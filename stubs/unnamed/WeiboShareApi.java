// Stand-in for the old Weibo SDK's share API: sendRequest logs the web page instead of opening Weibo.
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.sina.weibo.sdk.api.WebpageObject;

public class WeiboShareApi {
    private final String appKey;

    WeiboShareApi(String appKey) {
        this.appKey = appKey;
    }

    public boolean registerApp() {
        Log.i("Weibo", "registerApp " + appKey);
        return true;
    }

    public boolean isClientReady() {
        return true;
    }

    public boolean sendRequest(Activity activity, WeiboShareRequest request) {
        WebpageObject page = request.message.mediaObject;
        Log.i("Weibo", "sendRequest transaction=" + request.transaction + " title=" + page.title
                + " description=" + page.description + " url=" + page.actionUrl);
        return true;
    }
}
