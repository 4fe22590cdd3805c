/*
 * Holds the state of one shopping cart as a Serializable bean: identifiers, start time, totals,
 * the coupon and its discount, the chosen shipping method, address, card, payment method, zone, a
 * payment token, a payment flag and the product list. Each field is read and written only through
 * its own getter and setter, with no checks or derived values, so keeping the fields consistent is
 * up to the callers.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ShippingCart implements Serializable{
    /**
     * These three values are plain Strings. datetime_started is separate from timeStarted, and
     * total_amount is separate from totalAmount, so setting one does not update its counterpart.
     */
    private String shopping_cart_id, datetime_started,
            total_amount;

    private Campaign coupon;

    /**
     * Stored as text next to coupon, and nothing here ties it to that Campaign or to the totals.
     */
    private String coupon_discount;


    private ShippingMethod shippingMethodSelected;
    private Address shippingAddress;

    private ShippingCard card;

    private ShippingMethod.PaymentMethod paymentMethod;

    /**
     * Package-private and not private, so other classes in this package can read or assign it
     * directly without the accessors.
     */
    Zone zone_selected;


    private String tokenConekta;

    /**
     * An independent field from total_amount, with its own getter and setter. Code that sets one
     * and reads the other gets a stale or null value.
     */
    private String totalAmount;
    /**
     * Defaults to false until setPayment(true) is called.
     */
    private boolean payment;

    private Date timeStarted;

    /**
     * Null until setProducts is called. The setter and getter pass the same list reference, with
     * no copy.
     */
    private ArrayList<Product> products;

    public Zone getZone_selected() {
        return zone_selected;
    }

    public void setZone_selected(Zone zone_selected) {
        this.zone_selected = zone_selected;
    }

    public Date getTimeStarted() {
        return timeStarted;
    }

    public void setTimeStarted(Date timeStarted) {
        this.timeStarted = timeStarted;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public String getTokenConekta() {
        return tokenConekta;
    }

    public void setTokenConekta(String tokenConekta) {
        this.tokenConekta = tokenConekta;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public boolean isPayment() {
        return payment;
    }

    public void setPayment(boolean payment) {
        this.payment = payment;
    }

    public ShippingMethod getShippingMethodSelected() {
        return shippingMethodSelected;
    }

    public void setShippingMethodSelected(ShippingMethod shippingMethodSelected) {
        this.shippingMethodSelected = shippingMethodSelected;
    }

    public Address getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public ShippingMethod.PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(ShippingMethod.PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public ShippingCard getCard() {
        return card;
    }

    public void setCard(ShippingCard card) {
        this.card = card;
    }

    public String getDatetime_started() {
        return datetime_started;
    }

    public void setDatetime_started(String datetime_started) {
        this.datetime_started = datetime_started;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getShopping_cart_id() {
        return shopping_cart_id;
    }

    public void setShopping_cart_id(String shopping_cart_id) {
        this.shopping_cart_id = shopping_cart_id;
    }

    public Campaign getCoupon() {
        return coupon;
    }

    public void setCoupon(Campaign coupon) {
        this.coupon = coupon;
    }

    public String getCoupon_discount() {
        return coupon_discount;
    }

    public void setCoupon_discount(String coupon_discount) {
        this.coupon_discount = coupon_discount;
    }
}
