/*
 * Checks the brightness controls on MainActivity against the system settings that prepare seeds:
 * brightness 102, manual mode, and writing settings not yet allowed. Each change is followed by
 * settle rather than idle, so that work posted back to the main thread from another thread has
 * also run before the asserts.
 */
package net.galtevan.bluelight.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the brightness slider, the auto box and outside changes. */
@RunWith(RobolectricTestRunner.class)
public class BrightnessTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost().start();
    }

    private int brightness() {
        return Settings.System.getInt(host.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    private String percent() {
        return ((TextView) host.find("tv_brightness_percent")).getText().toString();
    }

    @Test
    public void sliderWritesTheBrightnessWithinItsBounds() throws Exception {
        // Without this grant the slider only asks for permission, as the next test shows.
        host.setWriteSettings(AppOpsManager.MODE_ALLOWED);
        SeekBar slider = (SeekBar) host.find("sb_brightness_percent");

        slider.setProgress(200);
        host.settle();
        assertEquals(200, brightness());
        // Every shown percent here fits progress * 100 / 250 rounded down: 200 gives 80, 102 gives
        // 40, 50 gives 20 and 10 gives 4.
        assertEquals("80%", percent());
        // On a device the system's notice of that write comes after the slider's callback.
        host.app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        host.settle();

        // A value below 10 is raised to 10, both in the setting and back on the slider.
        slider.setProgress(3);
        host.settle();
        assertEquals(10, brightness());
        assertEquals(10, slider.getProgress());
        assertEquals("4%", percent());
    }

    @Test
    public void withoutTheGrantTheDialogAsksAndItsCancelResetsTheSlider() throws Exception {
        SeekBar slider = (SeekBar) host.find("sb_brightness_percent");
        slider.setProgress(200);
        host.settle();

        // The setting keeps the 102 that prepare wrote, since writing is still ignored.
        assertEquals(102, brightness());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        // Cancel puts the slider back to the brightness the system still holds.
        assertEquals(102, slider.getProgress());
        assertEquals("40%", percent());

        slider.setProgress(150);
        host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        // Confirming sends the user to the system page where the app may be allowed to write
        // settings.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(host.main.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void autoBoxSwitchesTheSystemModeAndHidesTheSlider() throws Exception {
        host.setWriteSettings(AppOpsManager.MODE_ALLOWED);
        host.click("cb_brightness_mode");
        host.settle();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(host.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // In automatic mode the slider is hidden and a description is shown in its place.
        assertEquals(View.GONE, host.find("sb_brightness_percent").getVisibility());
        assertEquals(View.VISIBLE, host.find("tv_brightness_description").getVisibility());

        host.click("cb_brightness_mode");
        host.settle();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(host.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(View.VISIBLE, host.find("sb_brightness_percent").getVisibility());
        // Unticking the box returns the system to manual mode and shows the slider again.
        assertEquals(false, ((CheckBox) host.find("cb_brightness_mode")).isChecked());
    }

    @Test
    public void anOutsideChangeShowsInTheSlider() throws Exception {
        // Written straight to the settings, as another app would, with no slider callback
        // involved.
        Settings.System.putInt(host.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 50);
        host.settle();
        assertEquals(50, ((SeekBar) host.find("sb_brightness_percent")).getProgress());
        assertEquals("20%", percent());
    }
}
