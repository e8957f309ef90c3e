// Stand-in for the multidex library's MultiDex: from API 21 the platform loads every dex file itself.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    /**
     * Empty, unlike the library, which loads extra dex files below API 21.
     */
    public static void install(Context context) {
    }
}
