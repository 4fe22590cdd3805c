/*
 * Stores one beacon reading as a Sugar ORM row. It keeps the beacon's uuid, major and minor as
 * text, when it was seen, its distance and a proximity code.
 */
package com.elbebex.twostore.BO;

import com.orm.SugarRecord;
import java.io.Serializable;
import java.util.Date;

/**
 * A beacon sighting, kept in Sugar's table cl_beacon so a repeat within the minute is not sent again.
 */
public class CLBeacon extends SugarRecord<CLBeacon> implements Serializable {
    private String uuid;
    private String major;
    private String minor;
    /**
     * This is the moment of the sighting. A java.util.Date is mutable, so the object stored here
     * is the one the caller passed.
     */
    private Date date;
    /**
     * distance and proximity are not range-checked here; proximity is a bare int code.
     */
    private double distance;
    private int proximity;

    /**
     * Sugar needs this no-argument constructor to build the objects for rows it reads back.
     */
    public CLBeacon() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getProximity() {
        return proximity;
    }

    public void setProximity(int proximity) {
        this.proximity = proximity;
    }
}
