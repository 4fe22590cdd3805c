/*
 * Holds one benefit product's name, which can only be read.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;

public class BenefitProduct implements Serializable {
    private String name;

    public BenefitProduct() {
    }

    public String getName() {
        return name;
    }
}
