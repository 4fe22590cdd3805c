package com.elbebex.twostore.ws.core;

/**
 * Listener for device refresh requests; a failure's reply is a String, not an exception.
 */
public interface WebServiceRefreshDevice {
	void connectionDidFinishInLoading(int statusCode, String response, String typeProcess);
	void connectionDidFailWithError(int statusCode, String response, String typeProcess);
}
