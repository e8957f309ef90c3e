package net.galtevan.bluelight.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.galtevan.bluelight.pro.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainScreenShowsTwoTabsBindsTheServiceAndSwitchesTheTopArea() throws Exception {
        AppHost host = new AppHost().start();

        TabLayout tabs = (TabLayout) host.find("tl_main_tab_layout");
        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals("Blue Light", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Quick App", ((TextView) strip.getChildAt(1)).getText().toString());
        assertTrue(shadowOf(host.app).getBoundServiceConnections().contains(MainActivity.serviceConnection));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1007));
        assertEquals(View.VISIBLE, host.find("iv_top_owl").getVisibility());

        strip.getChildAt(1).performClick();
        host.idle();

        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(View.INVISIBLE, host.find("iv_top_owl").getVisibility());
        assertEquals(View.VISIBLE, host.find("iv_top_quick_app").getVisibility());
        assertNotNull(host.find("rl_enable_quick_app"));
    }
}
