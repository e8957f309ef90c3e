package net.galtevan.bluelight.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.galtevan.bluelight.pro.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The README's start, kept out of the test suite: starts MainActivity under Robolectric as the
 * launcher would, taps the views named in -Dclicks (an id name, id#n for the n-th of that id,
 * text=Label, time=HH:MM for the open time picker, or notification=id for a notification button), opens the app's own screens that it starts,
 * prints what every window and the notification show, and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        ShadowView.setUseRealDrawTraversals(true);
        AppHost host = new AppHost().start();
        // Two apps for the quick-app slots, one of them a system app.
        host.installApp("org.example.notes", "Notes", 0);
        host.installApp("org.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM);
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        for (String click : System.getProperty("clicks", "").split(",")) {
            if (click.isEmpty()) continue;
            if (click.startsWith("time=")) {
                // Sets the open time picker and confirms it.
                TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
                picker.updateTime(Integer.parseInt(click.substring(5, 7)), Integer.parseInt(click.substring(8, 10)));
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (click.startsWith("notification=")) {
                System.out.println(">> tap " + click);
                host.tapNotification(click.substring(13));
            } else {
                View view = find(host, click.trim());
                System.out.println(">> tap " + click + (view == null ? " (not found)" : ""));
                if (view != null) tap(view);
            }
            host.idle();
            // The system's part: the app's own screens open, and a finished one hands back its result.
            ShadowActivity.IntentForResult request = shadowOf(host.main.get()).getNextStartedActivityForResult();
            Intent started;
            while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
                if (started.getComponent() != null && !started.getComponent().getClassName().equals(MainActivity.class.getName())
                        && host.app.getPackageName().equals(started.getComponent().getPackageName())) {
                    System.out.println(">> opened " + started.getComponent().getShortClassName());
                    host.main.pause();
                    screens.add(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
                    if (request != null) host.request = request;
                } else {
                    System.out.println(">> started " + started);
                }
            }
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (!screen.get().isFinishing()) continue;
                System.out.println(">> closed " + screen.get().getLocalClassName());
                if (host.request != null && host.request.intent.getComponent().equals(screen.get().getComponentName())) {
                    host.returnResult(screen.get());
                }
                screen.pause().stop().destroy();
                screens.remove(screen);
                host.main.resume();
            }
            host.idle();
        }

        // Drawn bottom to top: the app's windows, its popups, then the overlay.
        List<View> windows = new ArrayList<>(AppHost.windows());
        windows.sort(Comparator.comparingInt(window -> ((WindowManager.LayoutParams) window.getLayoutParams()).type));
        View decor = host.main.get().getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        for (View window : windows) {
            if (!window.isShown()) continue;
            System.out.println("== window " + window.getClass().getSimpleName() + " " + window.getWidth() + "x" + window.getHeight());
            print(window, "  ");
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1007);
        if (notification != null) {
            System.out.println("== notification, priority " + notification.priority);
            print(notification.contentView.apply(host.app, null), "  ");
        }
        System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/screen.png");
    }

    /** A tap on a list row goes through its list, as a touch would. */
    private static void tap(View view) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    private static View find(AppHost host, String click) {
        List<View> windows = AppHost.windows();
        List<View> found = new ArrayList<>();
        String[] parts = click.split("#");
        for (int w = windows.size() - 1; w >= 0; w--) {
            if (windows.get(w).isShown()) collect(windows.get(w), host, parts[0], found);
        }
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        return index < found.size() ? found.get(index) : null;
    }

    private static void collect(View view, AppHost host, String name, List<View> found) {
        if (!view.isShown()) return;
        boolean match = name.startsWith("text=")
                ? view instanceof TextView && ((TextView) view).getText().toString().equals(name.substring(5))
                : view.getId() > 0 && name.equals(idName(view));
        if (match) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), host, name, found);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String line = view.getId() > 0 ? idName(view) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof CompoundButton) line += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
        if (view instanceof ProgressBar) line += " " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
        if (!line.isEmpty()) System.out.println(indent + line.trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
