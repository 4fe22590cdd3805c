/*
 * Holds one area record that Sugar ORM can save and load through SugarRecord, and that Java
 * serialization can pass between components. The five-argument constructor fills every field
 * except place_name, which only its setter sets. The no-argument constructor leaves all strings
 * null and area_id at 0.
 */
package com.elbebex.twostore.BO;

import com.orm.SugarRecord;

import java.io.Serializable;

public class Area extends SugarRecord<Area> implements Serializable {
    /**
     * Separate from the Long id that SugarRecord keeps for the stored row.
     */
    private int area_id;
    private String area_description;
    private String area_image;
    private String area_curious_info;
    private String place_name;

    private String area_name;

    /**
     * Sugar ORM builds loaded records through this no-argument constructor.
     */
    public Area() {
    }

    public Area(int area_id, String area_image, String area_curious_info, String area_name, String area_description) {
        this.area_id = area_id;
        this.area_image = area_image;
        this.area_curious_info = area_curious_info;
        this.area_name = area_name;
        this.area_description = area_description;
    }

    public String getArea_curious_info() {
        return area_curious_info;
    }

    public void setArea_curious_info(String area_curious_info) {
        this.area_curious_info = area_curious_info;
    }

    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public String getArea_image() {
        return area_image;
    }

    public void setArea_image(String area_image) {
        this.area_image = area_image;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getArea_description() {
        return area_description;
    }

    public void setArea_description(String area_description) {
        this.area_description = area_description;
    }

    public String getPlace_name() {
        return place_name;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }
}
