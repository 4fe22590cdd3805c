/*
 * Holds one product image as two text addresses: the full-size url and a thumbnail.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;

public class ImageProduct implements Serializable {
    private String url;
    private String thumbnail;

    public ImageProduct() {
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
