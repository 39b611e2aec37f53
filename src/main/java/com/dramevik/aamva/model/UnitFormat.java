/*
 * Each format carries a fixed int from 0 to 2 that getValue returns, so the numbers stay the same
 * whatever the declaration order.
 */
package com.dramevik.aamva.model;

/**
 * Units of heights and weights: centimetres (MetricCM), millimetres or kilograms (Metric), inches or pounds (Imperial).
 */
public enum UnitFormat {
    MetricCM(0),
    Metric(1),
    Imperial(2);

    private final int value;

    UnitFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
