/*
 * Holds search hits grouped into four lists, for promos, events, places and products, each of
 * SearchObject entries. It implements Serializable so it can travel in an Intent or Bundle, which
 * only succeeds if SearchObject is serializable too.
 */
package com.elbebex.twostore.views.activities;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResult implements Serializable {

    private ArrayList<SearchObject> promos;
    private ArrayList<SearchObject> events;
    private ArrayList<SearchObject> places;
    private ArrayList<SearchObject> products;

    /**
     * Keeps the passed list references rather than copies, so later changes to those lists show
     * through the getters.
     */
    public SearchResult(ArrayList<SearchObject> promos,
                        ArrayList<SearchObject> events,
                        ArrayList<SearchObject> places,
                        ArrayList<SearchObject> products) {
        this.promos = promos;
        this.events = events;
        this.places = places;
        this.products = products;
    }

    /**
     * Leaves all four lists null until the setters are called.
     */
    public SearchResult() {

    }

    public ArrayList<SearchObject> getPromos() {
        return promos;
    }

    public void setPromos(ArrayList<SearchObject> promos) {
        this.promos = promos;
    }

    public ArrayList<SearchObject> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<SearchObject> events) {
        this.events = events;
    }

    public ArrayList<SearchObject> getPlaces() {
        return places;
    }

    public void setPlaces(ArrayList<SearchObject> places) {
        this.places = places;
    }

    public ArrayList<SearchObject> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<SearchObject> products) {
        this.products = products;
    }
}
