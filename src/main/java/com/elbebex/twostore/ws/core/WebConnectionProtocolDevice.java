/*
 * Receives RequestPOSTDevice results: the reply code and body, or a failure text.
 */
package com.elbebex.twostore.ws.core;

public interface WebConnectionProtocolDevice {
        public void connectionFinish(int code, String response);
        public void connectionFail(String errorMessage);
}
