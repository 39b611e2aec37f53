/*
 * Builds cryptographic checksum templates. On top of the shared parts, it keeps derivation data as
 * a Challenge, which getCCT passes to the template constructor.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.iso7816.type.sm.crt.Challenge;

public class CryptographicChecksumCRTBuilder extends ControlReferenceTemplateBuilder {

    public Challenge challenge;

    public CryptographicChecksumCRTBuilder() {
        super(CrtTag.CCT);
    }

    public void addDerivationData(Challenge derivationData) {
        this.challenge = derivationData;
    }

    public void addDerivationData(byte[] derivationData) {
        this.challenge = new Challenge(derivationData);
    }

    /**
     * Creates a new template from the current field values; initCCT must have run first so that
     * the reference list exists.
     */
    public CryptographicChecksumCRT getCCT() {
        return new CryptographicChecksumCRT(cryptographicMechanismReference, fileReference, dfName, referenceList,
                keyUsageTemplate, challenge, usageQualifier, icvNull, icvChain, icvCounter);
    }

    /**
     * Clears the shared parts and the derivation data.
     */
    public void initCCT() {
        super.initCRT();
        this.challenge = null;
    }
}
