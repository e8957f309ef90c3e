/*
 * Starts and binds ScreenFilterService, then stops itself; all of its work runs once in onCreate.
 * On Android M and later, the filter service is launched only when the app may draw overlays, and
 * is otherwise skipped without notice. Binding goes through MainActivity's shared
 * serviceConnection.
 */
package net.galtevan.bluelight.pro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import net.galtevan.bluelight.pro.activity.MainActivity;
import net.galtevan.bluelight.pro.classes.BlueLightApplication;
import net.galtevan.bluelight.pro.util.DebugLog;

public class BootUpService extends Service {

    @Override
    public void onCreate() {
        // Starting and binding through the application context ties the binding to the app rather
        // than to this service, which stops right after.
        Context context = BlueLightApplication.getAppContext();

        final Intent serviceIntent = new Intent(context, ScreenFilterService.class);
        serviceIntent.setPackage("net.galtevan.bluelight.pro");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DebugLog.print("BootUpService", "canDrawOverlays : " + Settings.canDrawOverlays(context));
            if (Settings.canDrawOverlays(context)) {
                context.startService(serviceIntent);
                context.bindService(serviceIntent, MainActivity.serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            context.startService(serviceIntent);
            context.bindService(serviceIntent, MainActivity.serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // Stops this service as soon as the one-time start is done; onStartCommand just falls back
        // to the default behaviour.
        context.stopService(new Intent(context, BootUpService.class));
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
