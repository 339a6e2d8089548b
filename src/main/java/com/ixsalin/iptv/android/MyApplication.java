/*
 * Keeps the running Application in a static field and builds the shared PrefManager in onCreate.
 * Until then, getInstance returns null.
 */
package com.ixsalin.iptv.android;

import android.app.Application;

public class MyApplication extends Application {

    private static MyApplication instance;

    public PrefManager prefManager;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefManager = new PrefManager(this);
    }
}
