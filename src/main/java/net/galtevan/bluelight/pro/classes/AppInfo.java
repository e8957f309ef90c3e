/*
 * Holds the icon, label and package name of one app for the picker list, plus a shared filter and
 * a label comparator that the list loader uses.
 */
package net.galtevan.bluelight.pro.classes;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import java.text.Collator;
import java.util.Comparator;

public class AppInfo {

    public static final AppFilter userAppFilter = new AppFilter() {
        @Override
        public void reset() {
        }

        @Override
        public boolean accepts(ApplicationInfo appInfo) {
            return (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                    || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        }
    };

    public static final Comparator<AppInfo> labelComparator = new Comparator<AppInfo>() {

        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppInfo app1, AppInfo app2) {
            return collator.compare(app1.label, app2.label);
        }
    };

    public Drawable icon = null;
    public String label = null;
    public String packageName = null;

    public interface AppFilter {
        void reset();
        boolean accepts(ApplicationInfo appInfo);
    }
}
