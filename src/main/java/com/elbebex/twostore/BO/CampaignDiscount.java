/*
 * Groups the settings of one campaign discount: three integer type codes, a restriction amount and
 * a benefit amount kept as strings, and a flag for whether the restriction repeats. Only the
 * implicit constructor exists, so unset type codes read as 0, amounts as null and the flag as
 * false.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;

public class CampaignDiscount implements Serializable {
    private int applicable_type;
    private int restriction_type;
    private int benefit_type;
    /**
     * Held as text, so any arithmetic needs the caller to parse it, and that parse fails on null
     * or non-numeric values.
     */
    private String restriction_amount;
    private String benefit_amount;
    private boolean restriction_repeat;

    public String getRestriction_amount() {
        return restriction_amount;
    }

    public void setRestriction_amount(String restriction_amount) {
        this.restriction_amount = restriction_amount;
    }

    public int getRestriction_type() {
        return restriction_type;
    }

    public void setRestriction_type(int restriction_type) {
        this.restriction_type = restriction_type;
    }

    public boolean isRestriction_repeat() {
        return restriction_repeat;
    }

    public void setRestriction_repeat(boolean restriction_repeat) {
        this.restriction_repeat = restriction_repeat;
    }

    public String getBenefit_amount() {
        return benefit_amount;
    }

    public void setBenefit_amount(String benefit_amount) {
        this.benefit_amount = benefit_amount;
    }

    public int getApplicable_type() {
        return applicable_type;
    }

    public void setApplicable_type(int applicable_type) {
        this.applicable_type = applicable_type;
    }

    public int getBenefit_type() {
        return benefit_type;
    }

    public void setBenefit_type(int benefit_type) {
        this.benefit_type = benefit_type;
    }
}
