/*
 * Holds one achievement's name, description, percent and pending count. There are only getters, so
 * the fields are set from outside the class.
 */
package com.elbebex.twostore.BO;

import java.io.Serializable;

public class Achievent implements Serializable {
    private String achievementName;
    private String description;
    /**
     * Boxed, so it reads null when never set, unlike pending, which reads 0.
     */
    private Double percent;
    private int pending;

    public Achievent() {
    }

    public String getAchievementName() {
        return achievementName;
    }

    public String getDescription() {
        return description;
    }

    public Double getPercent() {
        return percent;
    }

    public int getPending() {
        return pending;
    }
}
