package com.elbebex.twostore.ws.core;

/**
 * Beacon variant of the result and error callback.
 */
public interface WebServiceProtocolBeacon {
    public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess);
    public void connectionDidFailWithError(int statusCode, String response, String typeProcess);
}
