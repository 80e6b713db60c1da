/*
 * Application subclass that installs MultiDex as soon as the base context is attached, calling the
 * superclass first.
 */
package com.vallelio.azmonzaban;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class Apps extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
