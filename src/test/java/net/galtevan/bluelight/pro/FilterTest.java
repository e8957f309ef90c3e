/*
 * Checks the filter overlay, the colour modes and the notification's buttons, each time from
 * MainActivity freshly started with overlays allowed. Results are read from three places: the
 * app's preferences, the overlay window's drawn centre pixel, and the notification's applied
 * layout. NATIVE graphics mode makes drawing the overlay into a bitmap yield real pixel values for
 * overlayPixel.
 */
package net.galtevan.bluelight.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.galtevan.bluelight.pro.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4 and 7: the filter, its colour modes and the notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost().start();
    }

    /**
     * Alpha must match exactly, but each colour channel may differ by up to 8, because an
     * ARGB_8888 bitmap stores colour premultiplied by alpha and a faint colour loses precision on
     * the way back: at alpha 34, green 0xA0 comes back as about 157.
     */
    private static void assertColor(int expected, int actual) {
        assertEquals(Color.alpha(expected), Color.alpha(actual));
        assertEquals(Color.red(expected), Color.red(actual), 8);
        assertEquals(Color.green(expected), Color.green(actual), 8);
        assertEquals(Color.blue(expected), Color.blue(actual), 8);
    }

    @Test
    public void filterToggleShowsAndHidesTheOverlay() {
        host.click("tb_enable_blue_light_filter");

        assertTrue(host.prefs().getBoolean("PREF_BLUE_LIGHT_FILTER_ON", false));
        assertTrue(host.overlay().isAttachedToWindow());
        assertEquals(View.VISIBLE, host.overlay().getVisibility());
        // Before any mode is picked, the overlay shows this orange at alpha 34.
        assertColor(Color.argb(34, 0xFF, 0xA0, 0x00), host.overlayPixel());
        assertTrue(((ToggleButton) host.find("tb_enable_blue_light_filter")).isChecked());
        assertEquals("Blue light filter on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_notification_blue_light_on, host.notificationImage("iv_notification_blue_light_enable_icon"));

        // The row around the toggle switches the filter as well, here turning it off.
        host.click("rl_enable_blue_light_filter");

        assertFalse(host.prefs().getBoolean("PREF_BLUE_LIGHT_FILTER_ON", true));
        // Turning off hides the overlay but leaves its window attached.
        assertEquals(View.GONE, host.overlay().getVisibility());
        assertFalse(((ToggleButton) host.find("tb_enable_blue_light_filter")).isChecked());
        assertEquals("Blue light filter off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_notification_blue_light_off, host.notificationImage("iv_notification_blue_light_enable_icon"));
    }

    @Test
    public void pickingAModeFiltersInItsColourAndItsBarSetsTheStrength() {
        ViewGroup list = (ViewGroup) host.find("lv_colors_mode");
        // The click goes to the row's contents, not the row itself, and picks the mode in the
        // fourth row, index 3.
        list.getChildAt(3).findViewById(host.id("ll_contents")).performClick();
        host.idle();

        assertEquals(3, host.prefs().getInt("PREF_COLOR_MODE_CHECKED_INDEX", 0));
        // Picking a mode sets PREF_ENABLE_BLUE_LIGHT_FILTER, a different key from the
        // PREF_BLUE_LIGHT_FILTER_ON that the toggle writes.
        assertTrue(host.prefs().getBoolean("PREF_ENABLE_BLUE_LIGHT_FILTER", false));
        assertColor(Color.argb(34, 0xE5, 0x39, 0x35), host.overlayPixel());
        // The drawables count from 1, so index 3 shows icon_color_mode_4.
        assertEquals(R.drawable.icon_color_mode_4, host.notificationImage("iv_notification_checked_color_mode"));

        View row = list.getChildAt(3);
        ((SeekBar) row.findViewById(host.id("sb_percent"))).setProgress(80);
        host.idle();

        // The strength is stored per mode, under a key ending in the mode's index, and the percent
        // becomes the overlay's alpha directly: 80 gives alpha 80.
        assertEquals(80, host.prefs().getInt("PREF_COLOR_MODE_ALPHA_VALUE3", 0));
        assertEquals("80%", ((TextView) list.getChildAt(3).findViewById(host.id("tv_percent"))).getText().toString());
        assertColor(Color.argb(80, 0xE5, 0x39, 0x35), host.overlayPixel());

        ((SeekBar) list.getChildAt(3).findViewById(host.id("sb_percent"))).setProgress(2);
        host.idle();
        // A strength below 5 is raised to 5.
        assertEquals(5, host.prefs().getInt("PREF_COLOR_MODE_ALPHA_VALUE3", 0));

        // The row's view, recycled for another mode, leaves this mode's strength as it was.
        ((ListView) list).getAdapter().getView(0, list.getChildAt(3), list);
        // Rebinding the row must not run its seek bar listener into mode 3's preference.
        assertEquals(5, host.prefs().getInt("PREF_COLOR_MODE_ALPHA_VALUE3", 0));
    }

    @Test
    public void notificationButtonsToggleTheFilterAndPickAColour() {
        // Each tap applies the notification's remote views and clicks the button, which fires its
        // PendingIntent; tapNotification then idles, so the service start that results is
        // delivered.
        host.tapNotification("rl_notification_blue_light_enable");
        assertTrue(host.prefs().getBoolean("PREF_BLUE_LIGHT_FILTER_ON", false));
        assertTrue(((ToggleButton) host.find("tb_enable_blue_light_filter")).isChecked());

        host.tapNotification("rl_notification_change_color_mode");
        // The colour button swaps the notification to a layout of colour choices, and its back
        // button restores the normal one.
        assertEquals(R.layout.notification_color_mode, host.notification().contentView.getLayoutId());
        host.tapNotification("iv_notification_color_mode_back");
        assertEquals(R.layout.notification_normal_mode, host.notification().contentView.getLayoutId());

        host.tapNotification("rl_notification_blue_light_enable");
        assertFalse(host.prefs().getBoolean("PREF_BLUE_LIGHT_FILTER_ON", true));
        host.tapNotification("rl_notification_change_color_mode");
        // Picking a colour in the notification also turns the filter back on and returns to the
        // normal layout.
        host.tapNotification("iv_sunshine");
        assertEquals(7, host.prefs().getInt("PREF_COLOR_MODE_CHECKED_INDEX", 0));
        assertTrue(host.prefs().getBoolean("PREF_BLUE_LIGHT_FILTER_ON", false));
        assertColor(Color.argb(34, 0xFD, 0xD8, 0x35), host.overlayPixel());
        assertEquals(R.layout.notification_normal_mode, host.notification().contentView.getLayoutId());
        assertEquals(R.drawable.icon_color_mode_8, host.notificationImage("iv_notification_checked_color_mode"));

        host.tapNotification("rl_notification_setting");
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationIconSwitchSetsThePriorityAfterItsConfirm() {
        // The first click turns the icon on without asking; only turning it off needs a confirm.
        host.click("tb_enable_notification_icon");
        assertEquals(Notification.PRIORITY_DEFAULT, host.notification().priority);

        host.click("tb_enable_notification_icon");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Notification.PRIORITY_DEFAULT, host.notification().priority);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();

        // -2 is Notification.PRIORITY_MIN, which the notification takes once its icon is turned
        // off.
        assertEquals(-2, host.notification().priority);
        assertFalse(((ToggleButton) host.find("tb_enable_notification_icon")).isChecked());
    }

    @Test
    public void cancellingTheNotificationIconDialogKeepsTheIcon() {
        host.click("tb_enable_notification_icon");
        host.click("tb_enable_notification_icon");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.idle();

        // Cancelling leaves the toggle, the preference and the priority as they were before the
        // second click.
        assertTrue(((ToggleButton) host.find("tb_enable_notification_icon")).isChecked());
        assertTrue(host.prefs().getBoolean("PREF_ENABLE_NOTIFICATION_ICON", false));
        assertEquals(Notification.PRIORITY_DEFAULT, host.notification().priority);
    }
}
