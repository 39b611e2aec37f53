/*
 * Each constant carries its version number, V01 as 1 through V10 as 10, and getValue returns that
 * number whatever the constants' declaration order.
 */
package com.dramevik.aamva;

/**
 * The AAMVA card design standard version that the encoder writes.
 */
public enum Version {
    V01(1),
    V02(2),
    V03(3),
    V04(4),
    V05(5),
    V06(6),
    V07(7),
    V08(8),
    V09(9),
    V10(10);

    private final int value;

    Version(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
