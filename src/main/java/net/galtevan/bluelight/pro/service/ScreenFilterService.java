package net.galtevan.bluelight.pro.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.galtevan.bluelight.pro.R;
import net.galtevan.bluelight.pro.activity.MainActivity;
import net.galtevan.bluelight.pro.classes.BlueLightApplication;
import net.galtevan.bluelight.pro.constants.PrefKeys;
import net.galtevan.bluelight.pro.util.DebugLog;
import net.galtevan.bluelight.pro.util.ThemeResources;

/**
 * <b>Background Service Class</b><br>
 * <p>
 * This is service which enable blue light screen filter with
 * transparent view and draws color over the screen.
 * It runs as a foreground service with an ongoing notification.
 */
public class ScreenFilterService extends Service {
    /*
     * 애플리케이션 Context (static 참조)
     */
    public static Context appContext;
    /*
     * 로그에서 표시될 TAG
     */
    private final String TAG = "ScreenFilterService";
    /*
     * 블루 라이트 필터 전체 스크린에 보여줄 View
     */
    private static View screenView;
    /*
     * SharedPreferences 참조
     */
    private static SharedPreferences prefs;
    /*
     * LayoutParams 참조를 위거
     */
    private WindowManager.LayoutParams layoutParams;
    /*
     * WindowManager, LayoutParams 참조
     * screenView 를 windowManager 에 addView 하고 삭제한다.
     */
    private WindowManager windowManager;
    /*
     * NotificationManager 참조
     */
    private NotificationManager notificationManager;
    /*
     * Notification 참조
     */
    private static Notification currentNotification;
    /*
     * Component, Activity, Fragment 에서 서비스에 접근하기 위한 Binder 객체참조
     */
    private final IBinder binder = new ServiceBinder();
    /*
     * 블루 라이트 스케줄 ON/OFF Runnable 객체를 위한 handler 객체
     */
    private final Handler handler = new Handler();
    /*
     * 현재 시간이 블루 라이트 스케줄 시간에 포함되는지 체크하기 위해 1초에 한번씩 실행하는 Runnable 객체 참조
     */
    private Runnable scheduleRunnable;
    /*
     * 스케줄 Runnable 의 반복 실행 여부
     */
    private boolean scheduleRunning = false;
    /*
     * 블루 라이트 스케줄 범위에 포함되는지 확인하는 boolean 변수
     */
    private boolean scheduleActive = false;
    /*
     * 저장된 스케줄 중 현재 시간에 해당하는 스케줄의 index 값을 저장할 변수
     * lastScheduleIndex 와 달라야지만 블루 라이트 값을 바꾼다.
     */
    private int scheduleIndex = 0;
    /*
     * 마지막 스케줄의 Index 값을 저장할 변수
     */
    private int lastScheduleIndex = -1;

    /**
     * 새로운 서비스가 시작 되었을 때 호출되는 메소드
     *
     * @param intent    서비스를 시작하기 위한 intent 객체
     * @param flags      서비스를 시작하기 위한 flags값
     * @param startId 서비스가 시작될번호
     * @return START_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.print(TAG, "onStartCommand");
        ensureInitialized();

        // onCreate normally sets these fields before onStartCommand runs. These null checks
        // rebuild them if the static view has been cleared.
        if (screenView == null) {
            screenView = new ScreenView(appContext);
        }

        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams(
                    // 블루라이트 창의 넓이
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    // 블루라이트 창의 높이
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    // 타입 "TYPE_SYSTEM_OVERLAY" : 다른 화면 위에
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    // 화면 전체에 배치
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            // 다른 앱의 터치를 막지 않게
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            // 포커스를 받지 않게
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    // format
                    PixelFormat.TRANSLUCENT);
        }

        // addView is called only when the window manager is fetched for the first time, so the
        // same view is never added twice.
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.addView(screenView, layoutParams);
        }

        if(notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        // Every start refreshes the notification and calls startForeground, which keeps the
        // service in the foreground.
        refreshNotification();

        // START_STICKY asks the system to recreate the service after it kills it.
        return START_STICKY;
    }

    /**
     * 최초 bind 만 실행되었을 때 할 일을 설정하는 메소드
     *
     * @param intent Not used,
     * @return binder 를 return 한다.
     */
    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.print(TAG, "onBind");
        return binder;
    }

    /**
     * ServiceBinder, Service 의 바인더 역할
     * binder.getService 로 서비스 객체를 가져온다.
     */
    public class ServiceBinder extends Binder {
        public ScreenFilterService getService() {
            return ScreenFilterService.this;
        }
    }

    /**
     * 서비스가 생성될 때 실행되는 메소드
     * 서비스가 생성되었다는 로그를 보여주며
     * restartAlarm 을 해재한다.
     * 또한 전역변수의 초기화를 진행한다.
     * windowManager 에 blueLightFilter View 를 붙여준다.
     * 블루 라이트 스케줄 기능이 ON 되어 있을 시에스케줄 서비스를 시작한다.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.print(TAG, "onCreate");

        // restart Alarm 해재
        unregisterRestartAlarm();

        // 초기화
        ensureInitialized();

        // 블루라이트필터 화면
        screenView = new ScreenView(appContext);

        //창에 띄울 view 객체, layout설정
        layoutParams = new WindowManager.LayoutParams(
                // 블루라이트 창의 넓이
                ViewGroup.LayoutParams.MATCH_PARENT,
                // 블루라이트 창의 높이
                ViewGroup.LayoutParams.MATCH_PARENT,
                // 타입 "TYPE_SYSTEM_OVERLAY" : 다른 화면 위에
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                // 화면 전체에 배치
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        // 다른 앱의 터치를 막지 않게
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        // 포커스를 받지 않게
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                // format
                PixelFormat.TRANSLUCENT);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(screenView, layoutParams);

        // 저장된 블루라이트 스케줄 사용중일 시 스케줄 타이머 서비스를 시작한다.
        if (prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_SCHEDULE", false)) {
            startScheduleTimer();
        }
    }

    /**
     * 서비스가 파괴될 때 실행될 메소드
     * 서비스가 파괴되었다는 로그 표시
     * 블루라이트 필터필터 화면 제거한다
     * 블루 라이트 스케줄 타이머 서비스를 멈춘다
     * RestartAlarm 을 등록한다.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.print(TAG, "onDestroy");

        // 서비스가 파괴될때 윈도우ㅣ매니자에서 필터 뷰를 삭제한다.
        if (screenView != null) {
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            // The view is removed from the window manager before the static reference is cleared.
            // Otherwise the overlay window would remain attached with nothing left that points to
            // it.
            wm.removeView(screenView);
        }
        screenView = null;

        // 블루 라이트 스케줄 타이머 서비스 정지
        stopScheduleTimer();

        // Restart Alarm 등록
        registerRestartAlarm();
    }

    /**
     * 서비스를 다시 시작하기 위한 알람을 1초 간격으로 등록한다.
     */
    private void registerRestartAlarm() {
        DebugLog.print(TAG, "registerRestartAlarm");
        Intent restartInten = new Intent(this, ScreenFilterRestartReceiver.class);
        restartInten.setAction("bluelight.pro.intent.action.ACTION_RESTART_APP");
        PendingIntent restartPendingInten = PendingIntent.getBroadcast(this, 0, restartInten, 0);
        // The first alarm fires 1000 ms from now on the elapsed-realtime clock and then repeats
        // every 1000 ms, waking the device, until it is cancelled.
        long firstTime = SystemClock.elapsedRealtime() + 1000;
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000, restartPendingInten);
    }

    /**
     * 등록된 재시작 알람을 해제한다.
     */
    private void unregisterRestartAlarm() {
        DebugLog.print(TAG, "unregisterRestartAlarm");
        // The Intent must match the one in registerRestartAlarm (same component and action,
        // request code 0) so that cancel finds the same PendingIntent.
        Intent restartInten = new Intent(this, ScreenFilterRestartReceiver.class);
        restartInten.setAction("bluelight.pro.intent.action.ACTION_RESTART_APP");
        PendingIntent restartPendingInten = PendingIntent.getBroadcast(this, 0, restartInten, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(restartPendingInten);
    }

    /**
     * 블루 라이트 스케줄 서비스를 시작하는 메소드
     * 스케줄 서비스가 작동함을 표시
     * 스케줄 서비스가 가동중임을 알린다.
     * 현재 시간이 스케줄 범위 안에 있는지 체크하는 Runnable 객체 정의
     * Runnable 객체를 실행
     */
    private void startScheduleTimer() {

        // BlueLight Schedule Service 를 실행한다.
        scheduleRunning = true;
        DebugLog.print(TAG, "startScheduleService");

        // Runnable 객체를 설정하여 1초 마다 checkSchedule 을 실행하게 한다.
        scheduleRunnable = new Runnable() {
            @Override
            public void run() {
                // scheduleRunning 값이 살아있을 시, 1초후 다시 실행되록 예약한다.
                if (scheduleRunning) {
                    handler.postDelayed(this, 1000);
                }
                // 블루라이트 필터 스케줄이 켜진 상태일 시 1초 마다 체크코드를 실행시킨다.
                if (prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_SCHEDULE", false)) {
                    checkSchedule();
                }
            }
        };

        // scheduleRunning 값이 살아있을 시 1초 뒤에 run을 실행한다.
        if (scheduleRunning) {
            handler.postDelayed(scheduleRunnable, 1000);
        }
    }

    /**
     * 스케줄러 서비스를 멈추는 메소드
     * 스케줄러 서비스를 중단함을 표시한다.
     * handler 객채가 존재 할 시, 현재 동작중인 runnable 객채 를 삭제한다.
     * 만약 블루라이트 필터가 실행중일시 블루라이트 필터를 숨긴다.
     */
    private void stopScheduleTimer() {
        DebugLog.print(TAG, "stopScheduleService");
        scheduleRunning = false;
        scheduleActive = false;
        // Resetting the last index to -1 makes the next matching schedule count as a change, so it
        // shows the filter even if it is the same slot as before the timer was stopped.
        lastScheduleIndex = -1;

        if (handler != null) {
            // Removing the pending runnable, together with scheduleRunning = false, stops the
            // chain of reposts in startScheduleTimer.
            handler.removeCallbacks(scheduleRunnable);
        }

        if (prefs.getBoolean("PREF_BLUE_LIGHT_FILTER_ON", false)) {
            hideBlueLightFilter();
        }
    }

    /**
     * 스케줄 작동 코드를 실행하는 메소드
     * 저장된 5개의 스케줄 중 값이 모두 세팅되어 있고
     * 현재시간이 스케줄 시작/종료 시간 안에 포함되는 스케줄을 찾는다.
     * 범위 안에 들어온 다면 해당 스케줄의 Index값을 저장하고,
     * 마지막 인덱스값과 다를 경우만(참고 -1은 기본값이고 0,1,2,3.. 은 마지막 스케줄의 index 번호) 블루라이트를 설정한다.
     * 현재 시간이 스케줄 범위 안에 포함되지 않는 다면 일단 꺼 주도록 한다.
     */
    private void checkSchedule() {
        DebugLog.print(TAG, "checkSchedule");
        // The flag is cleared at the start of every check. It is set again only when some complete
        // schedule covers the current time, and redrawScreen and onDraw read it.
        scheduleActive = false;
        // Five schedule slots are checked in order. A slot with any missing mode, start or end
        // value is skipped.
        for (int i = 0; i < 5; i++) {
            String scheduleModeValue = prefs.getString(PrefKeys.scheduleModeKeys[i], null);
            String scheduleStartTimeValue = prefs.getString(PrefKeys.scheduleStartTimeKeys[i], null);
            String scheduleEndTimeValue = prefs.getString(PrefKeys.scheduleEndTimeKeys[i], null);

            if (scheduleModeValue == null || scheduleStartTimeValue == null || scheduleEndTimeValue == null) {
                continue;
            }

            // The loop exits early only when the matching slot differs from the last applied one,
            // so the filter is shown once per change of slot rather than every second. If the same
            // slot still matches, the loop goes on, and a later matching slot can change
            // scheduleIndex without calling showBlueLightFilter.
            if (isTimeInRange(scheduleStartTimeValue, scheduleEndTimeValue)) {
                scheduleActive = true;
                DebugLog.print(TAG, "setFilter");
                scheduleIndex = i;
                if (lastScheduleIndex != scheduleIndex) {
                    lastScheduleIndex = scheduleIndex;
                    showBlueLightFilter();
                    break;
                }
            }
        }

        // If no slot covers the current time, the filter is hidden, but only when it is stored as
        // on. This keeps the preference from being written every second.
        if (!scheduleActive) {
            // The slot that ended counts as a change when its time comes around again.
            lastScheduleIndex = -1;
            // 블루라이트 실행되어 있는지 체크하고 만약 ON일시 hideBlueLightFilter 메소드를 실행하여 ON값을 OFF로 변경한다
            if (prefs.getBoolean("PREF_BLUE_LIGHT_FILTER_ON", false)) {
                hideBlueLightFilter();
            }
        }
    }

    /**
     * Notification 을 새로 고침하는 메소드
     * 현재 Notification 의 모드에 따라 사용할 Notification 을 생성하고 실행한다.
     */
    public void refreshNotification() {
        DebugLog.print(TAG, "refreshNotification");
        ensureInitialized();

        // The mode values are 0 normal, 1 schedule, 2 color and 3 quick app. Any other stored
        // value falls back to normal.
        int blueLightNotificationMode = prefs.getInt("PREF_BLUE_LIGHT_NOTIFICATION_MODE", 0);
        switch(blueLightNotificationMode) {
            case 0:
                currentNotification = createNormalModeNotification();
                break;
            case 1:
                currentNotification = createScheduleModeNotification();
                break;
            case 2:
                currentNotification = createColorModeNotification();
                break;
            case 3:
                currentNotification = createQuickAppModeNotification();
                break;
            default:
                // 오류가 생겼을 시 ,기본값(일반 모드)으로 설정한다.
                currentNotification = createNormalModeNotification();
                break;
        }

        if (notificationManager != null) {
            notificationManager.notify(1007, currentNotification);
        }

        // The same id 1007 is used for notify and startForeground, so both update a single ongoing
        // notification.
        startForeground(1007, currentNotification);
    }

    /**
     * 현재 시간이 세팅된 블루 라이트 스케줄 시간에 포함되었는지 확인하는 메소드
     *
     * @param startTime 시작 시간 (HH:mm)
     * @param endTime   종료 시간 (HH:mm)
     * @return 현재 시간이 시작/종료 시간 사이에 있으면 true
     */
    private boolean isTimeInRange(String startTime, String endTime) {
        // Times are compared as HHmm numbers. For example, "22:30" becomes 2230, and at 22:45 the
        // current value is 2245, which falls inside 2230 to 2359.
        String cleanStartTime = startTime.replace(":", "");
        String cleanEndTime = endTime.replace(":", "");

        // A time string without digits, or with other characters besides ':', throws
        // NumberFormatException.
        int startTimeInt = Integer.parseInt(cleanStartTime);
        int endTimeInt = Integer.parseInt(cleanEndTime);

        // The current time is formatted as 24-hour HHmm so that it can be compared with the stored
        // times as an int.
        String currentTime = new SimpleDateFormat("HHmm", Locale.getDefault()).format(new Date());
        int currentTimeInt = Integer.parseInt(currentTime);

        // 현재 시간이 시작/종료 시간 사이에 있는지 확인합니다.
        return (currentTimeInt >= startTimeInt && currentTimeInt <= endTimeInt);
    }

    /**
     * 블루 라이트 필터 화면을 보이게 하는 메소드
     * 필터 화면이 없으면 새로 만들고, 보이게 한 뒤 다시 그린다.
     * 블루라이트 필터 동작 값을 ON 으로 저장한다.
     */
    private void showBlueLightFilter() {
        DebugLog.print(TAG, "visibleBlueLightFilter");

        // This creates a view that is never added to the window manager. Only a view already
        // attached through onCreate or onStartCommand is actually seen on screen.
        if (screenView == null) {
            screenView = new ScreenView(this);
        }

        screenView.setVisibility(View.VISIBLE);
        screenView.invalidate();

        // 블루라이트 필터 동작 표시
        enablePref("PREF_BLUE_LIGHT_FILTER_ON");
    }

    /**
     * 블루 라이트 필터 화면을 숨기는 메소드
     * 블루라이트 필터 동작 값을 OFF 로 저장한다.
     */
    private void hideBlueLightFilter() {
        DebugLog.print(TAG, "invisibleBlueLightFilter");

        // 화면 안보이게 하기
        if (screenView != null) {
            screenView.setVisibility(View.GONE);
        }

        // 블루라이트 강제로 OFF로
        disablePref("PREF_BLUE_LIGHT_FILTER_ON");
    }

    /**
     * Notification 이 NORMAL_MODE 일시 만드는 객체
     * blueLightMode 에 따라서 다른 버튼을 활성/비활성화 해준다.
     * 색상도 blueLightMode 에 따라서 바뀐다.
     *
     * @return 새로 만들어진 notification 객체 반환
     */
    private Notification createNormalModeNotification() {
        DebugLog.print(TAG, "createNotificationNormalMode");

        RemoteViews contentViews = new RemoteViews(
                getPackageName(),
                R.layout.notification_normal_mode);

        Intent changeColorInten = new Intent("bluelight.pro.intent.action.ACTION_NOTIFICATION_CHANGE_COLOR_MODE");
        PendingIntent changeColorPendingInten = PendingIntent.getBroadcast(
                appContext,
                200,
                changeColorInten,
                0);
        Intent blueLightEnableInten = new Intent("bluelight.pro.intent.action.ACTION_ENABLE_BLUE_LIGHT_FILTER");
        PendingIntent blueLightEnablePendingInten = PendingIntent.getBroadcast(
                appContext,
                201,
                blueLightEnableInten,
                0);
        Intent MainActivityInten = new Intent(appContext, MainActivity.class);
        PendingIntent MainActivityPendingInten = PendingIntent.getActivity(
                appContext,
                202,
                MainActivityInten,
                0);
        Intent changeModeInten = new Intent("bluelight.pro.intent.action.ACTION_NOTIFICATION_CHANGE_QUICK_APP_MODE");
        PendingIntent changeModePendingInten = PendingIntent.getBroadcast(
                appContext,
                203,
                changeModeInten,
                0);

        contentViews.setOnClickPendingIntent(R.id.rl_notification_change_color_mode, changeColorPendingInten);
        contentViews.setOnClickPendingIntent(R.id.rl_notification_blue_light_enable, blueLightEnablePendingInten);
        contentViews.setOnClickPendingIntent(R.id.rl_notification_setting, MainActivityPendingInten);
        contentViews.setOnClickPendingIntent(R.id.rl_notification_quick_app_mode, changeModePendingInten);

        // The quick app button in the notification is shown only while quick apps are enabled.
        if (!prefs.getBoolean("PREF_ENABLE_QUICK_APP", false)) {
            contentViews.setViewVisibility(R.id.rl_notification_quick_app_mode, View.GONE);
        } else {
            contentViews.setViewVisibility(R.id.rl_notification_quick_app_mode, View.VISIBLE);
        }

        int blueLightModeIndex = prefs.getInt("PREF_COLOR_MODE_CHECKED_INDEX", 0);
        int iconBgColor = ThemeResources.getModeColor(
                getApplicationContext(),
                blueLightModeIndex);

        DebugLog.print(TAG, "createNotificationNormalMode index : " + blueLightModeIndex);
        contentViews.setInt(R.id.iv_notification_color_mode_background, "setBackgroundColor", iconBgColor);
        contentViews.setInt(R.id.iv_notification_checked_color_mode, "setImageResource", R.drawable.icon_color_bg);
        // 색상 모드 아이콘 drawable 은 모드 순서대로 연속된 리소스 id 를 가진다.
        contentViews.setInt(R.id.iv_notification_checked_color_mode, "setImageResource", R.drawable.icon_color_mode_1 + blueLightModeIndex);

        if (prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_FILTER", false)) {
            contentViews.setInt(R.id.iv_notification_blue_light_enable_icon, "setImageResource", R.drawable.icon_notification_blue_light_on);
        } else {
            contentViews.setInt(R.id.iv_notification_blue_light_enable_icon, "setImageResource", R.drawable.icon_notification_blue_light_off);
        }

        return buildNotification(contentViews);
    }

    /**
     * Notification 이 COLOR_MODE 일시 만드는 객체
     * 이모티콘 아이콘을 클릭시 해당 색상으로 바로 선택되게끔 클릭 이벤트를 붙여준다.
     *
     * @return 새로 만들어진 notification 객체 반환
     */
    private Notification createColorModeNotification() {
        DebugLog.print(TAG, "createNotificationColorMode");

        RemoteViews contentViews = new RemoteViews(
                getPackageName(),
                R.layout.notification_color_mode);

        Intent backInten = new Intent("bluelight.pro.intent.action.ACTION_REFRESH_BEFORE_NOTIFICATION");
        PendingIntent backPendingInten = PendingIntent.getBroadcast(
                appContext,
                100,
                backInten,
                0);

        contentViews.setOnClickPendingIntent(R.id.iv_notification_color_mode_back, backPendingInten);

        Intent baseInten = new Intent("bluelight.pro.intent.action.ACTION_NOTIFICATION_SELECT_COLOR_MODE");
        baseInten.putExtra("ACTION_EXTRA_VALUE", 0);
        // Request codes 301 to 308 keep the eight PendingIntents separate. They share the same
        // action and differ only in their extra, and extras do not make PendingIntents distinct,
        // so with a shared request code they would all carry one extra.
        PendingIntent basePendingInten = PendingIntent.getBroadcast(appContext, 301, baseInten, 0);

        Intent workInten = new Intent("bluelight.pro.intent.action.ACTION_NOTIFICATION_SELECT_COLOR_MODE");
        workInten.putExtra("ACTION_EXTRA_VALUE", 1);
        PendingIntent workPendingInten = PendingIntent.getBroadcast(appContext, 302, workInten, 0);

        Intent cureInten = new Intent("bluelight.pro.intent.action.ACTION_NOTIFICATION_SELECT_COLOR_MODE");
        cureInten.putExtra("ACTION_EXTRA_VALUE", 2);
        PendingIntent curePendingInten = PendingIntent.getBroadcast(appContext, 303, cureInten, 0);

        Intent angryInten = new Intent("bluelight.pro.intent.action.ACTION_NOTIFICATION_SELECT_COLOR_MODE");
        angryInten.putExtra("ACTION_EXTRA_VALUE", 3);
        PendingIntent angryPendingInten = PendingIntent.getBroadcast(appContext, 304, angryInten, 0);

        Intent sleepInten = new Intent("bluelight.pro.intent.action.ACTION_NOTIFICATION_SELECT_COLOR_MODE");
        sleepInten.putExtra("ACTION_EXTRA_VALUE", 4);
        PendingIntent sleepPendingInten = PendingIntent.getBroadcast(appContext, 305, sleepInten, 0);

        Intent eatInten = new Intent("bluelight.pro.intent.action.ACTION_NOTIFICATION_SELECT_COLOR_MODE");
        eatInten.putExtra("ACTION_EXTRA_VALUE", 5);
        PendingIntent eatPendingInten = PendingIntent.getBroadcast(appContext, 306, eatInten, 0);

        Intent toiletInten = new Intent("bluelight.pro.intent.action.ACTION_NOTIFICATION_SELECT_COLOR_MODE");
        toiletInten.putExtra("ACTION_EXTRA_VALUE", 6);
        PendingIntent toiletPendingInten = PendingIntent.getBroadcast(appContext, 307, toiletInten, 0);

        Intent sunshineInten = new Intent("bluelight.pro.intent.action.ACTION_NOTIFICATION_SELECT_COLOR_MODE");
        sunshineInten.putExtra("ACTION_EXTRA_VALUE", 7);
        PendingIntent sunshinePendingInten = PendingIntent.getBroadcast(appContext, 308, sunshineInten, 0);

        contentViews.setOnClickPendingIntent(R.id.iv_base, basePendingInten);
        contentViews.setOnClickPendingIntent(R.id.iv_work, workPendingInten);
        contentViews.setOnClickPendingIntent(R.id.iv_cure, curePendingInten);
        contentViews.setOnClickPendingIntent(R.id.iv_angry, angryPendingInten);
        contentViews.setOnClickPendingIntent(R.id.iv_sleep, sleepPendingInten);
        contentViews.setOnClickPendingIntent(R.id.iv_eat, eatPendingInten);
        contentViews.setOnClickPendingIntent(R.id.iv_toilet, toiletPendingInten);
        contentViews.setOnClickPendingIntent(R.id.iv_sunshine, sunshinePendingInten);

        return buildNotification(contentViews);
    }

    /**
     * Notification 이 SCHEDULE_MODE 일시 만드는 객체
     * 1) 블루라이트 스케줄 기능을 활성화 하는 클릭 이벤트
     * 2) 앱 설정화면을 띄우는 클릭 이벤트
     * 3) QuickApp 화면을 띄우는 클릭 이벤트
     * 각각 연결하고 아이콘을 바꾼다.
     *
     * @return 새로 만들어진 notification 객체 반환
     */
    private Notification createScheduleModeNotification() {

        DebugLog.print(TAG, "createNotificationScheduleMode");

        // ContentView 구성하기
        RemoteViews contentViews = new RemoteViews(
                getPackageName(),
                R.layout.notification_schedule_mode);

        // Notification Layout 의 클릭 이벤트 설정하기
        Intent blueLightScheduleEnableInten = new Intent("bluelight.pro.intent.action.ACTION_ENABLE_BLUE_LIGHT_SCHEDULE");
        // Request codes 201 to 203 are the same as in the normal mode notification, where they
        // belong to different actions. Because the Intents differ in action, the system still
        // keeps them as separate PendingIntents.
        PendingIntent blueLightScheduleEnablePendingInten = PendingIntent.getBroadcast(
                appContext,
                201,
                blueLightScheduleEnableInten,
                0);
        Intent MainActivityInten = new Intent(appContext, MainActivity.class);
        PendingIntent MainActivityPendingInten = PendingIntent.getActivity(
                appContext,
                202,
                MainActivityInten,
                0);
        Intent changeColorModeInten = new Intent("bluelight.pro.intent.action.ACTION_NOTIFICATION_CHANGE_QUICK_APP_MODE");
        PendingIntent changeColorModePendingInten = PendingIntent.getBroadcast(
                appContext,
                203,
                changeColorModeInten,
                0);
        
        contentViews.setOnClickPendingIntent(R.id.rl_notification_blue_light_schedule_enable, blueLightScheduleEnablePendingInten);
        contentViews.setOnClickPendingIntent(R.id.rl_notification_schedule_setting, MainActivityPendingInten);
        contentViews.setOnClickPendingIntent(R.id.rl_notification_schedule_quick_app_mode, changeColorModePendingInten);

        if(!prefs.getBoolean("PREF_ENABLE_QUICK_APP", false)) {
            contentViews.setViewVisibility(R.id.rl_notification_schedule_quick_app_mode, View.GONE);
        } else {
            contentViews.setViewVisibility(R.id.rl_notification_schedule_quick_app_mode, View.VISIBLE);
        }

        if(prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_SCHEDULE", false)){
            contentViews.setInt(R.id.iv_notification_blue_light_schedule_enable_icon, "setImageResource", R.drawable.icon_notification_blue_light_on);
        } else {
            contentViews.setInt(R.id.iv_notification_blue_light_schedule_enable_icon, "setImageResource", R.drawable.icon_notification_blue_light_off);
        }

        return buildNotification(contentViews);
    }

    /**
     * Notification 이 QUICK_APP_MODE 일시 만드는 객체
     * 1) 이전 화면을 다시 띄위는 클릭 이벤트
     * 2) Flash Light 기능이 켜져 있으면 Flash Light 클릭 이벤트
     * 3) 저장된 Quick App 의 아이콘과 실행 클릭 이벤트
     * 설치되어 있지 않은 Quick App 은 저장값을 지운다.
     *
     * @return 새로 만들어진 notification 객체 반환
     */
    private Notification createQuickAppModeNotification() {
        DebugLog.print(TAG, "createNotificationQuickAppMode");

        RemoteViews contentViews = new RemoteViews(
                getPackageName(),
                R.layout.notification_quick_app_mode);

        Intent backInten = new Intent("bluelight.pro.intent.action.ACTION_REFRESH_BEFORE_NOTIFICATION");
        PendingIntent backPendingInten = PendingIntent.getBroadcast(
                appContext,
                100,
                backInten,
                0);
        contentViews.setOnClickPendingIntent(R.id.rl_quick_app_mode_back, backPendingInten);

        if(prefs.getBoolean("PREF_ENABLE_FLASH_LIGHT", false)){
            Intent flashLightInten = new Intent("bluelight.pro.intent.action.ACTION_NOTIFICATION_SELECT_QUICK_APP_FLASH_LIGHT");
            PendingIntent flashLightPendingInten = PendingIntent.getBroadcast(
                    appContext,
                    400,
                    flashLightInten,
                    0);
            contentViews.setOnClickPendingIntent(R.id.rl_quick_app_flash_light, flashLightPendingInten);
        } else {
            contentViews.setViewVisibility(R.id.rl_quick_app_flash_light, View.GONE);
        }

        int[] quickAppIdArr = {
                R.id.rl_quick_app_0,
                R.id.rl_quick_app_1,
                R.id.rl_quick_app_2,
                R.id.rl_quick_app_3,
                R.id.rl_quick_app_4
        };

        int[] quickAppIdIconArr = {
                R.id.iv_quick_app_icon_0,
                R.id.iv_quick_app_icon_1,
                R.id.iv_quick_app_icon_2,
                R.id.iv_quick_app_icon_3,
                R.id.iv_quick_app_icon_4
        };

        PackageManager packageManager = appContext.getPackageManager();
        // Each stored quick app package name is looked up among the installed packages.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

        for (int i = 0; i < 5; i++) {
            String quickAppPackageNameValue = prefs.getString(PrefKeys.quickAppKeys[i], null);
            if (quickAppPackageNameValue != null) {
                boolean appMissing = true;
                for (PackageInfo packageInfo : packageInfoList) {
                    ApplicationInfo ai = packageInfo.applicationInfo;

                    if (packageInfo.packageName.equals(quickAppPackageNameValue)) {
                        appMissing = false;

                        // Any kind of icon (bitmap, adaptive, vector) is drawn into a bitmap of
                        // its own size.
                        Drawable iconDrawable = ai.loadIcon(appContext.getPackageManager());
                        Bitmap icon = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        iconDrawable.setBounds(0, 0, icon.getWidth(), icon.getHeight());
                        iconDrawable.draw(new Canvas(icon));
                        contentViews.setImageViewBitmap(quickAppIdIconArr[i], icon);
                        contentViews.setViewVisibility(quickAppIdArr[i], View.VISIBLE);

                        break;
                    }
                }
                // A stored package that is no longer installed is cleared with commit, so the
                // second loop below already sees null for that slot.
                if (appMissing) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(PrefKeys.quickAppKeys[i], null);
                    editor.commit();
                    contentViews.setViewVisibility(quickAppIdArr[i], View.GONE);
                }
            } else {
                contentViews.setViewVisibility(quickAppIdArr[i], View.GONE);
            }
        }

        int enableQuickAppCount = 0;
        for (int i = 0; i < 5; i++) {
            String quickAppPackageNameValue = prefs.getString(PrefKeys.quickAppKeys[i], null);
            if (quickAppPackageNameValue != null) {
                // Request codes 401 to 405 keep each slot's PendingIntent separate. An empty slot
                // opens MainActivity instead.
                Intent quickInten = packageManager.getLaunchIntentForPackage(
                        prefs.getString(PrefKeys.quickAppKeys[i], null));
                PendingIntent quickPendingInten = PendingIntent.getActivity(
                        appContext,
                        401 + i,
                        quickInten,
                        0);
                contentViews.setOnClickPendingIntent(quickAppIdArr[i], quickPendingInten);
                enableQuickAppCount++;
            } else {
                Intent mainActivityInten = new Intent(appContext, MainActivity.class);
                PendingIntent mainActivityPendingInten = PendingIntent.getActivity(
                        appContext,
                        401 + i,
                        mainActivityInten,
                        0);
                contentViews.setOnClickPendingIntent(quickAppIdArr[i], mainActivityPendingInten);
            }
        }

        // The empty placeholder is shown only when none of the five slots holds an app.
        if (enableQuickAppCount < 1) {
            contentViews.setViewVisibility(R.id.rl_quick_app_empty, View.VISIBLE);
        } else {
            contentViews.setViewVisibility(R.id.rl_quick_app_empty, View.GONE);
        }

        return buildNotification(contentViews);
    }

    /**
     * 알림 아이콘 설정에 따라 Notification 을 생성한다.
     * 알림 아이콘이 꺼져 있으면 우선순위를 최저(-2)로 설정한다.
     * @return 새로만들어진 Notification
     */
    private Notification buildNotification(RemoteViews rv) {
        Notification notification;
        // The two branches differ only in priority. When the icon setting is off, the priority is
        // set to the lowest.
        if (prefs.getBoolean("PREF_ENABLE_NOTIFICATION_ICON", false)) {
            notification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.icon_notification)
                    .setContent(rv)
                    .setContentTitle("Night Shade")
                    .setContentText("This is an app for blocking Blue Light")
                    .build();

            // NO_CLEAR 설정을 추가하여 사용자가 지울 수 없도록 한다.
            notification.flags |= Notification.FLAG_NO_CLEAR;
        } else {
            notification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.icon_notification)
                    .setContent(rv)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentTitle("Night Shade")
                    .setContentText("This is an app for blocking Blue Light")
                    .build();
            // NO_CLEAR 설정을 추가하여 사용자가 지울 수 없도록 한다.
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        return notification;
    }

    /**
     * enablePref
     * key 값이 false 이면 true 로 저장한다.
     *
     * @param key enable 시킬 key 값
     */
    private void enablePref(String key) {
        ensureInitialized();
        DebugLog.print(TAG, "[Enable Pref Value] " + key);
        // The value is written only when it is not already true, which avoids a write on every
        // call.
        if (!prefs.getBoolean(key, false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, true);
            editor.apply();
        }
    }

    /**
     * disablePref
     * key 값이 true 이면 false 로 저장한다.
     *
     * @param key disable 시킬 key 값
     */
    private void disablePref(String key) {
        ensureInitialized();
        DebugLog.print(TAG, "[Disable Pref Value] " + key);
        // The default of true means a key that is missing is still written as false.
        if (prefs.getBoolean(key, true)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, false);
            editor.apply();
        }
    }

    /**
     * appContext 와 prefs 가 없으면 초기화한다.
     */
    private void ensureInitialized() {
        // appContext and prefs are static, so they may already be set from an earlier instance of
        // the service.
        if (appContext == null) {
            appContext = BlueLightApplication.getAppContext();
        }

        if (prefs == null) {
            prefs = appContext.getSharedPreferences("E2ST_BLUE_LIGHT_PRO", MODE_PRIVATE);
        }
    }

    /**
     * 화면 전체에 필터 색상을 그리는 View
     */
    public class ScreenView extends View {
        private Canvas canvas;
        private Bitmap bitmap;

        public ScreenView(Context c) {
            super(c);
            DebugLog.print(TAG, "[ScreenView] ScreenView");
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            DebugLog.print(TAG, "[ScreenView] onAttachedToWindow");
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            DebugLog.print(TAG, "[ScreenView] onDetachedFromWindow");
        }

        /**
         * 스케줄 또는 필터가 켜져 있을 때만 필터 비트맵을 그린다.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            DebugLog.print(TAG, "[ScreenView] onDraw");

            // The bitmap is repainted on every draw so that changes to the mode or alpha take
            // effect after a plain invalidate().
            redrawScreen();

            // The schedule setting decides whether the overlay is drawn while a schedule range is
            // active; the manual filter setting decides otherwise. If neither holds, the view
            // draws nothing and stays transparent.
            if (scheduleActive) {
                if (prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_SCHEDULE", false)) {
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }
            } else {
                if (prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_FILTER", false)) {
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }
            }

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            DebugLog.print(TAG, "[ScreenView] onMeasure");
        }

        /**
         * 크기가 바뀌면 화면 크기에 맞는 비트맵을 새로 만든다.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            DebugLog.print(TAG, "[ScreenView] onSizeChanged");

            // Size changes only recreate the backing bitmap and canvas; onDraw must not run before
            // this, because redrawScreen and drawBitmap both use the bitmap field, which stays
            // null until the first size change.
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            redrawScreen();
        }

        /**
         * 현재 모드의 색상과 알파값으로 비트맵을 다시 칠한다.
         */
        private void redrawScreen() {

            DebugLog.print(TAG, "[ScreenView] reDraw");

            ensureInitialized();

            // 필터 색상 설정
            int modeIndex;

            if (scheduleActive) {
                // While a schedule is active the mode comes from that schedule's stored string,
                // not from the checked color mode. The string is parsed as an int and used to
                // index modeBackgroundArr, so it must be a whole number from 0 to 7.
                modeIndex = Integer.parseInt(prefs.getString(PrefKeys.scheduleModeKeys[scheduleIndex], null));
            } else {
                modeIndex = prefs.getInt("PREF_COLOR_MODE_CHECKED_INDEX", 0);
            }

            // Each mode keeps its own alpha under the key prefix plus the mode index, for example
            // "PREF_COLOR_MODE_ALPHA_VALUE3" for index 3. When none is saved it defaults to 0x11 *
            // 2 = 0x22 = 34 out of 255.
            int alphaValue = prefs.getInt("PREF_COLOR_MODE_ALPHA_VALUE" + modeIndex, 0x11 * 2);

            int selectedColor;
            int[] modeBackgroundArr = {
                    R.color.color_mode_base,
                    R.color.color_mode_work,
                    R.color.color_mode_cure,
                    R.color.color_mode_angry,
                    R.color.color_mode_sleep,
                    R.color.color_mode_eat,
                    R.color.color_mode_toilet,
                    R.color.color_mode_sunshine
            };

            // The mode index selects one of eight colors in the same order as the color mode
            // notification buttons (extras 0 to 7). An index outside 0 to 7 throws here.
            selectedColor = ThemeResources.getColor2(getApplicationContext(), modeBackgroundArr[modeIndex]);

            // The bitmap is cleared to fully transparent before the fill. Otherwise the
            // translucent colors from earlier redraws would pile up on top of each other.
            bitmap.eraseColor(Color.TRANSPARENT);
            // Only the red, green and blue parts of the resource color are kept, and the alpha is
            // replaced by the stored alpha value.
            canvas.drawColor(Color.argb(alphaValue,
                    Color.red(selectedColor),
                    Color.green(selectedColor),
                    Color.blue(selectedColor)));
        }
    }

    public void enableBlueLightSchedule() {
        DebugLog.print(TAG, "enableBlueLightSchedule");
        // The schedule and the manual filter are mutually exclusive, so turning the schedule on
        // first turns the filter off.
        enablePref("PREF_ENABLE_BLUE_LIGHT_SCHEDULE");
        if(prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_FILTER", false)) {
            disableBlueLightFilter();
        }
        // The notification mode switches to 1, the schedule view, after the timer starts.
        startScheduleTimer();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PREF_BLUE_LIGHT_NOTIFICATION_MODE", 1);
        editor.apply();
        refreshNotification();
    }

    public void disableBlueLightSchedule(){
        DebugLog.print(TAG, "disableBlueLightSchedule");
        disablePref("PREF_ENABLE_BLUE_LIGHT_SCHEDULE");
        stopScheduleTimer();
        refreshNotification();
    }

    public void enableBlueLightFilter() {
        DebugLog.print(TAG, "enableBlueLightFilter");
        enablePref("PREF_ENABLE_BLUE_LIGHT_FILTER");
        // Turning on the manual filter stops the schedule. stopScheduleTimer hides the filter, so
        // the filter is shown again after it.
        if(prefs.getBoolean("PREF_ENABLE_BLUE_LIGHT_SCHEDULE", false)) {
            disableBlueLightSchedule();
        }
        showBlueLightFilter();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PREF_BLUE_LIGHT_NOTIFICATION_MODE", 0);
        editor.apply();
        refreshNotification();
    }

    public void disableBlueLightFilter() {
        DebugLog.print(TAG, "disableBlueLightFilter");
        disablePref("PREF_ENABLE_BLUE_LIGHT_FILTER");
        hideBlueLightFilter();
        refreshNotification();
    }

    public void enableNotificationIcon() {
        DebugLog.print(TAG, "enableNotificationIcon");
        enablePref("PREF_ENABLE_NOTIFICATION_ICON");
        refreshNotification();
    }

    public void disableNotificationIcon() {
        DebugLog.print(TAG, "disableNotificationIcon");
        disablePref("PREF_ENABLE_NOTIFICATION_ICON");
        refreshNotification();
    }

    public void enableQuickApp() {
        DebugLog.print(TAG, "enableQuickApp");
        enablePref("PREF_ENABLE_QUICK_APP");
        refreshNotification();
    }

    public void disableQuickApp() {
        DebugLog.print(TAG, "disableQuickApp");
        disablePref("PREF_ENABLE_QUICK_APP");
        refreshNotification();
    }

    public void enableQuickAppFlashLight() {
        DebugLog.print(TAG, "enableQuickAppFlashLight");
        enablePref("PREF_ENABLE_FLASH_LIGHT");
        refreshBeforeNotification();
    }

    public void disableQuickAppFlashLight() {
        DebugLog.print(TAG, "disableQuickAppFlashLight");
        disablePref("PREF_ENABLE_FLASH_LIGHT");
        refreshBeforeNotification();
    }

    public void selectColorMode(int colorModeIndex) {
        DebugLog.print(TAG, "notificationColorModeSelect");
        ensureInitialized();
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PREF_COLOR_MODE_CHECKED_INDEX", colorModeIndex);
        editor.putInt("PREF_BLUE_LIGHT_NOTIFICATION_MODE", 0);
        editor.apply();

        // enableBlueLightFilter sets the notification mode to 0 again and refreshes the
        // notification, so the newly selected color is drawn and shown.
        enableBlueLightFilter();
    }

    public void showColorModeNotification() {
        DebugLog.print(TAG, "notificationChangeColorMode");
        ensureInitialized();
        
        int blueLightNotificationMode = prefs.getInt("PREF_BLUE_LIGHT_NOTIFICATION_MODE", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // The current mode is saved as the "before" mode, so that refreshBeforeNotification can
        // return to it when the back button in the color view is pressed.
        editor.putInt("PREF_BLUE_LIGHT_NOTIFICATION_BEFORE_MODE", blueLightNotificationMode);
        editor.putInt("PREF_BLUE_LIGHT_NOTIFICATION_MODE", 2);
        editor.apply();

        refreshNotification();
    }

    public void showQuickAppModeNotification() {
        DebugLog.print(TAG, "notificationChangeQuickAppMode");
        ensureInitialized();
        
        int blueLightNotificationMode = prefs.getInt("PREF_BLUE_LIGHT_NOTIFICATION_MODE", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // The mode in place before the quick app view is remembered here for the back action.
        editor.putInt("PREF_BLUE_LIGHT_NOTIFICATION_BEFORE_MODE", blueLightNotificationMode);
        editor.putInt("PREF_BLUE_LIGHT_NOTIFICATION_MODE", 3);
        editor.apply();

        refreshNotification();
    }

    public void refreshBeforeNotification() {
        DebugLog.print(TAG, "refreshBeforeNotification");
        ensureInitialized();

        // The saved "before" mode is restored. If no mode was ever saved, this is 0, the normal
        // mode.
        int beforeMode = prefs.getInt("PREF_BLUE_LIGHT_NOTIFICATION_BEFORE_MODE", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PREF_BLUE_LIGHT_NOTIFICATION_MODE", beforeMode);
        editor.apply();

        switch (beforeMode) {
            case 0:
                currentNotification = createNormalModeNotification();
                break;
            case 1:
                currentNotification = createScheduleModeNotification();
                break;
            case 2:
                currentNotification = createColorModeNotification();
                break;
            case 3:
                currentNotification = createQuickAppModeNotification();
                break;
            default:
                // 오류가 생겼을 시 ,기본값(일반 모드)으로 설정한다.
                currentNotification = createNormalModeNotification();
                break;
        }

        if (notificationManager != null) {
            notificationManager.notify(1007, currentNotification);
        }

        startForeground(1007, currentNotification);
    }

    public void onColorModeChecked() {
        DebugLog.print(TAG, "changeValueBlueLightModeChecked");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PREF_BLUE_LIGHT_NOTIFICATION_MODE", 0);
        editor.apply();
        enableBlueLightFilter();
    }

    public void onColorScrolled() {
        DebugLog.print(TAG, "changeValueBlueLightScrolled");
        // showBlueLightFilter calls invalidate, which causes redrawScreen to pick up the new alpha
        // value.
        showBlueLightFilter();
    }
}
