/*
 * Drives the blue light settings screen. It mirrors stored preferences and the system brightness
 * settings into toggles, a seek bar, a check box, five schedule slots and a list of color modes.
 * User taps become broadcasts, system-setting writes or a launch of ColorScheduleActivity. Views,
 * adapter, preferences and context sit in static fields, so the static BlueLightAdjustReceiver and
 * the observer callbacks can refresh the screen when a broadcast or a system change arrives.
 * onCreateView binds the views and registers the callbacks, and onResume reloads every control and
 * rebuilds the color list.
 */
package net.galtevan.bluelight.pro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import net.galtevan.bluelight.pro.R;
import net.galtevan.bluelight.pro.activity.ColorScheduleActivity;
import net.galtevan.bluelight.pro.adapter.ColorListAdapter;
import net.galtevan.bluelight.pro.constants.PrefKeys;
import net.galtevan.bluelight.pro.interfaces.BrightnessListener;
import net.galtevan.bluelight.pro.interfaces.BrightnessModeListener;
import net.galtevan.bluelight.pro.interfaces.ToggleStateSource;
import net.galtevan.bluelight.pro.classes.BlueLightApplication;
import net.galtevan.bluelight.pro.classes.BrightnessModeObserver;
import net.galtevan.bluelight.pro.classes.BrightnessObserver;
import net.galtevan.bluelight.pro.classes.ScheduleEntry;
import net.galtevan.bluelight.pro.util.DebugLog;
import net.galtevan.bluelight.pro.util.ThemeResources;

/**
 * Acts as the click listener for the three toggles, their rows, the five schedule icons and the
 * brightness mode check box; onClick dispatches on the view id.
 */
public class FragmentBlueLight extends Fragment implements View.OnClickListener
{
    /**
     * Static so the receiver and refreshColorModeChecked can reach them without an instance; they
     * point at the views from the latest bindViews call and the adapter from the latest
     * loadColorModes call.
     */
    private static ListView colorModeList;
    private static ColorListAdapter colorModeAdapter;
	/**
	 * Cleared and refilled by loadColorModes on every resume; the adapter is built over this list.
	 */
	private ArrayList<ScheduleEntry> colorModes = new ArrayList<>();

	/**
	 * Static so the static update methods can set them from the receiver; each bindViews call
	 * overwrites them with the newest layout's views.
	 */
	private static ToggleButton scheduleToggle;
	private static RelativeLayout scheduleRow;
	private static ToggleButton filterToggle;
	private static RelativeLayout filterRow;
	private static ToggleButton notificationToggle;
	private static RelativeLayout notificationRow;
	private static TextView brightnessPercent;
	private static AppCompatSeekBar brightnessSeekBar;
	private static TextView brightnessDescription;
	private static CheckBox brightnessModeBox;

	private AlertDialog alertDialog = null;
	/**
	 * Guards the seek bar listener. applyBrightnessValue(false) clears it, unless the value is
	 * unchanged, so that the next progress callback, caused by mirroring the system value, does
	 * not write that value back to Settings. The listener sets it back to true after every
	 * callback.
	 */
	private static boolean isCalledInApp = true;

	/**
	 * Indexed 0 to 4, the same index passed to ColorScheduleActivity and used in the PrefKeys
	 * schedule arrays.
	 */
	private ImageView[] scheduleIcons = new ImageView[5];
	private TextView[] scheduleLabels = new TextView[5];

	/**
	 * Both the seek bar listener and the brightness mode click call canWriteSettings on this
	 * without a null check, so setPermissionChecker must run before either can fire.
	 */
	private static ToggleStateSource permissionChecker;

	/**
	 * Handed to BrightnessObserver by registerListeners; passing false marks the coming seek bar
	 * update as a mirror of the system value rather than a user change.
	 */
	private BrightnessListener brightnessCallback = new BrightnessListener()
	{
		@Override
		public void onBrightnessChanged()
		{
			applyBrightnessValue(false);
		}
	};

	/**
	 * Handed to BrightnessModeObserver; re-reads the system mode and swaps between the seek bar
	 * and the automatic description.
	 */
	private BrightnessModeListener brightnessModeCallback = new BrightnessModeListener()
	{
		@Override
		public void onBrightnessModeChanged()
		{
			updateBrightnessMode();
		}
	};

	//handler
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	//objects
	private static Context appContext;
	/**
	 * Filled lazily by initPrefs; each entry point that may run before onCreateView calls
	 * initPrefs first.
	 */
	private static SharedPreferences prefs;

	/**
	 * Refreshes the screen from outside the fragment when one of the listed actions arrives; any
	 * other action matches no case and does nothing. The receiver holds no fragment instance, so
	 * every case works through the static methods and fields.
	 */
	public static class BlueLightAdjustReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			DebugLog.print("FragmentBlueLight", "BlueLightAdjustReceiver action : " + action);

			// The receiver can fire before any fragment has been created, so prefs and appContext
			// may still be null here.
			initPrefs();

			switch (action)
			{
				case "bluelight.pro.intent.action.ACTION_ENABLE_BLUE_LIGHT_SCHEDULE":
				{
					updateScheduleToggle();
				}
				break;
				case "bluelight.pro.intent.action.ACTION_ENABLE_BLUE_LIGHT_FILTER":
				{
					updateFilterToggle();
				}
				break;
				case "bluelight.pro.intent.action.ACTION_NOTIFICATION_SELECT_COLOR_MODE":
				{
					refreshColorModeChecked();
				}
				break;
				case "bluelight.pro.intent.action.ACTION_CHANGE_VALUE_BLUE_LIGHT_MODE_CHECKED":
				{
					refreshColorModeChecked();
				}
				break;
				case "bluelight.pro.intent.action.ACTION_RESET_VALUE_BRIGHTNESS":
				{
					// applyBrightnessValue dereferences the seek bar without a check, so this case
					// does nothing until bindViews has run.
					if( brightnessSeekBar != null )
					{
						applyBrightnessValue(false);
					}
				}
				break;
			}
		}
	}

	/**
	 * Fills appContext and then prefs only when they are null, so repeated calls cost little;
	 * prefs is built from appContext, so the order of the two checks matters.
	 */
	private static void initPrefs()
	{
		//objects
		if (appContext == null)
		{
			appContext = BlueLightApplication.getAppContext();
		}

		if (prefs == null)
		{
			prefs = appContext.getSharedPreferences("E2ST_BLUE_LIGHT_PRO", Context.MODE_PRIVATE);
		}
	}

	/**
	 * Each call replaces the observers' listener with this instance's callbacks, so the most
	 * recently created view is the one notified.
	 */
	private void registerListeners()
	{
		// Callback 설정
		BrightnessObserver.setListener(brightnessCallback);
		BrightnessModeObserver.setListener(brightnessModeCallback);
	}

	/**
	 * Runs in onCreateView before setupBrightnessSlider attaches the seek bar listener, so this
	 * setProgress reaches no listener and writes nothing back.
	 */
	private void syncBrightnessFromSystem()
	{
		// Stays 0 if the setting is missing, giving progress 0 and a 0% label.
		int brightnessValue = 0;
		try
		{
			brightnessValue = Settings.System.getInt(appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}

		brightnessSeekBar.setProgress(brightnessValue);

		// 초기 퍼센트 표시
		int currentPercent = (brightnessValue * 4) / 10;
		// Example: value 200 gives 800 / 10 = 80%; value 255 gives 1020 / 10 = 102, which this cap
		// turns into 100%.
		if( currentPercent >= 100 )
		{
			currentPercent = 100;
		}
		brightnessPercent.setText(String.format("%s%%", String.valueOf(currentPercent)));
	}

	/**
	 * Toggles first, then the brightness slider, which needs the bound seek bar, then the schedule
	 * slots; the color list is rebuilt separately by loadColorModes.
	 */
	private void refreshAll()
	{
		DebugLog.print("FragmentBlueLight","initView");

		updateScheduleToggle();
		updateFilterToggle();
		updateNotificationToggle();
		setupBrightnessSlider();
		refreshScheduleIcons();
	}

	/**
	 * Static so the receiver can call it; the null check skips it before bindViews, and prefs is
	 * read unchecked, so initPrefs must have run.
	 */
	private static void updateScheduleToggle()
	{
		DebugLog.print("FragmentBlueLight","setToggleBlueLightSchedule");

		if( scheduleToggle != null )
		{
			if (prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_SCHEDULE", false))
			{
				scheduleToggle.setChecked(true);
				// An enabled schedule unchecks the filter toggle on screen; the filter preference
				// itself is left as it is.
				filterToggle.setChecked(false);
			}
			else
			{
				scheduleToggle.setChecked(false);
			}
		}
	}

	private static void updateFilterToggle()
	{
		DebugLog.print("FragmentBlueLight","setToggleBlueLightFilter");

		if( filterToggle != null )
		{
			if (prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_FILTER", false))
			{
				filterToggle.setChecked(true);
				// If both preferences are true, refreshAll calls this after updateScheduleToggle,
				// so the filter ends up checked and the schedule unchecked.
				scheduleToggle.setChecked(false);
			}
			else
			{
				filterToggle.setChecked(false);
			}
		}
	}

	private void openColorSchedule(int index)
	{
		Intent intent = new Intent(appContext, ColorScheduleActivity.class);
		intent.putExtra("COLOR_SCHEDULE_INDEX", index);
		// Request code 5000 is the one onActivityResult checks; the slot index travels in the
		// extra and comes back in the result data.
		startActivityForResult(intent, 5000);
	}

	/**
	 * Sets the list's height to the sum of its rows' measured heights plus one divider per row, so
	 * the whole list is laid out at full height.
	 */
	private void setListHeightToContent(ListView listView)
	{
		DebugLog.print("FragmentBlueLight","setListViewHeightBasedOnChildren");

		ListAdapter listAdapter = listView.getAdapter();
		if( listAdapter != null )
		{
			int totalHeight = 0;
			for( int i = 0; i < listAdapter.getCount(); i++ )
			{
				// Passing null as the convertView asks the adapter for a new row rather than a
				// recycled one.
				View listItem = listAdapter.getView(i, null, listView);

				if( listItem instanceof ViewGroup )
				{
					listItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				// A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
				// height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Example: 8 rows of 60 px with 2 px dividers give 480 + 8 × 2 = 496 px.
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	/**
	 * Stored statically, so one checker serves every instance of this fragment.
	 */
	public static void setPermissionChecker(ToggleStateSource checker)
	{
		permissionChecker = checker;
	}

	/**
	 * Only mirrors the preference into the toggle; it never writes the preference.
	 */
	private static void updateNotificationToggle()
	{
		DebugLog.print("FragmentBlueLight","setToggleNotificationIcon");

		if( notificationToggle != null )
		{
			if (prefs.getBoolean("PREF_ENABLE_NOTIFICATION_ICON", false))
			{
				notificationToggle.setChecked(true);
			}
			else
			{
				notificationToggle.setChecked(false);
			}
		}
	}

	/**
	 * Shows the current brightness and mode before attaching the listener, so on the first call
	 * the initial setProgress reaches no listener.
	 */
	private void setupBrightnessSlider()
	{
		DebugLog.print("FragmentBlueLight", "setBrightness");

		// 초기 밝기 값 적용
		applyBrightnessValue(true);

		// 초기 자동 밝기 상태 반영
		updateBrightnessMode();

		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser )
			{
				DebugLog.print("FragmentBlueLight", "onProgressChanged progress :" + progress);
				DebugLog.print("FragmentBlueLight", "onProgressChanged bIsCalledInApp :" + isCalledInApp);

				// The flag is false only right after applyBrightnessValue(false) mirrored a
				// changed system value; any other progress change is written when the checker
				// allows it.
				if (isCalledInApp && permissionChecker.canWriteSettings())
				{
					// 밝기값
					if (progress <= 10)
					{
						progress = 10;
					}

					if (progress >= 250)
					{
						progress = 250;
					}

					// Progress is within 10..250 here: a drag to 3 stores 10 and 255 stores 250.
					// When clamping changed the value, the setProgress below raises one more
					// callback with the clamped value, which writes the same number again and
					// stops there.
					Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);

					// 밝기 조절 슬라이더에도 적용
					brightnessSeekBar.setProgress(progress);

					// 슬라이더 값을 퍼센트로 변환
					int currentPercent = (progress * 4) / 10;
					if (currentPercent >= 100)
					{
						currentPercent = 100;
					}

					brightnessPercent.setText(String.format("%s%%", String.valueOf(currentPercent)));
				}
				// Reset after every callback, written or not, so only the single mirror update
				// after applyBrightnessValue(false) is skipped.
				isCalledInApp = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// No-op
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// No-op
			}
		});
	}

	/**
	 * Manual mode shows the percent label and seek bar; any other mode value checks the box and
	 * shows the description instead.
	 */
	private void updateBrightnessMode()
	{
		DebugLog.print("FragmentBlueLight","setScreenBrightnessMode");

		initPrefs();

		try
		{
			// A missing setting jumps to the catch and leaves the views as they were.
			final int auto_mode = Settings.System.getInt(appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			DebugLog.print("FragmentBlueLight","setScreenBrightnessMode auto_mode : " + auto_mode);

			// The thread only hands the view changes to runOnUiThread; auto_mode is a final local
			// so the nested runnables can read it.
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// If the fragment has been detached when the thread runs, the update is
					// dropped.
					if (getActivity() != null)
					{
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (auto_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
								{
									brightnessModeBox.setChecked(false);
									brightnessDescription.setVisibility(View.GONE);
									brightnessPercent.setVisibility(View.VISIBLE);
									brightnessSeekBar.setVisibility(View.VISIBLE);
								}
								else
								{
									brightnessModeBox.setChecked(true);
									brightnessDescription.setVisibility(View.VISIBLE);
									brightnessPercent.setVisibility(View.GONE);
									brightnessSeekBar.setVisibility(View.GONE);
								}
							}
						});
					}
				}
			});
			thread.start();

		}
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A slot shows its stored mode icon and a start-end label only when mode, start and end are
	 * all stored; missing any of them gives the default icon and an INVISIBLE label that still
	 * keeps its space.
	 */
	private void refreshScheduleIcons()
	{
		DebugLog.print("FragmentBlueLight","refreshSchedule");

		for( int i = 0; i < 5; i++ )
		{
			// Listeners are attached again on each refresh; onClick maps each icon id to its slot
			// index.
			scheduleIcons[i].setOnClickListener(this);

			String mode_value = prefs.getString(PrefKeys.scheduleModeKeys[i], null);
			String start_time = prefs.getString(PrefKeys.scheduleStartTimeKeys[i], null);
			String end_time = prefs.getString(PrefKeys.scheduleEndTimeKeys[i], null);
			if( mode_value != null && start_time != null && end_time != null )
			{
				// onActivityResult stores the mode with String.valueOf, so parseInt reads back the
				// int that was saved.
				scheduleIcons[i].setImageDrawable(ThemeResources.getModeIcon(appContext, Integer.parseInt(mode_value)));

				// Example: start 22:00 and end 07:00 show as 22:00-07:00.
				String timeText = start_time + "-" + end_time;
				scheduleLabels[i].setText(timeText);
				scheduleLabels[i].setVisibility(View.VISIBLE);
			}
			else
			{
				// Empty slots ask getModeIcon for mode value 255.
				scheduleIcons[i].setImageDrawable(ThemeResources.getModeIcon(appContext, 255));
				scheduleLabels[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Builds the eight entries from two parallel resource arrays; both are indexed by the same i,
	 * so they must stay the same length.
	 */
	private void loadColorModes()
	{
		DebugLog.print("FragmentBlueLight","initDataWithLayout");

		colorModes.clear();

		int[] mode_names = new int[] {
				R.string.str_mode_blue_light,
				R.string.str_mode_work,
				R.string.str_mode_cure,
				R.string.str_mode_angry,
				R.string.str_mode_sleep,
				R.string.str_mode_eat,
				R.string.str_mode_toilet,
				R.string.str_mode_sunshine,
		};

		int[] descriptions = new int[] {
				R.string.str_setting_blue_light,
				R.string.str_setting_work,
				R.string.str_setting_cure,
				R.string.str_setting_angry,
				R.string.str_setting_sleep,
				R.string.str_setting_eat,
				R.string.str_setting_toilet,
				R.string.str_setting_sunshine,
		};

		for (int i = 0; i < mode_names.length;  i++)
		{
			ScheduleEntry entry = new ScheduleEntry();
			entry.setIndex(i);
			entry.setTitle(getResources().getString(mode_names[i]));
			entry.setDescription(getResources().getString(descriptions[i]));
			// Each mode's alpha value has its index appended to the key, so mode 3 reads
			// PREF_COLOR_MODE_ALPHA_VALUE3, and 34 is used when nothing is stored.
			entry.setPercent(prefs.getInt("PREF_COLOR_MODE_ALPHA_VALUE" + i, 34));
			// An entry is checked when its index equals the stored index; with nothing stored,
			// mode 0 is checked, and a stored index outside 0..7 checks none.
			entry.setChecked(prefs.getInt("PREF_COLOR_MODE_CHECKED_INDEX", 0) == i ? 1 : 0);
			colorModes.add(entry);
		}

		// The new adapter replaces the static one, so refreshColorModeChecked from the receiver
		// refreshes the list now on screen.
		colorModeAdapter = new ColorListAdapter(getActivity(), colorModes);
		colorModeList.setAdapter(colorModeAdapter);
		// Runs after setAdapter because the height is computed from the adapter's rows.
		setListHeightToContent(colorModeList);

		// Every move is rewritten to ACTION_CANCEL; returning false lets the ListView still
		// process the rewritten event, so taps reach the rows but dragging does not scroll the
		// list.
		colorModeList.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				switch (motionEvent.getAction() & MotionEvent.ACTION_MASK)
				{
					case MotionEvent.ACTION_MOVE:
					{
						motionEvent.setAction(MotionEvent.ACTION_CANCEL);
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Does not write the preference; it only announces the change, and the toast text comes from
	 * the preference as read right after sending.
	 */
	private void broadcastScheduleToggle()
	{
		DebugLog.print("FragmentBlueLight","sendBlueLightScheduleEnable");

		Intent intent = new Intent();
		intent.setAction("bluelight.pro.intent.action.ACTION_ENABLE_BLUE_LIGHT_SCHEDULE");
		appContext.sendBroadcast(intent);

		showScheduleToast();
	}

	private void showScheduleToast()
	{
		// The shared application toast is cancelled first so the new one replaces it instead of
		// queuing behind it.
		if( BlueLightApplication.toast != null )
		{
			BlueLightApplication.toast.cancel();
		}

		// Blue Light Schedule
		if( prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_SCHEDULE", false))
		{
			BlueLightApplication.toast = Toast.makeText(appContext, getResources().getString(R.string.toast_enable_blue_light_schedule_off), Toast.LENGTH_SHORT);
		}
		else
		{
			BlueLightApplication.toast = Toast.makeText(appContext, getResources().getString(R.string.toast_enable_blue_light_schedule_on), Toast.LENGTH_SHORT);
		}
		// Shown at the bottom, offset 100 px up from the edge.
		BlueLightApplication.toast.setGravity(Gravity.BOTTOM, 0, 100);
		BlueLightApplication.toast.show();
	}

	/**
	 * Same pattern as broadcastScheduleToggle, for the filter action and its toast.
	 */
	private void broadcastFilterToggle()
	{
		DebugLog.print("FragmentBlueLight","sendBlueLightFilterEnable");

		Intent intent = new Intent();
		intent.setAction("bluelight.pro.intent.action.ACTION_ENABLE_BLUE_LIGHT_FILTER");
		appContext.sendBroadcast(intent);

		showFilterToast();
	}

	private void showFilterToast()
	{
		if( BlueLightApplication.toast != null )
		{
			BlueLightApplication.toast.cancel();
		}

		// Blue Light Filter
		if( prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_FILTER", false))
		{
			BlueLightApplication.toast = Toast.makeText(appContext, getResources().getString(R.string.toast_enable_blue_light_filter_off), Toast.LENGTH_SHORT);
		}
		else
		{
			BlueLightApplication.toast = Toast.makeText(appContext, getResources().getString(R.string.toast_enable_blue_light_filter_on), Toast.LENGTH_SHORT);
		}
		BlueLightApplication.toast.setGravity(Gravity.BOTTOM, 0, 100);
		BlueLightApplication.toast.show();
	}

	/**
	 * The ToggleButton has already flipped itself when this runs, so each branch sets its state
	 * explicitly. Turning the icon off waits for confirmation in a dialog that cannot be dismissed
	 * by back or outside touch; turning it on happens at once with a long toast.
	 */
	private void onNotificationToggle()
	{
		DebugLog.print("FragmentBlueLight","showNotificationIconToast");

		if( BlueLightApplication.toast != null )
		{
			BlueLightApplication.toast.cancel();
		}

		// Notification Icon
		final boolean enabled = prefs.getBoolean("PREF_ENABLE_NOTIFICATION_ICON", false);
		if( enabled )
		{
			// Dialog
			alertDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
					.setTitle(getResources().getString(R.string.str_dialog_notification_icon_off_title))
					.setMessage(getResources().getString(R.string.str_dialog_notification_icon_off_message))
					.setNegativeButton(getResources().getString(R.string.str_dialog_notification_icon_off_cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							if( alertDialog != null )
							{
								alertDialog.dismiss();
								alertDialog = null;
							}

							// Cancel puts back the checked state that the click had just cleared.
							notificationToggle.setChecked(true);
						}
					}).setPositiveButton(getResources().getString(R.string.str_dialog_notification_icon_off_confirm), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// enabled is true in this branch, so this unchecks the toggle before
							// broadcasting.
							notificationToggle.setChecked(!enabled);
							broadcastNotificationToggle();
						}
					}).create();

			if( alertDialog != null )
			{
				alertDialog.show();
			}
		}
		else
		{
			// enabled is false here, so the toggle is checked and the broadcast goes out without
			// asking.
			notificationToggle.setChecked(!enabled);
			broadcastNotificationToggle();

			BlueLightApplication.toast = Toast.makeText(appContext, getResources().getString(R.string.toast_enable_notification_icon_on), Toast.LENGTH_LONG);
			BlueLightApplication.toast.setGravity(Gravity.BOTTOM, 0, 100);
			BlueLightApplication.toast.show();
		}
	}

	/**
	 * Only announces the change; the preference is not written here.
	 */
	private void broadcastNotificationToggle()
	{
		DebugLog.print("FragmentBlueLight","sendNotificationIconEnable");

		Intent intent = new Intent();
		intent.setAction("bluelight.pro.intent.action.ACTION_ENABLE_NOTIFICATION_ICON");
		appContext.sendBroadcast(intent);
	}

	/**
	 * Used by the receiver for both color mode actions; it refreshes the adapter if one exists and
	 * then re-syncs the filter toggle, which unchecks the schedule toggle when the filter
	 * preference is on.
	 */
	private static void refreshColorModeChecked()
	{
		DebugLog.print("FragmentBlueLight","setBlueLightFilterChecked");

		if (colorModeAdapter != null)
		{
			colorModeAdapter.refreshUI();
		}
		updateFilterToggle();
	}

	/**
	 * Stores every view in the static fields and makes this fragment the click listener of each
	 * toggle, row and the check box; the schedule icons get their listeners in
	 * refreshScheduleIcons.
	 */
	private void bindViews(View parentView)
	{
        colorModeList = (ListView) parentView.findViewById(R.id.lv_colors_mode);

		scheduleToggle = (ToggleButton) parentView.findViewById(R.id.tb_enable_blue_light_schedule);
		scheduleToggle.setOnClickListener(this);
		scheduleRow = (RelativeLayout) parentView.findViewById(R.id.rl_enable_blue_light_schedule);
		scheduleRow.setOnClickListener(this);

		filterToggle = (ToggleButton) parentView.findViewById(R.id.tb_enable_blue_light_filter);
		filterToggle.setOnClickListener(this);
		filterRow = (RelativeLayout) parentView.findViewById(R.id.rl_enable_blue_light_filter);
		filterRow.setOnClickListener(this);

		notificationToggle = (ToggleButton) parentView.findViewById(R.id.tb_enable_notification_icon);
		notificationToggle.setOnClickListener(this);
		notificationRow = (RelativeLayout) parentView.findViewById(R.id.rl_enable_notification_icon);
		notificationRow.setOnClickListener(this);

		brightnessPercent = (TextView) parentView.findViewById(R.id.tv_brightness_percent);
		brightnessSeekBar = (AppCompatSeekBar) parentView.findViewById(R.id.sb_brightness_percent);
		brightnessDescription = (TextView) parentView.findViewById(R.id.tv_brightness_description);
		brightnessModeBox = (CheckBox) parentView.findViewById(R.id.cb_brightness_mode);
		brightnessModeBox.setOnClickListener(this);

		scheduleIcons[0] = (ImageView) parentView.findViewById(R.id.iv_color_schedule_0);
		scheduleIcons[1] = (ImageView) parentView.findViewById(R.id.iv_color_schedule_1);
		scheduleIcons[2] = (ImageView) parentView.findViewById(R.id.iv_color_schedule_2);
		scheduleIcons[3] = (ImageView) parentView.findViewById(R.id.iv_color_schedule_3);
		scheduleIcons[4] = (ImageView) parentView.findViewById(R.id.iv_color_schedule_4);
		scheduleLabels[0] = (TextView) parentView.findViewById(R.id.tv_color_schedule_0);
		scheduleLabels[1] = (TextView) parentView.findViewById(R.id.tv_color_schedule_1);
		scheduleLabels[2] = (TextView) parentView.findViewById(R.id.tv_color_schedule_2);
		scheduleLabels[3] = (TextView) parentView.findViewById(R.id.tv_color_schedule_3);
		scheduleLabels[4] = (TextView) parentView.findViewById(R.id.tv_color_schedule_4);
	}

	/**
	 * Static so the receiver and the observer callback can call it; it needs appContext and a
	 * bound seek bar. The flag is set before setProgress because setProgress raises the listener
	 * callback synchronously on this thread.
	 */
	private static void applyBrightnessValue(boolean _isCalledInApp)
	{
		DebugLog.print("FragmentBlueLight","setScreenBrightness _isCalledInApp : " + _isCalledInApp);

		isCalledInApp = _isCalledInApp;

		// 밝기값
		int brightnessValue = 0;
		try
		{
			// A missing setting leaves 0, which moves the seek bar to 0 and shows 0%.
			brightnessValue = Settings.System.getInt(appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}

		// An unchanged value makes no progress callback, so nothing would set the flag back.
		if( brightnessSeekBar.getProgress() == brightnessValue )
		{
			isCalledInApp = true;
		}

		// 밝기 조절 슬라이더에도 적용
		brightnessSeekBar.setProgress(brightnessValue);

		// 슬라이더 값을 퍼센트로 변환
		final int percent = (brightnessValue * 4) / 10;

		// The label change is posted to mainHandler so it runs on the main thread whichever thread
		// called this. Example: brightness 180 gives 720 / 10 = 72%.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						int currentPercent = percent;
						if( currentPercent >= 100 )
						{
							currentPercent = 100;
						}
						brightnessPercent.setText(String.format("%s%%", String.valueOf(currentPercent)));
					}
				});
			}
		});
		thread.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		DebugLog.print("FragmentBlueLight","onCreateView");
		View parentView = inflater.inflate(R.layout.fragment_blue_light, container, false);

		// syncBrightnessFromSystem reads the content resolver through appContext, so this must
		// come first.
		initPrefs();

        bindViews(parentView);

        // Gives the root view focus so its key listener receives the back key.
        setupKeyListener(parentView);
		registerListeners();
		// Fills the seek bar and label once before any listener is attached; onResume then runs
		// the full refresh.
		syncBrightnessFromSystem();

		return parentView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		DebugLog.print("FragmentBlueLight", "onActivityResult requestCode : " + requestCode);
		DebugLog.print("FragmentBlueLight", "onActivityResult resultCode : " + resultCode);

		// Results for any other request code are ignored.
		if( requestCode == 5000 )
		{
			// 0: schedule removed, 1: schedule saved
			if( resultCode == Activity.RESULT_CANCELED )
			{
				if( data != null )
				{
					// A missing index extra falls back to slot 0.
					int index = data.getIntExtra("COLOR_SCHEDULE_INDEX", 0);

					SharedPreferences.Editor edit = prefs.edit();
					// Clearing the mode is enough for refreshScheduleIcons to show the slot as
					// empty, since it needs all three values.
					edit.putString(PrefKeys.scheduleModeKeys[index], null);
					edit.putString(PrefKeys.scheduleStartTimeKeys[index], null);
					edit.apply();

					refreshScheduleIcons();
				}
			}
			else if( resultCode == 1 )
			{
				if( data != null )
				{
					int index = data.getIntExtra("COLOR_SCHEDULE_INDEX", 0);
					int mode_value = data.getIntExtra("COLOR_SCHEDULE_SELECTED_MODE", 0);
					String start_hour = data.getStringExtra("COLOR_SCHEDULE_START_TIME");
					String end_hour = data.getStringExtra("COLOR_SCHEDULE_END_TIME");

					SharedPreferences.Editor edit = prefs.edit();
					// Saved as a decimal string, the form refreshScheduleIcons parses back.
					edit.putString(PrefKeys.scheduleModeKeys[index], String.valueOf(mode_value));
					edit.putString(PrefKeys.scheduleStartTimeKeys[index], start_hour);
					edit.putString(PrefKeys.scheduleEndTimeKeys[index], end_hour);
					edit.apply();

					refreshScheduleIcons();
				}
			}
		}
	}

	public void setupKeyListener(View view)
	{
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key release is handled and consumed; the key-down event returns false
				// and continues as usual.
				if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
				{
					getActivity().onBackPressed();
					return true;
				}

				return false;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DebugLog.print("FragmentBlueLight","onCreate");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		DebugLog.print("FragmentBlueLight","onStart");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		DebugLog.print("FragmentBlueLight","onResume");

		initPrefs();
		// Every control is reloaded on each resume, so settings changed while the fragment was not
		// visible are shown.
		refreshAll();
		loadColorModes();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		DebugLog.print("FragmentBlueLight","onPause");

		// toast
		if( BlueLightApplication.toast != null )
		{
			// Cancels any toast and closes the dialog so neither stays on screen while the
			// fragment is paused.
			BlueLightApplication.toast.cancel();
		}

		// dialog
		if( alertDialog != null )
		{
			alertDialog.dismiss();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		DebugLog.print("FragmentBlueLight","onStop");
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		DebugLog.print("FragmentBlueLight","onDestroyView");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		DebugLog.print("FragmentBlueLight","onDestroy");
	}

	@Override
	public void onClick(View v)
	{
		DebugLog.print("FragmentBlueLight","onClick");

		// The click handlers read prefs and appContext, so both are ensured first.
		initPrefs();

		switch( v.getId() )
		{
			case R.id.rl_enable_blue_light_schedule:
			case R.id.tb_enable_blue_light_schedule:
			{
				broadcastScheduleToggle();
			}
			break;

			case R.id.iv_color_schedule_0:
				openColorSchedule(0);
				break;

			case R.id.iv_color_schedule_1:
				openColorSchedule(1);
				break;

			case R.id.iv_color_schedule_2:
				openColorSchedule(2);
				break;

			case R.id.iv_color_schedule_3:
				openColorSchedule(3);
				break;

			case R.id.iv_color_schedule_4:
				openColorSchedule(4);
				break;

			case R.id.rl_enable_blue_light_filter:
			case R.id.tb_enable_blue_light_filter:
			{
				broadcastFilterToggle();
			}
			break;

			case R.id.rl_enable_notification_icon:
			case R.id.tb_enable_notification_icon:
			{
				onNotificationToggle();
			}
			break;

			case R.id.cb_brightness_mode:
			{
				// The check box has already toggled when onClick runs, so isChecked is the mode
				// the user asked for.
				if (permissionChecker.canWriteSettings())
				{
					if (brightnessModeBox.isChecked())
					{
						Settings.System.putInt(appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
					}
					else
					{
						Settings.System.putInt(appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					}
				}

				// Re-reads the system mode even when nothing was written, so without permission
				// the box and views go back to the real setting.
				updateBrightnessMode();
			}
			break;

			default:
			break;
		}
	}
}
