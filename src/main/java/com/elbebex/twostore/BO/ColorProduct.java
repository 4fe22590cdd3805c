/*
 * Holds a product color as a numeric id and a name, both read-only.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;

public class ColorProduct implements Serializable {
    private int id;
    private String name;

    public ColorProduct() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
