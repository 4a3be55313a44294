/*
 * An ad record whose fields are read from its JSON by key, plus a downloaded image path and a
 * cached-image count held outside the JSON. downloadImgWithUrlTag fetches the image URL into a
 * temporary path, stores the resulting path, then calls the callback with the caller's tag and
 * argument. Custom serialization writes the path, the JSON text and the count, and reads them back
 * in the same order.
 */
package com.dorlavan.adsdk.adentity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdLayout;
import unnamed.ClickableAd;
import unnamed.ReportableAd;
import unnamed.ImageDownloader;

public class PlatformAdInfo extends BaseAdInfo implements AdLayout.LayoutSource, ClickableAd, ReportableAd, Serializable
{
    /**
     * Fixed so saved streams keep matching this class; changing it makes earlier streams fail to
     * load.
     */
    private static final long serialVersionUID = -5526493016453821449L;

    public static interface DownloadCallback
    {
        void onDownloadComplete(int id, PlatformAdInfo info, Object args);
    }

    public PlatformAdInfo(JSONObject object)
    {
        super( object);
    }

    public String getAdImgUrl()
    {
        return stringValueForKey("adImgUrl");
    }


    public String getAdTitle()
    {
        return stringValueForKey("adTitle");
    }

    public long getAdRefreshSeconds()
    {
        return longValueForKey("adTime");
    }

    public long getStartTime()
    {
        return longValueForKey("startTime");
    }

    public long getEndTime()
    {
        return longValueForKey("endTime");
    }

    @Override
    public String getAdLinkedUrl()
    {
        return stringValueForKey("adUrl");
    }

    public int getClickType()
    {
        // Always 2, whatever the JSON holds.
        return 2;
    }


    public String getRequestId()
    {
        return stringValueForKey("id");
    }
    
    public String getAdTypeId()
    {
        return stringValueForKey("adTypeId");
    }
    
    public int getAdType()
    {
        return intValueForKey("adType");
    }
    
    public String getAdTag()
    {
        // Reads the same "id" key as getRequestId.
        return stringValueForKey("id");
    }
    
    public boolean getShouldDiscount()
    {
        return true;
    }


    public boolean getEnableIgnore()
    {
        return boolValueForKey("isshowskip");
    }

    public int getImageHeight()
    {
        return intValueForKey("adImgH");
    }

    public int getImageWidth()
    {
        return intValueForKey("adImgW");
    }
    
    public String getAdImgPath()
    {
        // Empty until a download completes or a saved record is read back.
        return pathOfAdImg;
    }

    public AdLayout.ImageLayout getLayoutImg()
    {
        return this;
    }

    public AdLayout.TextLayout getLayoutText()
    {
        return this;
    }

    public String pathOfAdImg = "";
    public int cachedImgCount = 0;

    public void downloadImgWithUrlTag(final int tag, String tmpPath, final DownloadCallback callback, final Object arg)
    {
        final String url = getAdImgUrl();
        ImageDownloader.getInstance().download(url, tmpPath, new ImageDownloader.Listener()
        {
            @Override
            public void onComplete(Error error, String data, String path)
            {
                // The path is stored before the callback runs, so the callback can read it through
                // the info it receives.
                pathOfAdImg = path;
                callback.onDownloadComplete(tag, PlatformAdInfo.this, arg);
            }
        });
    }

    public boolean isValidClicableAd()
    {
        // Clickable means only that the "adUrl" link is non-empty.
        return !getAdLinkedUrl().isEmpty();
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Field order here must match readObject exactly; writeUTF also limits each string's
        // encoded length.
        out.writeUTF(pathOfAdImg);
        out.writeUTF(mJSONObject.toString());
        out.writeInt(cachedImgCount);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, JSONException
    {
        pathOfAdImg = in.readUTF();
        String jsonData = in.readUTF();
        // The JSON is rebuilt from its saved text because the base field is transient; malformed
        // text throws JSONException.
        mJSONObject = new JSONObject(jsonData);
        cachedImgCount = in.readInt();
    }
    

    
}
