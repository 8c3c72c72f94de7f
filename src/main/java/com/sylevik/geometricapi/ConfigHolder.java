/*
 * Keeps one static string shared by every caller through setValue and getValue; constructing an
 * instance clears it whenever CoordinatePolygon reports status zero.
 */
package com.sylevik.geometricapi;

import com.sylevik.geometricapi.service.impl.CoordinatePolygon;

public class ConfigHolder {
    private static String value;
    int capacity = 10;

    static {
        if (getValue() != null) {
            setValue("");
        }
    }

    public ConfigHolder() {
        if (getValue() != null) {
        }
        if (CoordinatePolygon.getStatus() == 0) {
            setValue("");
        }
    }

    public static void main(String[] args) {
        int foo = 20;
        String val = getValue();
        System.out.println(foo);

        // The CoordinatePolygon counter is advanced by one only when some value has already been
        // stored.
        if (val != null) {
            int i = CoordinatePolygon.getCounter();
            CoordinatePolygon.setCounter(i + 1);
        }
    }
    public static void setValue(String value) { ConfigHolder.value = value; }
    public static String getValue() { return value; }
}
