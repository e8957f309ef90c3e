/*
 * Runs the app's main screen: a two-tab pager for the filter and quick-app fragments, a header
 * restyled per tab, a popup menu of share, rating, contact and info actions, and permission
 * dialogs for overlay, write-settings and camera access. On resume it starts and binds
 * ScreenFilterService once overlay drawing is allowed, and the static connection stores the bound
 * service in a static field. BlueLightReceiver, a static nested receiver, maps broadcast actions
 * onto static helpers that either call the bound service or toggle the camera torch. The static
 * preferences, context, service and torch fields are shared by the activity, the receiver and the
 * connection, so onCreate, the receiver and the connection callback each call initPrefs before
 * using them.
 */
package net.galtevan.bluelight.pro.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import net.galtevan.bluelight.pro.R;
import net.galtevan.bluelight.pro.adapter.TabPagerAdapter;
import net.galtevan.bluelight.pro.interfaces.ToggleStateSource;
import net.galtevan.bluelight.pro.classes.BlueLightApplication;
import net.galtevan.bluelight.pro.classes.BrightnessModeObserver;
import net.galtevan.bluelight.pro.classes.BrightnessObserver;
import net.galtevan.bluelight.pro.classes.NonSwipeAbleViewPager;
import net.galtevan.bluelight.pro.fragment.FragmentBlueLight;
import net.galtevan.bluelight.pro.fragment.FragmentQuickApp;
import net.galtevan.bluelight.pro.service.ScreenFilterService;
import net.galtevan.bluelight.pro.util.DebugLog;
import net.galtevan.bluelight.pro.util.DialogHelper;
import net.galtevan.bluelight.pro.util.ThemeResources;
import net.galtevan.bluelight.pro.util.VersionChecker;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Bound service instance, set by serviceConnection and cleared on disconnect; every
     * callService helper checks it for null and does nothing while no service is bound, so
     * broadcasts handled before binding have no effect.
     */
    private static ScreenFilterService screenFilterService    = null;
    /**
     * Static so BlueLightReceiver, which runs without any activity instance, can read the same
     * preferences once initPrefs has filled this field.
     */
    private static SharedPreferences prefs                          = null;
    /**
     * Application context used for toasts, broadcasts and system services; static for the same
     * reason as prefs.
     */
    private static Context appContext                                = null;
    /**
     * Torch camera and its on flag are static so successive flash-light broadcasts, each handled
     * by a new receiver object, see the same state: one broadcast opens the camera and sets
     * flashOn, the next turns the torch off and releases it.
     */
    static Camera camera                                             = null;
    static boolean flashOn                                           = false;
    private TabPagerAdapter pagerAdapter                          = null;
    private PopupWindow popupWindow;
    private RelativeLayout topContents;
    private NonSwipeAbleViewPager viewPager;
    private LinearLayout popupMenuButton;
    private LinearLayout popupMenuBox;
    private TabLayout tabLayout;
    private ImageView owlImage;
    private ImageView quickAppImage;
    private AnimationDrawable owlAnimation;
    /**
     * Per-instance flag: the first popup-menu click shows a hint toast, later clicks skip it.
     */
    private boolean popupMenuToastShown = false;
    private boolean welcomeToastShown = true;
    /**
     * Shared by checkVersion and the contribution menu item; created on first use and then reused.
     */
    private DialogHelper updateDialog = null;
    /**
     * Builder and dialog of the current permission prompt; showPermissionDialog dismisses and
     * replaces any earlier one, so at most one permission dialog is tracked at a time.
     */
    private AlertDialog.Builder permissionDialogBuilder      = null;
    private AlertDialog permissionDialog                             = null;
    /**
     * Both observers are registered in initObservers and unregistered in onDestroy, so they stay
     * active for the whole activity lifetime, including while stopped.
     */
    private BrightnessObserver brightnessObserver            = null;
    private BrightnessModeObserver brightnessModeObserver    = null;

    /**
     * Static so the same object is passed to bindService in onResume and to unbindService in
     * doUnbindService. On connect it stores the service only if none is stored yet, then asks it
     * to refresh its notification when this app's process runs at service importance.
     */
    public final static ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            DebugLog.print("MainActivity", "onServiceConnected");

            if (screenFilterService == null) screenFilterService = ((ScreenFilterService.ServiceBinder) service).getService();

            // initPrefs runs first so that appContext is filled from BlueLightApplication when
            // still null, before getSystemService is called on it.
            initPrefs();

            ActivityManager activityManager = (ActivityManager) appContext.getSystemService(ACTIVITY_SERVICE) ;
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses() ;

            // getRunningAppProcesses may return null, hence the check. Only the process whose name
            // equals this package is considered, and only an importance of exactly
            // IMPORTANCE_SERVICE triggers the refresh; foreground or visible importance skips it.
            if (appProcesses != null) {
                for (int i = 0; i < appProcesses.size() ; i++) {
                    ActivityManager.RunningAppProcessInfo appProcess = appProcesses.get(i) ;

                    if (appProcess.processName.equals("net.galtevan.bluelight.pro")) {
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                            callServiceRefreshNotification();
                        }
                    }
                }
            }
        }

        // The framework calls this when the service connection is lost, not on unbindService;
        // clearing the field turns every helper into a no-op until onResume binds again.
        public void onServiceDisconnected(ComponentName className) {
            DebugLog.print("MainActivity", "onServiceDisconnected");

            screenFilterService = null;
        }
    };

    /**
     * Fills the two shared static fields only when each is null, so repeated calls never replace
     * an existing context or preferences object. The preferences come from a fixed private file
     * name, the same one onCreate passes to setDefaultValues.
     */
    private static void initPrefs() {
        // SharedPreferences 가 null 인경우 방어코드
        if (appContext == null) {
            appContext = BlueLightApplication.getAppContext();
        }

        if (prefs == null) {
            prefs = appContext.getSharedPreferences("E2ST_BLUE_LIGHT_PRO", Context.MODE_PRIVATE);
        }
    }

    /**
     * This one callback serves two fragments. canWriteSettings reports the write-settings permission
     * and canUseCamera reports the camera permission. A false result from either also opens the
     * matching permission dialog.
     */
    private ToggleStateSource permissionCallback = new ToggleStateSource() {
        @Override
        public boolean canWriteSettings() {
            return checkPermissionWriteSettings();
        }

        @Override
        public boolean canUseCamera() {
            return checkPermissionCamera();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLog.print("MainActivity", "onCreate");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        // SharedPreferences 가 null 인경우 방어코드
        initPrefs();

        // With readAgain false, defaults from default_values are applied only the first time, so
        // values the user already changed are kept. It runs after initPrefs so the reads below see
        // the defaults already written.
        PreferenceManager.setDefaultValues(MainActivity.this, "E2ST_BLUE_LIGHT_PRO", MODE_PRIVATE, R.xml.default_values, false);

        // These two reads only feed the debug log lines below.
        boolean bEnableBlueLightFilter = prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_FILTER", false);
        boolean bEnableNotificationIcon = prefs.getBoolean("PREF_ENABLE_NOTIFICATION_ICON", false);

        DebugLog.print("MainActivity", "PREF_ENABLE_BLUE_LIGHT_FILTER : " + bEnableBlueLightFilter);
        DebugLog.print("MainActivity", "PREF_ENABLE_NOTIFICATION_ICON : " + bEnableNotificationIcon);
        DebugLog.print("MainActivity", "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);

        // findViews must run before setupViewPager, which wires tabLayout and calls
        // setTopLayoutBackground on topContents, owlImage and owlAnimation; those fields stay null
        // until findViews sets them.
        findViews();

        setupViewPager(viewPager);

        initView();

        if (!welcomeToastShown) showWelcomeToast();

        // Hands the permission callback to both fragments through static setters, so their toggles
        // can ask this activity for the write-settings and camera checks.
        initInterfaceCallbacks();

        initObservers();

        checkVersion();
    }

    private void findViews() {
        DebugLog.print("MainActivity", "setFindViewByIds");

        topContents = (RelativeLayout) findViewById(R.id.rl_top_contents);
        viewPager = (NonSwipeAbleViewPager) findViewById(R.id.vp_main_view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tl_main_tab_layout);
        owlImage = (ImageView) findViewById(R.id.iv_top_owl);
        // The owl view's background is cast to AnimationDrawable, so the layout must give that
        // view an animation-list background or the cast throws ClassCastException.
        owlAnimation = (AnimationDrawable) owlImage.getBackground();
        quickAppImage = (ImageView) findViewById(R.id.iv_top_quick_app);
        popupMenuButton = (LinearLayout) findViewById(R.id.ll_popup_menu_button);

        // The activity's own onClick handles only this button.
        popupMenuButton.setOnClickListener(this);
    }

    private void initView() {
        DebugLog.print("MainActivity", "initView");
    }

    private void showWelcomeToast() {
        DebugLog.print("MainActivity", "showBlueLightWelcomeToast");

        // Any toast held in the shared BlueLightApplication.toast is cancelled before being
        // replaced, so only one app toast shows at a time; onStop cancels the same field.
        if (BlueLightApplication.toast != null) BlueLightApplication.toast.cancel();

        BlueLightApplication.toast = Toast.makeText(appContext, getResources().getString(R.string.toast_blue_light_welcome), Toast.LENGTH_LONG);
        BlueLightApplication.toast.setGravity(Gravity.BOTTOM, 0, 100);
        BlueLightApplication.toast.show();

        welcomeToastShown = true;
    }


    private void initInterfaceCallbacks() {
        DebugLog.print("MainActivity", "initInterfaceCallBack");

        FragmentQuickApp.setPermissionChecker(permissionCallback);
        FragmentBlueLight.setPermissionChecker(permissionCallback);
    }

    private void initObservers() {
        DebugLog.print("MainActivity", "initObserver");

        brightnessObserver = new BrightnessObserver(MainActivity.this);
        // notifyForDescendants is false, so only changes to the exact screen-brightness URI reach
        // this observer.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, brightnessObserver);

        brightnessModeObserver = new BrightnessModeObserver(MainActivity.this);
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false, brightnessModeObserver);
    }

    private void checkVersion() {
        DebugLog.print("MainActivity", "checkVersion");

        // The && short-circuits, so VersionChecker is consulted only when some network is
        // connected. When both hold, the four labels and an ACTION_VIEW intent for this package's
        // store listing go to showIntentDialog.
        if (isNetworkConnected() && new VersionChecker().isUpdateAvailable(MainActivity.this)) {
            if (updateDialog == null) updateDialog = new DialogHelper(MainActivity.this);

            String updateTitle   = getResources().getString(R.string.popup_update_title);
            String updateMessage = getResources().getString(R.string.popup_update_message);
            String updateConfirm = getResources().getString(R.string.popup_update_confirm);
            String updateCancel  = getResources().getString(R.string.popup_update_cancel);

            Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.galtevan.bluelight.pro"));

            updateDialog.showIntentDialog(updateTitle, updateMessage, updateConfirm, updateCancel, updateIntent);
        }
    }

    /**
     * Returns true as soon as one connected network is found, false otherwise. For example, a
     * device with mobile data off and Wi-Fi connected returns true on either path below.
     */
    private boolean isNetworkConnected() {
        boolean bNetworkCheck = false;

        DebugLog.print("MainActivity", "checkNetworkOn");

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getAllNetworks exists from Lollipop; that branch scans every network and stops at the
        // first whose state is CONNECTED.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkInfo networkInfo;

            if (networks != null) {
                for (Network network : networks) {
                    networkInfo = connectivityManager.getNetworkInfo(network);

                    if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        bNetworkCheck = true;
                        break;
                    }
                }
            }

        } else {
            // Earlier releases look only at the mobile, Wi-Fi and WiMAX types, checked in that
            // order; a null info for a type simply fails its test.
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo wimaxInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

            if (mobileInfo != null && mobileInfo.isConnected()) {
                bNetworkCheck = true;

            } else if (wifiInfo != null && wifiInfo.isConnected()) {
                bNetworkCheck = true;

            } else if (wimaxInfo != null && wimaxInfo.isConnected()) {
                bNetworkCheck = true;
            }
        }

        return bNetworkCheck;
    }

    /**
     * Below Marshmallow overlay drawing needs no runtime grant, so the result is true. From
     * Marshmallow, when canDrawOverlays is false it opens the overlay dialog (type 0) and returns
     * false, which stops onResume from starting the service.
     */
    private boolean checkOverlayPermission() {
        boolean bOverlayCheck = false;

        DebugLog.print("MainActivity", "checkPermissionOverlay");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(MainActivity.this)) {
                showPermissionDialog(0);
            } else {
                bOverlayCheck = true;
            }
        } else {
            bOverlayCheck = true;
        }

        return bOverlayCheck;
    }

    private void showPopupMenuToast() {
        DebugLog.print("MainActivity", "showPopupMenuToast");

        if (BlueLightApplication.toast != null) BlueLightApplication.toast.cancel();

        BlueLightApplication.toast = Toast.makeText(appContext, getResources().getString(R.string.toast_popup_menu_show), Toast.LENGTH_LONG);
        BlueLightApplication.toast.setGravity(Gravity.BOTTOM, 0, 100);
        BlueLightApplication.toast.show();

        popupMenuToastShown = true;
    }

    /**
     * Builds a new popup on each click: inflates the menu layout, tints its box to match the
     * selected tab, shows the window at the menu button, then wires each item. Every item handler
     * dismisses the popup before it acts.
     */
    private void showPopupMenu() {
        DebugLog.print("MainActivity", "onPopupMenuShow");

        LinearLayout popupMenuLayout = (LinearLayout) findViewById(R.id.ll_blue_light_popup_menu);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupMenuView = layoutInflater.inflate(R.layout.blue_light_popup_menu, popupMenuLayout);
        popupMenuBox = (LinearLayout) popupMenuView.findViewById(R.id.ll_blue_light_popup_menu_box);

        // Tab position 0 is the filter page (index 0 in setupViewPager); any other position uses
        // the quick-app background.
        if (tabLayout.getSelectedTabPosition() == 0) {
            popupMenuBox.setBackgroundResource(R.drawable.layout_popup_menu_background_blue_light);

        } else {
            popupMenuBox.setBackgroundResource(R.drawable.layout_popup_menu_background_quick_app);
        }

        popupWindow = new PopupWindow(MainActivity.this);
        popupWindow.setContentView(popupMenuView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup receive key events such as back.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });

        // getLocationOnScreen fills x then y of the button's top-left corner. With NO_GRAVITY the
        // offsets are taken from the screen's top-left, so a button at (960, 72) puts the popup's
        // top-left at (960, 72), covering the button.
        int[] location = new int[2];
        popupMenuButton.getLocationOnScreen(location);
        popupWindow.showAtLocation(popupMenuView, Gravity.NO_GRAVITY, location[0], location[1]);

        RelativeLayout popupMenuClose = (RelativeLayout) popupMenuView.findViewById(R.id.rl_popup_menu_close);
        RelativeLayout popupMenuPro = (RelativeLayout) popupMenuView.findViewById(R.id.rl_popup_menu_pro);
        RelativeLayout  popupMenuShare = (RelativeLayout) popupMenuView.findViewById(R.id.rl_popup_menu_share);
        RelativeLayout popupMenuStar = (RelativeLayout) popupMenuView.findViewById(R.id.rl_popup_menu_star);
        RelativeLayout popupMenuFacebook = (RelativeLayout) popupMenuView.findViewById(R.id.rl_popup_menu_facebook);
        RelativeLayout  popupMenuBwDownload = (RelativeLayout) popupMenuView.findViewById(R.id.rl_popup_menu_bw_download);
        RelativeLayout popupMenuEmail = (RelativeLayout) popupMenuView.findViewById(R.id.rl_popup_menu_email);
        RelativeLayout popupMenuContribution = (RelativeLayout) popupMenuView.findViewById(R.id.rl_popup_menu_contribution);

        popupMenuClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
             }
        });

        //without going pro version
        popupMenuPro.setVisibility(View.GONE);
        popupMenuPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                Intent proIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.galtevan.bluelight.pro"));
                startActivity(proIntent);
            }
        });

        // Plain-text share: the subject comes from resources, and the body is the three share
        // strings joined with no separator, then the store link, offered through a chooser.
        popupMenuShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_sub_menu_share_subject));
                String shareMessage = getString(R.string.str_sub_menu_share_detail1)
                        + getString(R.string.str_sub_menu_share_detail2)
                        + getString(R.string.str_sub_menu_share_detail3)
                        + "https://play.google.com/store/apps/details?id=net.galtevan.bluelight.pro";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.str_sub_menu_share_title)));
            }
        });

        popupMenuStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                Intent starIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.galtevan.bluelight.pro"));
                startActivity(starIntent);
            }
        });

        popupMenuFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp"));
                startActivity(facebookIntent);
            }
        });

        // Language of the primary locale: getLocales exists from Nougat, while older releases read
        // the single locale field.
        String lang = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lang = getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            lang = getResources().getConfiguration().locale.getLanguage();
        }

        // The extra download item becomes visible and gets its listener only for a Korean locale;
        // otherwise it keeps its layout visibility and has no click handler.
        if (lang.equals("ko_KR") || lang.equals("ko")) {
            popupMenuBwDownload.setVisibility(View.VISIBLE);

            popupMenuBwDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();

                    Intent bwDownload = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.galtevan.booksway"));
                    startActivity(bwDownload);
                }
            });
        }

        popupMenuEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                String osVersion    = android.os.Build.VERSION.RELEASE;
                String deviceModel  = android.os.Build.MODEL;

                String lang = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    lang = getResources().getConfiguration().getLocales().get(0).getLanguage();
                } else {
                    lang = getResources().getConfiguration().locale.getLanguage();
                }

                // Builds the support mail body from device model and OS release, e.g. model X1 on
                // release 9 gives "X1 (9)", plus a fixed app info string carrying the current
                // language, each formatted into a resource template.
                String deviceInfo = deviceModel + " (" + osVersion + ")";
                String appInfo    = "3.0.5 [net.galtevan.bluelight.pro / " + lang + "]";

                String qestionInfo = String.format(getResources().getString(R.string.str_question_info), deviceInfo) + "\n" + String.format(getResources().getString(R.string.str_question_app_info), appInfo);

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type steers the chooser toward mail apps; the recipient,
                // subject and body are prefilled.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "support@mail.example" });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_sub_menu_email_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, qestionInfo + "\n\n");
                startActivity(Intent.createChooser(emailIntent, getResources().getText(R.string.str_sub_menu_email_title)));
            }
        });

        popupMenuContribution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                // Reuses the DialogHelper from the update prompt, creating it here if checkVersion
                // has not.
                if (updateDialog == null) updateDialog = new DialogHelper(MainActivity.this);

                String contributionTitle   = getResources().getString(R.string.popup_contribution_title);
                String contributionMessage = getResources().getString(R.string.popup_contribution_message);
                String contributionConfirm = getResources().getString(R.string.popup_contribution_confirm);

                updateDialog.showMessageDialog(contributionTitle, contributionMessage, contributionConfirm);
            }
        });
    }

    /**
     * Static nested so the system can create it without an activity; it works only through the
     * static fields, which is why initPrefs runs before dispatch. Each listed action calls one
     * static helper, and any other action matches no case and does nothing.
     */
    public static class BlueLightReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            DebugLog.print("MainActivity", "BlueLightReceiver action : " + intentAction);

            // SharedPreferences 가 null 인경우 방어코드
            initPrefs();

            switch (intentAction) {
                case "bluelight.pro.intent.action.ACTION_REFRESH_BEFORE_NOTIFICATION":
                    callServiceBeforeRefreshNotification();
                    break;

                case "bluelight.pro.intent.action.ACTION_REFRESH_NOTIFICATION":
                    callServiceRefreshNotification();
                    break;

                case "bluelight.pro.intent.action.ACTION_ENABLE_BLUE_LIGHT_SCHEDULE":
                    callServiceEnableBlueLightSchedule();
                    break;

                case "bluelight.pro.intent.action.ACTION_ENABLE_BLUE_LIGHT_FILTER":
                    callServiceEnableBlueLightFilter();
                    break;

                case "bluelight.pro.intent.action.ACTION_ENABLE_NOTIFICATION_ICON":
                    callServiceEnableNotificationIcon();
                    break;

                case "bluelight.pro.intent.action.ACTION_ENABLE_QUICK_APP":
                    callServiceEnableQuickApp();
                    break;

                case "bluelight.pro.intent.action.ACTION_ENABLE_QUICK_APP_FLASH_LIGHT":
                    callServiceEnableQuickAppFlashLight();
                    break;

                case "bluelight.pro.intent.action.ACTION_CHANGE_VALUE_BLUE_LIGHT_MODE_CHECKED":
                    callServiceChangeValueBlueLightModeChecked();
                    break;

                case "bluelight.pro.intent.action.ACTION_CHANGE_VALUE_BLUE_LIGHT_SCROLLED":
                    callServiceChangeValueBlueLightScrolled();
                    break;

                case "bluelight.pro.intent.action.ACTION_NOTIFICATION_CHANGE_COLOR_MODE":
                    callServiceNotificationChangeColorMode();
                    break;

                case "bluelight.pro.intent.action.ACTION_NOTIFICATION_SELECT_COLOR_MODE":
                    // A missing extra yields 0, so the service then selects mode 0.
                    int colorMode = intent.getIntExtra("ACTION_EXTRA_VALUE", 0);
                    callServiceNotificationSelectColorMode(colorMode);
                    break;

                case "bluelight.pro.intent.action.ACTION_NOTIFICATION_CHANGE_QUICK_APP_MODE":
                    callServiceNotificationChangeQuickAppMode();
                    break;

                case "bluelight.pro.intent.action.ACTION_NOTIFICATION_SELECT_QUICK_APP_FLASH_LIGHT":
                    executeFlashLight();
                    break;
            }
        }
    }

    /**
     * Each ENABLE helper acts as a toggle on the current preference, read as false when absent.
     * For example, PREF_ENABLE_BLUE_LIGHT_SCHEDULE true leads to disableBlueLightSchedule, and
     * false or missing leads to enableBlueLightSchedule. The helper never writes the preference
     * itself, and does nothing while no service is bound.
     */
    private static void callServiceEnableBlueLightSchedule() {
        DebugLog.print("MainActivity", "callServiceEnableBlueLightSchedule");

        if (screenFilterService != null) {
            boolean bEnableBlueLightSchedule = prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_SCHEDULE", false);

            DebugLog.print("MainActivity", "bEnableBlueLightSchedule : " + bEnableBlueLightSchedule);

            if (bEnableBlueLightSchedule) {
                screenFilterService.disableBlueLightSchedule();

            } else {
                screenFilterService.enableBlueLightSchedule();
            }
        }
    }

    /**
     * Pure forwarder: runs the service's pre-refresh step only while a service is bound.
     */
    private static void callServiceBeforeRefreshNotification() {
        DebugLog.print("MainActivity", "callServiceBeforeRefreshNotification");

        if (screenFilterService != null) {
            screenFilterService.refreshBeforeNotification();
        }
    }

    private static void callServiceRefreshNotification() {
        DebugLog.print("MainActivity", "callServiceRefreshNotification");

        if (screenFilterService != null) {
            screenFilterService.refreshNotification();
        }
    }

    /**
     * Same toggle pattern keyed on PREF_ENABLE_BLUE_LIGHT_FILTER: true disables the filter, false
     * or absent enables it.
     */
    private static void callServiceEnableBlueLightFilter() {
        DebugLog.print("MainActivity", "callServiceEnableBlueLightFilter");

        if (screenFilterService != null) {
            boolean bEnableBlueLightFilter = prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_FILTER", false);

            DebugLog.print("MainActivity", "bEnableBlueLightFilter : " + bEnableBlueLightFilter);

            if (bEnableBlueLightFilter) {
                screenFilterService.disableBlueLightFilter();

            } else {
                screenFilterService.enableBlueLightFilter();
            }
        }
    }

    /**
     * Same toggle pattern keyed on PREF_ENABLE_NOTIFICATION_ICON.
     */
    private static void callServiceEnableNotificationIcon() {
        DebugLog.print("MainActivity", "callServiceEnableNotificationIcon");

        if (screenFilterService != null) {
            boolean bEnableNotificationIcon = prefs.getBoolean("PREF_ENABLE_NOTIFICATION_ICON", false);

            DebugLog.print("MainActivity", "bEnableNotificationIcon : " + bEnableNotificationIcon);

            if (bEnableNotificationIcon) {
                screenFilterService.disableNotificationIcon();

            } else {
                screenFilterService.enableNotificationIcon();
            }
        }
    }

    /**
     * Same toggle pattern keyed on PREF_ENABLE_QUICK_APP.
     */
    private static void callServiceEnableQuickApp() {
        DebugLog.print("MainActivity", "callServiceEnableQuickApp");

        if (screenFilterService != null) {
            boolean bEnableQuickApp = prefs.getBoolean("PREF_ENABLE_QUICK_APP", false);

            DebugLog.print("MainActivity", "bEnableQuickApp : " + bEnableQuickApp);

            if (bEnableQuickApp) {
                screenFilterService.disableQuickApp();
            } else {
                screenFilterService.enableQuickApp();
            }
        }
    }

    /**
     * Same toggle pattern, keyed on PREF_ENABLE_FLASH_LIGHT rather than a quick-app key;
     * onRequestPermissionsResult reaches this helper through a broadcast once the camera grant
     * succeeds.
     */
    private static void callServiceEnableQuickAppFlashLight() {
        DebugLog.print("MainActivity", "callServiceEnableQuickAppFlashLight");

        if (screenFilterService != null) {
            boolean bEnableQuickAppFlashLight = prefs.getBoolean("PREF_ENABLE_FLASH_LIGHT", false);

            DebugLog.print("MainActivity", "bEnableQuickAppFlashLight : " + bEnableQuickAppFlashLight);

            if (bEnableQuickAppFlashLight) {
                screenFilterService.disableQuickAppFlashLight();

            } else {
                screenFilterService.enableQuickAppFlashLight();
            }
        }
    }

    /**
     * The following helpers forward a single call to the service when bound and have no preference
     * logic of their own.
     */
    private static void callServiceChangeValueBlueLightModeChecked() {
        DebugLog.print("MainActivity", "callServiceChangeValueBlueLightModeChecked");

        if (screenFilterService != null) {
            screenFilterService.onColorModeChecked();
        }
    }

    private static void callServiceChangeValueBlueLightScrolled() {
        DebugLog.print("MainActivity", "callServiceChangeValueBlueLightScrolled");

        if (screenFilterService != null) {
            screenFilterService.onColorScrolled();
        }
    }

    private static void callServiceNotificationChangeColorMode() {
        DebugLog.print("MainActivity", "callServiceNotificationChangeColorMode");

        if (screenFilterService != null) {
            screenFilterService.showColorModeNotification();
        }
    }

    /**
     * The mode index comes from the broadcast extra, 0 when it was absent.
     */
    private static void callServiceNotificationSelectColorMode(int mode) {
        DebugLog.print("MainActivity", "callServiceNotificationSelectColorMode index : " + mode);

        if (screenFilterService != null) {
            screenFilterService.selectColorMode(mode);
        }
    }

    private static void callServiceNotificationChangeQuickAppMode() {
        DebugLog.print("MainActivity", "callServiceNotificationChangeQuickAppMode");

        if (screenFilterService != null) {
            screenFilterService.showQuickAppModeNotification();
        }
    }

    /**
     * Toggles the torch from static state alone, without the bound service. When off, it opens the
     * default camera, sets FLASH_MODE_TORCH and starts a preview; when on, it sets the flash mode
     * off, stops the preview and releases the camera.
     */
    private static void executeFlashLight() {
        DebugLog.print("MainActivity", "executeFlashLight");

        if (flashOn) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            camera.release();
            // Nulling the released camera means the next call opens a fresh one instead of
            // touching a released object.
            camera = null;

            flashOn = false;

        } else {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();

            flashOn = true;
        }

    }

    /**
     * Adds the filter fragment at index 0 and the quick-app fragment at index 1; these indices are
     * the tab positions that setTopLayoutBackground and showPopupMenu compare with 0.
     */
    private void setupViewPager(final ViewPager pager) {
        DebugLog.print("MainActivity", "setupViewPager");

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new FragmentBlueLight(), getResources().getString(R.string.fragment_tab_blue_light));
        pagerAdapter.addFragment(new FragmentQuickApp(), getResources().getString((R.string.fragment_tab_quick_app)));

        pager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // Selecting a tab moves the pager to the same index and restyles the header for that
        // position.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());

                int position = tab.getPosition();
                DebugLog.print("MainActivity", "onTabSelected position : " + position);

                setTopLayoutBackground(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // TabLayout's first child is its internal strip of tab views, so children 0 and 1 are the
        // two tabs created by setupWithViewPager. This must run after that call, and it needs
        // exactly two tabs to exist.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        View linearLayoutLeft = linearLayout.getChildAt(0);
        View linearLayoutRight = linearLayout.getChildAt(1);

        linearLayoutLeft.setBackgroundResource(R.drawable.tab_layout_left_select);
        linearLayoutRight.setBackgroundResource(R.drawable.tab_layout_right_select);

        // The pager starts on its first page, so the header is styled for position 0 before any
        // tab event arrives.
        setTopLayoutBackground(0);
    }

    /**
     * Position 0 shows the filter header: its background, the visible animated owl, the hidden
     * quick-app image and the filter tab colour. Any other position shows the quick-app header,
     * makes the owl INVISIBLE so it keeps its space, stops the animation and uses the quick-app
     * tab colour. The unselected tab text colour is the same in both cases.
     */
    private void setTopLayoutBackground(int position) {
        DebugLog.print("MainActivity", "setTopLayoutBackground");

        if (position == 0) {
            topContents.setBackgroundResource(R.drawable.image_background_top_blue_light);

            owlImage.setVisibility(View.VISIBLE);
            owlAnimation.start();

            quickAppImage.setVisibility(View.GONE);

            int normal = ThemeResources.getColor2(appContext, R.color.color_tab_layout_normal_text);
            int selected = ThemeResources.getColor2(appContext, R.color.color_tab_layout_blue_light_text);

            tabLayout.setTabTextColors(normal, selected);

        } else {
            topContents.setBackgroundResource(R.drawable.image_background_top_quick_app);

            owlImage.setVisibility(View.INVISIBLE);
            owlAnimation.stop();

            quickAppImage.setVisibility(View.VISIBLE);

            int normal = ThemeResources.getColor2(appContext, R.color.color_tab_layout_normal_text);
            int selected = ThemeResources.getColor2(appContext, R.color.color_tab_layout_quick_app_text);

            tabLayout.setTabTextColors(normal, selected);
        }
    }

    /**
     * Rebuilds the prompt on every call after dismissing any earlier one. Type 0 is not cancelable
     * and has no negative button, so only the confirm button closes it; types 1 and 2 add a cancel
     * button that dismisses the dialog and clears both fields. Any other type gets a null title
     * and message and a confirm button that does nothing.
     */
    private void showPermissionDialog(final int permission_type) {
        DebugLog.print("MainActivity", "showPermissionDialog permission_type : " + permission_type);

        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }

        if (permissionDialogBuilder != null) {
            permissionDialogBuilder = null;
        }

        String title = null;
        String message = null;
        String confirm = null;
        String cancel = null;

        permissionDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        confirm = getResources().getString(R.string.str_permission_button_confirm);
        cancel = getResources().getString(R.string.str_permission_button_cancel);

        // 0: overlay, 1: write settings, 2: camera
        switch (permission_type) {
            case 0:
                title = getResources().getString(R.string.str_permission_overlay_title);
                message = getResources().getString(R.string.str_permission_overlay_message);
                permissionDialogBuilder.setCancelable(false);
                break;

            case 1:
                title = getResources().getString(R.string.str_permission_write_settings_title);
                message = getResources().getString(R.string.str_permission_write_settings_message);

                // Declining write access also broadcasts the reset-brightness action through
                // appContext.
                permissionDialogBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                        permissionDialogBuilder = null;

                        Intent brightnessIntent = new Intent();
                        brightnessIntent.setAction("bluelight.pro.intent.action.ACTION_RESET_VALUE_BRIGHTNESS");
                        appContext.sendBroadcast(brightnessIntent);
                    }
                });
                break;

            case 2:
                title = getResources().getString(R.string.str_permission_camera_title);
                message = getResources().getString(R.string.str_permission_camera_message);

                permissionDialogBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                        permissionDialogBuilder = null;
                    }
                });
                break;

            default:
                break;
        }

        permissionDialogBuilder.setTitle(title);
        permissionDialogBuilder.setMessage(message);
        // Confirm opens the system screen for this package's overlay or write-settings grant, or
        // for the camera requests the runtime permission with code 900, which
        // onRequestPermissionsResult matches. This handler leaves both fields set; the next
        // showPermissionDialog call dismisses and replaces them.
        permissionDialogBuilder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (permission_type) {
                    case 0:
                        Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivity(overlayIntent);
                        break;

                    case 1:
                        Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                        startActivity(writeSettingsIntent);
                        break;

                    case 2:
                        // requestPermissions exists only from Marshmallow; below it confirm does
                        // nothing for the camera.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissionArray = new String[] { Manifest.permission.CAMERA };
                            requestPermissions(permissionArray, 900);
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        if (permissionDialogBuilder != null) permissionDialog = permissionDialogBuilder.create();
        if (permissionDialog != null) permissionDialog.show();
    }

    @Override
    public void onClick(View view) {
        DebugLog.print("MainActivity", "onClick");

        // Only the popup menu button is registered with this listener, so other ids fall through.
        switch (view.getId()) {
            case R.id.ll_popup_menu_button:
                if (!popupMenuToastShown) showPopupMenuToast();

                showPopupMenu();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DebugLog.print("MainActivity", "onBackPressed");

        finish();
    }

    /**
     * startService keeps the service running after onStop unbinds, while bindService delivers the
     * instance to serviceConnection. Both are skipped while overlay permission is missing or when
     * the service already runs; in that case screenFilterService keeps whatever reference an
     * earlier bind left.
     */
    @Override
    protected void onResume() {
        super.onResume();

        DebugLog.print("MainActivity", "onResume");

        if (checkOverlayPermission()) {
            boolean bEnableService = isServiceRunning("net.galtevan.bluelight.pro.service.ScreenFilterService");

            DebugLog.print("MainActivity", "onResume bEnableService : " + bEnableService);

            if (!bEnableService) {
                Intent intent = new Intent(MainActivity.this, ScreenFilterService.class);
                intent.setPackage("net.galtevan.bluelight.pro");
                startService(intent);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Restarts the owl animation that onStop stopped.
        if (owlAnimation != null) owlAnimation.start();
    }

    /**
     * Scans every running service reported by ActivityManager, with the limit set to
     * Integer.MAX_VALUE, and returns true at the first whose class name equals serviceName
     * exactly, so a fully qualified name is needed; no match returns false.
     */
    public Boolean isServiceRunning(String serviceName){
        DebugLog.print("MainActivity", "isServiceRunning");

        Boolean _isRunning = false;

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for(ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)){
            if(serviceName.equals(runningServiceInfo.service.getClassName())){
                DebugLog.print("MainActivity", "service : " + runningServiceInfo.service.getClassName());

                _isRunning = true;
                break;
            }
        }

        return _isRunning;
    }

    /**
     * Only code 900, the camera request from showPermissionDialog, is handled. A grant broadcasts
     * the quick-app flash-light enable action, which BlueLightReceiver routes to
     * callServiceEnableQuickAppFlashLight; a denial or an empty result array, as when the request
     * is interrupted, only logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DebugLog.print("MainActivity", "onRequestPermissionsResult requestCode : " + requestCode);

        switch (requestCode) {
            case 900:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DebugLog.print("MainActivity", "PERMISSION_CAMERA_REQUEST_CODE : success");

                    Intent brightnessIntent = new Intent();
                    brightnessIntent.setAction("bluelight.pro.intent.action.ACTION_ENABLE_QUICK_APP_FLASH_LIGHT");
                    appContext.sendBroadcast(brightnessIntent);

                } else {
                    DebugLog.print("MainActivity", "PERMISSION_CAMERA_REQUEST_CODE : cancel");
                }
                break;
        }
    }

    /**
     * Below Marshmallow, apps write system settings without a runtime grant, so the result is
     * true. From Marshmallow, if Settings.System.canWrite is false it opens the write-settings
     * dialog (type 1) and returns false.
     */
    public boolean checkPermissionWriteSettings() {
        boolean bWriteSetttingsCheck = true;
        DebugLog.print("MainActivity", "checkPermissionWriteSettings");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(appContext)) {
                showPermissionDialog(1);
                bWriteSetttingsCheck = false;
            }
        }

        return bWriteSetttingsCheck;
    }

    /**
     * TargetApi covers checkSelfPermission for lint, while the SDK check guards it at run time.
     * Returns true below Marshmallow or when CAMERA is granted; otherwise it returns false and
     * opens the camera dialog (type 2).
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionCamera() {
        boolean bCameraCheck = true;

        DebugLog.print("MainActivity", "checkPermissionCamera");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Switch the filter and the schedule off while the camera permission is missing
                if (screenFilterService != null) {
                    screenFilterService.disableBlueLightFilter();
                    screenFilterService.disableBlueLightSchedule();
                }

                showPermissionDialog(2);
                bCameraCheck = false;
            }
        }

        return bCameraCheck;
    }

    /**
     * Unbinds only while the service is running. unbindService throws IllegalArgumentException
     * when this context holds no binding, for example after an onResume that found the service
     * already running and skipped bindService; both catch blocks absorb such failures so onStop
     * can finish.
     */
    void doUnbindService() {
        boolean bEnableService = isServiceRunning("net.galtevan.bluelight.pro.service.ScreenFilterService");

        DebugLog.print("MainActivity", "doUnbindService bEnableService : " + bEnableService);

        if (bEnableService) {
            if (serviceConnection != null) {
                try {
                    unbindService(serviceConnection);

                } catch (IllegalArgumentException e) {

                } catch (Exception e) {

                } finally {

                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        DebugLog.print("MainActivity", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbinding here pairs with the bind in onResume; the service keeps running because it was
        // also started.
        doUnbindService();

        if (owlAnimation != null) owlAnimation.stop();
        // Cancels the shared toast so it does not linger after the screen is hidden.
        if (BlueLightApplication.toast != null) BlueLightApplication.toast.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DebugLog.print("MainActivity", "onDestroy");

        // Pairs with the registrations made in initObservers during onCreate.
        getContentResolver().unregisterContentObserver(brightnessObserver);
        getContentResolver().unregisterContentObserver(brightnessModeObserver);
    }
}
