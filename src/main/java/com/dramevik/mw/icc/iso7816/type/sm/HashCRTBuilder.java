/*
 * Builds hash templates. Derivation data is kept as a Challenge, and getHT passes it to the
 * HashCRT constructor together with the shared parts.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.iso7816.type.sm.crt.Challenge;

public class HashCRTBuilder extends ControlReferenceTemplateBuilder {

    public Challenge challenge;

    public HashCRTBuilder() {
        super(CrtTag.HT);
    }

    public void addDerivationData(Challenge derivationData) {
        this.challenge = derivationData;
    }

    public void addDerivationData(byte[] derivationData) {
        this.challenge = new Challenge(derivationData);
    }

    public HashCRT getHT() {
        return new HashCRT(cryptographicMechanismReference, fileReference, dfName, referenceList,
                keyUsageTemplate, challenge, usageQualifier, icvNull, icvChain, icvCounter);
    }

    /**
     * Resets the shared parts and the challenge; it must run before any key reference is added.
     */
    public void initHT() {
        super.initCRT();
        this.challenge = null;
    }
}
