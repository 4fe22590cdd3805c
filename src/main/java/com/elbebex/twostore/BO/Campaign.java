/*
 * Carries one campaign with its organization, places, scheduling, products, product categories,
 * discount and benefit product, as a plain serializable value with getters and setters. The long
 * constructor fills only the core fields. products, product_categories, campaign_discount and
 * benefit_product stay null until their setters are called, so readers must check them. List
 * fields keep the exact list passed in, so later changes to that list show through the getters.
 * Java serialization of a Campaign also writes every object it refers to, so each of those types
 * must implement Serializable for it to succeed.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;
import java.util.ArrayList;

public class Campaign implements Serializable{
    private Organization organization;
    private String campaign_description;
    private String campaign_name;
    private String campaign_type;
    private int campaign_id;
    private ArrayList<Place> places;
    private String campaign_image;
    /**
     * The date stays a raw string; nothing here parses it or checks its format.
     */
    private String campaign_date;
    /**
     * setI_atttend never changes this count, so keeping it in step with i_atttend is up to whoever
     * calls both setters.
     */
    private int atendees;
    private boolean i_atttend;
    /**
     * Like atendees, this count and i_like are set separately; changing i_like does not adjust it.
     */
    private int campaign_likes;
    private boolean i_like;
    private CampaignScheduling campaign_scheduling;
    private ArrayList<Product> products;
    private ArrayList<CategoryProduct> product_categories;

    private CampaignDiscount campaign_discount;
    private BenefitProduct benefit_product;

    public Campaign() {
    }

    /**
     * Stores every object or list argument as given, null included. The four fields not listed
     * here stay null, so a campaign built this way has no products, categories, discount or
     * benefit product until they are set.
     */
    public Campaign(Organization organization, String campaign_description, String campaign_name, String campaign_type,
                    int campaign_id, ArrayList<Place> places, String campaign_image, String campaign_date,
                    int atendees, boolean i_atttend, int campaign_likes, boolean i_like, CampaignScheduling campaign_scheduling) {
        this.organization = organization;
        this.campaign_description = campaign_description;
        this.campaign_name = campaign_name;
        this.campaign_type = campaign_type;
        this.campaign_id = campaign_id;
        this.places = places;
        this.campaign_image = campaign_image;
        this.campaign_date = campaign_date;
        this.atendees = atendees;
        this.i_atttend = i_atttend;
        this.campaign_likes = campaign_likes;
        this.i_like = i_like;
        this.campaign_scheduling = campaign_scheduling;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public String getCampaign_description() {
        return campaign_description;
    }

    public void setCampaign_description(String campaign_description) {
        this.campaign_description = campaign_description;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public void setCampaign_name(String campaign_name) {
        this.campaign_name = campaign_name;
    }

    public String getCampaign_type() {
        return campaign_type;
    }

    public void setCampaign_type(String campaign_type) {
        this.campaign_type = campaign_type;
    }

    public int getCampaign_id() {
        return campaign_id;
    }

    public void setCampaign_id(int campaign_id) {
        this.campaign_id = campaign_id;
    }

    /**
     * Returns the stored list itself, not a copy, and returns null if no list was set.
     */
    public ArrayList<Place> getPlaces() {
        return places;
    }

    public void setPlaces(ArrayList<Place> places) {
        this.places = places;
    }

    public String getCampaign_image() {
        return campaign_image;
    }

    public void setCampaign_image(String campaign_image) {
        this.campaign_image = campaign_image;
    }

    public String getCampaign_date() {
        return campaign_date;
    }

    public void setCampaign_date(String campaign_date) {
        this.campaign_date = campaign_date;
    }

    public int getAtendees() {
        return atendees;
    }

    public void setAtendees(int atendees) {
        this.atendees = atendees;
    }

    public boolean isI_atttend() {
        return i_atttend;
    }

    public void setI_atttend(boolean i_atttend) {
        this.i_atttend = i_atttend;
    }

    public int getCampaign_likes() {
        return campaign_likes;
    }

    public void setCampaign_likes(int campaign_likes) {
        this.campaign_likes = campaign_likes;
    }

    public boolean isI_like() {
        return i_like;
    }

    public void setI_like(boolean i_like) {
        this.i_like = i_like;
    }

    public CampaignScheduling getCampaign_scheduling() {
        return campaign_scheduling;
    }

    public void setCampaign_scheduling(CampaignScheduling campaign_scheduling) {
        this.campaign_scheduling = campaign_scheduling;
    }

    /**
     * Null until setProducts is called, since neither constructor assigns it.
     */
    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public ArrayList<CategoryProduct> getProduct_categories() {
        return product_categories;
    }

    public void setProduct_categories(ArrayList<CategoryProduct> product_categories) {
        this.product_categories = product_categories;
    }

    /**
     * Null for a campaign built by either constructor until setCampaign_discount is called, so
     * callers reading its fields must check it first.
     */
    public CampaignDiscount getCampaign_discount() {
        return campaign_discount;
    }

    public void setCampaign_discount(CampaignDiscount campaign_discount) {
        this.campaign_discount = campaign_discount;
    }

    public BenefitProduct getBenefit_product() {
        return benefit_product;
    }

    public void setBenefit_product(BenefitProduct benefit_product) {
        this.benefit_product = benefit_product;
    }
}
