/*
 * Collects finger biometrics: each add creates a new FINGER biometric with an empty template, and
 * repeated locations are kept.
 */
package com.jalravik.rt.MorphoLite;

import java.util.ArrayList;
import java.util.List;

/**
 * The fingers of a registration.
 */
public class FingerSet {
    final List<Biometric> biometrics = new ArrayList<>();

    public Biometric add(int location) {
        Biometric biometric = new Biometric(location, MorphoLite.FINGER);
        biometrics.add(biometric);
        return biometric;
    }
}
