/*
 * Requests organisation info and relays the reply to a WebServiceProtocol listener, acting as its
 * own WebConnectionProtocol callback. getInfo sets typeProcess and posts the caller's JSON.
 * connectionFinish logs the reply at info level and routes it by status code with that tag.
 */
package com.elbebex.twostore.ws;

import android.content.Context;
import android.util.Log;

import com.elbebex.twostore.R;
import com.elbebex.twostore.ws.core.WebConnection;
import com.elbebex.twostore.ws.core.WebConnectionProtocol;
import com.elbebex.twostore.ws.core.WebConstants;
import com.elbebex.twostore.ws.core.WebServiceProtocol;

import org.json.JSONObject;

public class WSOrganization implements WebConnectionProtocol{
    // DATA CLASS
    final String TAG = getClass().getSimpleName();
    Context context;
    WebConnection webConnection;
    // LISTENER: Comunication Async
    WebServiceProtocol listener;
    // CONFIG PROPERTYS
    String typeProcess = "general";

    public WSOrganization(WebServiceProtocol listener, Context context) {
        this.context = context;
        this.listener = listener;
        this.webConnection = new WebConnection(this, context);
    }

    public void getInfo(JSONObject params) {
        typeProcess = context.getString(R.string.getOrganizationInfo);
        webConnection.RequestPOST(WebConstants.URL_ORGANIZATION_INFO, params);
    }

    @Override
    public void connectionFinish(int statusCode, String message) {
        // The reply is logged at info level here, unlike the debug-level logging of failures.
        Log.i(TAG,message);
        // Status below 400 is treated as success.
        if (statusCode < 400) {
            listener.connectionDidFinishInLoading(statusCode, message, typeProcess);
        } else {
            listener.connectionDidFailWithError(statusCode, message, typeProcess);
        }


    }

    @Override
    public void connectionFail(String error) {
        // The listener is called before the error is logged. If it throws, it receives a second
        // call with the fixed fallback text, and that text is logged instead.
        try {
            listener.connectionDidFailWithError(0, error, "errorServer");
            Log.d(TAG, error);
        }catch (Exception e){
            listener.connectionDidFailWithError(0, "Error desconocido", "errorServer");
            Log.d(TAG, "Error desconocido");
        }

    }
}
