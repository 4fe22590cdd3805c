/*
 * Describes one stock entry: a quantity, an optional color and size with flags saying whether each
 * is unique, and a list of OrgClassifier entries, all reached through plain accessors.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;
import java.util.ArrayList;

public class Stock implements Serializable {

    private int quantity;

    private boolean unique_color;

    /**
     * The field is named color, but its accessors are getColorProduct and setColorProduct. Code
     * that reads fields by name sees color.
     */
    private ColorProduct color;

    private boolean unique_size;

    /**
     * The same applies here: the field is named size, and getSizeProduct and setSizeProduct read
     * and write it.
     */
    private SizeProduct size;

    /**
     * Null until its setter runs, and the list reference is stored as given.
     */
    private ArrayList<OrgClassifier> org_classifiers;


    public Stock() {
    }

    public SizeProduct getSizeProduct() {
        return size;
    }

    public void setSizeProduct(SizeProduct sizeProduct) {
        this.size = sizeProduct;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isUnique_color() {
        return unique_color;
    }

    public void setUnique_color(boolean unique_color) {
        this.unique_color = unique_color;
    }

    public ColorProduct getColorProduct() {
        return color;
    }

    public void setColorProduct(ColorProduct colorProduct) {
        this.color = colorProduct;
    }

    public boolean isUnique_size() {
        return unique_size;
    }

    public void setUnique_size(boolean unique_size) {
        this.unique_size = unique_size;
    }

    public ArrayList<OrgClassifier> getOrg_classifiers() {
        return org_classifiers;
    }

    public void setOrg_classifiers(ArrayList<OrgClassifier> org_classifiers) {
        this.org_classifiers = org_classifiers;
    }
}
