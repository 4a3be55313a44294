/*
 * Lazily builds one Qiniu UploadManager, configured with a zone of two upload hosts, and hands
 * that same manager to every caller. The manager is made once in the private constructor and never
 * replaced.
 */
package cn.garretix.sightplus.general.utils;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

/**
 * Holds the app's one Qiniu UploadManager. Its zone names only the upload hosts (no fixed
 * addresses), so the JVM's proxy settings decide where uploads go.
 */
public class QiniuManager {
    private static QiniuManager instance;
    private final UploadManager uploadManager;

    private QiniuManager() {
        Zone zone = new Zone(new ServiceAddress("http://upload.qiniu.com"), new ServiceAddress("http://up.qiniu.com"));
        uploadManager = new UploadManager(new Configuration.Builder().zone(zone).build());
    }

    /**
     * synchronized so that two threads calling this first at the same moment cannot each build a
     * manager.
     */
    public static synchronized QiniuManager getInstance() {
        if (instance == null) {
            instance = new QiniuManager();
        }
        return instance;
    }

    public UploadManager getUploadManager() {
        return uploadManager;
    }
}
