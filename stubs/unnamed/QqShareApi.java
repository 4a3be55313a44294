// Stand-in for the Tencent open SDK's API: shareToQzone logs (tag QQ) and answers the listener.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;

public class QqShareApi {
    private final String appId;

    private QqShareApi(String appId) {
        this.appId = appId;
    }

    public static QqShareApi create(String appId, Context context) {
        return new QqShareApi(appId);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i("QQ", "shareToQzone app=" + appId + " targetUrl=" + params.getString("targetUrl") + " title="
                + params.getString("title") + " summary=" + params.getString("summary") + " imageUrl="
                + params.getStringArrayList("imageUrl"));
        // This completes at once with a null response, whereas the SDK calls back only after QQ
        // returns, with a result object.
        listener.onComplete(null);
    }
}
