/*
 * Receives RequestPOST results: the reply code with its raw body, or a failure message.
 */
package com.elbebex.twostore.ws.core;

public interface WebConnectionProtocol {
	public void connectionFinish(int code, String response);
	public void connectionFail(String errorMessage);
}
