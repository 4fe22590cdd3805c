/*
 * Reads the shopping cart and adds or removes items, reporting each reply to a
 * WebServiceProtocolCart listener. The class is its own WebConnectionProtocolCart callback. A
 * request method sets typeProcess and posts through RequestPOSTCart, and connectionFinish later
 * hands the reply to the listener with that tag, split by status code.
 */
package com.elbebex.twostore.ws;

import android.content.Context;
import android.util.Log;

import com.elbebex.twostore.R;
import com.elbebex.twostore.ws.core.WebConnection;
import com.elbebex.twostore.ws.core.WebConnectionProtocolCart;
import com.elbebex.twostore.ws.core.WebConstants;
import com.elbebex.twostore.ws.core.WebServiceProtocolCart;

import org.json.JSONException;
import org.json.JSONObject;

public class WSCartProduct implements WebConnectionProtocolCart{

    // DATA CLASS
    final String TAG = getClass().getSimpleName();
    Context context;
    WebConnection webConnection;
    // LISTENER: Comunication Async
    WebServiceProtocolCart listener;
    // CONFIG PROPERTYS
    String typeProcess;

    public WSCartProduct(WebServiceProtocolCart listener, Context context) {
        this.context = context;
        this.listener = listener;
        this.webConnection = new WebConnection(this, context);
    }

    public void getCartDetail(JSONObject params){
        typeProcess = context.getString(R.string.getCartDetail);
        webConnection.RequestPOSTCart(WebConstants.URL_SHOPPING_CART_DETAIL, params);
    }

    public void addCart(JSONObject params){
        typeProcess = context.getString(R.string.addCart);
        try {
            // action 1 is written into the caller's JSONObject; removeCart posts to the same
            // endpoint with action 0, so only this field differs between the two. The post is
            // inside the try, so a JSONException skips the request and the listener is never
            // called.
            params.put("action",1);
            webConnection.RequestPOSTCart(WebConstants.URL_SHOPPING_CART, params);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    public void removeCart(JSONObject params){
        typeProcess = context.getString(R.string.addCart);
        try {
            // This shares the addCart tag with addCart, so the listener cannot tell add and remove
            // replies apart by type.
            params.put("action",0);
            webConnection.RequestPOSTCart(WebConstants.URL_SHOPPING_CART, params);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    public void connectionFinish(int statusCode, String message) {
        Log.d(TAG,message);
        // Codes below 400 are treated as success.
        if(statusCode < 400){
            listener.connectionDidFinishInLoading(statusCode,message,typeProcess);
        }else {
            listener.connectionDidFailWithError(statusCode,message,typeProcess);
        }
    }

    @Override
    public void connectionFail(String error) {
        // If logging throws, the text sent to the listener becomes an empty string. In either case
        // the listener is called once, with status 0 and type errorServer.
        try {
            Log.d(TAG,error);
        }catch (Exception e){
            Log.e(TAG,e.getMessage());
            error = "";
        }
        listener.connectionDidFailWithError(0,error,"errorServer");
    }
}
