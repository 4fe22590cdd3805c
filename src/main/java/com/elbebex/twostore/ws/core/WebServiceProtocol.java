package com.elbebex.twostore.ws.core;

/**
 * Callback carrying the reply's code, its body and the name of the request it answers.
 */
public interface WebServiceProtocol {
	public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess);
	public void connectionDidFailWithError(int statusCode, String response, String typeProcess);
}
