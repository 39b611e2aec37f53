package com.dramevik.mdw.credential.p15;

import com.dramevik.mdw.acr.ApplicationAccessRule;
import com.dramevik.mdw.asn1.BiometricTemplateObject;

/**
 * Biometric credential described by simple biometric type attributes
 */
public final class SimpleBiometricCredential extends P15BiometricCredential{

	/**
	 * Takes the id from the simple attributes' reference and the local flag from flags bit 0 when
	 * any flags are present.
	 */
	public SimpleBiometricCredential(final BiometricTemplateObject description, final ApplicationAccessRule appOwner){
		super(description, appOwner);
		description.getTypeAttributes().getSimpleAttributes().getTemplateId();
		// byteValue keeps only the low 8 bits of the reference.
		this.id = description.getTypeAttributes().getSimpleAttributes().getReference().byteValue();
		description.getTypeAttributes().getSimpleAttributes().getBiometricType();	
		if(description.getTypeAttributes().getSimpleAttributes().getFlags().getValueAsBooleans().length > 0) {
			this.local = description.getTypeAttributes().getSimpleAttributes().getFlags().getValueAsBooleans()[0];
		}
	}
}
