/*
 * Holds one shipping method with its cost rules, delivery time range, billing address, zones, map
 * polygons and accepted payment methods. The nested PaymentMethod type, a code with a name, is
 * reused for shipping_type and delivery_period. LatLongItem is one polygon vertex. Every field is
 * read-only.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shipping method: shipping_type code 0 address, 1 map zones, 2 branch pickup; shipping_type and
 * delivery_period are a code with its name, as a payment method is.
 */
public class ShippingMethod implements Serializable {
    private int id;
    private String name;
    private String image;
    private String thumbnail;
    private PaymentMethod shipping_type;
    /**
     * with_cost is its own flag and is not derived from cost; cost and minimum_purchase are text.
     */
    private boolean with_cost;
    private String cost;
    private String minimum_purchase;
    /**
     * These are two bare ints, and the class does not check that min is at most max.
     */
    private int min_delivery_time;
    private int max_delivery_time;
    private PaymentMethod delivery_period;
    private String tracking_code;
    private Address billing_address;
    private ArrayList<Zone> zones;
    /**
     * A list of polygons, each a list of LatLongItem vertices in order. For example,
     * polygons.get(0).get(2) is the third vertex of the first polygon.
     */
    private ArrayList<ArrayList<LatLongItem>> polygons;
    private ArrayList<PaymentMethod> payment_methods;

    public ShippingMethod() {
    }

    public int getId() {
        return id;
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

    public PaymentMethod getShipping_type() {
        return shipping_type;
    }

    public boolean isWith_cost() {
        return with_cost;
    }

    public String getCost() {
        return cost;
    }

    public String getMinimum_purchase() {
        return minimum_purchase;
    }

    public int getMin_delivery_time() {
        return min_delivery_time;
    }

    public int getMax_delivery_time() {
        return max_delivery_time;
    }

    public PaymentMethod getDelivery_period() {
        return delivery_period;
    }

    public String getTracking_code() {
        return tracking_code;
    }

    public Address getBilling_address() {
        return billing_address;
    }

    public ArrayList<Zone> getZones() {
        return zones;
    }

    public ArrayList<ArrayList<LatLongItem>> getPolygons() {
        return polygons;
    }

    public ArrayList<PaymentMethod> getPayment_methods() {
        return payment_methods;
    }

    /**
     * A code-and-name pair. With no explicit constructor it gets the implicit no-argument one, so
     * its fields start as 0 and null.
     */
    public static class PaymentMethod implements Serializable {
        private int code;
        private String name;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * One latitude and longitude point; both doubles read 0.0 until set.
     */
    public static class LatLongItem implements Serializable {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
