/*
 * Holds one place's details (names, contact data, coordinates, images, text and a list of Area
 * entries) as a Serializable bean with a getter and setter per field. Instances are filled either
 * in one pass through the full constructor or field by field after the no-argument constructor. No
 * accessor validates, converts or copies its value.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;
import java.util.ArrayList;

public class Place implements Serializable{

    private int place_id;
    /**
     * All of these are kept as String, including longitude, latitude and distance, so callers that
     * need numbers must parse them and handle null or badly formed text themselves.
     */
    private String place_activity_name,
            place_sector_name,
            place_image,
            place_address,
            place_phone_number,
            place_longitude,
            place_latitude,
            place_name,
            place_mail,
            place_curious_info,
            place_logo,
            place_description,
            distance;

    /**
     * Can be null, because the no-argument constructor does not create a list and the full
     * constructor keeps whatever reference it receives.
     */
    private ArrayList<Area> areas;


    public Place(){}

    /**
     * Parameter order differs from field order: distance and areas come before place_description,
     * which is last. place_logo is not a parameter, so it stays null until setPlace_logo is
     * called.
     */
    public Place(int place_id, String place_activity_name, String place_sector_name, String place_image,
                 String place_address, String place_phone_number, String place_longitude, String place_latitude,
                 String place_name, String place_mail, String place_curious_info,
                 String distance, ArrayList<Area> areas, String place_description) {
        this.place_id = place_id;
        this.place_activity_name = place_activity_name;
        this.place_sector_name = place_sector_name;
        this.place_image = place_image;
        this.place_address = place_address;
        this.place_phone_number = place_phone_number;
        this.place_longitude = place_longitude;
        this.place_latitude = place_latitude;
        this.place_name = place_name;
        this.place_mail = place_mail;
        this.place_curious_info = place_curious_info;
        this.distance = distance;
        // The caller's list object itself is stored, so later changes the caller makes to it show
        // up in this place.
        this.areas = areas;
        this.place_description = place_description;
    }

    public int getPlace_id() {
        return place_id;
    }

    public void setPlace_id(int place_id) {
        this.place_id = place_id;
    }

    public String getPlace_activity_name() {
        return place_activity_name;
    }

    public void setPlace_activity_name(String place_activity_name) {
        this.place_activity_name = place_activity_name;
    }

    public String getPlace_sector_name() {
        return place_sector_name;
    }

    public void setPlace_sector_name(String place_sector_name) {
        this.place_sector_name = place_sector_name;
    }

    public String getPlace_image() {
        return place_image;
    }

    public void setPlace_image(String place_image) {
        this.place_image = place_image;
    }

    public String getPlace_address() {
        return place_address;
    }

    public void setPlace_address(String place_address) {
        this.place_address = place_address;
    }

    public String getPlace_phone_number() {
        return place_phone_number;
    }

    public void setPlace_phone_number(String place_phone_number) {
        this.place_phone_number = place_phone_number;
    }

    public String getPlace_longitude() {
        return place_longitude;
    }

    public void setPlace_longitude(String place_longitude) {
        this.place_longitude = place_longitude;
    }

    public String getPlace_latitude() {
        return place_latitude;
    }

    public void setPlace_latitude(String place_latitude) {
        this.place_latitude = place_latitude;
    }

    public String getPlace_name() {
        return place_name;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }

    public String getPlace_mail() {
        return place_mail;
    }

    public void setPlace_mail(String place_mail) {
        this.place_mail = place_mail;
    }

    public String getPlace_curious_info() {
        return place_curious_info;
    }

    public void setPlace_curious_info(String place_curious_info) {
        this.place_curious_info = place_curious_info;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this place's areas
     * directly.
     */
    public ArrayList<Area> getAreas() {
        return areas;
    }

    public void setAreas(ArrayList<Area> areas) {
        this.areas = areas;
    }

    public String getPlace_description() {
        return place_description;
    }

    public void setPlace_description(String place_description) {
        this.place_description = place_description;
    }

    /**
     * The only field outside the full constructor; it is filled only through its setter.
     */
    public String getPlace_logo() {
        return place_logo;
    }

    public void setPlace_logo(String place_logo) {
        this.place_logo = place_logo;
    }
}
