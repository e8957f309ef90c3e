package net.galtevan.bluelight.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import net.galtevan.bluelight.pro.activity.MainActivity;
import net.galtevan.bluelight.pro.classes.BlueLightApplication;
import net.galtevan.bluelight.pro.fragment.FragmentBlueLight;
import net.galtevan.bluelight.pro.fragment.FragmentQuickApp;
import net.galtevan.bluelight.pro.service.ScreenFilterService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Does the host's part under Robolectric, for the tests and the start: the user's overlay grant,
 * the filter service built where the system would build it, and its binder handed to bindService.
 */
public class AppHost {
    /**
     * The application Robolectric built for this test; each test gets a new one.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<ScreenFilterService> service;
    public ActivityController<MainActivity> main;
    public ShadowActivity.IntentForResult request;

    /** The app keeps its state in statics, which outlive one Robolectric application. */
    public static void resetStatics() throws IllegalAccessException {
        // Only these classes are cleared; statics elsewhere carry over from one test to the next.
        Class<?>[] classes = {MainActivity.class, FragmentBlueLight.class, FragmentQuickApp.class,
                ScreenFilterService.class, BlueLightApplication.class};
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Setting null on a primitive field throws, and a static final field cannot be
                // set, so both are skipped. Handlers and names with '$' are also left as they are.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                        && f.getType() != Handler.class && f.getName().indexOf('$') < 0) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The loop above nulled appContext too, so it is pointed at this test's application after
        // the loop.
        BlueLightApplication.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * The host's part before the app runs: the device's settings, the user's overlay grant or
     * refusal, and the filter service, built where the system builds it, with its binder handed
     * to bindService.
     */
    public AppHost prepare(boolean canDrawOverlays) throws IllegalAccessException {
        resetStatics();
        ShadowSettings.setCanDrawOverlays(canDrawOverlays);
        // Background work runs at once, so a loaded list is ready when its screen resumes.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A device always holds these settings.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // A new install may not write settings until the user allows it.
        setWriteSettings(AppOpsManager.MODE_IGNORED);
        // The service exists before any activity, so the first bindService can already be answered
        // with its binder.
        service = Robolectric.buildService(ScreenFilterService.class).create();
        // From here on, bindService to this component connects to this instance rather than
        // building a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScreenFilterService.class), service.get().onBind(null));
        return this;
    }

    /** Starts the app as the launcher does, with overlays allowed. */
    public AppHost start() throws IllegalAccessException {
        return start(true);
    }

    /** Starts the app as the launcher does, on a device that has or has not yet allowed overlays. */
    public AppHost start(boolean canDrawOverlays) throws IllegalAccessException {
        prepare(canDrawOverlays);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return this;
    }

    /** Delivers each start of the filter service that the app asked for to the running one. */
    public void idle() {
        // Three rounds, because a start delivered in one round may post work that starts the
        // service again. Starts left after the third round stay queued.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Starts of other services are taken off the queue and dropped. Before prepare
                // there is no service, so every start is dropped.
                if (service != null && ScreenFilterService.class.getName().equals(intent.getComponent().getClassName())) {
                    // Every start is delivered with flags 0 and start id 1.
                    service.withIntent(intent).startCommand(0, 1);
                }
            }
        }
    }

    public SharedPreferences prefs() {
        return app.getSharedPreferences("E2ST_BLUE_LIGHT_PRO", Context.MODE_PRIVATE);
    }

    public Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null while nothing is posted under this id; tapNotification and notificationImage then
        // throw.
        return shadowOf(nm).getNotification(1007);
    }

    /** Taps a button of the posted notification, as the system runs its PendingIntent. */
    public void tapNotification(String idName) {
        // Each call inflates a new view from the notification's RemoteViews, so what the app
        // posted last is what gets tapped.
        View content = notification().contentView.apply(app, null);
        content.findViewById(id(idName)).performClick();
        idle();
    }

    /** The drawable resource that an image of the posted notification shows. */
    public int notificationImage(String idName) {
        View content = notification().contentView.apply(app, null);
        return shadowOf(((ImageView) content.findViewById(id(idName))).getDrawable()).getCreatedFromResId();
    }

    /** Every window's root view, as the window manager holds them, in the order they were added. */
    public static List<View> windows() {
        // This is the window manager's own list, not a copy. Callers that reorder it must copy it
        // first, as Launch does.
        return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
    }

    /** The filter's overlay window, as the window manager holds it. */
    public View overlay() {
        for (View window : windows()) {
            if (window instanceof ScreenFilterService.ScreenView) return window;
        }
        // Null when the filter window was never added or has been removed.
        return null;
    }

    /** The overlay's colour in the middle of the screen. */
    public int overlayPixel() {
        View overlay = overlay();
        // The overlay must be laid out with a non-zero size; createBitmap rejects a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        return bitmap.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2);
    }

    public void setWriteSettings(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The mode is set for this process's uid and package, the pair the app's own check runs
        // under.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Installs an app with a launcher activity and a bitmap icon, as a user would have it. */
    public void installApp(String packageName, String label, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Red grows with the label: "Notes" gives rgb(100, 120, 200). Labels of up to 12
        // characters keep red within 0..255.
        icon.eraseColor(Color.rgb(label.length() * 20, 120, 200));
        pm.setUnbadgedApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
    }

    /** Lets a background thread that posts to the main thread finish, then runs what it posted. */
    public void settle() throws InterruptedException {
        // Five rounds of 20 ms give a background thread about 100 ms. The last idle runs what it
        // posted during the final sleep.
        for (int i = 0; i < 5; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** Builds the activity that MainActivity last started for a result, as the system would. */
    public <T extends Activity> ActivityController<T> openForResult(Class<T> type) {
        // Kept for returnResult, which must come after this call. Throws if nothing was started
        // for a result.
        request = shadowOf(main.get()).getNextStartedActivityForResult();
        return Robolectric.buildActivity(type, request.intent).setup();
    }

    /** Hands a finished activity's result back to MainActivity. */
    public void returnResult(Activity finished) {
        // The result is matched to the request by its intent, as the system matches the request
        // code.
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    public int id(String idName) {
        // An unknown name gives 0, so find returns null and click throws.
        return app.getResources().getIdentifier(idName, "id", app.getPackageName());
    }

    public View find(String idName) {
        return main.get().findViewById(id(idName));
    }

    public void click(String idName) {
        find(idName).performClick();
        idle();
    }
}
