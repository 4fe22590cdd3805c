/*
 * Receives RequestPOSTOrganizations results: the reply code and body, or a failure message.
 */
package com.elbebex.twostore.ws.core;

public interface WebConnectionProtocolOrganizations {
        public void connectionFinish(int code, String response);
        public void connectionFail(String errorMessage);
}
