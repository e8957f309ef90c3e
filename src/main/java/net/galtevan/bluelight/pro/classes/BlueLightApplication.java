/*
 * Application class that installs MultiDex when the base context attaches and keeps the
 * application context in a static field; getAppContext returns null until onCreate has run.
 */
package net.galtevan.bluelight.pro.classes;

import android.content.Context;
import android.widget.Toast;

public class BlueLightApplication extends android.support.multidex.MultiDexApplication {

    public static Context appContext;
    public static Toast toast;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
    }
}
