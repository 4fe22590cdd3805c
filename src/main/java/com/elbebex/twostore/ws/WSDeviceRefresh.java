/*
 * Posts a device refresh request and relays the reply to a WebServiceRefreshDevice listener. The
 * class is its own WebConnectionProtocolDevice callback. refreshDevice sets typeProcess and sends
 * through RequestPOSTDevice, and connectionFinish splits the reply by status code and tags it with
 * typeProcess.
 */
package com.elbebex.twostore.ws;

import android.content.Context;
import android.util.Log;

import com.elbebex.twostore.R;
import com.elbebex.twostore.ws.core.WebConnection;
import com.elbebex.twostore.ws.core.WebConnectionProtocolDevice;
import com.elbebex.twostore.ws.core.WebConstants;
import com.elbebex.twostore.ws.core.WebServiceRefreshDevice;

import org.json.JSONObject;

public class WSDeviceRefresh implements WebConnectionProtocolDevice {

    // DATA CLASS
    final String TAG = getClass().getSimpleName();
    Context context;
    WebConnection webConnection;
    // LISTENER: Comunication Async
    WebServiceRefreshDevice listener;
    // CONFIG PROPERTYS
    String typeProcess;

    public WSDeviceRefresh(WebServiceRefreshDevice listener, Context context) {
        this.context = context;
        this.listener = listener;
        this.webConnection = new WebConnection(this, context);
    }

    public void refreshDevice(JSONObject params){
        // The tag reuses the getCartDetail string resource, so the listener receives the same type
        // value a cart detail reply would carry.
        typeProcess = context.getString(R.string.getCartDetail);
        webConnection.RequestPOSTDevice(WebConstants.URL_REFRESH_DEVICE, params);
    }

    @Override
    public void connectionFinish(int statusCode, String message) {
        Log.d(TAG,message);
        // Status below 400 counts as success.
        if(statusCode < 400){
            listener.connectionDidFinishInLoading(statusCode,message,typeProcess);
        }else {
            listener.connectionDidFailWithError(statusCode,message,typeProcess);
        }
    }

    @Override
    public void connectionFail(String error) {
        // A failure reaches the listener once, with status 0 and type errorServer; if logging
        // throws, the error text is first replaced by an empty string.
        try {
            Log.d(TAG,error);
        }catch (Exception e){
            Log.e(TAG,e.getMessage());
            error = "";
        }
        listener.connectionDidFailWithError(0,error,"errorServer");
    }
}
