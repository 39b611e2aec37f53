/*
 * Mutable builder for AuthenticationCRT. The base builder holds the shared slots, this class adds
 * the challenge slot, and getAT copies every slot into a new template. initAT clears the base
 * slots and the challenge so the builder can be reused.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.iso7816.apdu.ReferenceDataQualifier;
import com.dramevik.mw.icc.iso7816.type.sm.crt.Challenge;
import com.dramevik.mw.icc.iso7816.type.sm.crt.DirectReference;

public class AuthenticationCRTBuilder extends ControlReferenceTemplateBuilder {

	public Challenge      challenge;

	public AuthenticationCRTBuilder() {
		super(CrtTag.AT);
	}

	public void addDerivationData(Challenge derivationData) {
		this.challenge = derivationData;
	}

	public void addDerivationData(byte[] data) {
		this.challenge = new Challenge(data);
	}

	/**
	 * Null slots are dropped by makeList, so only the slots that were set become children.
	 */
	public AuthenticationCRT getAT() {
		return new AuthenticationCRT(
				cryptographicMechanismReference, fileReference, dfName,
				referenceList, keyUsageTemplate, challenge,
				usageQualifier, icvNull, icvChain, icvCounter);
	}

	/**
	 * Calls the base reset first, then clears the challenge slot, which the base does not know
	 * about.
	 */
	public void initAT() {
		super.initCRT();
		this.challenge = null;
	}

	/**
	 * Each call appends another DirectReference built from the qualifier's value, so repeated
	 * calls add more entries.
	 */
	public void addReferenceDataQualifier(ReferenceDataQualifier referenceDataQualifier) {
		referenceList.add(new DirectReference(referenceDataQualifier.getValue()));
	}

}
