/*
 * Requests product categories, lists and details, adds items to the cart and sets likes, reporting
 * all replies to one WebServiceProtocol listener. An anonymous WebConnectionProtocol callback set
 * up in the constructor logs each reply through LogUtils.logLongString. It then routes the reply
 * by status code to the listener with the current typeProcess tag. Each request method sets that
 * tag before posting, so the tag reflects whichever request was started last.
 */
package com.elbebex.twostore.ws;

import android.content.Context;
import android.util.Log;

import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.LogUtils;
import com.elbebex.twostore.ws.core.WebConnection;
import com.elbebex.twostore.ws.core.WebConnectionProtocol;
import com.elbebex.twostore.ws.core.WebConstants;
import com.elbebex.twostore.ws.core.WebServiceProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class WSProducts {
    // DATA CLASS
    final String TAG = getClass().getSimpleName();
    Context context;
    WebConnection webConnection;
    // LISTENER: Comunication Async
    WebServiceProtocol listener;
    // CONFIG PROPERTYS
    String typeProcess = "general";

    public WSProducts(WebServiceProtocol listener, Context context) {
        this.context = context;
        this.listener = listener;
        // The callback captures the constructor's listener argument, so reassigning the field does
        // not redirect replies.
        this.webConnection = new WebConnection(new WebConnectionProtocol() {
            @Override
            public void connectionFinish(int statusCode, String message) {
                LogUtils.logLongString(TAG, message);
                // A status below 400 goes to the success callback; 400 and above go to the error
                // callback.
                if (statusCode < 400) {
                    listener.connectionDidFinishInLoading(statusCode, message, typeProcess);
                } else {
                    listener.connectionDidFailWithError(statusCode, message, typeProcess);
                }
            }

            @Override
            public void connectionFail(String error) {
                // The listener runs before logging. If it throws, it gets a second call with the
                // fixed fallback text, with status 0 and type errorServer.
                try {
                    listener.connectionDidFailWithError(0, error, "errorServer");
                    Log.d(TAG, error);
                } catch (Exception e) {
                    listener.connectionDidFailWithError(0, "Error desconocido", "errorServer");
                    Log.d(TAG, "Error desconocido");
                }
            }
        }, context);
    }

    public void getProductCategory(JSONObject params) {
        typeProcess = context.getString(R.string.getProductCategory);
        webConnection.RequestPOST(WebConstants.URL_PRODUCTSCATEGORY, params);
    }

    public void getProductList(JSONObject params) {
        typeProcess = context.getString(R.string.getProductList);
        webConnection.RequestPOST(WebConstants.URL_PRODUCTSLIST, params);
    }

    public void getProductDetail(JSONObject params) {
        typeProcess = context.getString(R.string.getProductDetail);
        webConnection.RequestPOST(WebConstants.URL_PRODUCT_DETAIL, params);
    }

    /**
     * This sends the same action 1 to the same endpoint as WSCartProduct.addCart, but through
     * RequestPOST and to this class's listener. A JSONException skips the request, so no callback
     * follows.
     */
    public void addCart(JSONObject params){
        typeProcess = context.getString(R.string.addCart);
        try {
            params.put("action",1);
            webConnection.RequestPOST(WebConstants.URL_SHOPPING_CART, params);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    /**
     * The caller's JSON is posted unchanged to the like endpoint under the setLikeProduct tag.
     */
    public void setLikeProduct(JSONObject params){
        typeProcess = context.getString(R.string.setLikeProduct);
        webConnection.RequestPOST(WebConstants.URL_LIKE,params);
    }
}
