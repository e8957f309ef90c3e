/*
 * Drives the app step by step from the command line and asserts nothing. It starts MainActivity
 * and installs two sample apps. For each step in the clicks property it acts on the view the step
 * names, then plays the system's part: it opens the app's own screens, returns a finished screen's
 * result, grants the settings pages and runtime permissions asked for, and lets a second pass. At
 * the end it prints every shown window as a view tree and draws them into one bitmap in
 * window-type order, then prints the notification, the torch and the last toast.
 */
package net.galtevan.bluelight.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The README's start, kept out of the test suite: starts MainActivity under Robolectric as the
 * launcher would (-Dfresh=true: before overlays are allowed), does each step in -Dclicks (an id
 * name, id#n for the n-th of that id, text=Label, time=HH:MM for the open time picker,
 * notification=id for a notification button, drag=id:value for a seek bar, hold=id for a long
 * press), does the system's part between steps, prints what every window, the notification and
 * the torch show, and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // Views go through real draw traversals, so the windows drawn at the end are laid out as
        // on a device.
        ShadowView.setUseRealDrawTraversals(true);
        // Boolean.getBoolean reads the system property, so an absent fresh property means overlays
        // are allowed.
        AppHost host = new AppHost().start(!Boolean.getBoolean("fresh"));
        // Two apps for the quick-app slots, one of them a system app.
        host.installApp("org.example.notes", "Notes", 0);
        host.installApp("org.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM);
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        ShadowActivity.PermissionsRequest answered = null;
        // An empty or absent clicks property splits into one empty step, which the next line
        // skips.
        for (String click : System.getProperty("clicks", "").split(",")) {
            if (click.isEmpty()) continue;
            if (click.startsWith("time=")) {
                // Sets the open time picker and confirms it.
                TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
                // The hour and minute are read at fixed places, so both need two digits:
                // time=07:30 gives 7 and 30.
                picker.updateTime(Integer.parseInt(click.substring(5, 7)), Integer.parseInt(click.substring(8, 10)));
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (click.startsWith("notification=")) {
                System.out.println(">> tap " + click);
                host.tapNotification(click.substring(13));
            } else if (click.startsWith("drag=")) {
                // drag=sb_percent:80 splits into the id name and the target value.
                String[] drag = click.substring(5).split(":");
                System.out.println(">> drag " + click.substring(5));
                drag((SeekBar) find(drag[0]), Integer.parseInt(drag[1]));
            } else if (click.startsWith("hold=")) {
                System.out.println(">> hold " + click.substring(5));
                find(click.substring(5)).performLongClick();
            } else {
                View view = find(click.trim());
                System.out.println(">> tap " + click + (view == null ? " (not found)" : ""));
                // A step whose view is not found is only reported.
                if (view != null) tap(view);
            }
            // The click's posted work, and any service start it asked for, run before the system's
            // part below.
            host.idle();
            // The system's part: the app's own screens open, and a finished one hands back its result.
            ShadowActivity.IntentForResult request = shadowOf(host.main.get()).getNextStartedActivityForResult();
            Intent started;
            while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
                String action = started.getAction();
                // A screen of this package other than MainActivity is built from its intent and
                // set up over MainActivity, which is paused first.
                if (started.getComponent() != null && !started.getComponent().getClassName().equals(MainActivity.class.getName())
                        && host.app.getPackageName().equals(started.getComponent().getPackageName())) {
                    System.out.println(">> opened " + started.getComponent().getShortClassName());
                    host.main.pause();
                    screens.add(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
                    // Kept so the screen's result can go back to MainActivity when it finishes.
                    if (request != null) host.request = request;
                } else if (("package:" + host.app.getPackageName()).equals(started.getDataString())
                        && (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(action) || Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(action))) {
                    // The user allows the app on its settings page and comes back to it.
                    System.out.println(">> allowed on " + action);
                    // Reached for the overlay or write-settings page opened with a package: URI
                    // naming this app; the matching grant is given.
                    if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(action)) {
                        ShadowSettings.setCanDrawOverlays(true);
                    } else {
                        host.setWriteSettings(AppOpsManager.MODE_ALLOWED);
                    }
                    // Pausing and resuming lets MainActivity find the new grant, as it would on
                    // coming back from the settings page.
                    host.main.pause().resume();
                } else {
                    System.out.println(">> started " + started);
                }
            }
            // Iterates over a copy because finished screens are removed from the list inside the
            // loop.
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (!screen.get().isFinishing()) continue;
                System.out.println(">> closed " + screen.get().getLocalClassName());
                // Only the screen last started for a result returns its result, matched by
                // component.
                if (host.request != null && host.request.intent.getComponent().equals(screen.get().getComponentName())) {
                    host.returnResult(screen.get());
                }
                screen.pause().stop().destroy();
                screens.remove(screen);
                host.main.resume();
            }
            // The user grants a runtime permission that the app asked for (0 is PERMISSION_GRANTED).
            ShadowActivity.PermissionsRequest asked = shadowOf(host.main.get()).getLastRequestedPermission();
            // Identity check: the same request object stays the last requested one across steps
            // and is answered only once.
            if (asked != null && asked != answered) {
                answered = asked;
                System.out.println(">> granted " + String.join(" ", asked.requestedPermissions));
                shadowOf(host.app).grantPermissions(asked.requestedPermissions);
                // A new int array holds only zeros, one per permission, so every requested
                // permission is reported granted.
                host.main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            }
            // A second passes, as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // settle then runs what that second, or any background thread, posted to the main
            // thread.
            host.settle();
        }

        // Drawn bottom to top: the app's windows, its popups, then the overlay.
        List<View> windows = new ArrayList<>(AppHost.windows());
        // List.sort is stable, so windows of the same type keep the order in which they were
        // added.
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
            // The window manager keeps a window inside the screen.
            at[0] = Math.max(0, Math.min(at[0], screen.getWidth() - window.getWidth()));
            at[1] = Math.max(0, Math.min(at[1], screen.getHeight() - window.getHeight()));
            // save and restore keep each window's translation from adding up on the shared canvas.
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
        // Read by reflection from MainActivity's static field camera; a released camera is not
        // reported.
        Camera camera = ReflectionHelpers.getStaticField(MainActivity.class, "camera");
        if (camera != null && !shadowOf(camera).isReleased()) {
            System.out.println("== camera: flash " + camera.getParameters().getFlashMode() + (shadowOf(camera).isPreviewing() ? ", previewing" : ""));
        }
        System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/screen.png");
    }

    /** A tap goes to the view when it listens for clicks; otherwise a list row is tapped through its list. */
    private static void tap(View view) {
        // The loop runs only when the view itself has no click listener. It climbs the parents
        // until one is a list's direct child, then clicks that row through the list so the
        // item-click listener gets the right position. A label inside a list row climbs label,
        // then row, whose parent is the list.
        for (View row = view; !view.hasOnClickListeners() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reached when the view listens for clicks or no ancestor is a list row.
        view.performClick();
    }

    /** Drags a seek bar's thumb from where it stands to the value, as a finger would. */
    private static void drag(SeekBar bar, int value) {
        // The thumb's track is the bar's width less its side padding.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        int range = bar.getMax() - bar.getMin();
        float from = bar.getPaddingLeft() + width * (bar.getProgress() - bar.getMin()) / (float) range;
        // Positions scale linearly over the track. A 540 px bar with 20 px padding on each side
        // has a 500 px track, so with range 0 to 250 a progress of 100 sits at 20 + 500 * 100 /
        // 250 = 220, and a target of 200 at 420.
        float to = bar.getPaddingLeft() + Math.round(width * (value - bar.getMin()) / (float) range);
        float y = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down, move and up, 100 ms apart and all at the bar's vertical middle, so the bar gets
        // one continuous drag from the thumb to the target.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static View find(String click) {
        List<View> windows = AppHost.windows();
        List<View> found = new ArrayList<>();
        String[] parts = click.split("#");
        // Windows are searched last added first, so matches in a later window come before those in
        // earlier ones.
        for (int w = windows.size() - 1; w >= 0; w--) {
            if (windows.get(w).isShown()) collect(windows.get(w), parts[0], found);
        }
        // id#n picks the n-th match counting from 0, so ll_contents#2 is the third; too few
        // matches give null.
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        return index < found.size() ? found.get(index) : null;
    }

    private static void collect(View view, String name, List<View> found) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) return;
        // text=Label matches a TextView's whole text exactly; otherwise the view's resource entry
        // name must equal the name, and an id of 0 or below never matches.
        boolean match = name.startsWith("text=")
                ? view instanceof TextView && ((TextView) view).getText().toString().equals(name.substring(5))
                : view.getId() > 0 && name.equals(idName(view));
        // A parent is added before its children, so matches come in depth-first preorder.
        if (match) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), name, found);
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
        // A view that is not VISIBLE is left out with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        String line = view.getId() > 0 ? idName(view) : "";
        // Each view gets one line: its id name, then any text in quotes, an image's resource name
        // in angle brackets, its checked state, and its progress as value/max.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // An image that was not created from a resource shows as <image>.
            line += image > 0 ? " <" + view.getResources().getResourceEntryName(image) + ">" : " <image>";
        }
        if (view instanceof CompoundButton) line += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
        if (view instanceof ProgressBar) line += " " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
        // trim drops the leading space left when the view has no id name. A view with nothing to
        // show prints no line, but its children are still visited one level deeper.
        if (!line.isEmpty()) System.out.println(indent + line.trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
