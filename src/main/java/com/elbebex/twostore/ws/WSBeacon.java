/*
 * Sends the beacon lookup request and reports its outcome to a WebServiceProtocolBeacon listener.
 * getBeaconInfoService stores a process tag and then starts a POST. When WebConnection later calls
 * back, the anonymous callback reads that tag and passes the reply to the listener's success or
 * error method, chosen by status code.
 */
package com.elbebex.twostore.ws;

import android.content.Context;
import android.util.Log;

import com.elbebex.twostore.R;
import com.elbebex.twostore.ws.core.WebConnection;
import com.elbebex.twostore.ws.core.WebConnectionProtocolBeacon;
import com.elbebex.twostore.ws.core.WebConstants;
import com.elbebex.twostore.ws.core.WebServiceProtocolBeacon;

import org.json.JSONObject;

public class WSBeacon {

    // DATA CLASS
    final String TAG = getClass().getSimpleName();
    Context context;
    WebConnection webConnection;
    // LISTENER: Comunication Async
    WebServiceProtocolBeacon listener;
    // CONFIG PROPERTYS
    String typeProcess;

    public WSBeacon(WebServiceProtocolBeacon listener, Context context){
        this.context = context;
        this.listener = listener;
        // The callback uses the constructor's listener argument, not the field, so reassigning the
        // field later does not change where replies go.
        this.webConnection = new WebConnection(new WebConnectionProtocolBeacon() {
            @Override
            public void connectionFinish(int statusCode, String message) {
                Log.d(TAG,message);
                // Any status below 400 counts as success; a 400 reply goes to the error callback.
                if(statusCode < 400){
                    listener.connectionDidFinishInLoading(statusCode,message,typeProcess);
                }else {
                    listener.connectionDidFailWithError(statusCode,message,typeProcess);
                }
            }

            @Override
            public void connectionFail(String error) {
                try {
                    // A connection failure carries no status, so 0 is sent with the fixed type
                    // errorServer instead of typeProcess. If the listener throws, it is called
                    // once more with a fixed fallback message, and that message is the one logged.
                    listener.connectionDidFailWithError(0,error,"errorServer");
                }catch (Exception e){
                    error = "Error desconocido";
                    listener.connectionDidFailWithError(0,"Error desconocido","errorServer");
                }
                Log.d(TAG,error);
            }
        },context);
    }

    public void getBeaconInfoService(JSONObject params){
        // This tag is the same string resource WSBusiness.getPlaceDetail uses, so a listener
        // cannot tell the two replies apart by type alone. It is read only when the reply arrives,
        // so it reflects the latest call on this instance.
        typeProcess = context.getString(R.string.searchObject);
        webConnection.RequestPOSTBeacon(WebConstants.URL_BEACON,params);
    }
}
