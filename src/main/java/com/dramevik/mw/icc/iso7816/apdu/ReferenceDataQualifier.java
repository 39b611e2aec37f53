/*
 * Describes a reference data qualifier as a scope flag plus an identifier. getValue encodes them
 * into one P2 byte, with the specific scope adding 0x80. NONE is the global qualifier with
 * identifier 0, which encodes to 0x00.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class ReferenceDataQualifier {
    public static final boolean SCOPE_GLOBAL = false;
    public static final boolean SCOPE_SPECIFIC = true;

    public static final ReferenceDataQualifier NONE = new ReferenceDataQualifier(SCOPE_GLOBAL, 0x00);
    
    public boolean specific;
    public int identifier;

    public ReferenceDataQualifier(boolean specific, int identifier) {
        // Bit 0x40 is ignored; the remaining bits must form a value in 0x00..0x1F
        if (!((identifier & 0xBF) >= 0x00 && (identifier & 0xBF) <= 0x1F)) {
            // Reached for identifiers such as 0x20 or -1, because masking leaves 0x20 and 0xBF,
            // both above 0x1F. By contrast, 0x45 passes because it masks to 0x05.
            throw new RuntimeException("id");
        }

        this.specific = specific;
        this.identifier = identifier;
    }

    public static final ReferenceDataQualifier newGlobal(int identifier) {
        return new ReferenceDataQualifier(SCOPE_GLOBAL, identifier);
    }

    public static final ReferenceDataQualifier newSpecific(int identifier) {
        return new ReferenceDataQualifier(SCOPE_SPECIFIC, identifier);
    }

    public int getIdentifier() {
        return identifier;
    }

    public int getValue() {
        // The constructor keeps bit 0x80 of the identifier clear, so adding 0x80 sets that bit
        // without carrying. For example, specific 0x05 gives 0x85 and specific 0x45 gives 0xC5.
        return specific
                ? identifier + 0x80
                : identifier;
    }

    public boolean isGlobal() {
        return !specific;
    }

    public boolean isSpecific() {
        return specific;
    }
}
