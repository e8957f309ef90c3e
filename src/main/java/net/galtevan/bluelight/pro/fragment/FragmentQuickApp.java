/*
 * Drives a settings screen for a quick-app feature: a toggle for the feature, a flash-light icon
 * and five slots that each hold a chosen package name in shared preferences. Views are bound in
 * onCreateView, then onResume rereads preferences and installed packages to refresh the toggle,
 * icons and slots, and broadcasts a notification refresh. The toggle and flash-light taps never
 * write preferences here; they send broadcast actions and show a toast, while clearing a slot
 * writes preferences directly. Context, preferences, the flash-light icon and the camera checker
 * are static so the static receiver can reach them, and ensureContext must run before any of them
 * is read.
 */
package net.galtevan.bluelight.pro.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.List;

import net.galtevan.bluelight.pro.R;
import net.galtevan.bluelight.pro.activity.QuickAppListActivity;
import net.galtevan.bluelight.pro.constants.PrefKeys;
import net.galtevan.bluelight.pro.interfaces.ToggleStateSource;
import net.galtevan.bluelight.pro.classes.BlueLightApplication;
import net.galtevan.bluelight.pro.util.DebugLog;
import net.galtevan.bluelight.pro.util.ThemeResources;

public class FragmentQuickApp extends Fragment {

    /**
     * Filled lazily by ensureContext from the application context, never from the fragment's
     * activity.
     */
    private static Context appContext = null;
    private static SharedPreferences prefs = null;

    private ToggleButton quickAppToggle = null;
    /**
     * Static so QuickAppReceiver can redraw it; set in bindViews and cleared in onDestroyView, so
     * it is null whenever no view exists.
     */
    private static ImageView flashLightToggleIcon = null;
    private RelativeLayout quickAppLayout = null;
    /**
     * One view per slot, index 0 to 4, matching PrefKeys.quickAppKeys and the QUICK_APP_INDEX
     * extra.
     */
    private ImageView[] quickAppIcons = new ImageView[5];

    /**
     * Supplied from outside through setPermissionChecker and consulted before each flash-light
     * broadcast.
     */
    private static ToggleStateSource permissionChecker = null;

    /**
     * Kept in a field so the negative button and onPause can dismiss it.
     */
    private AlertDialog flashLightDialog = null;

    PackageManager packageManager = null;
    List<PackageInfo> installedPackages = null;

    /**
     * Static nested receiver, so it has no fragment instance and works only through the static
     * fields.
     */
    public static class QuickAppReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.print("FragmentQuickApp", "QuickAppReceiver action : " + action);
            // The receiver can fire before any fragment has run, so context and preferences are
            // loaded first.
            ensureContext();
            // Actions other than the flash-light one are ignored.
            switch (action) {
                case "bluelight.pro.intent.action.ACTION_ENABLE_QUICK_APP_FLASH_LIGHT":
                    updateFlashLightToggle();
                    break;
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DebugLog.print("FragmentQuickApp", "onClick");
            ensureContext();
            // Built on every click but started only by the slot cases.
            Intent intent = new Intent(appContext.getApplicationContext(), QuickAppListActivity.class);
            switch (view.getId()) {
                case R.id.rl_enable_quick_app:
                    // A row click sets the toggle to the opposite of the stored flag, then behaves
                    // like a click on the toggle itself.
                    boolean enable = prefs.getBoolean("PREF_ENABLE_QUICK_APP", false);
                    quickAppToggle.setChecked(!enable);
                    sendEnableQuickApp();
                    showQuickAppToast();
                    break;
                // A click on the toggle has already changed its checked state, so only the
                // broadcast and toast follow.
                case R.id.tb_quick_app_enable:
                    sendEnableQuickApp();
                    showQuickAppToast();
                    break;
                case R.id.iv_enable_flash_light:
                    // When the stored flag is false a confirm dialog comes first; when true the
                    // broadcast goes out at once if the camera is allowed.
                    boolean value = prefs.getBoolean("PREF_ENABLE_FLASH_LIGHT", false);
                    if (!value) {
                        // Not cancelable, so only the two buttons close it.
                        flashLightDialog = new AlertDialog.Builder(getActivity())
                                .setCancelable(false)
                                .setTitle(getResources().getString(R.string.str_dialog_flash_light_off_title))
                                .setMessage(getResources().getString(R.string.str_dialog_flash_light_off_message))
                                .setNegativeButton(getResources().getString(R.string.str_dialog_flash_light_off_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        flashLightDialog.dismiss();
                                        flashLightDialog = null;
                                    }
                                })
                                .setPositiveButton(getResources().getString(R.string.str_dialog_flash_light_off_confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The broadcast is sent only while the camera is allowed; a
                                        // null checker throws here.
                                        if (permissionChecker.canUseCamera()) {
                                            sendEnableQuickAppFlashLight();
                                            showFlashLightToast();
                                        }
                                    }
                                })
                                .create();
                        if (flashLightDialog != null) {
                            flashLightDialog.show();
                        }
                    } else {
                        if (permissionChecker.canUseCamera()) {
                            sendEnableQuickAppFlashLight();
                            showFlashLightToast();
                        }
                    }
                    break;
                // Each slot opens the picker activity with its own index, 0 to 4, in
                // QUICK_APP_INDEX.
                case R.id.iv_quick_0:
                    intent.putExtra("QUICK_APP_INDEX", 0);
                    startActivity(intent);
                    break;
                case R.id.iv_quick_1:
                    intent.putExtra("QUICK_APP_INDEX", 1);
                    startActivity(intent);
                    break;
                case R.id.iv_quick_2:
                    intent.putExtra("QUICK_APP_INDEX", 2);
                    startActivity(intent);
                    break;
                case R.id.iv_quick_3:
                    intent.putExtra("QUICK_APP_INDEX", 3);
                    startActivity(intent);
                    break;
                case R.id.iv_quick_4:
                    intent.putExtra("QUICK_APP_INDEX", 4);
                    startActivity(intent);
                    break;
            }
        }
    };

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            DebugLog.print("FragmentQuickApp", "onLongClick");
            ensureContext();
            SharedPreferences.Editor editor = prefs.edit();
            // Any view id other than slots 1 to 4 falls through with i still 0, so slot 0 and
            // unknown views both clear slot 0.
            int i = 0;
            switch (view.getId()) {
                case R.id.iv_quick_1:
                    i = 1;
                    break;
                case R.id.iv_quick_2:
                    i = 2;
                    break;
                case R.id.iv_quick_3:
                    i = 3;
                    break;
                case R.id.iv_quick_4:
                    i = 4;
                    break;
            }
            // Writing null for the key empties the slot; the add icon and a notification refresh
            // follow.
            editor.putString(PrefKeys.quickAppKeys[i], null);
            editor.apply();
            quickAppIcons[i].setImageResource(R.drawable.icon_add_quick);
            sendRefreshNotification();
            // Returning true consumes the long press, so no click fires after it.
            return true;
        }
    };

    /**
     * Needs bindViews to have run, since it touches the bound views; called from onResume so slots
     * reflect packages removed while the screen was away.
     */
    private void initView() {
        DebugLog.print("FragmentQuickApp", "initView");
        ensureContext();

        boolean enable = prefs.getBoolean("PREF_ENABLE_QUICK_APP", false);
        quickAppToggle.setChecked(enable);

        packageManager = appContext.getPackageManager();

        // Flag 0 requests basic package info, enough for the package name and application info
        // used below.
        installedPackages = appContext.getPackageManager().getInstalledPackages(0);
        // The flash-light listener is attached here, not in bindViews, so it is set again on each
        // resume.
        updateFlashLightToggle();
        flashLightToggleIcon.setOnClickListener(clickListener);

        String key = null;
        for (int i = 0; i < 5; i++) {
            quickAppIcons[i].setOnClickListener(clickListener);
            quickAppIcons[i].setOnLongClickListener(longClickListener);
            key = prefs.getString(PrefKeys.quickAppKeys[i], null);
            // A slot whose package is missing is cleared in prefs and shows the add icon again.
            if (key != null) {
                // clear the stored entry when its package is no longer installed
                int packageLength = 0;
                // packageLength counts entries visited, so the else branch fires only on the last
                // one. Example: 3 packages, key matching none; at the third, packageLength is 3,
                // equal to size, and the slot is cleared. With an empty list the loop never runs
                // and the slot is left as is.
                for (PackageInfo packageInfo : installedPackages) {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    packageLength += 1;
                    if (packageInfo.packageName.equals(key)) {
                        // Shows the installed app's icon and stops scanning.
                        quickAppIcons[i].setImageDrawable(appInfo.loadIcon(appContext.getPackageManager()));
                        break;
                    } else if (packageLength == installedPackages.size()) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(PrefKeys.quickAppKeys[i], null);
                        editor.apply();
                        quickAppIcons[i].setImageResource(R.drawable.icon_add_quick);
                    }
                }
            }
        }
    }

    /**
     * Static so the long-click listener and onResume share it; appContext must already be set.
     */
    private static void sendRefreshNotification() {
        DebugLog.print("FragmentQuickApp", "callRefreshNotification");
        Intent intent = new Intent();
        intent.setAction("bluelight.pro.intent.action.ACTION_REFRESH_NOTIFICATION");
        appContext.sendBroadcast(intent);
    }

    private void sendEnableQuickApp() {
        DebugLog.print("FragmentQuickApp", "callServiceEnableQuickApp");
        Intent intent = new Intent();
        intent.setAction("bluelight.pro.intent.action.ACTION_ENABLE_QUICK_APP");
        appContext.sendBroadcast(intent);
    }

    private void sendEnableQuickAppFlashLight() {
        DebugLog.print("FragmentQuickApp", "callServiceEnableQuickAppFlashLight");
        Intent intent = new Intent();
        intent.setAction("bluelight.pro.intent.action.ACTION_ENABLE_QUICK_APP_FLASH_LIGHT");
        appContext.sendBroadcast(intent);
    }

    /**
     * The null check covers broadcasts that arrive after onDestroyView or before bindViews.
     */
    private static void updateFlashLightToggle() {
        DebugLog.print("FragmentQuickApp", "setToggleFlashLight");
        if (flashLightToggleIcon != null) {
            if (prefs.getBoolean("PREF_ENABLE_FLASH_LIGHT", false)) {
                flashLightToggleIcon.setImageDrawable(ThemeResources.getDrawable2(appContext, R.drawable.toggle_button_enable_flash_light_on_icon));
            } else {
                flashLightToggleIcon.setImageDrawable(ThemeResources.getDrawable2(appContext, R.drawable.toggle_button_enable_flash_light_off_icon));
            }
        }
    }

    /**
     * appContext is set before prefs because the preferences are opened from it.
     */
    private static void ensureContext() {
        if (appContext == null) {
            appContext = BlueLightApplication.getAppContext();
        }
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("E2ST_BLUE_LIGHT_PRO", Context.MODE_PRIVATE);
        }
    }

    /**
     * Cancels the app-wide toast first so repeated taps replace the message instead of queuing. A
     * stored true gives the off text for a short time, false the on text for a long time.
     */
    private void showQuickAppToast() {
        if (BlueLightApplication.toast != null) {
            BlueLightApplication.toast.cancel();
        }
        if (prefs.getBoolean("PREF_ENABLE_QUICK_APP", false)) {
            BlueLightApplication.toast = Toast.makeText(appContext, getResources().getString(R.string.toast_enable_quick_app_off), Toast.LENGTH_SHORT);
        } else {
            BlueLightApplication.toast = Toast.makeText(appContext, getResources().getString(R.string.toast_enable_quick_app_on), Toast.LENGTH_LONG);
        }
        // Placed 100 pixels above the bottom edge.
        BlueLightApplication.toast.setGravity(Gravity.BOTTOM, 0, 100);
        BlueLightApplication.toast.show();
    }

    /**
     * Same pattern as showQuickAppToast, keyed on the flash-light flag instead.
     */
    private void showFlashLightToast() {
        if (BlueLightApplication.toast != null) {
            BlueLightApplication.toast.cancel();
        }
        if (prefs.getBoolean("PREF_ENABLE_FLASH_LIGHT", false)) {
            BlueLightApplication.toast = Toast.makeText(appContext, getResources().getString(R.string.toast_enable_flash_light_off), Toast.LENGTH_SHORT);
        } else {
            BlueLightApplication.toast = Toast.makeText(appContext, getResources().getString(R.string.toast_enable_flash_light_on), Toast.LENGTH_LONG);
        }
        BlueLightApplication.toast.setGravity(Gravity.BOTTOM, 0, 100);
        BlueLightApplication.toast.show();
    }

    /**
     * Static, so one checker serves every instance; it must be set before any flash-light tap.
     */
    public static void setPermissionChecker(ToggleStateSource checker) {
        permissionChecker = checker;
    }

    /**
     * Must run before initView; the flash-light icon is found here but gets its listener in
     * initView.
     */
    private void bindViews(View rootView) {
        DebugLog.print("FragmentQuickApp", "setFindViewByIds");
        quickAppToggle = (ToggleButton) rootView.findViewById(R.id.tb_quick_app_enable);
        quickAppToggle.setOnClickListener(clickListener);

        quickAppLayout = (RelativeLayout) rootView.findViewById(R.id.rl_enable_quick_app);
        quickAppLayout.setOnClickListener(clickListener);

        flashLightToggleIcon = (ImageView) rootView.findViewById(R.id.iv_enable_flash_light);

        quickAppIcons[0] = (ImageView) rootView.findViewById(R.id.iv_quick_0);
        quickAppIcons[1] = (ImageView) rootView.findViewById(R.id.iv_quick_1);
        quickAppIcons[2] = (ImageView) rootView.findViewById(R.id.iv_quick_2);
        quickAppIcons[3] = (ImageView) rootView.findViewById(R.id.iv_quick_3);
        quickAppIcons[4] = (ImageView) rootView.findViewById(R.id.iv_quick_4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.print("FragmentQuickApp", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_quick_app, container, false);

        ensureContext();

        bindViews(rootView);

        // Key handling goes on the root view so the back key reaches this fragment's listener.
        setBackKeyListener(rootView);

        return rootView;
    }

    public void setBackKeyListener(View v) {
        DebugLog.print("FragmentQuickApp", "setBackKey");
        // 백 버튼을 눌렀을 경우
        v.setFocusableInTouchMode(true);
        // Only a view that is focusable in touch mode and holds focus receives these key events.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent en) {
                boolean rtn = false;

                // Only the key-up of back is consumed and forwarded to the activity; the key-down
                // returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && en.getAction() == KeyEvent.ACTION_UP) {
                    getActivity().onBackPressed();
                    rtn = true;
                }
                return rtn;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.print("FragmentQuickApp", "onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.print("FragmentQuickApp", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.print("FragmentQuickApp", "onResume");

        // Refreshes the view from preferences each time the screen returns, then tells the
        // notification to redraw.
        initView();

        sendRefreshNotification();
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.print("FragmentQuickApp", "onPause");
        // Cancelling here keeps the toast and dialog from outliving the paused screen.
        if (BlueLightApplication.toast != null) BlueLightApplication.toast.cancel();
        if (flashLightDialog != null) flashLightDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.print("FragmentQuickApp", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.print("FragmentQuickApp", "onDestroyView");
        // Clearing the static reference stops the receiver from drawing into a detached view and
        // from keeping it alive.
        flashLightToggleIcon = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.print("FragmentQuickApp", "onDestroy");
    }
}
