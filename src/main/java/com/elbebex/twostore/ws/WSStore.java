/*
 * Routes store requests for places, shipping methods, orders, organizations and loyalty info
 * through one WebConnection and hands each reply to a listener, tagged with typeProcess. Each of
 * the three constructors accepts a different listener interface, stores it in its own field and
 * wraps it in the matching WebConnection callback type, so only one listener field is set per
 * instance. Each request method sets typeProcess, then picks a RequestPOST variant and an
 * endpoint. The callback reads the tag when the reply arrives, so overlapping calls report the tag
 * of the latest call.
 */
package com.elbebex.twostore.ws;

import android.content.Context;
import android.util.Log;

import com.elbebex.twostore.R;
import com.elbebex.twostore.ws.core.API;
import com.elbebex.twostore.ws.core.WebConnection;
import com.elbebex.twostore.ws.core.WebConnectionProtocol;
import com.elbebex.twostore.ws.core.WebConnectionProtocolOrders;
import com.elbebex.twostore.ws.core.WebConnectionProtocolOrganizations;
import com.elbebex.twostore.ws.core.WebConstants;
import com.elbebex.twostore.ws.core.WebServiceProtocol;
import com.elbebex.twostore.ws.core.WebServiceProtocolOrder;
import com.elbebex.twostore.ws.core.WebServiceProtocolOrganizations;

import org.json.JSONObject;

public class WSStore {
    final String TAG = getClass().getSimpleName();
    /**
     * Tag of the most recent request, read by every callback; it stays null until a request method
     * runs.
     */
    String typeProcess;

    Context context;
    /**
     * Only the field matching the constructor used is assigned; the other two stay null.
     */
    WebServiceProtocol listener;
    WebConnection webConnection;
    WebServiceProtocolOrder listenerOrder;
    WebServiceProtocolOrganizations listenerOrgs;


    public WSStore(final WebServiceProtocol listener, Context context) {
        this.context = context;
        this.listener = listener;

        webConnection = new WebConnection(new WebConnectionProtocol() {
            @Override
            public void connectionFinish(int codeMessage, String message) {
                Log.d( TAG, message  );
                // Codes below 400 are treated as success; 400 and above go to the failure callback.
                if (codeMessage < 400) {
                    listener.connectionDidFinishInLoading(codeMessage, message, typeProcess);
                } else {
                    listener.connectionDidFailWithError(codeMessage, message, typeProcess);
                }
            }

            @Override
            public void connectionFail(String error) {
                // A throwing listener gets a second call with "Error desconocido"; both failure
                // calls use "errorServer" instead of typeProcess.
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
    public WSStore(final WebServiceProtocolOrder listener, Context context) {
        this.context = context;
        this.listenerOrder = listener;

        webConnection = new WebConnection(new WebConnectionProtocolOrders() {
            @Override
            public void connectionFinish(int codeMessage, String message) {
                Log.d( TAG, message  );
                // Same split at 400 as the first constructor, delivered to the order listener.
                if (codeMessage < 400) {
                    listenerOrder.connectionDidFinishInLoading(codeMessage, message, typeProcess);
                } else {
                    listenerOrder.connectionDidFailWithError(codeMessage, message, typeProcess);
                }
            }

            @Override
            public void connectionFail(String error) {
                // Unlike the other constructors, the retry repeats the original error text, and no
                // log line is written.
                try {
                    listenerOrder.connectionDidFailWithError(0, error, "errorServer");
                } catch (Exception e) {
                    listenerOrder.connectionDidFailWithError(0, error, "errorServer");
                }
            }
        }, context);
    }
    public WSStore(final WebServiceProtocolOrganizations listener, Context context) {
        this.context = context;
        this.listenerOrgs = listener;

        webConnection = new WebConnection(new WebConnectionProtocolOrganizations() {
            @Override
            public void connectionFinish(int codeMessage, String message) {
                Log.d( TAG, message  );
                if (codeMessage < 400) {
                    listenerOrgs.connectionDidFinishInLoading(codeMessage, message, typeProcess);
                } else {
                    listenerOrgs.connectionDidFailWithError(codeMessage, message, typeProcess);
                }
            }

            @Override
            public void connectionFail(String error) {
                // Retries with "Error desconocido" when the listener throws; this variant also
                // writes no log line.
                try {
                    listenerOrgs.connectionDidFailWithError(0, error, "errorServer");
                } catch (Exception e) {
                    error = "Error desconocido";
                    listenerOrgs.connectionDidFailWithError(0, error, "errorServer");
                }
            }
        }, context);
    }

    /**
     * This path comes from API, while the shipping, order, organization and loyalty calls take
     * theirs from WebConstants.
     */
    public void getPlaceList(JSONObject jsonObject) {
        typeProcess = context.getString(R.string.getPlaceList);
        webConnection.RequestPOST(API.URL_PLACES_LIST, jsonObject);
    }

    public void getShippingMethods(JSONObject jsonObject) {
        typeProcess = context.getString(R.string.getShippingMethods);
        webConnection.RequestPOST(WebConstants.URL_GET_SHIPPING_METHODS, jsonObject);
    }

    public void getOrderList(JSONObject jsonObject) {
        typeProcess = context.getString(R.string.getOrderList);
        webConnection.RequestPOSTOrders(WebConstants.URL_GET_ORDER_LIST, jsonObject);
    }

    public void getOrderDetail(JSONObject jsonObject) {
        // Reuses the getOrderList tag, so a listener cannot tell a detail reply from a list reply
        // by typeProcess alone.
        typeProcess = context.getString(R.string.getOrderList);
        webConnection.RequestPOSTOrders(WebConstants.URL_ORDER_DETAIL, jsonObject);
    }

    public void getOrgsApplicationList(JSONObject jsonObject) {
        // Both organization requests also carry the getOrderList tag, so they share it with the
        // order calls.
        typeProcess = context.getString(R.string.getOrderList);
        webConnection.RequestPOSTOrganizations(WebConstants.URL_ORGS_INSTALLED, jsonObject);
    }
    public void getOrgsFilterList(JSONObject jsonObject) {
        typeProcess = context.getString(R.string.getOrderList);
        webConnection.RequestPOSTOrganizations(WebConstants.URL_ORGS_FILTER, jsonObject);
    }

    public void getLealtadInfo(JSONObject jsonObject) {
        // A fixed literal rather than a string resource, so listeners must compare against
        // "LEALTAD" directly.
        typeProcess = "LEALTAD";
        webConnection.RequestPOSTLealtad(WebConstants.URL_LEALTAD, jsonObject);
    }

}
