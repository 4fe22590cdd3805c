package com.elbebex.twostore.ws.core;

/**
 * Listener for device refresh requests; the error argument is a String, not an exception.
 */
public interface WebServiceRefreshDevice {
	void connectionDidFinishInLoading(int connectionTag, String path, String response);
	void connectionDidFailWithError(int connectionTag, String path,String error);
}
