/*
 * Declares a class with a private product list that has no accessors.
 */
package com.elbebex.twostore.BO;

import java.util.ArrayList;

public class ProductList {

    private ArrayList<Product> products;

    public ProductList() {
    }


}
