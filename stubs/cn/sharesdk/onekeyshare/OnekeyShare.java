// Stand-in for ShareSDK's OnekeyShare: show() logs (tag ShareSDK) what would be shared, and to which platform.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private String platform, title, titleUrl, text, imagePath, imageUrl, url, comment, site, siteUrl;
    private boolean ssoDisabled;

    public void setPlatform(String platform) { this.platform = platform; }
    public void disableSSOWhenAuthorize() { ssoDisabled = true; }
    public void setTitle(String title) { this.title = title; }
    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public void setText(String text) { this.text = text; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setUrl(String url) { this.url = url; }
    public void setComment(String comment) { this.comment = comment; }
    public void setSite(String site) { this.site = site; }
    public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

    /**
     * Only logs; OnekeyShare's show opens a share menu, or shares straight to the platform set,
     * and sends the content.
     */
    public void show(Context context) {
        Log.i(ShareSDK.TAG, "onekeyshare platform=" + platform + " title=" + title + " text=" + text
                + " url=" + url + " titleUrl=" + titleUrl + " imagePath=" + imagePath + " imageUrl=" + imageUrl
                + " comment=" + comment + " site=" + site + " siteUrl=" + siteUrl + " sso=" + !ssoDisabled);
    }
}
