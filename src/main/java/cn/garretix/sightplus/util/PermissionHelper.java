/*
 * Each public check names the permissions it needs and hands them to request, which drops those
 * already granted before asking.
 */
package cn.garretix.sightplus.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions the AR screen needs, with request code 122 that
 * MainActivity.onRequestPermissionsResult handles.
 */
public class PermissionHelper {
    public static final int REQUEST_CODE = 122;
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void checkCameraPermission() {
        // The four permissions go in one request, so the user may grant some and deny others; the
        // result handler must check each one.
        request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void checkRecordAudioPermission() {
        request(Manifest.permission.RECORD_AUDIO);
    }

    public void checkCallPhoneaPermission() {
        request(Manifest.permission.CALL_PHONE);
    }

    /**
     * Only ungranted permissions are requested, in a single call. If all are already granted, no
     * dialog shows and onRequestPermissionsResult is never called, so callers must not wait for
     * it.
     */
    private void request(String... permissions) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
