/*
 * Collects face biometrics: each add creates a new FACE biometric with an empty template, and
 * repeated locations are kept.
 */
package com.jalravik.rt.MorphoLite;

import java.util.ArrayList;
import java.util.List;

/**
 * The faces of a registration.
 */
public class FaceSet {
    final List<Biometric> biometrics = new ArrayList<>();

    public Biometric add(int location) {
        Biometric biometric = new Biometric(location, MorphoLite.FACE);
        biometrics.add(biometric);
        return biometric;
    }
}
