/*
 * Cart callback taking a reply's code, its body and its request name, plus extraAction, which
 * passes a string together with an untyped object.
 */
package com.elbebex.twostore.ws.core;

public interface WebServiceProtocolCart {
    public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess);
    public void connectionDidFailWithError(int statusCode, String response, String typeProcess);
    public void extraAction(String extra, Object params);
}
