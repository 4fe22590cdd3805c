/*
 * Fetches notifications through RequestPOSTNotification and passes the reply to a
 * WebServiceProtocolNotifications listener. An anonymous WebConnectionProtocolNotifications
 * callback, set up in the constructor, reads typeProcess when the reply arrives and routes it by
 * status code to the listener's success or error method.
 */
package com.elbebex.twostore.ws;

import android.content.Context;
import android.util.Log;

import com.elbebex.twostore.R;
import com.elbebex.twostore.ws.core.WebConnection;
import com.elbebex.twostore.ws.core.WebConnectionProtocolNotifications;
import com.elbebex.twostore.ws.core.WebConstants;
import com.elbebex.twostore.ws.core.WebServiceProtocolNotifications;

import org.json.JSONObject;

public class WSNotifications {
    // DATA CLASS
    final String TAG = getClass().getSimpleName();
    Context context;
    WebConnection webConnection;
    // LISTENER: Comunication Async
    WebServiceProtocolNotifications listener;
    // CONFIG PROPERTYS
    String typeProcess;

    public WSNotifications(WebServiceProtocolNotifications listener,Context context){
        this.context = context;
        this.listener = listener;
        // The callback captures the constructor's listener argument rather than reading the field.
        this.webConnection = new WebConnection(new WebConnectionProtocolNotifications() {
            @Override
            public void connectionFinish(int statusCode, String message) {
                // Codes below 400 count as success, with no logging.
                if (statusCode < 400) {
                    listener.connectionDidFinishInLoading(statusCode, message, typeProcess);
                } else {
                    listener.connectionDidFailWithError(statusCode, message, typeProcess);
                }
            }

            @Override
            public void connectionFail(String error) {
                // The error is logged before the listener runs. If either step throws, the
                // listener gets a second call with the fixed fallback text, still with status 0
                // and type errorServer.
                try {
                    Log.d(TAG,error);
                    listener.connectionDidFailWithError(0, error, "errorServer");
                }catch (Exception e){
                    listener.connectionDidFailWithError(0, "Error desconocido", "errorServer");
                }
            }
        }, context);
    }

    public void getNotifications(JSONObject params){
        // The reply is tagged with the getProductList resource, so its type matches a product list
        // reply.
        typeProcess = context.getString(R.string.getProductList);
        webConnection.RequestPOSTNotification(WebConstants.URL_NOTIFICATIONS, params);

    }
}
