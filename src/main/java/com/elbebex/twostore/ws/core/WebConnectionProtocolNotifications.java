/*
 * Receives RequestPOSTNotification results: the code and body, or a message on failure.
 */
package com.elbebex.twostore.ws.core;

public interface WebConnectionProtocolNotifications {
        public void connectionFinish(int code, String response);
        public void connectionFail(String errorMessage);
}
