/*
 * Builds and immediately shows alert dialogs for a given context, returning the builder rather
 * than the dialog. showMessageDialog only closes itself; showIntentDialog finishes the context's
 * activity on every outcome, starting the intent first on confirm, so its context must be an
 * Activity.
 */
package net.galtevan.bluelight.pro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class DialogHelper {
    Context context = null;
    public DialogHelper(Context c) {
        this.context = c;
    }

    /**
     * builder.show creates and shows a new dialog; calling show again on the returned builder
     * would open a second one.
     */
    public AlertDialog.Builder showMessageDialog(String title, String message, String confirm){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismiss and cancel are both called; the cancel listener then dismisses
                        // once more.
                        dialog.dismiss();
                        dialog.cancel();
                    }
                })

                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        if(builder!=null)builder.show();
        return builder;
    }

    public AlertDialog.Builder showIntentDialog(String title, String message, String confirm, String cancel, final Intent intent){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The intent is started before finishing, so the new screen replaces this
                        // one.
                        context.startActivity(intent);
                        ((Activity)context).finish();
                    }
                })
                .setNegativeButton (cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((Activity)context).finish();
                    }
                })

                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    // Back or an outside touch also finishes the activity, just as the cancel
                    // button does.
                    public void onCancel(DialogInterface dialog) {
                        ((Activity)context).finish();
                    }
                });
        if(builder!=null)builder.show();
        return builder;
    }
}
