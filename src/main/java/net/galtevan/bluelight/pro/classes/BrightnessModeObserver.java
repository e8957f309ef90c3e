/*
 * Content observer that, on each change, reads the system brightness mode, logs it and notifies a
 * single static listener.
 */
package net.galtevan.bluelight.pro.classes;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import net.galtevan.bluelight.pro.interfaces.BrightnessModeListener;
import net.galtevan.bluelight.pro.util.DebugLog;

public class BrightnessModeObserver extends ContentObserver {

    Context context = null;
    /**
     * Static, so one listener serves every instance; setListener must run before a change arrives.
     */
    private static BrightnessModeListener listener = null;

    public BrightnessModeObserver(Context context) {
        // No Handler is given, so onChange is not posted to a looper but called on the thread that
        // dispatches the change.
        super(null);
        this.context = context;
        DebugLog.print("ObserverScreenBrightnessMode", "ObserverScreenBrightnessMode");
    }

    public static void setListener(BrightnessModeListener listener) {
        BrightnessModeObserver.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        DebugLog.print("ObserverScreenBrightnessMode", "onChange");

        // Stays 0 if the setting is missing. The value is only logged, and the listener receives
        // no argument.
        int auto_mode = 0;
        try {
            auto_mode = Settings.System.getInt(
                    context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        DebugLog.print("ObserverScreenBrightnessMode", "auto_mode : " + auto_mode);

        listener.onBrightnessModeChanged();
    }
}
