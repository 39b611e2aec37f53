package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.IOException;

/**
 * <B>Pairing Code Reference Data Container</B> data object.<br>
 * <br>
 * It is currently not yet implemented, so the "parse" method of this class throws always an Exception.
 */
public final class PairingCodeReferenceDataContainer extends Container {
    public PairingCodeReferenceDataContainer() {
        super(PivDataObject.PAIRING_CODE_REFERENCE_DATA_CONTAINER);
    }

    @Override
    public final Template parse(byte[] dataObject) throws IOException {
        // Every call fails, so callers get an IOException for this container whatever bytes they
        // pass.
        throw new IOException("Not yet implemented");
    }
}
