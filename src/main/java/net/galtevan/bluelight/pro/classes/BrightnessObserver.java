/*
 * Content observer that, on each change, reads the system SCREEN_BRIGHTNESS setting into percent,
 * logs it and calls a single static listener.
 */
package net.galtevan.bluelight.pro.classes;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import net.galtevan.bluelight.pro.interfaces.BrightnessListener;
import net.galtevan.bluelight.pro.util.DebugLog;

public class BrightnessObserver extends ContentObserver {

    Context context = null;
    /**
     * Shared by all instances; it must be set through setListener before a change is delivered.
     */
    private static BrightnessListener listener = null;

    public BrightnessObserver(Context context) {
        // No Handler is given, so onChange runs on whichever thread dispatches the change.
        super(null);
        this.context = context;
        DebugLog.print("ObserverScreenBrightness", "ObserverScreenBrightness");
    }

    public static void setListener(BrightnessListener listener) {
        BrightnessObserver.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        DebugLog.print("ObserverScreenBrightness", "onChange");

        // Left at 0 when the setting is missing. The value is only logged, and the listener
        // receives nothing.
        int percent = 0;
        try {
            percent = Settings.System.getInt(
                    context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        DebugLog.print("ObserverScreenBrightness", "percent : " + percent);

        listener.onBrightnessChanged();
    }
}
