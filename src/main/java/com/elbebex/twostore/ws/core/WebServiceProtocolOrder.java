package com.elbebex.twostore.ws.core;

/**
 * Order variant of the result and error callback.
 */
public interface WebServiceProtocolOrder {
    public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess);
    public void connectionDidFailWithError(int statusCode, String response, String typeProcess);
}
