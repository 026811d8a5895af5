package com.fennotro.data;

import java.io.Serializable;

/**
 * One telecom circle (region) with its ID and name. Circle lists travel between screens as
 * Serializable extras.
 */
public class Circle implements Serializable {
    public String circle_id;
    public String circle_name;

    public Circle(String circle_id, String circle_name) {
        this.circle_id = circle_id;
        this.circle_name = circle_name;
    }

    public String getCircle_id() {
        return circle_id;
    }

    public String getCircle_name() {
        return circle_name;
    }

    /** The name, which a list of circles or states (such as a state spinner) shows. */
    @Override
    public String toString() {
        return circle_name;
    }
}
