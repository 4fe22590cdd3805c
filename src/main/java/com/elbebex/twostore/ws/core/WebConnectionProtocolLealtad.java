/*
 * Receives RequestPOSTLealtad results: the reply code with its body, or a failure message.
 */
package com.elbebex.twostore.ws.core;

public interface WebConnectionProtocolLealtad {
        public void connectionFinish(int code, String response);
        public void connectionFail(String errorMessage);
}
