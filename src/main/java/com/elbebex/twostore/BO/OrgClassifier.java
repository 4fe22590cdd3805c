/*
 * Holds one option of a classifier. It carries the option's id, name, description, price and color
 * code as text, a thumbnail, its parent Classifier and whether it is chosen.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;

public class OrgClassifier implements Serializable {
    private String id;
    private String name;
    private String description;
    private String price;
    private String thumbnail;
    private String colorCode;
    private Classifier classifier;
    /**
     * This is the only mutable field. It starts false and only setSelected changes it, so a list
     * of options can be toggled in place.
     */
    private boolean selected;

    public OrgClassifier() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getColorCode() {
        return colorCode;
    }

    public Classifier getClassifier() {
        return classifier;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
