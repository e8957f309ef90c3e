/*
 * Exercises the main screen's popup menu through a fresh AppHost per test. openMenu clicks the
 * menu button and takes the latest popup window. tap opens a new menu, clicks one row, runs the
 * main looper and checks the menu closed, then returns the next activity the main activity
 * started. Because of that, every tap uses its own popup. The tests cover row backgrounds per tab,
 * rows hidden by default, the intents behind each row, and a row shown only in Korean.
 */
package net.galtevan.bluelight.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: the popup menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The share text must end with this store address, and the rate row must open exactly this
     * address.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=net.galtevan.bluelight.pro";
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost().start();
    }

    private PopupWindow openMenu() {
        host.click("ll_popup_menu_button");
        // Robolectric records popups on the application shadow, so this must run right after the
        // click for "latest" to be the menu just opened.
        return shadowOf(host.app).getLatestPopupWindow();
    }

    private Intent tap(String row) {
        PopupWindow menu = openMenu();
        menu.getContentView().findViewById(host.id(row)).performClick();
        // Runs pending main-looper work so the dismissal and any activity start have happened
        // before the asserts.
        host.idle();
        assertFalse(menu.isShowing());
        // Pops the next started activity from the main activity's queue and is null if the row
        // started none.
        return shadowOf(host.main.get()).getNextStartedActivity();
    }

    private View row(PopupWindow menu, String row) {
        return menu.getContentView().findViewById(host.id(row));
    }

    @Test
    public void menuRowsShareRateMailAndThank() {
        PopupWindow menu = openMenu();
        assertTrue(menu.isShowing());
        assertEquals(R.drawable.layout_popup_menu_background_blue_light,
                shadowOf(row(menu, "ll_blue_light_popup_menu_box").getBackground()).getCreatedFromResId());
        // In the default locale the pro and download rows are hidden; the Korean test below shows
        // the download row.
        assertEquals(View.GONE, row(menu, "rl_popup_menu_pro").getVisibility());
        assertEquals(View.GONE, row(menu, "rl_popup_menu_bw_download").getVisibility());
        // Close dismisses without starting anything, so each later tap reopens the menu.
        row(menu, "rl_popup_menu_close").performClick();
        assertFalse(menu.isShowing());

        Intent share = tap("rl_popup_menu_share");
        // Share goes through a chooser, and the actual send intent is carried in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Blue light filter", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

        assertEquals(STORE, tap("rl_popup_menu_star").getDataString());
        assertEquals("https://www.facebook.com/exampleapp", tap("rl_popup_menu_facebook").getDataString());

        // The mail row's result is also wrapped, so the address and body are read from the inner
        // EXTRA_INTENT.
        Intent mail = tap("rl_popup_menu_email").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must carry the device as model followed by the OS release in brackets, then
        // version, package and language code.
        assertTrue(text.contains(Build.MODEL + " (" + Build.VERSION.RELEASE + ")"));
        assertTrue(text.contains("3.0.5 [net.galtevan.bluelight.pro / en]"));

        // This row opens a dialog rather than an activity, so the returned intent is ignored.
        tap("rl_popup_menu_contribution");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Contribution", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    /**
     * Child 0 of the TabLayout is the tab strip, and its child 1 is the second tab; idling after
     * the click completes the switch before the menu opens.
     */
    @Test
    public void onTheQuickAppTabTheMenuTakesItsBackground() {
        ((android.view.ViewGroup) ((android.view.ViewGroup) host.find("tl_main_tab_layout")).getChildAt(0)).getChildAt(1).performClick();
        host.idle();
        assertEquals(R.drawable.layout_popup_menu_background_quick_app,
                shadowOf(row(openMenu(), "ll_blue_light_popup_menu_box").getBackground()).getCreatedFromResId());
    }

    /**
     * The ko qualifier runs with Korean resources and locale, which is what makes the download row
     * visible.
     */
    @Test
    @Config(qualifiers = "ko")
    public void inKoreanTheDownloadRowShows() {
        PopupWindow menu = openMenu();
        assertEquals(View.VISIBLE, row(menu, "rl_popup_menu_bw_download").getVisibility());
        assertEquals("https://play.google.com/store/apps/details?id=net.galtevan.booksway",
                tap("rl_popup_menu_bw_download").getDataString());
    }
}
