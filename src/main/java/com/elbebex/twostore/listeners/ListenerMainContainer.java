/*
 * Callback interface through which a container receives a named piece of data.
 */
package com.elbebex.twostore.listeners;

public interface ListenerMainContainer {
    void getData(String name, Object data);
}
