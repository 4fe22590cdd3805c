/*
 * Represents one order: the amount paid, the shipping and payment methods, the ordered products,
 * the organization, a numeric status and payment details. getStrStatus turns the status code into
 * a Spanish label for display.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Only the implicit constructor exists, so a new order has status 0, is_paid false, payment_amount
 * 0.0, and null in every object and list field.
 */
public class Order implements Serializable {
    private String id;
    private double payment_amount;
    private ShippingMethod shipping_method;
    /**
     * The payment method type is nested inside ShippingMethod.
     */
    private ShippingMethod.PaymentMethod payment_method;
    private ArrayList<Product> products;
    /**
     * Starts at 0 when never set, which getStrStatus shows as "Pendiente".
     */
    private int status;
    private String date;
    private String consecutive;
    private String payment_id;
    private boolean is_paid;
    /**
     * Package-private, unlike the other fields, so code in this package can set it without the
     * setter.
     */
    String cancellation_reason;
    private Organization organization;

    public String getCancellation_reason() {
        return cancellation_reason;
    }

    public void setCancellation_reason(String cancellation_reason) {
        this.cancellation_reason = cancellation_reason;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ShippingMethod.PaymentMethod getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(ShippingMethod.PaymentMethod payment_method) {
        this.payment_method = payment_method;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Example: status 3 returns "Enviado", and both -1 and 5 return "Cancelado". A code outside -1
     * to 5, such as 6, falls past the switch and returns an empty string, never null.
     */
    public String getStrStatus() {

        switch (status) {
            case -1:
                return "Cancelado";
            case 0:
                return "Pendiente";
            case 1:
                return "Preparado";
            case 2:
                return "Listo para envío";
            case 3:
                return "Enviado";
            case 4:
                return "Entregado";
            case 5:
                return "Cancelado";
        }
        return "";
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getPayment_amount() {
        return payment_amount;
    }

    public void setPayment_amount(double payment_amount) {
        this.payment_amount = payment_amount;
    }

    public ShippingMethod getShipping_method() {
        return shipping_method;
    }

    public void setShipping_method(ShippingMethod shipping_method) {
        this.shipping_method = shipping_method;
    }

    /**
     * Returns the stored list, not a copy; it is null until setProducts is called.
     */
    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public boolean is_paid() {
        return is_paid;
    }

    public void setIs_paid(boolean is_paid) {
        this.is_paid = is_paid;
    }

    public String getConsecutive() {
        return consecutive;
    }

    public void setConsecutive(String consecutive) {
        this.consecutive = consecutive;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }
}
