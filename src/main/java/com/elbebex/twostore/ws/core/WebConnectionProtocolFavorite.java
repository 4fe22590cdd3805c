/*
 * Receives RequestPOSTFavorite results: the parsed code and body, or an error text.
 */
package com.elbebex.twostore.ws.core;

public interface WebConnectionProtocolFavorite {
        public void connectionFinish(int code, String response);
        public void connectionFail(String errorMessage);
}
