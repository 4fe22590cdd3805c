/*
 * Requests place details and the activity list from the business web service and passes each reply
 * to a WebServiceProtocol listener. Each request method first stores a process tag in typeProcess
 * and then posts its JSON body. The anonymous WebConnection callback later tags the reply with
 * whatever typeProcess holds at that moment and picks the listener's success or error method by
 * status code.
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

public class WSBusiness {
    // DATA CLASS
    final String TAG = getClass().getSimpleName();
    Context context;
    WebConnection webConnection;
    // LISTENER: Comunication Async
    WebServiceProtocol listener;
    // CONFIG PROPERTYS
    String typeProcess;

    public WSBusiness(WebServiceProtocol listener, Context context){
        this.context = context;
        this.listener = listener;
        // The callback captures the constructor's listener argument, so later changes to the field
        // do not redirect replies.
        this.webConnection = new WebConnection(new WebConnectionProtocol() {
            @Override
            public void connectionFinish(int statusCode, String message) {
                Log.d(TAG,message);
                // Status below 400 is reported as success; 400 and above reach the error callback.
                if(statusCode < 400){
                    listener.connectionDidFinishInLoading(statusCode,message,typeProcess);
                }else {
                    listener.connectionDidFailWithError(statusCode,message,typeProcess);
                }
            }

            @Override
            public void connectionFail(String error) {
                try {
                    // A failure is reported with status 0 and the fixed type errorServer. If the
                    // listener throws, it gets a second call with the fallback text, and the
                    // logged string is the one it last received.
                    listener.connectionDidFailWithError(0,error,"errorServer");
                }catch (Exception e){
                    error = "Error desconocido";
                    listener.connectionDidFailWithError(0,"Error desconocido","errorServer");
                }

                Log.d(TAG,error);
            }
        },context);
    }

    /**
     * The searchObject tag is shared with WSBeacon's request.
     */
    public void getPlaceDetail(JSONObject params){
        typeProcess = context.getString(R.string.searchObject);
        webConnection.RequestPOST(WebConstants.URL_PLACE_DETAIL,params);
    }

    /**
     * If both request methods are called before either reply arrives, both replies carry the
     * getSectorList tag, because the field holds only the latest value.
     */
    public void getActivityList(JSONObject params){
        typeProcess = context.getString(R.string.getSectorList);
        webConnection.RequestPOST(WebConstants.URL_ACTIVITYLIST,params);
    }
}
