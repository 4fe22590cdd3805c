package com.elbebex.twostore.views.activities;

import java.io.Serializable;

/**
 * One search hit: a product, promotion, event or place, by id, name and image.
 */
public class SearchObject implements Serializable {
    private int id;
    private String name;
    private String image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
