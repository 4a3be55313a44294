/*
 * Reuses the whole share screen by inheritance and adds only the listener callbacks, which each
 * write one info log line and do nothing else.
 */
package cn.garretix.sightplus.wxapi;

import android.util.Log;

import com.tencent.tauth.IUiListener;

import cn.garretix.sightplus.SharedActivity;

/**
 * The share screen under the name the WeChat SDK calls back (package ".wxapi"); it also hears the
 * QQ share's result.
 */
public class WXEntryActivity extends SharedActivity implements IUiListener {
    @Override
    public void onComplete(Object response) {
        Log.i("WXEntryActivity", "share done");
    }

    @Override
    public void onCancel() {
        Log.i("WXEntryActivity", "share cancelled");
    }
}
