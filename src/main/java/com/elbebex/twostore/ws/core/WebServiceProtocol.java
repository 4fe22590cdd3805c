package com.elbebex.twostore.ws.core;

/**
 * Callback carrying an action id and an address string with each result or error.
 */
public interface WebServiceProtocol {
	public void connectionDidFinishInLoading(int action, String response, String ip);
	public void connectionDidFailWithError(int action, String erroMessage, String ip);
}
