/*
 * Tests the schedule slots, their editor activity, and the timer that shows or hides the overlay
 * by the clock. openSlot clicks a slot icon and opens the started ColorScheduleActivity for a
 * result through the host, and returnResult hands the editor's result back to the main screen.
 * saveSlot writes a slot straight into preferences as scheduleModeN, scheduleStartTimeN and
 * scheduleEndTimeN, bypassing the editor. Native graphics mode lets the overlay's pixel colour be
 * read.
 */
package net.galtevan.bluelight.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.galtevan.bluelight.pro.activity.ColorScheduleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;

/** Jobs 5 and 6: the schedule slots with their editor, and the schedule timer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost().start();
    }

    private ColorScheduleActivity openSlot(int slot) {
        host.click("iv_color_schedule_" + slot);
        // The host keeps the request it paired with the editor in host.request, which the
        // request-code check below reads.
        return host.openForResult(ColorScheduleActivity.class).get();
    }

    private void setTime(Activity editor, String idName, int hour, int minute) {
        click(editor, idName);
        // The time fields open a TimePickerDialog, and the latest dialog is the one the click just
        // opened.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void click(Activity editor, String idName) {
        editor.findViewById(host.id(idName)).performClick();
    }

    private void saveSlot(int slot, int mode, String start, String end) {
        // The mode is stored as a decimal string and the times as zero-padded hour:minute strings.
        host.prefs().edit().putString("scheduleMode" + slot, String.valueOf(mode))
                .putString("scheduleStartTime" + slot, start).putString("scheduleEndTime" + slot, end).commit();
    }

    private int slotIcon(int slot) {
        // Reads the resource the slot icon was created from, which tells an empty slot from a
        // filled one.
        return shadowOf(((ImageView) host.find("iv_color_schedule_" + slot)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void savingASlotFillsItAndDeletingEmptiesIt() {
        ColorScheduleActivity editor = openSlot(2);
        // Only the low 16 bits of the recorded request code are compared, and those must equal
        // 5000.
        assertEquals(5000, host.request.requestCode & 0xffff);
        // A new slot has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, editor.findViewById(host.id("btn_color_schedule_delete")).getVisibility());

        click(editor, "rl_color_schedule_mode_3");
        setTime(editor, "tv_color_schedule_start_time", 8, 0);
        setTime(editor, "tv_color_schedule_end_time", 9, 30);
        click(editor, "btn_color_schedule_select");
        assertTrue(editor.isFinishing());
        host.returnResult(editor);

        assertEquals(R.drawable.icon_color_mode_3, slotIcon(2));
        TextView label = (TextView) host.find("tv_color_schedule_2");
        // The label joins zero-padded start and end with a dash: 8:00 and 9:30 become 08:00-09:30.
        assertEquals("08:00-09:30", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());

        editor = openSlot(2);
        // Reopening the slot preselects the saved mode and start time.
        assertEquals(View.VISIBLE, editor.findViewById(host.id("iv_color_schedule_mode_bg_3")).getVisibility());
        assertEquals("08:00", ((TextView) editor.findViewById(host.id("tv_color_schedule_start_time"))).getText().toString());
        click(editor, "btn_color_schedule_delete");
        host.returnResult(editor);

        // Deleting restores the add icon and hides the label with INVISIBLE rather than GONE.
        assertEquals(R.drawable.icon_add_schedule, slotIcon(2));
        assertEquals(View.INVISIBLE, label.getVisibility());
    }

    @Test
    public void editorRefusesASlotWithoutAMode() {
        ColorScheduleActivity editor = openSlot(0);
        setTime(editor, "tv_color_schedule_start_time", 8, 0);
        setTime(editor, "tv_color_schedule_end_time", 9, 0);
        // No mode was chosen, so the save is refused with a toast and the editor stays open.
        click(editor, "btn_color_schedule_select");
        assertFalse(editor.isFinishing());
        assertEquals("Choose a colour mode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorRefusesAnEmptyTime() {
        ColorScheduleActivity editor = openSlot(0);
        click(editor, "rl_color_schedule_mode_1");
        setTime(editor, "tv_color_schedule_start_time", 8, 0);
        // Only the start is set, so the empty end time is refused.
        click(editor, "btn_color_schedule_select");
        assertFalse(editor.isFinishing());
        assertEquals("Set the start and the end time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorRefusesAStartThatIsNotBeforeTheEnd() {
        ColorScheduleActivity editor = openSlot(0);
        click(editor, "rl_color_schedule_mode_1");
        setTime(editor, "tv_color_schedule_start_time", 9, 0);
        // An equal start and end counts as not before: 09:00 to 09:00 is refused.
        setTime(editor, "tv_color_schedule_end_time", 9, 0);
        click(editor, "btn_color_schedule_select");
        assertFalse(editor.isFinishing());
        assertEquals("The start must be before the end", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorRefusesARangeThatMeetsAnotherSlot() {
        // Slot 0 holds 10:00-12:00 in mode 1.
        saveSlot(0, 1, "10:00", "12:00");
        ColorScheduleActivity editor = openSlot(1);
        click(editor, "rl_color_schedule_mode_2");
        setTime(editor, "tv_color_schedule_start_time", 9, 0);
        setTime(editor, "tv_color_schedule_end_time", 10, 30);
        // 09:00-10:30 reaches into slot 0, so the save is refused.
        click(editor, "btn_color_schedule_select");
        assertFalse(editor.isFinishing());
        assertEquals("This time overlaps another schedule", ShadowToast.getTextOfLatestToast());

        // 12:01-13:00 starts one minute after slot 0 ends and is accepted; the chosen mode is
        // kept, so only the times change.
        setTime(editor, "tv_color_schedule_start_time", 12, 1);
        setTime(editor, "tv_color_schedule_end_time", 13, 0);
        click(editor, "btn_color_schedule_select");
        assertTrue(editor.isFinishing());
    }

    @Test
    public void scheduleShowsTheSlotColourOnlyInsideItsTime() {
        LocalTime now = LocalTime.now();
        // Minutes since midnight: 14:20 gives 860.
        int minutes = now.getHour() * 60 + now.getMinute();
        // An hour around now, kept within the day.
        int start = Math.max(0, minutes - 30);
        // Clamps the hour window to one day: at 23:50 (1430) the start is 1400 and the end is
        // capped at 1439 (23:59) instead of 1460; at 00:10 the start is 0.
        int end = Math.min(23 * 60 + 59, start + 60);
        String from = String.format("%02d:%02d", start / 60, start % 60);
        String to = String.format("%02d:%02d", end / 60, end % 60);
        saveSlot(0, 4, from, to);
        // The filter is on before the schedule toggle, and the asserts check that enabling the
        // schedule clears the filter flag.
        host.click("tb_enable_blue_light_filter");

        host.click("tb_enable_blue_light_schedule");
        assertTrue(host.prefs().getBoolean("PREF_ENABLE_BLUE_LIGHT_SCHEDULE", false));
        assertFalse(host.prefs().getBoolean("PREF_ENABLE_BLUE_LIGHT_FILTER", true));
        assertEquals(R.layout.notification_schedule_mode, host.notification().contentView.getLayoutId());
        assertEquals(R.drawable.icon_notification_blue_light_on, host.notificationImage("iv_notification_blue_light_schedule_enable_icon"));
        // Advancing the main looper by one second runs any timer work posted within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, host.overlay().getVisibility());
        int pixel = host.overlayPixel();
        // The overlay pixel for mode 4 must have alpha 34 and a blue channel within 8 of 0xAB.
        assertEquals(34, Color.alpha(pixel));
        assertEquals(0xAB, Color.blue(pixel), 8);

        // Move the slot away from now: outside every slot the filter is hidden.
        String away = now.getHour() < 12 ? "22:00" : "01:00";
        // Moves the slot to the other half of the day so it cannot contain now: at 09:15 it
        // becomes 22:00-23:00, and at 15:00 it becomes 01:00-02:00.
        saveSlot(0, 4, away, now.getHour() < 12 ? "23:00" : "02:00");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, host.overlay().getVisibility());
        // Outside the slot the overlay is hidden and PREF_BLUE_LIGHT_FILTER_ON is set to false.
        assertFalse(host.prefs().getBoolean("PREF_BLUE_LIGHT_FILTER_ON", true));

        // When the same slot's time comes around again, the filter shows again.
        saveSlot(0, 4, from, to);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, host.overlay().getVisibility());

        // Turning the schedule off clears its flag.
        host.click("tb_enable_blue_light_schedule");
        assertFalse(host.prefs().getBoolean("PREF_ENABLE_BLUE_LIGHT_SCHEDULE", true));
    }
}
