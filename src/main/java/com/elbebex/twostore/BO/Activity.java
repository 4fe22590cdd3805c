package com.elbebex.twostore.BO;

import java.io.Serializable;

/**
 * A business activity of the store picker's filter chips.
 */
public class Activity implements Serializable {
    private String name;

    public Activity() {
    }

    public String getName() {
        return name;
    }
}
