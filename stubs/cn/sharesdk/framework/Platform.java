// Stand-in for ShareSDK's Platform: a share is logged (tag ShareSDK) instead of sent to the social app.
package cn.sharesdk.framework;

import android.util.Log;

public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_USER_INFOR = 8;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private PlatformActionListener listener;
    private final PlatformDb db = new PlatformDb();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Sign-in and user info: no social app here, so the platform's stand-in user (id and token
     * named after the platform) is reported as signed in.
     */
    public void showUser(String account) {
        Log.i(ShareSDK.TAG, "showUser platform=" + name);
        db.userId = name + "-user";
        db.token = name + "-token";
        java.util.HashMap<String, Object> info = new java.util.HashMap<>();
        info.put("nickname", name + " user");
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, info);
        }
    }

    public static class PlatformDb {
        String userId, token;

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * Only logged. The listener is never called, whereas ShareSDK reports a share's outcome to the
     * platform's PlatformActionListener.
     */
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
