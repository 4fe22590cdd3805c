/*
 * Fetches the wish list through RequestPOSTFavorite and passes the reply to a
 * WebServiceProtocolFavorite listener. An anonymous WebConnectionProtocolFavorite callback,
 * created in the constructor, reads typeProcess when the reply arrives and calls the listener's
 * success or error method by status code.
 */
package com.elbebex.twostore.ws;

import android.content.Context;
import android.util.Log;

import com.elbebex.twostore.R;
import com.elbebex.twostore.ws.core.WebConnection;
import com.elbebex.twostore.ws.core.WebConnectionProtocolFavorite;
import com.elbebex.twostore.ws.core.WebConstants;
import com.elbebex.twostore.ws.core.WebServiceProtocolFavorite;

import org.json.JSONObject;

public class WSFavoriteProducts {
    // DATA CLASS
    final String TAG = getClass().getSimpleName();
    Context context;
    WebConnection webConnection;
    // LISTENER: Comunication Async
    WebServiceProtocolFavorite listener;
    // CONFIG PROPERTYS
    String typeProcess;

    public WSFavoriteProducts(WebServiceProtocolFavorite listener,Context context){
        this.context = context;
        this.listener = listener;
        // The callback captures the constructor's listener argument, so later changes to the field
        // do not redirect replies.
        this.webConnection = new WebConnection(new WebConnectionProtocolFavorite() {
            @Override
            public void connectionFinish(int statusCode, String message) {
                // Codes below 400 go to the success callback; the reply is not logged here.
                if (statusCode < 400) {
                    listener.connectionDidFinishInLoading(statusCode, message, typeProcess);
                } else {
                    listener.connectionDidFailWithError(statusCode, message, typeProcess);
                }
            }

            @Override
            public void connectionFail(String error) {
                // If logging or the listener throws, the listener is called again with the fixed
                // fallback text. Status 0 and type errorServer mark connection failures.
                try {
                    Log.d(TAG,error);
                    listener.connectionDidFailWithError(0, error, "errorServer");
                }catch (Exception e){
                    listener.connectionDidFailWithError(0, "Error desconocido", "errorServer");
                }
            }
        }, context);
    }

    public void getWishList(JSONObject params){
        // The reply is tagged with the getProductList resource, the same tag
        // WSProducts.getProductList uses.
        typeProcess = context.getString(R.string.getProductList);
        webConnection.RequestPOSTFavorite(WebConstants.URL_WISHLIST, params);
    }
}
