/*
 * Holds a postal address as separate text parts, together with optional coordinates and a chosen
 * place. Being Serializable, it can travel inside an Intent extra; AddressActivity builds one that
 * way and sets it on the cart. Every field has a setter except place, which can only be read.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;

public class Address implements Serializable {
    /**
     * Ten free-text parts with no format checks; AddressActivity fills all ten and requires only
     * street to be non-blank.
     */
    private String street;
    private String exterior;
    private String interior;
    private String crossings;
    private String suburb;
    private String locality;
    private String municipality;
    private String state;
    private String postalCode;
    private String reference;
    /**
     * These are primitive doubles, so they read 0.0 until set, and that cannot be told apart from
     * a real zero coordinate.
     */
    private double latitude;
    private double longitude;
    /**
     * These are two independent flags. The class does not keep them in step with the coordinates
     * or with placeSelected.
     */
    private boolean withLocation;
    private boolean withPlace;
    /**
     * placeSelected can be written. place has only a getter, so it stays null unless code outside
     * this class fills it.
     */
    private Place placeSelected;
    private Place place;

    public Address() {
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getExterior() {
        return exterior;
    }

    public void setExterior(String exterior) {
        this.exterior = exterior;
    }

    public String getInterior() {
        return interior;
    }

    public void setInterior(String interior) {
        this.interior = interior;
    }

    public String getCrossings() {
        return crossings;
    }

    public void setCrossings(String crossings) {
        this.crossings = crossings;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isWithLocation() {
        return withLocation;
    }

    public void setWithLocation(boolean withLocation) {
        this.withLocation = withLocation;
    }

    public boolean isWithPlace() {
        return withPlace;
    }

    public void setWithPlace(boolean withPlace) {
        this.withPlace = withPlace;
    }

    public Place getPlaceSelected() {
        return placeSelected;
    }

    public void setPlaceSelected(Place placeSelected) {
        this.placeSelected = placeSelected;
    }

    public Place getPlace() {
        return place;
    }
}
