/*
 * Lets the user edit one colour schedule slot by picking one of eight colour modes and a start and
 * end time, then hands the choice back to the caller. onCreate reads the slot index from the
 * launching intent, binds the views and loads any saved mode and times for that slot from shared
 * preferences. Every tap goes through onClick, which selects a mode, opens a 24-hour time picker,
 * or finishes with a result. Before a select result is returned, checkFields validates the entry
 * and compares its times with the other saved slots so that schedules cannot overlap.
 */
package net.galtevan.bluelight.pro.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import net.galtevan.bluelight.pro.R;
import net.galtevan.bluelight.pro.constants.PrefKeys;
import net.galtevan.bluelight.pro.util.DebugLog;

public class ColorScheduleActivity extends Activity implements View.OnClickListener {

    private final String tag = "ColorScheduleActivity";
    
    /**
     * Static, so all instances of the activity share it; onCreate reassigns it before anything
     * reads it. It opens the same preferences file as the colour list adapter.
     */
    private static SharedPreferences prefs;
    /**
     * These arrays are indexed by colour mode 0 to 7, matching the mode layout order and the
     * suffix of the alpha preference key.
     */
    private TextView[] percentViews = new TextView[8];
    private RelativeLayout[] modeLayouts = new RelativeLayout[8];
    private ImageView[] modeBackgrounds = new ImageView[8];
    private TextView startTimeView;
    private TextView endTimeView;
    private Button deleteButton;
    private Button selectButton;
    
    private Toast toast;

    private Calendar calendar;
    /**
     * These only hold the initial time passed to a time picker; the picked time goes straight into
     * the text views.
     */
    private int hour;
    private int minute;
    /**
     * The slot being edited comes from the COLOR_SCHEDULE_INDEX extra. It picks the preference
     * keys that loadSchedule reads, and it is skipped in the overlap check.
     */
    private int scheduleIndex = 0; 
    /**
     * -1 means no mode has been chosen yet, and checkFields refuses to return a result in that
     * state.
     */
    private int selectedMode = -1;
    
    /**
     * Each listener writes the picked time into its view as "HH:MM"; nothing is stored until the
     * select button returns it.
     */
    private TimePickerDialog.OnTimeSetListener startTimeListener =
        new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            startTimeView.setText(formatTime(hour, minute));
        }
    };
    
    private TimePickerDialog.OnTimeSetListener endTimeListener =
        new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            endTimeView.setText(formatTime(hour, minute));
        }
    };
    
    /**
     * Zero-pads both parts to two digits, so 9 and 5 give "09:05" and 14 and 30 give "14:30". The
     * fixed width lets other methods drop the colon and compare times as HHMM integers.
     */
    private String formatTime(int hour, int minute) {
        DebugLog.print(tag, "parseTimeString");
        String hourStr = null;
        if (hour < 10) {
            hourStr = "0" + String.valueOf(hour);
        } else {
            hourStr = String.valueOf(hour);
        }
        
        String minuteStr = null;
        if (minute < 10) {
            minuteStr = "0" + String.valueOf(minute);
        } else {
            minuteStr = String.valueOf(minute);
        }
        
        return (hourStr + ":" + minuteStr);
    }
    
    private void bindViews() {
        
        // Percent TextViews
        percentViews[0] = (TextView) findViewById(R.id.tv_color_schedule_percent_1);
        percentViews[1] = (TextView) findViewById(R.id.tv_color_schedule_percent_2);
        percentViews[2] = (TextView) findViewById(R.id.tv_color_schedule_percent_3);
        percentViews[3] = (TextView) findViewById(R.id.tv_color_schedule_percent_4);
        percentViews[4] = (TextView) findViewById(R.id.tv_color_schedule_percent_5);
        percentViews[5] = (TextView) findViewById(R.id.tv_color_schedule_percent_6);
        percentViews[6] = (TextView) findViewById(R.id.tv_color_schedule_percent_7);
        percentViews[7] = (TextView) findViewById(R.id.tv_color_schedule_percent_8);
        
        // Mode Layouts (Selector)
        modeLayouts[0] = (RelativeLayout) findViewById(R.id.rl_color_schedule_mode_1);
        modeLayouts[1] = (RelativeLayout) findViewById(R.id.rl_color_schedule_mode_2);
        modeLayouts[2] = (RelativeLayout) findViewById(R.id.rl_color_schedule_mode_3);
        modeLayouts[3] = (RelativeLayout) findViewById(R.id.rl_color_schedule_mode_4);
        modeLayouts[4] = (RelativeLayout) findViewById(R.id.rl_color_schedule_mode_5);
        modeLayouts[5] = (RelativeLayout) findViewById(R.id.rl_color_schedule_mode_6);
        modeLayouts[6] = (RelativeLayout) findViewById(R.id.rl_color_schedule_mode_7);
        modeLayouts[7] = (RelativeLayout) findViewById(R.id.rl_color_schedule_mode_8);
        modeLayouts[0].setOnClickListener(this);
        modeLayouts[1].setOnClickListener(this);
        modeLayouts[2].setOnClickListener(this);
        modeLayouts[3].setOnClickListener(this);
        modeLayouts[4].setOnClickListener(this);
        modeLayouts[5].setOnClickListener(this);
        modeLayouts[6].setOnClickListener(this);
        modeLayouts[7].setOnClickListener(this);
        
        // Mode Backgrounds (ImageView)
        modeBackgrounds[0] = (ImageView) findViewById(R.id.iv_color_schedule_mode_bg_1);
        modeBackgrounds[1] = (ImageView) findViewById(R.id.iv_color_schedule_mode_bg_2);
        modeBackgrounds[2] = (ImageView) findViewById(R.id.iv_color_schedule_mode_bg_3);
        modeBackgrounds[3] = (ImageView) findViewById(R.id.iv_color_schedule_mode_bg_4);
        modeBackgrounds[4] = (ImageView) findViewById(R.id.iv_color_schedule_mode_bg_5);
        modeBackgrounds[5] = (ImageView) findViewById(R.id.iv_color_schedule_mode_bg_6);
        modeBackgrounds[6] = (ImageView) findViewById(R.id.iv_color_schedule_mode_bg_7);
        modeBackgrounds[7] = (ImageView) findViewById(R.id.iv_color_schedule_mode_bg_8);
        
        // Start and End Time
        startTimeView = (TextView) findViewById(R.id.tv_color_schedule_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_color_schedule_end_time);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        
        // Buttons
        deleteButton = (Button) findViewById(R.id.btn_color_schedule_delete);
        selectButton = (Button) findViewById(R.id.btn_color_schedule_select);
        deleteButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        
    }
    
    /**
     * Shows only the background of the given mode and hides the other seven; a value outside 0 to
     * 7 hides all of them.
     */
    private void setSelectedMode(int mode) {
        DebugLog.print(tag, "setColorModeSelected");

        selectedMode = mode;
        for (int i = 0; i < 8; i++) {
            if(i == mode) {
                modeBackgrounds[i].setVisibility(View.VISIBLE); 
            } else {
                modeBackgrounds[i].setVisibility(View.INVISIBLE);
            }
        }
    }
    
    private void showToast(String message) {
        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.show();
    }
    
    /**
     * Removes the colon so times compare as integers ("09:00" becomes 900), with inclusive bounds.
     * Saved 09:00 to 12:00 against current 11:00 to 13:00 gives 900 <= 1100 <= 1200, so the method
     * shows a toast and returns false. Current 12:00 to 13:00 is also rejected because the shared
     * boundary counts. Current 13:00 to 14:00 fails every test and returns true.
     */
    private boolean isTimeRangeValid(String scheduleStartTime, String scheduleEndTime) {
        boolean isValid = false;
        String savedST = scheduleStartTime.replace(":", "");
        String savedET = scheduleEndTime.replace(":", "");
        int ST = Integer.parseInt(savedST);
        int ET = Integer.parseInt(savedET);

        String currentST = startTimeView.getText().toString();
        String currentET = endTimeView.getText().toString();
        String currentSTClean = currentST.replace(":", "");
        String currentETClean = currentET.replace(":", "");
        int cST = Integer.parseInt(currentSTClean);
        int cET = Integer.parseInt(currentETClean);
        
        if((ST <= cST && cST <= ET) || (cST <= ST && ST <= cET)) {
            showToast(getResources().getString(R.string.toast_schedule_popup_select_time_error));
        } else if ((ST <= cET && cET <= ET) || (cST <= ST && ST <= cET)) {
            showToast(getResources().getString(R.string.toast_schedule_popup_select_time_error));
        } else {
            isValid = true;
        }
        
        return isValid;
    }
    
    /**
     * Shows each mode's stored alpha as a percentage such as "34%", with 34 used when the key is
     * absent; the colour list seek bar writes these same keys.
     */
    private void initView() {
        DebugLog.print(tag, "initView");
        for (int i = 0 ; i < 8 ; i++) {
            int percent = prefs.getInt("PREF_COLOR_MODE_ALPHA_VALUE" + i, 34);
            percentViews[i].setText(String.format("%s%%", String.valueOf(percent)));
        }
        
        // Captured only once, so each time picker opens at the time the activity was created, not
        // at the time shown in the view.
        calendar = Calendar.getInstance();
        loadSchedule();
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast. A mode must
     * be chosen, both times must be non-empty, and the start must be strictly before the end
     * (10:00 to 10:00 gives 1000 >= 1000 and is refused). Last, the range must not overlap another
     * saved slot. Non-empty text that is not digits once the colon is removed makes parseInt
     * throw.
     */
    private boolean checkFields() {

        boolean isAllow = false;
        DebugLog.print(tag, "checkField");
        
        if(toast != null) {
            toast.cancel();
        }
        
        if(selectedMode < 0) {
            showToast(getResources().getString(R.string.toast_schedule_popup_select_mode_error));
        } else {
            String startTime = startTimeView.getText().toString();
            if(startTime.equals("")) {
                showToast(getResources().getString(R.string.toast_schedule_popup_select_time_empty_error));
            } else {
                String endTime = endTimeView.getText().toString();
                if(endTime.equals("")) {
                    showToast(getResources().getString(R.string.toast_schedule_popup_select_time_empty_error));
                } else {
                    String stTemp = startTime.replace(":", "");
                    String etTemp = endTime.replace(":", "");
                    int startTimeValue = Integer.parseInt(stTemp);
                    int endTimeValue = Integer.parseInt(etTemp);
                    
                    if(startTimeValue >= endTimeValue) {
                        showToast(getResources().getString(R.string.toast_schedule_popup_select_time_over_error));
                    } else {
                        isAllow = isAllSchedulesValid();
                    }
                }
            }
        }
        
        return isAllow;
    }
    
    /**
     * Compares the current times with saved slots 0 to 4. A slot is only compared when its mode,
     * start and end keys all exist and it is not the slot being edited, so re-saving a slot never
     * clashes with its own old times. Returns false at the first overlap, leaving that toast on
     * screen.
     */
    private boolean isAllSchedulesValid() {
        boolean isValid = false;
        
        for(int i = 0; i < 5; i++) {
            String savedString = prefs.getString(PrefKeys.scheduleModeKeys[i], null);
            String savedST = prefs.getString(PrefKeys.scheduleStartTimeKeys[i], null);
            String savedET = prefs.getString(PrefKeys.scheduleEndTimeKeys[i], null);
            if(savedString != null && savedST != null && savedET != null) {
                if(selectedMode != -1 && scheduleIndex != i) {
                    if(!isTimeRangeValid(savedST, savedET)) {
                        return isValid;
                    }
                }
            }
        }

        isValid = true;
        return isValid;
    }
    
    /**
     * Fills the views only when all three keys exist; otherwise selectedMode stays -1. The delete
     * button is only made visible here, for an existing slot. A saved mode outside 0 to 7 hides
     * every background and leaves selectedMode unchanged.
     */
    private void loadSchedule() {
        DebugLog.print(tag, "setColorModeSelected");
        
        String savedString = prefs.getString(PrefKeys.scheduleModeKeys[scheduleIndex], null);
        String savedST = prefs.getString(PrefKeys.scheduleStartTimeKeys[scheduleIndex], null);
        String savedET = prefs.getString(PrefKeys.scheduleEndTimeKeys[scheduleIndex], null);
        
        if(savedString != null && savedST != null && savedET != null) {
            int savedMode = Integer.parseInt(savedString);
            startTimeView.setText(savedST);
            endTimeView.setText(savedET);
            deleteButton.setVisibility(View.VISIBLE);
            
            for(int i = 0; i < 8; i++) {
                if(i == savedMode) {
                    modeBackgrounds[i].setVisibility(View.VISIBLE);
                    selectedMode = savedMode;
                } else {
                    modeBackgrounds[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        
        DebugLog.print(tag, "onClick");
            
        switch(v.getId()) {

            case R.id.rl_color_schedule_mode_1:
                setSelectedMode(0);
                break;
            case R.id.rl_color_schedule_mode_2:
                setSelectedMode(1);
                break;
            case R.id.rl_color_schedule_mode_3:
                setSelectedMode(2);
                break;
            case R.id.rl_color_schedule_mode_4:
                setSelectedMode(3);
                break;
            case R.id.rl_color_schedule_mode_5:
                setSelectedMode(4);
                break;
            case R.id.rl_color_schedule_mode_6:
                setSelectedMode(5);
                break;
            case R.id.rl_color_schedule_mode_7:
                setSelectedMode(6);
                break;
            case R.id.rl_color_schedule_mode_8:
                setSelectedMode(7);
                break;
                
            case R.id.tv_color_schedule_start_time:
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                (new TimePickerDialog(this, startTimeListener, hour, minute, true)).show();
                break;
            case R.id.tv_color_schedule_end_time:
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                (new TimePickerDialog(this, endTimeListener, hour, minute, true)).show();
                break;
                
            // Delete returns RESULT_CANCELED with just the slot index.
            case R.id.btn_color_schedule_delete:
                Intent mIntent = new Intent();
                mIntent.putExtra("COLOR_SCHEDULE_INDEX", scheduleIndex);
                setResult(RESULT_CANCELED, mIntent);
                finish();
                break;
            // On success this returns result code 1 with the index, the mode and both "HH:MM"
            // strings. On failure the activity stays open and the toast explains why.
            case R.id.btn_color_schedule_select:
                if(checkFields()) {
                    Intent intObj = new Intent();
                    intObj.putExtra("COLOR_SCHEDULE_INDEX", scheduleIndex);
                    intObj.putExtra("COLOR_SCHEDULE_SELECTED_MODE", selectedMode);
                    intObj.putExtra("COLOR_SCHEDULE_START_TIME", startTimeView.getText().toString());
                    intObj.putExtra("COLOR_SCHEDULE_END_TIME", endTimeView.getText().toString());
                    setResult(1, intObj);
                    finish();
                }
                break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        DebugLog.print(tag, "onCreate");
        
        // The layout must be set before bindViews looks up views, and prefs and scheduleIndex must
        // be set before initView, because loadSchedule reads both.
        setContentView(R.layout.activity_color_schedule);
        prefs = getSharedPreferences("E2ST_BLUE_LIGHT_PRO", Context.MODE_PRIVATE);
        this.scheduleIndex = getIntent().getIntExtra("COLOR_SCHEDULE_INDEX", 0);
        
        bindViews();
        initView();
            
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending toast so it does not keep showing after the screen is left.
        if(toast != null) {
            toast.cancel();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
}
