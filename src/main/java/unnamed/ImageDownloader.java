/*
 * Lazily created singleton that downloads images to files named from each URL's hash. A
 * single-thread executor runs requests one after another, so no two downloads write at once. A
 * handler on the main looper delivers each result. fetch streams the body into a ".tmp" sibling
 * and renames it onto the target only after a 200 reply and a full copy. That is why an existing
 * target file counts as finished and is skipped.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads ad images into a cache folder, one file per URL. An image already in the folder is
 * not fetched again. Listeners are called on the main thread.
 */
public class ImageDownloader {
    public interface Listener {
        /**
         * error is null on success; data is the image URL; path is the local file, "" on error.
         */
        void onComplete(Error error, String data, String path);
    }

    private static ImageDownloader sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageDownloader();
        }
        return sInstance;
    }

    public void download(final String url, String folder, final Listener listener) {
        // The same URL always maps to the same file within a folder: "img_" plus the unsigned hex
        // hash.
        final File file = new File(folder, "img_" + Integer.toHexString(url.hashCode()));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Error error = null;
                // The check runs on the worker thread, after any earlier queued download of the
                // same URL has finished.
                if (!file.exists()) {
                    try {
                        fetch(url, file);
                    } catch (IOException e) {
                        LogUtil.log("image download failed: " + url + " " + e);
                        error = new Error(e.getMessage(), e);
                    }
                }
                // Copied into a final local so the main-thread runnable can read it.
                final Error result = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(result, url, result == null ? file.getPath() : "");
                    }
                });
            }
        });
    }

    // Writes to a temporary file first, so a broken download never stands in the cache.
    private static void fetch(String url, File file) throws IOException {
        // The mkdirs result is ignored; a folder that cannot be made shows up as an IOException
        // when the output stream opens.
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status but 200 fails the download; a 404 gives the message "HTTP 404".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
        // The rename runs after the streams and connection have closed. If it fails the target
        // stays absent, so a later request fetches again.
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot store " + file);
        }
    }
}
