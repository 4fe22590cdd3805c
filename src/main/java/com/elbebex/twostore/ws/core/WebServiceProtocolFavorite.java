package com.elbebex.twostore.ws.core;

/**
 * Favorite variant of the result and error callback.
 */
public interface WebServiceProtocolFavorite {
    public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess);
    public void connectionDidFailWithError(int statusCode, String response, String typeProcess);
}
