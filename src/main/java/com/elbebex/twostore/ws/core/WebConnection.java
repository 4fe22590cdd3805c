/*
 * Sends form-encoded POST requests to paths under WebConstants.URL_BASE through the shared Volley
 * queue and passes each result to a callback interface. Each constructor sets a single listener
 * field, and each RequestPOST method reports only to its own field, so an instance must be built
 * with the constructor that matches the method it will call; the other listener fields stay null.
 * Every form request turns a JSONObject's top-level pairs into parameters with generarParametros
 * and uses the zero-timeout policy from setPolicy. On success it reads an integer code from the
 * reply's "m" object, falling back to 10000. On failure it passes a message string to the same
 * listener's connectionFail.
 */
package com.elbebex.twostore.ws.core;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends form-encoded POST requests through Volley and reports each result to one listener per
 * area, the one this instance was built with.
 */
public class WebConnection{
    /**
     * Log tag "WebConnection", the class's simple name, used by the methods that log the raw
     * response body.
     */
    private static final String LOGSERVICE = WebConnection.class.getSimpleName();
    /**
     * Only RequestPOST assigns this field. The other request methods keep the queue in a local
     * variable, so the field holds whatever the last RequestPOST call fetched.
     */
    RequestQueue queue;
    /**
     * Passed to VolleySingleton.getInstance on every request to reach the shared queue.
     */
    Context context;
    /**
     * Each constructor sets just one of these listener fields. The rest stay null, and each
     * request method calls only the field that belongs to its area.
     */
    private WebConnectionProtocolBeacon listenerBeacon;
    private WebConnectionProtocolDevice listenerDevice;
    private WebConnectionProtocolNotifications listenerNotifications;
    private WebConnectionProtocolFavorite listenerFavorite;
    private WebConnectionProtocolCart listenerCart;
    private WebConnectionProtocolOrders listenerOrder;
    private WebConnectionProtocolSecurity listenerSecurity;
    private WebConnectionProtocolOrganizations listenerOrganization;
    private WebConnectionProtocol listener;
    private WebConnectionProtocolLealtad listenerLealtad;

    /**
     * Java picks the constructor from the argument's static type. An object that implements two of
     * these interfaces must be cast to the one wanted, or the call is ambiguous and does not
     * compile.
     */
    public WebConnection(WebConnectionProtocolLealtad listener, Context context) {
        this.listenerLealtad = listener;
        this.context = context;
    }
    /**
     * Only this constructor sets the listener that RequestPOST uses. The other constructors leave
     * it null.
     */
    public WebConnection(WebConnectionProtocol listener, Context context) {
        this.listener = listener;
        this.context = context;
    }
    public WebConnection(WebConnectionProtocolBeacon listenerBeacon, Context context) {
        this.listenerBeacon = listenerBeacon;
        this.context = context;
    }
    public WebConnection(WebConnectionProtocolDevice listenerDevice, Context context) {
        this.listenerDevice = listenerDevice;
        this.context = context;
    }
    public WebConnection(WebConnectionProtocolOrganizations listenerOrganization, Context context) {
        this.listenerOrganization = listenerOrganization;
        this.context = context;
    }
    public WebConnection(WebConnectionProtocolFavorite listenerFavorite, Context context) {
        this.listenerFavorite = listenerFavorite;
        this.context = context;
    }
    public WebConnection(WebConnectionProtocolNotifications listenerNotifications, Context context) {
        this.listenerNotifications = listenerNotifications;
        this.context = context;
    }
    public WebConnection(WebConnectionProtocolCart listenerCart, Context context) {
        this.listenerCart = listenerCart;
        this.context = context;
    }

    public WebConnection(WebConnectionProtocolOrders listenerOrder, Context context) {
        this.listenerOrder = listenerOrder;
        this.context = context;
    }

    public WebConnection(WebConnectionProtocolSecurity listenerSecurity, Context context) {
        this.listenerSecurity = listenerSecurity;
        this.context = context;
    }

    /**
     * Asks VolleySingleton for its queue on every call instead of keeping one, so requests from
     * separate WebConnection instances share whatever queue the singleton holds.
     */
    private RequestQueue getRequestQueue() {
        return VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Builds the full URL as URL_BASE followed by url, for example URL_BASE + "/security/login/",
     * and queues the request. It returns at once, and the listener is called later when Volley
     * delivers the result. The variants below repeat these steps and differ only in the listener
     * field they call and in whether they log the body.
     */
    public void RequestPOST(final String url, final JSONObject jsonData) {
        queue = getRequestQueue();
        String newUrl = WebConstants.URL_BASE + url;
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Log
                Log.i(LOGSERVICE, response);
                //Process Data
                int code = 10000;
                // Expects a body like {"m":{"code":"200"}}, which gives code 200. If the body is
                // not JSON, or lacks "m" or "code", a JSONException is raised and caught, and code
                // stays 10000. That value is then sent to the listener.
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject jsonInternal = json.getJSONObject("m");
                    code = Integer.parseInt(jsonInternal.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The raw response goes to the listener together with the code whether parsing
                // worked or not, so the listener can read any other fields itself.
                listener.connectionFinish(code, response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors with no HTTP response, such as timeouts or no connection, are reported
                // too. Volley errors can carry a null message, which callers log, so a fixed text
                // is sent in its place, as for orders.
                listener.connectionFail(errorMessage(error));
            }
        };
        // getParams is overridden so that Volley encodes the map as the form body. Volley calls it
        // when it builds the body, so jsonData is read at that point, not when the request is
        // queued.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, newUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return generarParametros(jsonData);
            }
        };
        setPolicy(stringRequest);
        // Adding the request starts it asynchronously. No tag is set, and nothing here keeps a
        // handle to the request.
        queue.add(stringRequest);
    }

    /**
     * Same flow as RequestPOST, but results go to the Beacon listener.
     */
    public void RequestPOSTBeacon(final String url, final JSONObject jsonData) {
        // Uses a local queue instead of the field. In every other step it matches RequestPOST,
        // including logging the body.
        RequestQueue queue = getRequestQueue();
        String newUrl = WebConstants.URL_BASE + url;
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Log
                Log.i(LOGSERVICE, response);
                //Process Data
                int code = 10000;
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject jsonInternal = json.getJSONObject("m");
                    code = Integer.parseInt(jsonInternal.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // listenerBeacon is set only by the Beacon constructor. Any other instance has
                // null here.
                listenerBeacon.connectionFinish(code, response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listenerBeacon.connectionFail(errorMessage(error));
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, newUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return generarParametros(jsonData);
            }
        };
        setPolicy(stringRequest);
        queue.add(stringRequest);
    }

    /**
     * Same flow, with results going to the Device listener.
     */
    public void RequestPOSTDevice(final String url, final JSONObject jsonData) {
        // Matches RequestPOSTBeacon step for step. The response body is logged before the code is
        // parsed.
        RequestQueue queue = getRequestQueue();
        String newUrl = WebConstants.URL_BASE + url;
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Log
                Log.i(LOGSERVICE, response);
                //Process Data
                int code = 10000;
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject jsonInternal = json.getJSONObject("m");
                    code = Integer.parseInt(jsonInternal.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Needs an instance built with the Device constructor, the only one that sets
                // listenerDevice.
                listenerDevice.connectionFinish(code, response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listenerDevice.connectionFail(errorMessage(error));
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, newUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return generarParametros(jsonData);
            }
        };
        setPolicy(stringRequest);
        queue.add(stringRequest);
    }

    /**
     * Same flow, with results going to the Notifications listener.
     */
    public void RequestPOSTNotification(final String url, final JSONObject jsonData) {
        // Same flow as the methods above, with the body logged. The code falls back to 10000 in
        // the same way.
        RequestQueue queue = getRequestQueue();
        String newUrl = WebConstants.URL_BASE + url;
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Log
                Log.i(LOGSERVICE, response);
                //Process Data
                int code = 10000;
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject jsonInternal = json.getJSONObject("m");
                    code = Integer.parseInt(jsonInternal.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the Notifications constructor sets listenerNotifications.
                listenerNotifications.connectionFinish(code, response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listenerNotifications.connectionFail(errorMessage(error));
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, newUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return generarParametros(jsonData);
            }
        };
        setPolicy(stringRequest);
        queue.add(stringRequest);
    }

    /**
     * Same flow, with results going to the Favorite listener.
     */
    public void RequestPOSTFavorite(final String url, final JSONObject jsonData) {
        // Same steps as RequestPOSTNotification, reporting to the Favorite listener.
        RequestQueue queue = getRequestQueue();
        String newUrl = WebConstants.URL_BASE + url;
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Log
                Log.i(LOGSERVICE, response);
                //Process Data
                int code = 10000;
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject jsonInternal = json.getJSONObject("m");
                    code = Integer.parseInt(jsonInternal.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Needs an instance built with the Favorite constructor.
                listenerFavorite.connectionFinish(code, response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listenerFavorite.connectionFail(errorMessage(error));
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, newUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return generarParametros(jsonData);
            }
        };
        setPolicy(stringRequest);
        queue.add(stringRequest);
    }

    /**
     * Same flow, with results going to the Cart listener. The response body is not logged.
     */
    public void RequestPOSTCart(final String url, final JSONObject jsonData) {
        RequestQueue queue = getRequestQueue();
        String newUrl = WebConstants.URL_BASE + url;
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Process Data
                int code = 10000;
                // A reply without a readable "m"."code" still reaches listenerCart, with code
                // 10000.
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject jsonInternal = json.getJSONObject("m");
                    code = Integer.parseInt(jsonInternal.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // listenerCart is set only by the Cart constructor.
                listenerCart.connectionFinish(code, response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listenerCart.connectionFail(errorMessage(error));
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, newUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return generarParametros(jsonData);
            }
        };
        setPolicy(stringRequest);
        queue.add(stringRequest);
    }

    /**
     * Same flow, with results going to the Orders listener. Its error handler sends a fixed text
     * when Volley's error carries no message.
     */
    public void RequestPOSTOrders(final String url, final JSONObject jsonData) {
        // Like RequestPOSTCart, it does not log the response body.
        RequestQueue queue = getRequestQueue();
        String newUrl = WebConstants.URL_BASE + url;
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Process Data
                int code = 10000;
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject jsonInternal = json.getJSONObject("m");
                    code = Integer.parseInt(jsonInternal.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Needs an instance built with the Orders constructor.
                listenerOrder.connectionFinish(code, response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When no HTTP response arrived at all, such as on a timeout or with no
                // connection, the fixed text is sent even if Volley's error has a message of its
                // own. The helper errorMessage, used by the other methods, keeps any message in
                // that case. When a response did arrive, a null message is still replaced by the
                // same text.
                if (error.networkResponse != null) {
                    if (error.getMessage()==null){
                        listenerOrder.connectionFail("Error interno del servidor");

                    }else{
                        listenerOrder.connectionFail(error.getMessage());
                    }
                }else listenerOrder.connectionFail("Error interno del servidor");
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, newUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return generarParametros(jsonData);
            }
        };
        setPolicy(stringRequest);
        queue.add(stringRequest);
    }

    /**
     * Same flow, with results going to the Security listener.
     */
    public void RequestPOSTSecurity(final String url, final JSONObject jsonData) {
        // Same parsing and fallback code as the other form methods. The body is not logged.
        RequestQueue queue = getRequestQueue();
        String newUrl = WebConstants.URL_BASE + url;
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Process Data
                int code = 10000;
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject jsonInternal = json.getJSONObject("m");
                    code = Integer.parseInt(jsonInternal.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Needs an instance built with the Security constructor. RequestPOSTMultipar also
                // reports to this field.
                listenerSecurity.connectionFinish(code, response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listenerSecurity.connectionFail(errorMessage(error));
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, newUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return generarParametros(jsonData);
            }
        };
        setPolicy(stringRequest);
        queue.add(stringRequest);
    }

    /**
     * Same flow, with results going to the Organizations listener.
     */
    public void RequestPOSTOrganizations(final String url, final JSONObject jsonData) {
        // Same flow, body not logged, reporting to the Organizations listener.
        RequestQueue queue = getRequestQueue();
        String newUrl = WebConstants.URL_BASE + url;
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Process Data
                int code = 10000;
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject jsonInternal = json.getJSONObject("m");
                    code = Integer.parseInt(jsonInternal.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // listenerOrganization is set only by the Organizations constructor.
                listenerOrganization.connectionFinish(code, response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listenerOrganization.connectionFail(errorMessage(error));
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, newUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return generarParametros(jsonData);
            }
        };
        setPolicy(stringRequest);
        queue.add(stringRequest);
    }

    /**
     * Same flow, with results going to the loyalty listener.
     */
    public void RequestPOSTLealtad(final String url, final JSONObject jsonData) {
        // Like Cart, Orders, Security and Organizations, it does not log the response body.
        RequestQueue queue = getRequestQueue();
        String newUrl = WebConstants.URL_BASE + url;
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Process Data
                int code = 10000;
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject jsonInternal = json.getJSONObject("m");
                    code = Integer.parseInt(jsonInternal.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Needs an instance built with the Lealtad constructor, the one that takes a
                // WebConnectionProtocolLealtad.
                listenerLealtad.connectionFinish(code, response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listenerLealtad.connectionFail(errorMessage(error));
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, newUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return generarParametros(jsonData);
            }
        };
        setPolicy(stringRequest);
        queue.add(stringRequest);
    }

    /**
     * Passes the file, its key and the copied parameters to MultipartRequest, and reports to the
     * Security listener, so it needs an instance built with the Security constructor. Unlike the
     * form methods, it copies the parameters here at call time, so later changes to jsonData are
     * not sent.
     */
    public void RequestPOSTMultipar(final String url, final JSONObject jsonData, File file, String fileKey, Context context) {
        RequestQueue queue = getRequestQueue();
        String newUrl = WebConstants.URL_BASE + url;
        HashMap<String, String> params = generarParametros(jsonData);

        Response.Listener<String> responseListener=new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                int code = 10000;
                // Reads the reply the same way as the form methods: a body like {"m":{"code":"0"}}
                // gives 0, and anything unreadable leaves 10000.
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject jsonInternal = json.getJSONObject("m");
                    code = Integer.parseInt(jsonInternal.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listenerSecurity.connectionFinish(code, response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listenerSecurity.connectionFail(errorMessage(error));
            }
        };
        MultipartRequest multipartRequest = new MultipartRequest(newUrl, responseListener, errorListener, file, fileKey, params);
        // Zero timeout with Volley's default retry count and backoff, the same as setPolicy.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(multipartRequest);
    }

    /**
     * Copies each top-level key of req into a string map for the form body. For example,
     * {"user":"u1","pin":"12"} gives user=u1 and pin=12. A JSONException ends the loop, and the
     * map keeps only the pairs copied before it. A HashMap keeps no key order, so the order of
     * parameters in the body is not fixed.
     */
    private HashMap<String, String> generarParametros(JSONObject req) {
        HashMap<String, String> params = new HashMap<String, String>();
        Iterator<String> keys = req.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                String value = req.getString(key);
                params.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
   /**
    * Sets an initial timeout of 0 ms with Volley's default retry count and backoff multiplier.
    * DefaultRetryPolicy grows the timeout by itself times the multiplier on each retry, so it
    * stays at 0 (0 + 0 × multiplier). Every StringRequest in this class goes through this method.
    */
   public void setPolicy(StringRequest request){
       request.setRetryPolicy(
               new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
   }

    /**
     * Returns Volley's message or, when that is null, the fixed text also used by
     * RequestPOSTOrders, so this path never passes null to connectionFail.
     */
    private static String errorMessage(VolleyError error) {
        return error.getMessage() == null ? "Error interno del servidor" : error.getMessage();
    }
}
