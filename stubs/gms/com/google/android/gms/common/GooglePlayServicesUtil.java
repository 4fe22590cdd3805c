// Stand-in for Google Play services' GooglePlayServicesUtil (a host program on the device, not
// served here): Play services always answer present.
package com.google.android.gms.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static void showErrorNotification(int errorCode, Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(errorCode,
                new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_notify_error)
                        .setContentTitle("Google Play services").setContentText("Error " + errorCode).build());
    }
}
