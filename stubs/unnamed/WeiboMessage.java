// Stand-in for the old Weibo SDK's message.
package unnamed;

import com.sina.weibo.sdk.api.WebpageObject;

public class WeiboMessage {
    public WebpageObject mediaObject;
}
