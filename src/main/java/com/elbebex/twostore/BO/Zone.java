/*
 * Holds a delivery zone's numeric id and its additional cost as a double, both read-only.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;

public class Zone implements Serializable {
    private int id;
    private double additional_cost;

    public Zone() {
    }

    public int getId() {
        return id;
    }

    public double getAdditional_cost() {
        return additional_cost;
    }
}
