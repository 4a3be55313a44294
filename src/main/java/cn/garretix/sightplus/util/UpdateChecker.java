/*
 * Decides whether the installed build should be updated by comparing its version code with the
 * build numbers in an AppVersionInfo. The constructor reads the current build once. needsUpdate
 * then applies the enabled flag, the minimum build and a seven-day snooze that notNow records in
 * default SharedPreferences, and it sets the urgent flag that isUrgent reports.
 */
package cn.garretix.sightplus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.garretix.sightplus.ResponseModel.AppVersionInfo;

import java.util.Date;

public class UpdateChecker {
    /**
     * Seven days in milliseconds is 604,800,000, which fits in an int, so the int multiplication
     * does not overflow before widening to long.
     */
    private static final long IGNORE_PERIOD = 1000 * 60 * 60 * 24 * 7;
    private static final String KEY_LAST_IGNORE_TIME = "last_ignore";
    private static final String TAG = "UpdateChecker";

    private Context mContext;
    private AppVersionInfo mAppVersionInfo;
    /**
     * Stays 0 if the package lookup fails, which makes any positive build number count as newer.
     */
    private int mCurrentBuild;
    private boolean mUrgent;

    public UpdateChecker(Context context, AppVersionInfo info) {
        mContext = context.getApplicationContext();
        mAppVersionInfo = info;

        PackageManager manager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(mContext.getPackageName(), 0);
            mCurrentBuild = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore error
        }

        Log.v(TAG, "update info: " + mAppVersionInfo);
        Log.v(TAG, "current build: " + mCurrentBuild);
    }

    private long getLastIgnoreTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getLong(KEY_LAST_IGNORE_TIME, 0);
    }

    private boolean ignored() {
        // With no saved time, the default of 0 makes the difference far larger than the period, so
        // nothing is ignored; after notNow, calls within the next seven days return true.
        return now() - getLastIgnoreTime() <= IGNORE_PERIOD;
    }

    private long now() {
        return new Date().getTime();
    }

    private void setLastIgnoreTime(long time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.edit().putLong(KEY_LAST_IGNORE_TIME, time).apply();
    }

    /**
     * A non-null force build must hold a decimal integer for parseInt, while a null one means no
     * forced update.
     */
    public boolean forceUpdate() {
        return mAppVersionInfo.getUpdateEnable().equals("1")
                && !TextUtils.isEmpty(mAppVersionInfo.getUrl())
                && mAppVersionInfo.getForceBuild() != null
                && Integer.parseInt(mAppVersionInfo.getForceBuild()) > mCurrentBuild;

    }

    public AppVersionInfo getUpdateInfo() {
        return mAppVersionInfo;
    }

    public boolean hasUpdate() {
        return Integer.parseInt(mAppVersionInfo.getLatestBuild()) > mCurrentBuild;
    }

    /**
     * Only meaningful after needsUpdate, and once set it is never cleared on this instance.
     */
    public boolean isUrgent() {
        return mUrgent;
    }

    public boolean needsUpdate() {
        // 更新并没有启用
        if (!mAppVersionInfo.getUpdateEnable().equals("1") || TextUtils.isEmpty(mAppVersionInfo.getUrl())) {
            return false;
        }

        // urgent 更新
        if (Integer.parseInt(mAppVersionInfo.getMinBuild()) > mCurrentBuild) {
            mUrgent = true;
            return true;
        }

        // 新版本 && 当前没有被忽略
        if (Integer.parseInt(mAppVersionInfo.getLatestBuild()) > mCurrentBuild && !ignored()) {
            return true;
        }

        return false;
    }

    public void notNow() {
        setLastIgnoreTime(now());
    }
}
