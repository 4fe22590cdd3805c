/*
 * Long-running service that scans for iBeacon-format Bluetooth beacons in one UUID region and
 * reacts to the first beacon each scan reports. onCreate builds the region from a string resource,
 * each start command registers the iBeacon layout and binds to the AltBeacon manager, and
 * onBeaconServiceConnect then installs the notifiers and starts ranging and monitoring. A sighting
 * is skipped if a stored one with the same identifiers and proximity band passes the recent-date
 * check; otherwise it is saved and its content fetched from the web service. The reply either
 * opens ActionDetectedActivity when the app is flagged open or is shown as a notification.
 */
package com.elbebex.twostore.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.elbebex.twostore.Application.AppTwoStore;
import com.elbebex.twostore.BC.ITNotification;
import com.elbebex.twostore.BO.CLBeacon;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.activities.ActionDetectedActivity;
import com.elbebex.twostore.ws.WSBeacon;
import com.elbebex.twostore.ws.core.WebServiceProtocolBeacon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceBeacons extends Service implements BeaconConsumer{
    public static final String TAG_CATEGORY = "beacon_monitor";

    private BeaconManager beaconManager;
    public final String TAG = "Mi servicio";
    /**
     * Region matching only the configured UUID; major and minor are null, so AltBeacon accepts any
     * value for them.
     */
    private Region BEACONS_REGION;
    /**
     * Last sighting built by the range callback, replaced on every non-empty scan.
     */
    private CLBeacon beaconDetectado = new CLBeacon();
    boolean beaconDetected = false;
    private DAOConfig daoConfig = new DAOConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(getClass().getSimpleName(), "Creating service stoqui");

        String uuid = getResources().getString(R.string.uuid_beacons);
        // Built here, before any start command reaches initBLE, so onBeaconServiceConnect always
        // finds the region set.
        BEACONS_REGION = new Region("beaconStoqui", Identifier.parse(uuid), null, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i(getClass().getSimpleName(), "Intent received");

        try {
            // Runs on every start command, including restarts, not only the first.
            initBLE();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand and so initBLE again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // beaconManager is only assigned in initBLE, so this relies on onStartCommand having run
        // at least once.
        beaconManager.unbind(this);
        Log.d(getClass().getSimpleName(), "Servicio destruido...");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; clients cannot bind to it.
        return null;
    }

    public void initBLE() throws InterruptedException{
        Log.d(TAG, "entra initble");
        // The manager is shared across the application, and its parser list is added to in place.
        beaconManager = BeaconManager.getInstanceForApplication(this);
        List<BeaconParser> beaconParsers = beaconManager.getBeaconParsers();

        if(beaconParsers != null){
            // In AltBeacon layout syntax, m: gives the matching bytes, i: the three identifier
            // spans read later as uuid, major and minor, and p: the power byte.
            final String PARSER = getRoximityBeaconParserString();
            BeaconParser beaconParser = new BeaconParser();
            Log.e("iBeacon", "About to set BeaconLayout with " + PARSER);

            try {
                beaconParser.setBeaconLayout(PARSER);
                beaconParsers.add(beaconParser);
            }catch (BeaconParser.BeaconLayoutException e) {
                // A layout that fails to parse is only logged; binding still goes ahead with the
                // parsers already registered.
                e.printStackTrace();
            }
        }
        try{
            // Binding is asynchronous; onBeaconServiceConnect is called once the scanning service
            // is ready.
            beaconManager.bind(this);
        }catch (Exception e){
            Log.d("Error Bind", e.getMessage());
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        // Monitoring callbacks only log; all the work happens in the range notifier below.
        beaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                //Disparado cuando entra en la region de los beacons
                Log.d("didEnterRegion", "an beacon " );
            }

            @Override
            public void didExitRegion(Region region) {
                //Disparado cuando sale de la region de los beacons
                Log.d("didExitRegion", "exit an beacon");
            }

            @Override
            public void didDetermineStateForRegion(int i, Region region) {
                //Disparado cuando cambia el estado dentro/fuera de la region de los beacons
                Log.i(TAG, "I have just switched from seeing/not seeing beacons: "+i);
            }
        });

        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
                //Disparado en cada escaneo con los beacons en rango; se usa solo el primero
                if (collection.size() > 0) {
                    // A fresh object each scan, so every saved sighting is a separate record
                    // rather than an update of the previous one.
                    beaconDetectado = new CLBeacon();
                    // Each iterator().next() call uses a new iterator, so all these reads take the
                    // same first beacon.
                    String uuid = collection.iterator().next().getId1().toString();
                    String major = collection.iterator().next().getId2().toString();
                    String minor = collection.iterator().next().getId3().toString();
                    beaconDetectado.setUuid(uuid);
                    beaconDetectado.setDate(new Date());
                    beaconDetectado.setMajor(major);
                    beaconDetectado.setMinor(minor);

                    beaconDetectado.setDistance(collection.iterator().next().getDistance());
                    beaconDetectado.setProximity(getProximity(beaconDetectado.getDistance()));

                    // A repeat sighting is only logged; a new one is saved before the web call so
                    // the next scan's lookup can find it.
                    if(thereIsRequestOfBeacon(beaconDetectado)){
                        Log.d(TAG, "hay una solicitud");
                    }else{
                        beaconDetectado.save();
                        Log.d(TAG, "mostramos info");
                        getInfoBeacon(beaconDetectado);
                    }
                }
            }
        });

        try {
            beaconManager.startRangingBeaconsInRegion(BEACONS_REGION);
            beaconManager.startMonitoringBeaconsInRegion(BEACONS_REGION);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads stored sightings with the same uuid, minor, major and proximity band and returns true
     * if compararFechasConDate holds for any of their dates against the time one minute ago, both
     * formatted to the minute.
     */
    public boolean thereIsRequestOfBeacon(CLBeacon beaconDetectado){
        Calendar calendar = Calendar.getInstance();
        // Reference time is one minute back, so at 10:31 stored dates are compared against 10:30.
        calendar.add(Calendar.MINUTE, -1);

        SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mmZ", Locale.US);
        Date currentDate = calendar.getTime();

        List<CLBeacon> collectionBeacons = new ArrayList<>();
        boolean thereBeacon = false;

        try {
            collectionBeacons = CLBeacon.findWithQuery(CLBeacon.class, "select * from cl_beacon where uuid = ? and minor = ? and major =? and proximity = ?", beaconDetectado.getUuid(), beaconDetectado.getMinor(), beaconDetectado.getMajor(), String.valueOf(beaconDetectado.getProximity()));
            Log.d("beaconss","ok");
        }catch (Exception e){
            // A failed query is logged and leaves the empty list, so the sighting counts as new.
            Log.e(TAG,  e.getMessage());
        }

        if(collectionBeacons.size() > 0){
            // The loop does not stop at the first match; one matching row is enough to return
            // true.
            for (CLBeacon cb: collectionBeacons) {
                String date2 = df.format(cb.getDate());
                String date1 = df.format(currentDate);

                if(GenericUtils.compararFechasConDate(date2, date1)){
                    thereBeacon = true;
                }
            }
        }

        return thereBeacon;
    }

    /**
     * Sends the sighting together with the stored config to the beacon web service; the reply is
     * handled asynchronously in the callback.
     */
    public void getInfoBeacon(CLBeacon beacon){
        WSBeacon wsBeacon = new WSBeacon(new WebServiceProtocolBeacon() {
            @Override
            public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) {
                Log.d("onSuccess", response);
                try {
                    JSONObject respuesta = new JSONObject(response);
                    // Expects the payload under "c" with CAT, CDA, ID and loc_key; a missing key
                    // throws and nothing is shown. The reply's loc_key is stored under loc-key,
                    // the same Bundle key the FCM path uses.
                    JSONObject data = respuesta.getJSONObject("c");

                    String CAT = data.getString("CAT");
                    String CDA = data.getString("CDA");
                    String ID = data.getString("ID");
                    String loc_key = data.getString("loc_key");

                    Bundle extras = new Bundle();

                    extras.putString("CDA", CDA);
                    extras.putString("CAT", CAT);
                    extras.putString("ID", ID);
                    extras.putString("loc-key", loc_key);
                    // When the app is flagged open the message goes straight to an activity;
                    // NEW_TASK is needed to start an activity from a service context.
                    if(isOpenApp()){
                        Intent intent = new Intent(ServiceBeacons.this, ActionDetectedActivity.class);

                        extras.putString("mensaje", loc_key);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(extras);
                        ServiceBeacons.this.startActivity(intent);
                    }else{
                        // Same Bundle shape as the FCM path, but without N, loc-args and
                        // action-loc-key.
                        ITNotification itNotification = new ITNotification(AppTwoStore.getSugarContext(), "");
                        itNotification.processNotificationWithParams(extras);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void connectionDidFailWithError(int statusCode, String response, String typeProcess) {
                Log.d("error", response);
            }
        },this);

        try {
            // The config JSON is extended in place; distance carries the proximity band (0, 1, 2
            // or -1) rather than metres, and the major is sent under the key mayor.
            JSONObject params = daoConfig.getConfigJson();
            params.put("mayor", beacon.getMajor());
            params.put("minor", beacon.getMinor());
            params.put("distance", beacon.getProximity());
            params.put("uuid", beacon.getUuid());
            params.put("send_auto_checkin", 1);

            wsBeacon.getBeaconInfoService(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True only when the boolean stored under the isOpenApp string-resource key is set.
     */
    public boolean isOpenApp(){
        boolean open = false;
        SharedPreferencesUtil spu = new SharedPreferencesUtil(this);

        if(spu.getBooleanSharedPreference(getString(R.string.isOpenApp))){
            open = true;
        }

        return open;
    }

    private String getRoximityBeaconParserString() {
        // Layout de iBeacon
        return "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    }

    /**
     * Maps metres to bands: (0, 1] gives 0, (1, 10] gives 1 and above 10 gives 2, so 0.5 gives 0,
     * 3.2 gives 1 and 12 gives 2; zero, negatives and NaN fail every test and stay -1.
     */
    public int getProximity(double dis){
        int proximity = -1;
        if ( dis > 0 && dis <= 1.0){
            proximity = 0;
        }else if ( dis <= 10 && dis > 1){
            proximity = 1;
        }else if ( dis > 10){
            proximity = 2;
        }

        return proximity;
    }
}
