package unnamed;

import android.content.Context;

import java.util.ArrayList;

import cn.garretix.sightplus.model.ActInfo;
import cn.garretix.sightplus.model.MimeInfo;

/**
 * Opens the local database in the background when first asked for, reads the guest's saved
 * activities from it, and records the metadata of each captured file.
 */
public class MimeInfoManager {
    private static MimeInfoManager instance;
    private final DBManager dbManager;
    private volatile boolean loaded;

    private MimeInfoManager(Context context) {
        dbManager = DBManager.getInstance(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loaded = dbManager.isInited();
            }
        }).start();
    }

    public static synchronized MimeInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new MimeInfoManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ArrayList<ActInfo> getActInfos() {
        return dbManager.getActInfos();
    }

    public void saveMimeInfo(MimeInfo info) {
        dbManager.saveMimeInfo(info);
    }
}
