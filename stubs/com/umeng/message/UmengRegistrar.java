package com.umeng.message;

import android.content.Context;

/** Stand-in for Umeng's registrar: the device is never registered, so its id is "". */
public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
