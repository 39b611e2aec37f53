package com.dramevik.mw.icc.iso7816.apdu;

/**
 * The Enum Category.
 */
public enum Category {
    
    /** The iso. */
    ISO,
    
    /** The rfu. */
    RFU,
    
    /** The cc. */
    CC,
    
    /** The pro 1. */
    PRO1,
    
    /** The pro 2. */
    PRO2,
    
    /** The pro 3. */
    PRO3,
    
    /** The pro 4. */
    PRO4,
    
    /** The pro 5. */
    PRO5,
    
    /** The pts. */
    PTS
}
