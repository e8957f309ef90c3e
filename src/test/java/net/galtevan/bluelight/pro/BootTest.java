/*
 * Checks what the app does after the device boots and after its filter service dies. boot() plays
 * the system's part for BOOT_COMPLETED: it delivers the broadcast, builds the BootUpService that
 * the receiver asked for, and checks that this service stops itself. Any later service start stays
 * queued, for the test to inspect or deliver. The alarm case starts the app as usual, destroys the
 * filter service and fires the alarm that was left scheduled.
 */
package net.galtevan.bluelight.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.galtevan.bluelight.pro.activity.MainActivity;
import net.galtevan.bluelight.pro.service.BootUpService;
import net.galtevan.bluelight.pro.service.ScreenFilterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 13 and 14: the start after boot and the restart alarm. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    /** Sends BOOT_COMPLETED and creates the service that its receiver starts, as the system would. */
    private AppHost boot(boolean canDrawOverlays) throws Exception {
        AppHost host = new AppHost().prepare(canDrawOverlays);
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered only when the main looper runs, so the receiver's service
        // start is queued by this idle.
        shadowOf(Looper.getMainLooper()).idle();
        Intent bootUp = shadowOf(host.app).getNextStartedService();
        assertEquals(BootUpService.class.getName(), bootUp.getComponent().getClassName());
        // Robolectric records the start but builds nothing, so the service is created here from
        // the very intent that was sent.
        Robolectric.buildService(BootUpService.class, bootUp).create();
        assertEquals(BootUpService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        return host;
    }

    @Test
    public void afterBootTheFilterServiceStartsAndBinds() throws Exception {
        AppHost host = boot(true);
        // peek leaves the filter service's start queued, so host.idle below can still hand it to
        // the service that prepare built.
        assertEquals(ScreenFilterService.class.getName(), shadowOf(host.app).peekNextStartedService().getComponent().getClassName());
        host.idle();
        // The bind succeeds because prepare registered the service's binder for its component
        // name.
        assertTrue(shadowOf(host.app).getBoundServiceConnections().contains(MainActivity.serviceConnection));
        assertTrue(host.notification() != null);
    }

    @Test
    public void withoutOverlaysBootStartsNothing() throws Exception {
        AppHost host = boot(false);
        // With overlays refused, nothing is left queued behind BootUpService's own start.
        assertNull(shadowOf(host.app).peekNextStartedService());
        assertFalse(shadowOf(host.app).getBoundServiceConnections().contains(MainActivity.serviceConnection));
    }

    @Test
    public void aDestroyedFilterServiceIsStartedAgainByItsAlarm() throws Exception {
        AppHost host = new AppHost().start();
        host.service.destroy();
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        // The destroyed service has left an elapsed-realtime wakeup alarm with an interval of 1000
        // ms.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(1000, alarm.interval);

        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(host.app).getNextStartedService();
        assertEquals(ScreenFilterService.class.getName(), restart.getComponent().getClassName());
        // host.service was destroyed above, so the restart goes to a new service built from the
        // alarm's intent.
        Robolectric.buildService(ScreenFilterService.class, restart).create().startCommand(0, 1);

        // Once the new service has started, no alarm is left scheduled and its overlay is attached
        // to a window again.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(host.overlay().isAttachedToWindow());
    }
}
