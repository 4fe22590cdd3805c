/*
 * Holds a product size as a numeric id and a name, both read-only.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;

public class SizeProduct implements Serializable {
    private int id;
    private String name;

    public SizeProduct() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
