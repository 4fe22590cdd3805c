package com.elbebex.twostore.ws.core;

/**
 * Order variant of the action-id result and error callback.
 */
public interface WebServiceProtocolOrder {
    public void connectionDidFinishInLoading(int action, String response, String ip);
    public void connectionDidFailWithError(int action, String erroMessage, String ip);
}
