package com.calbeno.smartsupport;

import android.app.Application;
import android.content.Context;

/*
Application class; gives code without an activity at hand the application context
*/

public class SmartSupportApplication extends Application {

    private static Context globalContext;

    @Override
    public void onCreate() {
        super.onCreate();
        globalContext = getApplicationContext();
    }

    public static Context getGlobalContext() {
        return globalContext;
    }
}
