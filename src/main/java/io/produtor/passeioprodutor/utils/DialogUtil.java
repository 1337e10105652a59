/*
 * Builds AlertDialogs that back presses and outside touches cannot cancel, so the user leaves only
 * through a button. Each method returns the created dialog and none of them shows it.
 */
package io.produtor.passeioprodutor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import io.produtor.passeioprodutor.R;

public class DialogUtil {
    public static AlertDialog createNoGPSDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_simple_nogps)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_simple_confirm_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Opens the system location settings screen through the given context. The
                        // dialog closes after the click, as AlertDialog buttons do.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.dialog_simple_confirm_no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Unlike the dismiss in createDialog, cancel also fires any
                        // OnCancelListener set on the dialog.
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Yes runs the caller's listener, which receives the dialog and button id. No only dismisses,
     * so the listener never sees that choice.
     */
    public static AlertDialog createDialog(final Context context, int title, int message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_simple_confirm_yes, onClickListener)
                .setNegativeButton(R.string.dialog_simple_confirm_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        return builder.create();
    }

    /**
     * Shows a single neutral OK button whose click runs okAction; title and message are string
     * resource ids.
     */
    public static AlertDialog createOkDialog(final Context context, int title, int message, DialogInterface.OnClickListener okAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setNeutralButton(R.string.dialog_simple_confirm_ok, okAction);
        return builder.create();
    }

    /**
     * Same as the overload above, but takes the message as literal text, such as text built at run
     * time.
     */
    public static AlertDialog createOkDialog(final Context context, int title, String message, DialogInterface.OnClickListener okAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setNeutralButton(R.string.dialog_simple_confirm_ok, okAction);
        return builder.create();
    }
}
