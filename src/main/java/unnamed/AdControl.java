/*
 * Works in three stages: loadAds fetches the ad list as JSON on a shared worker thread,
 * downloadImages filters the ads through the Callback and fetches each image, and deliver posts
 * the outcome back. adInfos holds the last non-empty result, which is also written to a cache file
 * for this placement so that hasAdData can refill it later. Event reports use the same worker
 * thread and return their outcome through onAdEvent. After release no callback is delivered,
 * though queued network work still runs.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorlavan.adsdk.adentity.PlatformAdInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads one placement's ads from the ad server, downloads their images, keeps the loaded list
 * cached on disk, and reports the ads' events (2 shown, 3 clicked, 4 hidden, 8 left the app).
 * Callbacks run on the main thread.
 */
public class AdControl {
    /**
     * isAdValid is asked with local false before an ad's image is fetched, and with local true
     * afterwards and for every cached ad.
     */
    public interface Callback {
        void onDataLoaded(ArrayList<PlatformAdInfo> data, boolean result);
        boolean isAdValid(PlatformAdInfo data, boolean local);
        void onAdEvent(String errorMsg, int type);
    }

    /**
     * Static, so every AdControl shares one worker thread; loads and event reports from all
     * placements run one at a time, in the order they were submitted.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    /**
     * The activity is used only by onAdClick to start the link's screen, so it must be set before
     * a click.
     */
    public Activity activity;
    public String placementId;
    public int adType;
    public Callback callback;
    public ArrayList<PlatformAdInfo> adInfos = new ArrayList<PlatformAdInfo>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by release and never cleared; each posted callback checks it, but network work does not.
     */
    private boolean mReleased;

    /**
     * Reads the disk cache only when the in-memory list is empty, so a fresh load is never
     * replaced by older data. When a cache file exists, callback must already be set, because
     * readCache asks it about each ad.
     */
    public boolean hasAdData() {
        if (adInfos.isEmpty()) {
            adInfos = readCache();
        }
        return !adInfos.isEmpty();
    }

    public void loadAds() {
        // Example: app key "a b", placement "p1" and adType 1 give
        // ads?appKey=a+b&placementId=p1&adType=1.
        final String url = AdSdk.SERVER_URL + "ads?appKey=" + encode(AdSdk.getAppKey())
                + "&placementId=" + encode(placementId) + "&adType=" + adType;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure, whether a bad HTTP status, malformed JSON, a missing "ads"
                    // array or an unparsable ad, lands in the catch and is delivered as (null,
                    // false).
                    JSONArray ads = new JSONObject(get(url)).getJSONArray("ads");
                    final ArrayList<PlatformAdInfo> infos = new ArrayList<PlatformAdInfo>();
                    for (int i = 0; i < ads.length(); i++) {
                        infos.add(new PlatformAdInfo(ads.getJSONObject(i)));
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadImages(infos);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.log("ad load failed: " + e);
                    deliver(null, false);
                }
            }
        });
    }

    // Runs on the main thread; the list is delivered once every valid ad's image is in.
    private void downloadImages(ArrayList<PlatformAdInfo> infos) {
        final ArrayList<PlatformAdInfo> remote = new ArrayList<PlatformAdInfo>();
        for (PlatformAdInfo info : infos) {
            // With no callback set, every ad is dropped and the load is delivered empty.
            if (callback != null && callback.isAdValid(info, false)) {
                remote.add(info);
            }
        }
        // Delivered as an empty list with false, not as null the way a fetch failure is.
        if (remote.isEmpty()) {
            deliver(remote, false);
            return;
        }
        // A one-element array lets the anonymous callbacks share a counter, and only the last
        // completion goes on. Example: three ads start the count at 3; the first two completions
        // bring it to 2 and then 1 and return, and the third reaches 0 and builds the result.
        final int[] pending = {remote.size()};
        String folder = new File(AdSdk.getContext().getCacheDir(), "adsdk").getPath();
        for (int i = 0; i < remote.size(); i++) {
            // The loop index becomes the image's tag. Every ad must call back once, or the counter
            // never reaches 0 and nothing is delivered.
            remote.get(i).downloadImgWithUrlTag(i, folder, new PlatformAdInfo.DownloadCallback() {
                @Override
                public void onDownloadComplete(int id, PlatformAdInfo info, Object args) {
                    if (--pending[0] > 0) {
                        return;
                    }
                    ArrayList<PlatformAdInfo> loaded = new ArrayList<PlatformAdInfo>();
                    for (PlatformAdInfo ad : remote) {
                        // The second check, with local true, lets the callback judge each ad by
                        // its downloaded state.
                        if (callback != null && callback.isAdValid(ad, true)) {
                            loaded.add(ad);
                        }
                    }
                    // When every ad is rejected, the previous adInfos and cache stay, so hasAdData
                    // can still report older ads.
                    if (!loaded.isEmpty()) {
                        adInfos = loaded;
                        writeCache(loaded);
                    }
                    deliver(loaded, !loaded.isEmpty());
                }
            }, null);
        }
    }

    /**
     * Always posts, even from the main thread, so onDataLoaded runs in a later pass of the loop;
     * result is true only when the list is non-empty.
     */
    private void deliver(final ArrayList<PlatformAdInfo> data, final boolean result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased && callback != null) {
                    callback.onDataLoaded(data, result);
                }
            }
        });
    }

    public void reportEvent(PlatformAdInfo info, int type) {
        ArrayList<PlatformAdInfo> one = new ArrayList<PlatformAdInfo>();
        one.add(info);
        reportEvents(one, type);
    }

    /**
     * Every id goes into one request, joined with commas and then encoded; for example, ids r1 and
     * r2 become ids=r1%2Cr2.
     */
    public void reportEvents(List<PlatformAdInfo> infos, final int type) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        ArrayList<String> ids = new ArrayList<String>();
        for (ReportableAd info : infos) {
            ids.add(info.getRequestId());
        }
        final String url = AdSdk.SERVER_URL + "event?appKey=" + encode(AdSdk.getAppKey())
                + "&type=" + type + "&ids=" + encode(TextUtils.join(",", ids));
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                // The response body is ignored; errorMsg stays null on success and holds the
                // IOException's text on failure.
                try {
                    get(url);
                } catch (IOException e) {
                    error = e.toString();
                }
                final String errorMsg = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mReleased && callback != null) {
                            callback.onAdEvent(errorMsg, type);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports the click and opens the ad's link: inside the app in the ad browser, or else in the
     * system's browser, which leaves the app (event 8).
     */
    public void onAdClick(PlatformAdInfo info, boolean inApp) {
        reportEvent(info, 3);
        Intent intent;
        if (inApp) {
            intent = new Intent(activity, AdBrowserActivity.class).putExtra(AdBrowserActivity.EXTRA_URL, info.getAdLinkedUrl());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(info.getAdLinkedUrl()));
            // Leaving the app is reported before startActivity, so the report is queued even if no
            // browser handles the intent.
            reportEvent(info, 8);
        }
        activity.startActivity(intent);
    }

    public void release() {
        // This only silences callbacks; downloads still finish, and adInfos and the cache are
        // still updated.
        mReleased = true;
    }

    private File cacheFile() {
        // One file per placement id; a null placementId gives adsdk_null.ads.
        return new File(AdSdk.getContext().getCacheDir(), "adsdk_" + placementId + ".ads");
    }

    private void writeCache(ArrayList<PlatformAdInfo> infos) {
        // Uses Java serialization of the whole list; a failure to write is only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile()))) {
            out.writeObject(infos);
        } catch (IOException e) {
            LogUtil.log("ad cache not written: " + e);
        }
    }

    // Ads cached by an earlier load, as long as their images are still on disk.
    @SuppressWarnings("unchecked")
    private ArrayList<PlatformAdInfo> readCache() {
        ArrayList<PlatformAdInfo> valid = new ArrayList<PlatformAdInfo>();
        Context context = AdSdk.getContext();
        // The context check covers calls made before AdSdk.init; with no file the result is empty,
        // which hasAdData reads as no data.
        if (context == null || !cacheFile().exists()) {
            return valid;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile()))) {
            for (PlatformAdInfo info : (ArrayList<PlatformAdInfo>) in.readObject()) {
                // Drops ads that the callback now rejects or whose image file is gone. A null
                // callback throws here, and that is caught below.
                if (callback.isAdValid(info, true) && new File(info.getAdImgPath()).exists()) {
                    valid.add(info);
                }
            }
        } catch (Exception e) {
            // A corrupt file or any other failure keeps only the ads that were accepted before it.
            LogUtil.log("ad cache not read: " + e);
        }
        return valid;
    }

    /**
     * Blocking, and run on the worker thread; any status other than 200 becomes an IOException
     * naming the code and the url.
     */
    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The body is decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            // A null value is sent as an empty value rather than the text null.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
