/*
 * Preference key names, five per setting, indexed by slots 0 to 4; QuickAppListActivity saves the
 * chosen package under quickAppKeys at its slot index.
 */
package net.galtevan.bluelight.pro.constants;

public class PrefKeys {

    public final static String[] quickAppKeys =
            {"quickApp0", "quickApp1", "quickApp2", "quickApp3", "quickApp4"};

    public final static String[] scheduleModeKeys =
            {"scheduleMode0", "scheduleMode1", "scheduleMode2", "scheduleMode3", "scheduleMode4"};

    public final static String[] scheduleStartTimeKeys =
            {"scheduleStartTime0", "scheduleStartTime1", "scheduleStartTime2", "scheduleStartTime3", "scheduleStartTime4"};

    public final static String[] scheduleEndTimeKeys =
            {"scheduleEndTime0", "scheduleEndTime1", "scheduleEndTime2", "scheduleEndTime3", "scheduleEndTime4"};

}
