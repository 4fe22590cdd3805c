package com.elbebex.twostore.ws.core;

/**
 * Notifications variant of the action-id result and error callback.
 */
public interface WebServiceProtocolNotifications {
    public void connectionDidFinishInLoading(int action, String response, String ip);
    public void connectionDidFailWithError(int action, String erroMessage, String ip);
}
