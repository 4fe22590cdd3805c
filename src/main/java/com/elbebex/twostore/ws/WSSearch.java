/*
 * Sends a search request through a WebConnection and relays the outcome to a WebServiceProtocol
 * listener, tagging each result with the current typeProcess. The constructor builds the
 * connection callback once. searchObject then sets the tag and posts the JSON body, and the
 * callback reads the tag only when the response arrives.
 */
package com.elbebex.twostore.ws;

import android.content.Context;
import android.util.Log;

import com.elbebex.twostore.R;
import com.elbebex.twostore.ws.core.API;
import com.elbebex.twostore.ws.core.WebConnection;
import com.elbebex.twostore.ws.core.WebConnectionProtocol;
import com.elbebex.twostore.ws.core.WebServiceProtocol;

import org.json.JSONObject;

public class WSSearch {
    final String TAG = getClass().getSimpleName();
    Context context;

//    Interfaz para el uso del WebService
    WebServiceProtocol listener;

//    Identificador del proceso en curso
    String typeProcess;

//    Librería Web
    WebConnection webConnection;

    public WSSearch(final WebServiceProtocol listener, Context context) {
        this.context = context;
        this.listener = listener;

        webConnection = new WebConnection(new WebConnectionProtocol() {
            @Override
            public void connectionFinish(int codeMessage, String message) {
                Log.d( TAG, message  );
                // Any code below 400 counts as success; 400 and above go to the failure callback.
                if (codeMessage < 400) {
                    listener.connectionDidFinishInLoading(codeMessage, message, typeProcess);
                } else {
                    listener.connectionDidFailWithError(codeMessage, message, typeProcess);
                }
            }
            @Override
            public void connectionFail(String error) {
                // If the listener throws while handling the failure, it is called once more with
                // the fixed text "Error desconocido", and a second throw propagates. Failures
                // always report "errorServer" instead of typeProcess.
                try {
                    listener.connectionDidFailWithError(0, error, "errorServer");
                } catch (Exception e) {
                    error = "Error desconocido";
                    listener.connectionDidFailWithError(0, error, "errorServer");
                }
                Log.d( TAG, error  );
            }
        }, context);
    }

    public void searchObject(JSONObject jsonObject) {
        // Set before posting because the callback reads this field later; a second call before the
        // first reply overwrites the tag that the first reply is reported with.
        typeProcess = context.getString(R.string.searchObject);
        webConnection.RequestPOST(API.URL_SEARCH_PLACE, jsonObject);
    }
}
