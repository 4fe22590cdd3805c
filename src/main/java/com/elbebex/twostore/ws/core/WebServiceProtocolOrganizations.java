package com.elbebex.twostore.ws.core;

/**
 * Callback for a web-service request; connectionTag and path let one listener tell its concurrent
 * requests apart.
 */
public interface WebServiceProtocolOrganizations {
	void connectionDidFinishInLoading(int connectionTag, String path, String response);
	void connectionDidFailWithError(int connectionTag, String path,String error);
}
