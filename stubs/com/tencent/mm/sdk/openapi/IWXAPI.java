// Stand-in for the old WeChat SDK (libammsdk, never on a registry): the API handle; sendReq logs the request.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
