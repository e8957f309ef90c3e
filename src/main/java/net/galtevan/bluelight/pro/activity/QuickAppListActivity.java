/*
 * Lets the user pick a launchable installed app and saves its package name in shared preferences
 * under the quick-app slot chosen by the launching intent. Each resume starts a LoadAppsTask. The
 * task disables the filter button and shows the loading view, rebuilds the shared apps list on a
 * worker thread through AppListAdapter.reloadApps, and then refreshes the list on the UI thread.
 * The filter button switches between all apps and user apps and reloads the list. The button is
 * enabled only when no load is running and the list is not scrolling, which the loading and
 * scrollState fields track.
 */
package net.galtevan.bluelight.pro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.galtevan.bluelight.pro.R;
import net.galtevan.bluelight.pro.constants.PrefKeys;
import net.galtevan.bluelight.pro.classes.AppInfo;
import net.galtevan.bluelight.pro.util.DebugLog;
import net.galtevan.bluelight.pro.util.ThemeResources;

public class QuickAppListActivity extends Activity {

    private final String tag = "QuickAppListActivity";
    /**
     * Static, so it is shared by all instances; onCreate assigns it before any click handler can
     * read it.
     */
    private static SharedPreferences prefs = null;

    /**
     * reloadApps reads filterMode: modeAll lists every launchable app, and modeMine first passes
     * each app through AppInfo.userAppFilter.
     */
    private final int modeAll = 0;
    private final int modeMine = 1;
    private int filterMode = modeAll;
    private Button showAppButton;

    private ListView listView = null;
    /**
     * Last scroll state seen. Any non-idle state is stored as SCROLL_STATE_TOUCH_SCROLL, and
     * updateShowButton only compares it with SCROLL_STATE_IDLE.
     */
    private int scrollState = ListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Set from onPreExecute until onLoaded of LoadAppsTask; while it is true,
     * updateShowButton(true) leaves the button disabled.
     */
    private boolean loading = false;

    private AppListAdapter adapter = null;
    /**
     * Filled by reloadApps on the worker thread and read by position in the adapter and the item
     * click handler, so a list position maps directly to an entry here.
     */
    private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    private PackageManager packageManager;

    int quickAppIndex = 0;

    private Toast toast;

    AlertDialog.Builder dialogBuilder = null;

    private View loadingContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.print(tag, "onCreate");
        setContentView(R.layout.activity_quick_app_list);
        prefs = getSharedPreferences("E2ST_BLUE_LIGHT_PRO", Activity.MODE_PRIVATE);

        Intent intent = getIntent();
        // Used as an index into PrefKeys.quickAppKeys, so it must be 0 to 4; a missing extra
        // selects slot 0.
        quickAppIndex = intent.getIntExtra("QUICK_APP_INDEX", 0);

        loadingContainer = findViewById(R.id.loading_container);
        listView = (ListView) findViewById(R.id.lv_quick_apps);
        showAppButton = (Button) findViewById(R.id.btn_show_app);
        showAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.print(tag, "btn_show_app");

                // The button label names the mode that is now active. In modeAll the filter is
                // null, so every installed app is listed; in modeMine only user and updated system
                // apps are listed.
                if (filterMode == modeAll) {
                    filterMode = modeMine;
                    showAppButton.setText(R.string.str_quick_app_list_menu_my);
                } else {
                    filterMode = modeAll;
                    showAppButton.setText(R.string.str_quick_app_list_menu_all);
                }

                loadApps();
                updateShowButton(false);
            }
        });
        // Starts disabled; the first load, started from onResume, enables it in onLoaded.
        updateShowButton(false);

        adapter = new AppListAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null, so the selection is read from apps by position.
                AppInfo selectedApp = apps.get(position);

                Intent intent = getPackageManager().getLaunchIntentForPackage(selectedApp.packageName);
                // Only a package that still has a launch intent is saved, and then the picker
                // closes; otherwise a long toast names the app and the activity stays open.
                if (intent != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(PrefKeys.quickAppKeys[quickAppIndex], selectedApp.packageName);
                    editor.apply();
                    finish();
                } else {
                    String text;
                    text = getResources().getString(R.string.str_quick_app_list_choose1)
                            + selectedApp.label
                            + getResources().getString(R.string.str_quick_app_list_choose2);
                    toast = Toast.makeText(QuickAppListActivity.this, text, Toast.LENGTH_LONG);
                    // Placed at the bottom, raised 100 pixels.
                    toast.setGravity(Gravity.BOTTOM, 0, 100);
                    toast.show();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any non-idle state, including a fling, disables the button. Returning to idle
                // re-enables it unless a load is still running.
                if (scrollState == SCROLL_STATE_IDLE) {
                    QuickAppListActivity.this.scrollState = SCROLL_STATE_IDLE;
                    updateShowButton(true);
                } else {
                    QuickAppListActivity.this.scrollState = SCROLL_STATE_TOUCH_SCROLL;
                    updateShowButton(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void onPause() {
        // Cancels a pending "not launchable" toast so it does not stay on screen after the
        // activity is left.
        if (toast != null) toast.cancel();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, but from the installed-app list that the adapter
        // fetched on its first load.
        loadApps();
    }

    private void loadApps() {
        // A new task is created each time because an AsyncTask instance can be executed only once.
        new LoadAppsTask().execute();
    }

    /**
     * Shows either the loading container or the list, never both.
     */
    private void setLoadingVisible(boolean loading) {
        if (loading) {
            loadingContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Passing true enables the button only when the list is idle and no load is running; otherwise
     * the call changes nothing. Example: if onLoaded passes true during a fling, the button stays
     * disabled until the scroll listener reports idle and calls this again.
     */
    public void updateShowButton(boolean enabled) {
        if ( enabled
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && loading == false ) {
            showAppButton.setEnabled(true);
            showAppButton.setTextColor(ThemeResources.getColor2(getApplicationContext(), R.color.color_white));
        } else if ( enabled == false ) {
            showAppButton.setEnabled(false);
            showAppButton.setTextColor(ThemeResources.getColor2(getApplicationContext(), R.color.color_gray));
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * the two overrides at the end only forward to loadInBackground and onLoaded.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            QuickAppListActivity.this.loading = true;
            updateShowButton(false);
            setLoadingVisible(true);
        }

        protected Void loadInBackground(Void... params) {
            adapter.reloadApps();

            return null;
        }

        protected void onLoaded(Void result) {
            // Called only after reloadApps has finished rebuilding apps, so the adapter sees the
            // complete list.
            adapter.notifyDataSetChanged();

            setLoadingVisible(false);
            QuickAppListActivity.this.loading = false;

            updateShowButton(true);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void v) {
            onLoaded(v);
        }
    }

    private class AppViewHolder {
        public ImageView icon;
        public TextView nameView;
    }

    private class AppListAdapter extends BaseAdapter {

        private Context context = null;
        /**
         * Fetched on the first reloadApps call and reused after that, so toggling the filter only
         * re-filters this cached list.
         */
        private List<ApplicationInfo> installedApps = null;

        public AppListAdapter(Context context){
            this.context = context;
        }

        public void reloadApps() {
            if (installedApps == null) {
                packageManager = getPackageManager();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    installedApps = packageManager.getInstalledApplications(PackageManager.GET_DISABLED_COMPONENTS);
                } else {
                    installedApps = packageManager.getInstalledApplications(PackageManager.GET_DISABLED_COMPONENTS);
                }
            }

            // A null filter accepts every app; a non-null filter is reset before each pass.
            AppInfo.AppFilter appFilter = null;
            if (filterMode == modeMine) {
                appFilter = AppInfo.userAppFilter;
            }

            if (appFilter != null) {
                appFilter.reset();
            }

            // Cleared and refilled in place, so the adapter and the click handler keep using the
            // same list object.
            apps.clear();
            for (ApplicationInfo appInfo : installedApps) {
                if (appFilter == null || appFilter.accepts(appInfo)) {
                    // Only apps that can be launched are listed
                    Intent intent = getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
                    if (intent != null) {
                        AppInfo application = new AppInfo();
                        try {
                            application.icon = appInfo.loadIcon(packageManager);
                        } catch (OutOfMemoryError e) {
                            application.icon = new BitmapDrawable(getResources()
                                    , Bitmap.createScaledBitmap(
                                            ((BitmapDrawable)appInfo.loadIcon(packageManager)).getBitmap(), 100, 100, true));
                        }
                        application.label = appInfo.loadLabel(packageManager).toString();
                        application.packageName = appInfo.packageName;
                        apps.add(application);
                    }
                }
            }
            // After filtering, entries are ordered by label using the default-locale collator in
            // AppInfo.labelComparator.
            Collections.sort(apps, AppInfo.labelComparator);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AppViewHolder holder;
            // Rows are recycled: a row is inflated and its views cached in an AppViewHolder tag
            // only when no old view is passed in.
            if (view == null) {
                holder = new AppViewHolder();
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.list_item_quick_app, null);
                holder.icon = (ImageView) view.findViewById(R.id.iv_app_icon);
                holder.nameView = (TextView) view.findViewById(R.id.tv_app_name);
                view.setTag(holder);
            } else {
                holder = (AppViewHolder) view.getTag();
            }

            AppInfo app = apps.get(i);
            if (app.icon != null) {
                holder.icon.setImageDrawable(app.icon);
            }

            holder.nameView.setText(app.label);

            return view;
        }
    };
}
