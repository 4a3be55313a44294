// Stand-in for the old Weibo SDK's web-page object (the served SDK lacks setThumbImage).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap thumbImage) {
        // Keeps the Bitmap itself, while the Weibo SDK's setThumbImage compresses it into
        // thumbData bytes.
        this.thumbImage = thumbImage;
    }
}
