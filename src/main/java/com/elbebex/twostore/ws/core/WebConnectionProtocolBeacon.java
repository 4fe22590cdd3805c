/*
 * Receives RequestPOSTBeacon results: the reply code and body, or a failure message.
 */
package com.elbebex.twostore.ws.core;

public interface WebConnectionProtocolBeacon {
        public void connectionFinish(int code, String response);
        public void connectionFail(String errorMessage);
}
