/*
 * Checks what the main screen does at start. With the overlay grant there are two tabs, the static
 * service connection is bound, notification 1007 is posted, and picking the second tab swaps the
 * top images. Without the grant a non-cancelable dialog leads to the overlay settings screen. The
 * service is then started and bound only once the grant is given and the activity resumes.
 */
package net.galtevan.bluelight.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.galtevan.bluelight.pro.activity.MainActivity;
import net.galtevan.bluelight.pro.service.ScreenFilterService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainScreenShowsTwoTabsBindsTheServiceAndSwitchesTheTopArea() throws Exception {
        AppHost host = new AppHost().start();

        TabLayout tabs = (TabLayout) host.find("tl_main_tab_layout");
        // A TabLayout's first child is the strip, which holds one view per tab.
        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals("Blue Light", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Quick App", ((TextView) strip.getChildAt(1)).getText().toString());
        // The connection is read from MainActivity's static field and looked up among the
        // application's bound connections.
        assertTrue(shadowOf(host.app).getBoundServiceConnections().contains(MainActivity.serviceConnection));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1007));
        assertEquals(View.VISIBLE, host.find("iv_top_owl").getVisibility());

        // Clicks the second tab and idles so the selection and the top images have changed before
        // the asserts.
        strip.getChildAt(1).performClick();
        host.idle();

        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(View.INVISIBLE, host.find("iv_top_owl").getVisibility());
        assertEquals(View.VISIBLE, host.find("iv_top_quick_app").getVisibility());
        assertNotNull(host.find("rl_enable_quick_app"));
    }

    @Test
    public void withoutTheOverlayGrantTheDialogOpensItsSettingsAndAGrantStartsTheService() throws Exception {
        AppHost host = new AppHost().start(false);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or a touch outside cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        // Before the grant, no service is started and the connection is not bound.
        assertNull(shadowOf(host.app).peekNextStartedService());
        assertFalse(shadowOf(host.app).getBoundServiceConnections().contains(MainActivity.serviceConnection));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        Intent settings = shadowOf(host.main.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The intent names this package in a package: URI.
        assertEquals("package:net.galtevan.bluelight.pro", settings.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // The grant is given before pause and resume, and the service start must appear once the
        // activity has resumed.
        host.main.pause().resume();
        assertEquals(ScreenFilterService.class.getName(), shadowOf(host.app).peekNextStartedService().getComponent().getClassName());
        host.idle();
        // Binding is seen only after idling.
        assertTrue(shadowOf(host.app).getBoundServiceConnections().contains(MainActivity.serviceConnection));
        assertNotNull(host.notification());
    }
}
