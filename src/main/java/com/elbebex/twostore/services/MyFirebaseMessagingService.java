/*
 * Receives Firebase data messages, reads four fields from a JSON string under the "body" key plus
 * three localisation keys, and hands them as a Bundle to ITNotification for display. After each
 * message that is processed without error it increments a count of received notifications kept in
 * shared preferences. Both helpers are built from the application's Sugar context when the service
 * instance is created.
 */
package com.elbebex.twostore.services;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elbebex.twostore.Application.AppTwoStore;
import com.elbebex.twostore.BC.ITNotification;
import com.elbebex.twostore.utils.SharedPreferencesUtil;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    SharedPreferencesUtil spu;
    ITNotification mITNotification = new ITNotification(AppTwoStore.getSugarContext(), "FCM");

    {
        spu = new SharedPreferencesUtil(AppTwoStore.getSugarContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String CAT = "";
        String CDA = "";
        String ID = "";
        String N = "";

        String loc_key = "";
        String loc_args = "";
        String action_loc_key = "";

        Map<String, String> data = remoteMessage.getData();
        try {
            // A missing or malformed body, or an absent CAT, CDA, N or ID, throws into the catch
            // below, so nothing is shown and the counter is not incremented.
            JSONObject body = new JSONObject(data.get("body"));

            CAT = body.getString("CAT");
            CDA = body.getString("CDA");
            N = body.getString("N");
            ID = body.getString("ID");
            // These come straight from the data map and are null when the sender omits them; the
            // null is then stored as-is in the Bundle.
            loc_key = data.get("loc-key");
            loc_args = data.get("loc-args");
            action_loc_key = data.get("action-loc-key");

            Bundle extras = new Bundle();
            extras.putString("CDA", CDA);
            extras.putString("CAT", CAT);
            extras.putString("ID", ID);
            extras.putString("N", N);
            extras.putString("loc-key", loc_key);
            extras.putString("loc-args", loc_args);
            extras.putString("action-loc-key", action_loc_key);

            mITNotification.processNotificationWithParams(extras);
            // Runs only after the notification call returns without throwing.
            setNumNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A stored -1 is treated as no count yet and restarts at 1; any other value grows by one, so 3
     * becomes 4.
     */
    private void setNumNotifications(){
        int numNotis = spu.getIntSharedPreference("numNotis");

        if (numNotis!=-1){
            numNotis++;
        }else{
            numNotis = 1;
        }
        spu.saveIntSharedPreference("numNotis", numNotis);
    }
}
