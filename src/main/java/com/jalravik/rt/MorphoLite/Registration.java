/*
 * Keeps one registration's face and finger sets and picks out their templates by modality for Item
 * and Matcher.
 */
package com.jalravik.rt.MorphoLite;

import java.util.ArrayList;
import java.util.List;

/**
 * One enrolment of a user: its face and finger sets.
 */
public class Registration {
    final List<FaceSet> faceSets = new ArrayList<>();
    final List<FingerSet> fingerSets = new ArrayList<>();

    public FaceSet addFaceSet(int index) {
        FaceSet set = new FaceSet();
        faceSets.add(set);
        return set;
    }

    public FingerSet addFingerSet(int index) {
        FingerSet set = new FingerSet();
        fingerSets.add(set);
        return set;
    }

    /** The templates of the given modality. */
    List<Template> templates(int biometry) {
        List<Template> templates = new ArrayList<>();
        for (FaceSet set : faceSets) {
            for (Biometric b : set.biometrics) {
                // Only templates whose buffer is non-null count, so a biometric whose template was
                // never set is skipped.
                if (biometry == MorphoLite.FACE && b.template.templateBuffer != null) {
                    templates.add(b.template);
                }
            }
        }
        // Both loops always run, and an unknown modality code matches neither test, which yields
        // an empty list; results follow set order, then biometric order.
        for (FingerSet set : fingerSets) {
            for (Biometric b : set.biometrics) {
                if (biometry == MorphoLite.FINGER && b.template.templateBuffer != null) {
                    templates.add(b.template);
                }
            }
        }
        return templates;
    }
}
