/*
 * Forwards every broadcast it receives to BootUpService as a service start request.
 */
package net.galtevan.bluelight.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.galtevan.bluelight.pro.service.BootUpService;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, BootUpService.class);
        i.setPackage("net.galtevan.bluelight.pro");
        // Copies the broadcast's extras onto the service intent so they go along with the start
        // request.
        i.putExtras(intent);
        context.startService(i);
    }
}
