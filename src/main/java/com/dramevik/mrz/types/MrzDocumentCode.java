/*
 * Maps the first character of an MRZ document code to a document kind. Only 'A' looks at the
 * second character: "AC" is a crew member card. Any letter not listed, 'I' included, falls back to
 * TypeI.
 */
package com.dramevik.mrz.types;

/**
 * The kind of document given by the first two characters of an MRZ.
 */
public enum MrzDocumentCode {
    Passport, TypeI, TypeA, TypeC, TypeV, CrewMember;

    public static MrzDocumentCode parse(char code1, char code2) {
        switch (code1) {
            case 'P': return Passport;
            case 'V': return TypeV;
            case 'A': return code2 == 'C' ? CrewMember : TypeA;
            case 'C': return TypeC;
            default: return TypeI;
        }
    }
}
