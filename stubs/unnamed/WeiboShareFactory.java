// Stand-in for the old Weibo SDK's API factory: the API logs (tag Weibo) what it is asked.
package unnamed;

import android.content.Context;

public class WeiboShareFactory {
    public static WeiboShareApi createWeiboApi(Context context, String appKey) {
        return new WeiboShareApi(appKey);
    }
}
