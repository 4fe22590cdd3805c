/*
 * Turns a push-message Bundle into either a direct start of MainStoreActivity or a system
 * notification that opens it. processNotificationWithParams flattens the bundle into JSON and
 * reads the message key, up to three arguments and the target's CAT, CDA and ID. It resolves the
 * key to a string resource and formats it. It stores text and target on the instance for an
 * AsyncTask to read later. ShowNotifyActivity starts the activity when the type is "into", and
 * otherwise sendNotification loads a large icon and posts the notification.
 */
package com.elbebex.twostore.BC;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.elbebex.twostore.R;
import com.elbebex.twostore.views.activities.MainStoreActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ITNotification  extends Activity {

    Context context;
    String type;
    NotificationManager mNotificationManager;
    /**
     * cat, cda, id_object and mensaje are filled by processNotificationWithParams and read later
     * by the async tasks, so a second call before those tasks run changes what they use.
     */
    String cat;
    String cda;
    int id_object;
    String mensaje;
    JSONObject jsonNotification;

    int id_notification;

    /**
     * type must not be null, because it is compared with equals when the message is dispatched.
     */
    public  ITNotification(Context cont,String _type)
    {
        context=cont;
        type=_type;
        mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void processNotificationWithParams(Bundle _bundleReceived) throws Exception
    {
         jsonNotification=getJsonFromArgs(_bundleReceived);

         String  sData="";


        try {

            // A missing "loc-args" leaves sData empty, which getCleanedArgs turns into a single
            // empty argument.
            sData = jsonNotification.getString("loc-args");
        } catch (Exception e) {

        }

        try
        {
            id_notification=jsonNotification.getInt("N");
        }
            catch (Exception ex)
            {
                id_notification=-1;
            }

        try
        {
            cda=jsonNotification.getString("CDA");
            cat=jsonNotification.getString("CAT");
            id_object=jsonNotification.getInt("ID")  ;
        }
        catch (Exception ex)
        {
            // The three reads share one try, so a failure on any of them resets all three; with
            // CDA and CAT present but ID missing, cda and cat also become "".
            cda="";    cat="";
            id_object=-1;
        }
         String[] args=(getCleanedArgs(sData));

        String arg0="",arg1="",arg2="";

        // Each index is read in its own try, so fewer than three arguments leave the rest as "";
        // for ["a"] only arg0 is set.
        try
        {
            arg0=args[0];
        }
        catch (Exception ex)
        {

        }

        try
        {
            arg1=args[1];
        }
        catch (Exception ex)
        {

        }
        try
        {
            arg2=args[2];

        }
        catch (Exception ex)
        {

        }


         Resources resources=context.getResources();

        // loc-key is required: a missing value throws JSONException out of this method.
        String param=jsonNotification.getString("loc-key");

         mensaje="";

        // getIdentifier returns 0 when no string resource has that name; the raw key is then shown
        // as it is and is not formatted.
        int id =resources.getIdentifier(param,"string", context.getPackageName());
        if(id!=0)
        {


            mensaje=resources.getString(id);
        }
        else
        {
            mensaje=param;
        }
        if(id!=0)
        mensaje=String.format(mensaje, arg0, arg1, arg2);

        if(type.equals("into")){
            new ShowNotifyActivity().execute(mensaje, "");

        }
        else {
            // The empty second argument is the image URL, which makes sendNotification use the
            // launcher icon.
            new sendNotification().execute(mensaje,"");

        }

    }
    /**
     * Parses a JSON-style string array as plain text: brackets are removed, the rest is split on
     * commas and one leading and one trailing quote is cut from each part, so ["a","b"] gives a
     * and b; commas inside values also split.
     */
    public String[] getCleanedArgs(String args)
    {
        args = args.replace("[","").replace("]","");
        String[] parts = args.split(",");
        int i=0;
        for(String part : parts) {
            if(part.endsWith("\"")) {
                part = part.substring(0, part.length() - 1);
            }
            if(part.startsWith("\"")) {
                part = part.substring(1);
            }

            parts[i] = part;
            i++;
        }
        return parts;
    }
    /**
     * The intent is built on a worker thread and started in onPostExecute on the main thread;
     * FLAG_ACTIVITY_NEW_TASK is needed because the context need not be an Activity, and a failure
     * to start is ignored.
     */
    private class ShowNotifyActivity extends AsyncTask<String, Void, Intent> {
        @Override
        protected Intent doInBackground(String... strings)
        {
            Intent intent  = getIntentToViewNotification();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            return intent;
        }

        @Override
        protected void onPostExecute(Intent intent)
        {
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
            catch (Exception ex)
            {

            }

            super.onPostExecute(intent);
        }

        public Intent getIntentToViewNotification()
        {
            Intent  intenttoView=new Intent(context,MainStoreActivity.class);
            intenttoView.putExtra("from_push", true);
            intenttoView.putExtra("cat",cat);
            intenttoView.putExtra("cda",cda);
            intenttoView.putExtra("id", id_object);

            // A timestamp action makes each intent differ from earlier ones under
            // Intent.filterEquals.
            intenttoView.setAction("" + System.currentTimeMillis());
            return intenttoView;
        }
    }


    /**
     * doInBackground fetches the large icon over HTTP; an empty URL, a malformed URL and an IO
     * error all fall back to the launcher icon.
     */
    private class sendNotification extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String message = strings[0];
            String url = strings[1];
            if (url.isEmpty()) {
                return BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher);
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url)
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                return myBitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();

                return BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher);
            } catch (IOException e) {
                e.printStackTrace();
                return BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher);
            }
        }

        public void showMessageLocalNotification(String message, Bitmap urlImagelocal) throws JSONException
        {
            Intent intentToViewNotification=getIntentToViewNotification();
            intentToViewNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent, so the notification
            // carries the current target's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentToViewNotification, PendingIntent.FLAG_CANCEL_CURRENT);
            // With a fixed id of 0, each new notification replaces the one shown before.
            int notifyId=0;
            int color=context.getResources().getColor(R.color.primaryApp);


            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_shop_cart)
                    .setLargeIcon(urlImagelocal)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setColor(color)
                    .setSound(defaultSoundUri)
                    .setLights(Color.GREEN, 3000, 3000)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setContentIntent(contentIntent);
            mNotificationManager.notify(notifyId, mBuilder.build());
        }

        public Intent getIntentToViewNotification()
        {
            Intent  intenttoView=new Intent(context,MainStoreActivity.class);
            intenttoView.putExtra("from_push", true);
            intenttoView.putExtra("cat",cat);
            intenttoView.putExtra("cda",cda);
            intenttoView.putExtra("id", id_object);
            intenttoView.setAction("" + System.currentTimeMillis());
            return intenttoView;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                //Show Message on android
                showMessageLocalNotification(mensaje, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Copies each bundle entry into JSON, using JSONObject.wrap to convert the values; an entry
     * whose put throws JSONException is left out.
     */
    public JSONObject getJsonFromArgs(Bundle _bundle)
    {
        JSONObject jsonData=new JSONObject();
        for(String key:_bundle.keySet())
        {


                try
                {
                    jsonData.put(key, JSONObject.wrap(_bundle.get(key)));
                }
                catch (JSONException ex)
                {

                }

        }
        return jsonData;
    }


}
