/*
 * Tests the quick-app slots and the torch on the main screen. Setup installs three packages, one
 * flagged as a system app, so the picker list has known contents. openSlot clicks a slot icon,
 * checks the QUICK_APP_INDEX extra and builds the picker from that same intent; pick clicks the
 * row whose label matches. Results are read from the quickAppN preference keys and from the
 * notification, whose RemoteViews are inflated with apply so their visibility can be checked. The
 * torch tests confirm its dialog with the camera permission granted or denied.
 */
package net.galtevan.bluelight.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.galtevan.bluelight.pro.activity.MainActivity;
import net.galtevan.bluelight.pro.activity.QuickAppListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 9 and 10: the quick apps and the torch. */
@RunWith(RobolectricTestRunner.class)
public class QuickAppTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost().start();
        host.installApp("org.example.notes", "Notes", 0);
        host.installApp("org.example.atlas", "Atlas", 0);
        // FLAG_SYSTEM marks Clock as a system app: the picker lists it until btn_show_app is
        // pressed, which cuts the list from 4 rows to 3.
        host.installApp("org.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM);
    }

    private QuickAppListActivity openSlot(int slot) {
        host.click("iv_quick_" + slot);
        Intent intent = shadowOf(host.main.get()).getNextStartedActivity();
        // The -1 default makes a missing extra fail here rather than pass as slot 0.
        assertEquals(slot, intent.getIntExtra("QUICK_APP_INDEX", -1));
        // Building the picker from the intent the main activity sent gives it the same slot index
        // a real launch would.
        return Robolectric.buildActivity(QuickAppListActivity.class, intent).setup().get();
    }

    private String label(ListView list, int position) {
        // Renders the row at the given position with no recycled view and reads its name text;
        // position must be below getCount.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(host.id("tv_app_name"))).getText().toString();
    }

    private void pick(QuickAppListActivity picker, String label) {
        ListView list = picker.findViewById(host.id("lv_quick_apps"));
        // Scans every row instead of stopping at the first match, so two rows with the same label
        // would both be clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label(list, i).equals(label)) {
                // The view argument is null, so the item click must act on the position alone.
                list.performItemClick(null, i, 0);
            }
        }
    }

    @Test
    public void slotsPickClearAndLaunchQuickAppsFromTheNotification() {
        // An icon that is not a bitmap, as adaptive and vector icons are.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.rgb(40, 160, 90));
        // setSize gives the shape intrinsic bounds of 48 by 48; without it a GradientDrawable
        // reports -1 for both.
        shape.setSize(48, 48);
        // The package manager shadow now returns this non-bitmap shape as the Notes icon, so the
        // notification's icon path is exercised with it.
        shadowOf(host.app.getPackageManager()).setUnbadgedApplicationIcon("org.example.notes", shape);
        host.click("tb_quick_app_enable");
        assertTrue(host.prefs().getBoolean("PREF_ENABLE_QUICK_APP", false));
        // Inflates the notification's RemoteViews against the app context so child visibility can
        // be asserted.
        View content = host.notification().contentView.apply(host.app, null);
        assertEquals(View.VISIBLE, content.findViewById(host.id("rl_notification_quick_app_mode")).getVisibility());

        QuickAppListActivity picker = openSlot(1);
        ListView list = picker.findViewById(host.id("lv_quick_apps"));
        assertEquals("Atlas", label(list, 0));
        // Four rows, with Clock, the system app, still listed at position 2 before the toggle.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Clock", label(list, 2));
        picker.findViewById(host.id("btn_show_app")).performClick();
        // After the toggle Clock is gone and Notes moves up into position 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Notes", label(list, 2));
        pick(picker, "Notes");
        // A valid pick finishes the picker and stores the package name under quickApp1.
        assertTrue(picker.isFinishing());
        assertEquals("org.example.notes", host.prefs().getString("quickApp1", null));

        // Cycles the main activity through pause and resume and idles before the notification is
        // read again.
        host.main.pause().resume();
        host.idle();
        // Tapping the mode row swaps the notification to the quick-app layout, which is checked by
        // layout id.
        host.tapNotification("rl_notification_quick_app_mode");
        assertEquals(R.layout.notification_quick_app_mode, host.notification().contentView.getLayoutId());
        content = host.notification().contentView.apply(host.app, null);
        assertEquals(View.VISIBLE, content.findViewById(host.id("rl_quick_app_1")).getVisibility());
        assertEquals(View.GONE, content.findViewById(host.id("rl_quick_app_empty")).getVisibility());
        assertTrue(((ImageView) content.findViewById(host.id("iv_quick_app_icon_1"))).getDrawable() != null);
        host.tapNotification("rl_quick_app_1");
        // The launch is read from the application's queue, not the main activity's, and targets
        // the picked package.
        assertEquals("org.example.notes", shadowOf(host.app).getNextStartedActivity().getPackage());

        // A long press on the slot clears it: the key is removed and the notification falls back
        // to the empty row.
        host.find("iv_quick_1").performLongClick();
        host.idle();
        assertNull(host.prefs().getString("quickApp1", null));
        assertEquals(View.VISIBLE, host.notification().contentView.apply(host.app, null)
                .findViewById(host.id("rl_quick_app_empty")).getVisibility());
    }

    @Test
    public void anAppThatLostItsLauncherIsRefusedAndAnUninstalledOneIsCleared() {
        QuickAppListActivity picker = openSlot(0);
        // Removing Atlas's launcher filter after the picker has listed it makes the pick fail: the
        // picker stays open and a toast names the app.
        shadowOf(host.app.getPackageManager()).clearIntentFilterForActivity(
                new ComponentName("org.example.atlas", "org.example.atlas.Main"));
        pick(picker, "Atlas");
        assertFalse(picker.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Atlas"));

        // Plants a slot for a package that is not installed; turning quick apps on and opening
        // their layout removes the key.
        host.prefs().edit().putString("quickApp2", "org.example.gone").commit();
        host.click("tb_quick_app_enable");
        host.tapNotification("rl_notification_quick_app_mode");
        assertNull(host.prefs().getString("quickApp2", null));
    }

    @Test
    public void torchSwitchAsksThenTheNotificationButtonLightsTheTorch() {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.click("iv_enable_flash_light");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the camera permission already granted, confirming the torch dialog sets the flag
        // and swaps the toggle icon at once.
        host.idle();
        assertTrue(host.prefs().getBoolean("PREF_ENABLE_FLASH_LIGHT", false));
        assertEquals(R.drawable.toggle_button_enable_flash_light_on_icon,
                shadowOf(((ImageView) host.find("iv_enable_flash_light")).getDrawable()).getCreatedFromResId());

        host.tapNotification("rl_notification_quick_app_mode");
        host.tapNotification("rl_quick_app_flash_light");
        // MainActivity holds the open camera in a static field named camera, which is read by
        // reflection to check torch mode and preview.
        Camera camera = ReflectionHelpers.getStaticField(MainActivity.class, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());

        // A second tap on the torch row turns it off by releasing the camera.
        host.tapNotification("rl_quick_app_flash_light");
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void withoutTheCameraPermissionTheTorchAsksAndAGrantCompletesTheSwitch() {
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA);
        host.click("iv_enable_flash_light");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        // Without the permission, the confirmation alone leaves the flag off, and a second dialog
        // follows.
        assertFalse(host.prefs().getBoolean("PREF_ENABLE_FLASH_LIGHT", false));

        AlertDialog cameraDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(cameraDialog.isShowing());
        cameraDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        // That dialog's positive button requests CAMERA through the main activity.
        assertEquals(Manifest.permission.CAMERA, shadowOf(host.main.get()).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        // The result callback is called directly with request code 900, after the shadow grant, so
        // any permission check made inside it passes too.
        host.main.get().onRequestPermissionsResult(900, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        host.idle();
        assertTrue(host.prefs().getBoolean("PREF_ENABLE_FLASH_LIGHT", false));
        assertEquals(R.drawable.toggle_button_enable_flash_light_on_icon,
                shadowOf(((ImageView) host.find("iv_enable_flash_light")).getDrawable()).getCreatedFromResId());
    }
}
