/*
 * A file identifier whose constructor passes its value to CrtTemplate.failIfEqual against 0x3F00,
 * 0x3FFF, 0x0000 and 0xFFFF, each with a label.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.algorithm.CrtTemplate;

public class EfIdentifier extends FileIdentifier {

    public EfIdentifier(int value) {
        super(value);

        CrtTemplate.failIfEqual(value, 0x3f00, "MF");
        CrtTemplate.failIfEqual(value, 0x3fff, "DF");
        CrtTemplate.failIfEqual(value, 0x0000, "CURRENT EF");
        CrtTemplate.failIfEqual(value, 0xffff, "RFU");
    }
}
