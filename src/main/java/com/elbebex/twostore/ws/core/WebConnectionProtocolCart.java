/*
 * Receives RequestPOSTCart results: the parsed code with its body, or an error message.
 */
package com.elbebex.twostore.ws.core;

public interface WebConnectionProtocolCart {
        public void connectionFinish(int code, String response);
        public void connectionFail(String errorMessage);
}
