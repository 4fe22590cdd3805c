package com.elbebex.twostore.ws.core;

/**
 * Callback for a web-service request, with the reply's code, its body and the name of the request
 * it answers.
 */
public interface WebServiceProtocolOrganizations {
	void connectionDidFinishInLoading(int statusCode, String response, String typeProcess);
	void connectionDidFailWithError(int statusCode, String response, String typeProcess);
}
