/*
 * Restarts ScreenFilterService when the restart-app action arrives and only logs any other action.
 */
package net.galtevan.bluelight.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.galtevan.bluelight.pro.util.DebugLog;

public class ScreenFilterRestartReceiver extends BroadcastReceiver {
    /**
     * Used only as the log tag, so these messages appear under the filter service's name.
     */
    private final String serviceName = "ScreenFilterService";

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.print(serviceName,"RestartService called : " + intent.getAction());

        // A broadcast with no action would throw here, since equals is called on the action.
        if (intent.getAction().equals("bluelight.pro.intent.action.ACTION_RESTART_APP")) {
            Intent i = new Intent(context, ScreenFilterService.class);
            i.setPackage("net.galtevan.bluelight.pro");
            context.startService(i);
        }
    }
}
