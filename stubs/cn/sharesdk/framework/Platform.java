// Stand-in for ShareSDK's Platform: a share is logged (tag ShareSDK) instead of sent to the social app.
package cn.sharesdk.framework;

import android.util.Log;

public class Platform {
    public static final int SHARE_IMAGE = 2;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void share(ShareParams params) {
        Log.i(ShareSDK.TAG, "share platform=" + name + " type=" + params.shareType
                + " url=" + params.url + " imageUrl=" + params.imageUrl);
    }

    public static class ShareParams {
        int shareType;
        String url, imageUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
