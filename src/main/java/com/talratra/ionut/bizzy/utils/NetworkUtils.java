/*
 * Checks whether the device has a connected network and tells the user when it does not. Both
 * methods are static and independent, and callers use the dialog when the check fails.
 */
package com.talratra.ionut.bizzy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.talratra.ionut.bizzy.R;

public class NetworkUtils {

    /**
     * True when the active network is connected. Needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no connection.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, so that case also
        // returns false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Tells the user there is no connection; OK only closes the dialog.
     */
    public static void showNoInternetConnectionDialog(Activity activity) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.dialog_title_no_internet);
        dialogBuilder.setMessage(R.string.dialog_message_no_internet);
        dialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // The dialog belongs to the given activity's window, so that activity must still be
        // showing when this is called.
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
}
