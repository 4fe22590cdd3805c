/*
 * Starts the beacon-scanning service whenever any broadcast reaches this receiver, whether boot
 * completion or another action.
 */
package com.elbebex.twostore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elbebex.twostore.services.ServiceBeacons;

public class BeaconBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(getClass().getName(), "entra onReceive");

        // Both branches start the same service, so the boot check only separates the two cases;
        // getAction() must be non-null or the comparison throws.
        if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)){
            Intent startServiceIntent = new Intent(context, ServiceBeacons.class);
            context.startService(startServiceIntent);
        }else{
            context.startService(new Intent(context, ServiceBeacons.class));
        }
    }
}
