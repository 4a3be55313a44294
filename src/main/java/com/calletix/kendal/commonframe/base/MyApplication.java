/*
 * Records the running Application in a static field on creation and initializes AppManager with
 * the application context.
 */
package com.calletix.kendal.commonframe.base;

import android.app.Application;

import unnamed.AppManager;

/**
 * Application基类
 */
public class MyApplication extends Application {


    private static MyApplication instance;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        AppManager.getInstance().init(getApplicationContext());
    }

}
