/*
 * Sends card-list, add-card and payment requests and reports replies through one of two listener
 * types, chosen by the constructor. The WebServiceProtocol constructor makes this object its own
 * connection callback. The WebServiceProtocolCart constructor installs an anonymous
 * WebConnectionProtocolCart callback instead. Only the listener field that matches the constructor
 * used is set and the other stays null, so replies reach only that listener. Each request stores
 * its tag in typeProcess before posting, and the reply handler reads it back.
 */
package com.elbebex.twostore.ws;

import android.content.Context;
import android.util.Log;

import com.elbebex.twostore.R;
import com.elbebex.twostore.ws.core.WebConnection;
import com.elbebex.twostore.ws.core.WebConnectionProtocol;
import com.elbebex.twostore.ws.core.WebConnectionProtocolCart;
import com.elbebex.twostore.ws.core.WebConstants;
import com.elbebex.twostore.ws.core.WebServiceProtocol;
import com.elbebex.twostore.ws.core.WebServiceProtocolCart;

import org.json.JSONObject;

public class WSCart implements WebConnectionProtocol {
    // DATA CLASS
    final String TAG = getClass().getSimpleName();
    Context context;
    WebConnection webConnection;
    // LISTENER: Comunication Async
    WebServiceProtocol listener;
    WebServiceProtocolCart listenerCart;
    // CONFIG PROPERTYS
    String typeProcess;

    public WSCart(WebServiceProtocol listener, Context context) {
        this.context = context;
        this.listener = listener;
        this.webConnection = new WebConnection(this, context);
    }

    public WSCart(WebServiceProtocolCart listener, Context context) {
        this.context = context;
        this.listenerCart = listener;
        // This callback reads the listenerCart field each time a reply arrives.
        this.webConnection = new WebConnection(new WebConnectionProtocolCart() {
            @Override
            public void connectionFinish(int statusCode, String message) {
                Log.d(TAG, message);
                if (statusCode < 400) {
                    listenerCart.connectionDidFinishInLoading(statusCode, message, typeProcess);
                } else {
                    listenerCart.connectionDidFailWithError(statusCode, message, typeProcess);
                }
            }

            @Override
            public void connectionFail(String error) {
                // If the listener throws on the real message, it gets one more call with the fixed
                // fallback text; nothing is logged on this path.
                try {
                    listenerCart.connectionDidFailWithError(0, error, "errorServer");
                }catch (Exception e){
                    listenerCart.connectionDidFailWithError(0,"Error desconocido","errorServer");
                }

            }
        }, context);
    }

    public void getCardList(JSONObject params){
        typeProcess = context.getString(R.string.getCardList);
        webConnection.RequestPOST(WebConstants.URL_GET_CARD_LIST, params);
    }

    public void addCard(JSONObject params){
        typeProcess = context.getString(R.string.addCard);
        webConnection.RequestPOST(WebConstants.URL_ADD_CARD, params);
    }

    /**
     * Only payCart posts through RequestPOSTCart; the card-list and add-card requests use
     * RequestPOST.
     */
    public void payCart(JSONObject params){
        typeProcess = context.getString(R.string.payCart);
        webConnection.RequestPOSTCart(WebConstants.URL_PAY_CART, params);
    }

    @Override
    public void connectionFinish(int statusCode, String message) {
        // Status below 400 is success; this path does not log the message.
        if (statusCode < 400) {
            listener.connectionDidFinishInLoading(statusCode, message, typeProcess);
        } else {
            listener.connectionDidFailWithError(statusCode, message, typeProcess);
        }
    }

    @Override
    public void connectionFail(String error) {
        // The error is logged before the listener runs. If either step throws, the exception
        // message is logged and the listener gets a second call with the fixed fallback text.
        try {
            Log.d(TAG, error);
            listener.connectionDidFailWithError(0, error, "errorServer");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            listener.connectionDidFailWithError(0, "Error desconocido", "errorServer");
        }
    }
}
