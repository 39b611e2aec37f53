/*
 * Builds a biometric credential from simple biometric attributes, taking its id from the bio
 * reference and its locality from the first bio flag.
 */
package com.dramevik.mdw.credential.p15;

import com.dramevik.mdw.acr.AccessRule;
import com.dramevik.mdw.asn1.BiometricTemplateObject;

/**
 * Biometric credential described by simple biometric type attributes
 */
public final class SimpleBiometricCredential extends P15BiometricCredential{

	public SimpleBiometricCredential(final BiometricTemplateObject description, final AccessRule appOwner){
		super(description, appOwner);
		description.getTypeAttributes().getSimpleAttributes().getTemplateId();
		// Replaces the 0x00 id set by the parent constructor.
		this.id = description.getTypeAttributes().getSimpleAttributes().getBioReference().byteValue();
		description.getTypeAttributes().getSimpleAttributes().getBioType();	
		// An empty flag array leaves local false as the parent set it.
		if(description.getTypeAttributes().getSimpleAttributes().getBioFlags().getValueAsBooleans().length > 0) {
			this.local = description.getTypeAttributes().getSimpleAttributes().getBioFlags().getValueAsBooleans()[0];
		}
	}
}
