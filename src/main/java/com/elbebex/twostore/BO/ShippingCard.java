/*
 * Holds a saved card as text: its id, its brand and last4.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;

public class ShippingCard implements Serializable {
    private String id;
    private String brand;
    private String last4;

    public ShippingCard() {
    }

    public String getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    public String getLast4() {
        return last4;
    }
}
