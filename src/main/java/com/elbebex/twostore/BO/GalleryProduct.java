/*
 * Pairs a main image with a list of further images for a product. The constructor assigns both
 * through the setters, and the list is kept by reference, so changes to it show through getImages.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;
import java.util.ArrayList;

public class GalleryProduct implements Serializable {
    private ImageProduct main_image;
    private ArrayList<ImageProduct> images;

    public GalleryProduct(ImageProduct main_image, ArrayList<ImageProduct> images) {
        this.setMain_image(main_image);
        this.setImages(images);
    }

    public ImageProduct getMain_image() {
        return main_image;
    }

    public void setMain_image(ImageProduct main_image) {
        this.main_image = main_image;
    }

    public ArrayList<ImageProduct> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageProduct> images) {
        this.images = images;
    }

}
