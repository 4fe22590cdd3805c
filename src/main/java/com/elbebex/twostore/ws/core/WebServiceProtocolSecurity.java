/*
 * Callback contract for a security web-service request, receiving the status code, reply body and
 * request name.
 */
package com.elbebex.twostore.ws.core;

public interface WebServiceProtocolSecurity {
	void connectionDidFinishInLoading(int statusCode, String response, String typeProcess);
	void connectionDidFailWithError(int statusCode, String response, String typeProcess);
}
