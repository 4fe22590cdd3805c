/*
 * Receives RequestPOSTOrders results; on failure it gets a fixed text whenever no HTTP response
 * arrived.
 */
package com.elbebex.twostore.ws.core;

public interface WebConnectionProtocolOrders {
        public void connectionFinish(int code, String response);
        public void connectionFail(String errorMessage);
}
