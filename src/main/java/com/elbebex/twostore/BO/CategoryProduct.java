/*
 * Holds a product category's id, name, image and thumbnail, all as text. Only id can be changed
 * after creation; the rest are read-only.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;

public class CategoryProduct implements Serializable {
    private String id;
    private String name;
    private String image;
    private String thumbnail;

    public CategoryProduct() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
