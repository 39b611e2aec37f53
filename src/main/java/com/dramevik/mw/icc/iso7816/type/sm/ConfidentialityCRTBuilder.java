/*
 * Mutable builder for ConfidentialityCRT that adds a challenge slot to the shared base slots.
 * getCT copies every slot into a new template, and initCT clears all of them for reuse.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.iso7816.type.sm.crt.Challenge;

public class ConfidentialityCRTBuilder extends ControlReferenceTemplateBuilder {

	public Challenge      challenge;

	public ConfidentialityCRTBuilder() {
		super(CrtTag.CT);
	}

	public void addDerivationData(Challenge derivationData) {
		this.challenge = derivationData;
	}

	public void addDerivationData(byte[] derivationData) {
		this.challenge = new Challenge(derivationData);
	}

	/**
	 * IfdRandom cannot be set through this builder, because the ten-slot constructor has no place
	 * for it.
	 */
	public ConfidentialityCRT getCT() {
		return new ConfidentialityCRT(
				cryptographicMechanismReference, fileReference, dfName, referenceList,
				keyUsageTemplate, challenge, usageQualifier,
				icvNull, icvChain, icvCounter);
	}

	public void initCT() {
		super.initCRT();
		this.challenge = null;
	}


}
