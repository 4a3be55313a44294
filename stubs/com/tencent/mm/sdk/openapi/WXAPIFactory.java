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
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                WXMediaMessage m = req.message;
                String url = m.mediaObject instanceof WXWebpageObject ? ((WXWebpageObject) m.mediaObject).webpageUrl : null;
                Log.i("WeChat", "sendReq scene=" + req.scene + " transaction=" + req.transaction + " title=" + m.title
                        + " description=" + m.description + " url=" + url
                        + " thumb=" + (m.thumbData == null ? 0 : m.thumbData.length));
                return true;
            }
        };
    }
}
