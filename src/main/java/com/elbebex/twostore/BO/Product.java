/*
 * Holds a product as the client receives it: name, prices as text, quantity, gallery, classifiers
 * with the chosen options, stock lists, comment settings, category, size, color and campaigns.
 * Every field is read-only except i_like, which can be flipped on the held object.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable {
    /**
     * This is read through getIdProduct, not getId, so JavaBeans introspection sees a property
     * idProduct, not id.
     */
    private int id;
    private String name;
    private String description;
    /**
     * All three prices are Strings, so any arithmetic must parse them first. A price that was
     * never set is null.
     */
    private String price;
    private String base_price;
    private String unit_price;
    private int quantity;
    private GalleryProduct gallery;
    /**
     * classifiers and selected_classifiers are separate lists of different types; this class does
     * not keep them consistent.
     */
    private ArrayList<Classifier> classifiers;
    private ArrayList<OrgClassifier> selected_classifiers;
    private boolean with_stock;
    /**
     * These are two separate lists, and nothing here keeps available_stock a subset of stock.
     */
    private ArrayList<Stock> stock;
    private ArrayList<Stock> available_stock;
    private boolean accept_comments;
    private String comment_placeholder;
    private String user_comment;
    /**
     * Only i_like has a setter, so a toggle changes this object in place, not any copy sent
     * elsewhere.
     */
    private boolean i_like;
    private CategoryProduct category;
    private SizeProduct size;
    private ColorProduct color;
    private ArrayList<Campaign> campaigns;

    public Product() {
    }

    public int getIdProduct() {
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

    public String getBase_price() {
        return base_price;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public int getQuantity() {
        return quantity;
    }

    public GalleryProduct getGallery() {
        return gallery;
    }

    public ArrayList<Classifier> getClassifiers() {
        return classifiers;
    }

    public ArrayList<OrgClassifier> getSelected_classifiers() {
        return selected_classifiers;
    }

    public boolean isWith_stock() {
        return with_stock;
    }

    public ArrayList<Stock> getStock() {
        return stock;
    }

    public ArrayList<Stock> getAvailable_stock() {
        return available_stock;
    }

    public boolean isAccept_comments() {
        return accept_comments;
    }

    public String getComment_placeholder() {
        return comment_placeholder;
    }

    public String getUser_comment() {
        return user_comment;
    }

    public boolean isI_like() {
        return i_like;
    }

    public void setI_like(boolean i_like) {
        this.i_like = i_like;
    }

    public CategoryProduct getCategory() {
        return category;
    }

    public SizeProduct getSize() {
        return size;
    }

    public ColorProduct getColor() {
        return color;
    }

    public ArrayList<Campaign> getCampaigns() {
        return campaigns;
    }
}
