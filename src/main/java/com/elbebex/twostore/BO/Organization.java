/*
 * Holds one organization's profile and shipping settings as a serializable value. The text details
 * include name, description, logo, contact email, phone and lada number, plus Conekta payment
 * fields. A set of boolean flags records which shipping options and availability checks apply. No
 * constructor is declared, so each flag reads false and each string null until its setter runs,
 * and an unset flag cannot be told apart from one set to false.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;

public class Organization implements Serializable{
    /**
     * A plain int, so an unset id reads as 0.
     */
    private int organization_id;
    /**
     * The shipping flags are independent; nothing here stops all of them being false or several
     * being true at once.
     */
    private boolean organization_ipickup_shipping;
    private boolean organization_parcel_shipping;
    private boolean organization_available;
    private boolean organization_localized_shipping;
    /**
     * The schedule and zone flags sit beside the shipping flags but are set separately; no setter
     * changes any other field.
     */
    private boolean organization_location_available_schedule;
    private boolean organization_ipickup_shipping_available_schedule;
    private boolean organization_location_available_zone;
    private String organization_description;
    private String organization_name;
    private String organization_logo;
    private String organization_email;
    /**
     * A string, so leading zeros and formatting characters are kept; nothing here validates it.
     */
    private String organization_phone_number;
    private String organization_activity;
    private String organization_operation;
    private String organization_specialization;
    /**
     * Held per organization, so two organizations can carry different Conekta keys and operation
     * values.
     */
    private String conekta_public_key;
    private String conekta_operation;
    /**
     * Held as text separate from organization_phone_number; each getter returns its own part, and
     * nothing here joins them.
     */
    private String organization_lada_number;

    public String getOrganization_logo() {
        return organization_logo;
    }

    public void setOrganization_logo(String organization_logo) {
        this.organization_logo = organization_logo;
    }

    public String getOrganization_lada_number() {
        return organization_lada_number;
    }

    public void setOrganization_lada_number(String organization_lada_number) {
        this.organization_lada_number = organization_lada_number;
    }

    public String getOrganization_description() {
        return organization_description;
    }

    public void setOrganization_description(String organization_description) {
        this.organization_description = organization_description;
    }

    public String getOrganization_name() {
        return organization_name;
    }

    public void setOrganization_name(String organization_name) {
        this.organization_name = organization_name;
    }

    public String getOrganization_email() {
        return organization_email;
    }

    public void setOrganization_email(String organization_email) {
        this.organization_email = organization_email;
    }

    public String getOrganization_phone_number() {
        return organization_phone_number;
    }

    public void setOrganization_phone_number(String organization_phone_number) {
        this.organization_phone_number = organization_phone_number;
    }

    public String getOrganization_specialization() {
        return organization_specialization;
    }

    public void setOrganization_specialization(String organization_specialization) {
        this.organization_specialization = organization_specialization;
    }

    /**
     * Returns null unless setConekta_public_key has been called.
     */
    public String getConekta_public_key() {
        return conekta_public_key;
    }

    public void setConekta_public_key(String conekta_public_key) {
        this.conekta_public_key = conekta_public_key;
    }

    public String getConekta_operation() {
        return conekta_operation;
    }

    public void setConekta_operation(String conekta_operation) {
        this.conekta_operation = conekta_operation;
    }

    public String getOrganization_activity() {
        return organization_activity;
    }

    public void setOrganization_activity(String organization_activity) {
        this.organization_activity = organization_activity;
    }

    public String getOrganization_operation() {
        return organization_operation;
    }

    public void setOrganization_operation(String organization_operation) {
        this.organization_operation = organization_operation;
    }

    /**
     * This id is separate from Config's organization_id, and nothing in this class links the two.
     */
    public int getOrganization_id() {
        return organization_id;
    }

    public void setOrganization_id(int organization_id) {
        this.organization_id = organization_id;
    }

    public boolean isOrganization_ipickup_shipping() {
        return organization_ipickup_shipping;
    }

    public void setOrganization_ipickup_shipping(boolean organization_ipickup_shipping) {
        this.organization_ipickup_shipping = organization_ipickup_shipping;
    }

    public boolean isOrganization_parcel_shipping() {
        return organization_parcel_shipping;
    }

    public void setOrganization_parcel_shipping(boolean organization_parcel_shipping) {
        this.organization_parcel_shipping = organization_parcel_shipping;
    }

    /**
     * Reads false both when the organization was set as unavailable and when the flag was never
     * set.
     */
    public boolean isOrganization_available() {
        return organization_available;
    }

    public void setOrganization_available(boolean organization_available) {
        this.organization_available = organization_available;
    }

    public boolean isOrganization_localized_shipping() {
        return organization_localized_shipping;
    }

    public void setOrganization_localized_shipping(boolean organization_localized_shipping) {
        this.organization_localized_shipping = organization_localized_shipping;
    }

    public boolean isOrganization_location_available_schedule() {
        return organization_location_available_schedule;
    }

    public void setOrganization_location_available_schedule(boolean organization_location_available_schedule) {
        this.organization_location_available_schedule = organization_location_available_schedule;
    }

    /**
     * A separate flag from isOrganization_ipickup_shipping, so one can be true while the other is
     * false.
     */
    public boolean isOrganization_ipickup_shipping_available_schedule() {
        return organization_ipickup_shipping_available_schedule;
    }

    public void setOrganization_ipickup_shipping_available_schedule(boolean organization_ipickup_shipping_available_schedule) {
        this.organization_ipickup_shipping_available_schedule = organization_ipickup_shipping_available_schedule;
    }

    /**
     * Like the schedule flags, this reads false when unset.
     */
    public boolean isOrganization_location_available_zone() {
        return organization_location_available_zone;
    }

    public void setOrganization_location_available_zone(boolean organization_location_available_zone) {
        this.organization_location_available_zone = organization_location_available_zone;
    }
}
