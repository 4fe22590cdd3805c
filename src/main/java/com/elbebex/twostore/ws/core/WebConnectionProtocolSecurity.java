/*
 * Receives results from RequestPOSTSecurity and RequestPOSTMultipar: the code and body, or an
 * error.
 */
package com.elbebex.twostore.ws.core;

public interface WebConnectionProtocolSecurity {
        public void connectionFinish(int code, String response);
        public void connectionFail(String errorMessage);
}
