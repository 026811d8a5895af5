// Stand-in for AnyChart's data point (com.anychart:AnyChart-Android is not served here): the named
// values of one point, kept in the order they were set.
package com.anychart.chart.common.dataentry;

import java.util.LinkedHashMap;

public class DataEntry {

    public LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public void setValue(String key, Number value) {
        values.put(key, value);
    }

    /** The value set under key, or null. */
    public Object getValue(String key) {
        return values.get(key);
    }
}
