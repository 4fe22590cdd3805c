package com.elbebex.twostore.ws.core;

/**
 * Cart variant. It adds extraAction for passing arbitrary extra data.
 */
public interface WebServiceProtocolCart {
    public void connectionDidFinishInLoading(int action, String response, String ip);
    public void connectionDidFailWithError(int action, String erroMessage, String ip);
    public void extraAction(String extra, Object params);
}
