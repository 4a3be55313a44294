// Stand-in for the old WeChat SDK's factory: the handle logs (tag WeChat) each request instead of calling WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i("WeChat", "registerApp " + id);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true here, even with no WeChat installed, while the WeChat SDK checks the
                // device for the app.
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                WXMediaMessage message = req.message;
                String url = message.mediaObject instanceof WXWebpageObject ? ((WXWebpageObject) message.mediaObject).webpageUrl : null;
                Log.i("WeChat", "sendReq scene=" + req.scene + " transaction=" + req.transaction + " title=" + message.title
                        + " description=" + message.description + " url=" + url
                        + " thumb=" + (message.thumbData == null ? 0 : message.thumbData.length));
                return true;
            }
        };
    }
}
