/*
 * A FileIdentifier whose constructor checks the value through Constraints.checkNotEquals against
 * the reserved master-file, current-DF, current-EF and RFU identifiers.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.util.Constraints;

public class EfIdentifier extends FileIdentifier {
    public EfIdentifier(int fid) {
        super(fid);
        // Java requires super(fid) first, so the value is already stored when these checks run.
        Constraints.checkNotEquals(fid, FID_MF, "MF");
        Constraints.checkNotEquals(fid, FID_CURRENT_DF, "DF");
        Constraints.checkNotEquals(fid, FID_CURRENT_EF, "CURRENT EF");
        Constraints.checkNotEquals(fid, FID_RFU, "RFU");
    }
}
