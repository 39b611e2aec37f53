/*
 * Maps the MRZ sex character. Only 'M' and 'F' are recognised; '<', 'X' and any other character
 * give Unspecified.
 */
package com.dramevik.mrz.types;

/**
 * The sex field of an MRZ: M, F, or a filler / X for unspecified.
 */
public enum MrzSex {
    Male, Female, Unspecified;

    public static MrzSex fromMrz(char c) {
        switch (c) {
            case 'M': return Male;
            case 'F': return Female;
            default: return Unspecified;
        }
    }
}
