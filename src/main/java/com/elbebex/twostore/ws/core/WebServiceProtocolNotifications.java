package com.elbebex.twostore.ws.core;

/**
 * Notifications variant of the result and error callback.
 */
public interface WebServiceProtocolNotifications {
    public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess);
    public void connectionDidFailWithError(int statusCode, String response, String typeProcess);
}
