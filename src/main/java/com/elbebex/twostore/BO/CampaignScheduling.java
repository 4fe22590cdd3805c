/*
 * Holds a campaign schedule as text dates and times plus a permanent flag. The same type nests as
 * detail rows, so one object can be both the whole schedule and a single weekday entry.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A campaign's dates and times; detail holds one row a weekday, with weekday and times set.
 */
public class CampaignScheduling implements Serializable {
    private String from_date;
    private String to_date;
    private String from_time;
    private String to_time;
    /**
     * It is read through is_permanent(), not a bean-style getter.
     */
    private boolean is_permanent;
    /**
     * This stays 0 unless set, for example on a top-level schedule.
     */
    private int weekday;
    private ArrayList<CampaignScheduling> detail;

    public CampaignScheduling() {
    }

    public String getFrom_date() {
        return from_date;
    }

    public String getTo_date() {
        return to_date;
    }

    public String getFrom_time() {
        return from_time;
    }

    public String getTo_time() {
        return to_time;
    }

    public boolean is_permanent() {
        return is_permanent;
    }

    public int getWeekday() {
        return weekday;
    }

    public ArrayList<CampaignScheduling> getDetail() {
        return detail;
    }
}
