/*
 * IntentService that handles incoming cloud-messaging intents on a worker thread and then releases
 * the wake lock held by the broadcast receiver that delivered them. Its private helper builds and
 * posts one notification with big text, vibration, a green light and the default sound, which
 * opens the main store activity when tapped.
 */
package com.elbebex.twostore.receiver;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.elbebex.twostore.R;
import com.elbebex.twostore.views.activities.MainStoreActivity;

public class GcmIntentService extends IntentService {

    /**
     * Fixed id passed to notify, so each new notification replaces the one already shown instead
     * of stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    public static final String EXTRA_MESSAGE = "message";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    static final String TAG = "GCMDemo";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if(!extras.isEmpty()){
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * The message is shown both as the collapsed text and as the expanded big-text body.
     */
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 and flags 0 make every notification share the same PendingIntent to the
        // main activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainStoreActivity.class), 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Beismania")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);
        // Android reads this as wait, vibrate, pause, vibrate, pause, each 1000 ms.
        long[] vibrate = {1000,1000,1000,1000,1000};
        mBuilder.setVibrate(vibrate);
        // LED flashes green 3000 ms on and 3000 ms off where the device supports it.
        mBuilder.setLights(Color.GREEN, 3000, 3000);

        mBuilder.setContentIntent(contentIntent);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mBuilder.setSound(defaultSoundUri);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
