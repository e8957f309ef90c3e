// Stand-in for the multidex library's MultiDexApplication, which no registry here serves.
package android.support.multidex;

import android.app.Application;

/**
 * Unlike the library class, attachBaseContext does not call MultiDex.install here.
 */
public class MultiDexApplication extends Application {
}
