/*
 * Wraps the campaign, QR and coupon endpoints behind one WebServiceProtocol listener and acts as
 * its own WebConnection callback. Each request method sets the type tag from a string resource,
 * adds any extra fields to the caller's JSON object, and posts it. connectionFinish then passes
 * the reply on with that tag, choosing success or error by status code. The four coupon calls
 * share the saveCupon tag, and getPromotions and getCampaigns share the getPromotions tag, so
 * listeners must tell those replies apart some other way.
 */
package com.elbebex.twostore.ws;

import android.content.Context;
import android.util.Log;

import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.ws.core.WebConnection;
import com.elbebex.twostore.ws.core.WebConnectionProtocol;
import com.elbebex.twostore.ws.core.WebConstants;
import com.elbebex.twostore.ws.core.WebServiceProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class WSCampaigns implements WebConnectionProtocol {

    // DATA CLASS
    final String TAG = getClass().getSimpleName();
    Context context;
    WebConnection webConnection;
    // LISTENER: Comunication Async
    WebServiceProtocol listener;
    // CONFIG PROPERTYS
    String type;

    public WSCampaigns(WebServiceProtocol listener, Context context) {
        this.context = context;
        this.listener = listener;
        // Passing this makes connectionFinish and connectionFail below the receivers of every
        // reply on this connection.
        this.webConnection = new WebConnection(this, context);
    }

    public void getPromotions(JSONObject params) {
        type = context.getString(R.string.getPromotions);
        try {
            // campaign_type 1 is written into the caller's own object, so a reused JSONObject
            // still carries it afterwards. A JSONException is only printed, and the request is
            // sent anyway.
            params.put("campaign_type",1);
        }catch (JSONException e){
            e.printStackTrace();
        }


        webConnection.RequestPOST(WebConstants.URL_GETCAMPAIGN, params);
    }

    public void getMyCoupons(JSONObject paramns) {
        type = context.getString(R.string.saveCupon);
        webConnection.RequestPOST(WebConstants.URL_MYCOUPON_LIST, paramns);
    }

    public void applyCoupon(JSONObject paramns) {
        type = context.getString(R.string.saveCupon);
        webConnection.RequestPOST(WebConstants.URL_APPLYCOUPON, paramns);
    }

    public void deactivateCoupon(JSONObject paramns) {
        type = context.getString(R.string.saveCupon);
        webConnection.RequestPOST(WebConstants.URL_DEACTIVATECOUPON, paramns);
    }

    public void saveCupon(JSONObject paramns) {
        type = context.getString(R.string.saveCupon);
        webConnection.RequestPOST(WebConstants.URL_SAVECAMPAIGN, paramns);
    }

    public void getInfoQR(JSONObject params){
        type = context.getString(R.string.getInfoQR);
        webConnection.RequestPOST(WebConstants.URL_QR, params);
    }

    /**
     * This uses the same endpoint and tag as getPromotions but posts the parameters as given,
     * without adding campaign_type.
     */
    public void getCampaigns(JSONObject params){
        type = context.getString(R.string.getPromotions);
        webConnection.RequestPOST(WebConstants.URL_GETCAMPAIGN, params);
    }

    public void getCampaignInfo(JSONObject params){
        type = context.getString(R.string.getCampaignInfo);
        try {
            // The value from GenericUtils.getTimeZone is added to the caller's object; on a
            // JSONException the request still goes out without it.
            params.put("time_zone", GenericUtils.getTimeZone());
        }catch (JSONException e){
            e.printStackTrace();
        }
        webConnection.RequestPOST(WebConstants.URL_GETCAMPAIGN_INFO, params);
    }

    @Override
    public void connectionFinish(int statusCode, String message) {
        Log.d(TAG, message);
        // Any code below 400 goes to the success callback.
        if (statusCode < 400) {
            listener.connectionDidFinishInLoading(statusCode, message, type);
        } else {
            listener.connectionDidFailWithError(statusCode, message, type);
        }
    }

    @Override
    public void connectionFail(String error) {
        // No status is available on failure, so 0 and the fixed type errorServer are passed;
        // nothing is logged on this path.
        listener.connectionDidFailWithError(0, error, "errorServer");
    }
}
