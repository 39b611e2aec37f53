/*
 * Builds a biometric credential from a single biometric template description, taking its id from
 * the bio reference and its local flag from the bio flags.
 */
package app.credential.p15;

import access.control.ApplicationDiscovery;
import app.asn1.model.BiometricTemplateObject;

/**
 * Representation for PKCS#15 biometric template credentials
 * 
 * @see AbstractCredential
 */
public class P15BiometricSubtypeCredential extends P15Credential {
	
	public P15BiometricSubtypeCredential( BiometricTemplateObject descriptor, ApplicationDiscovery appOwner ){
		super( descriptor, appOwner );

			descriptor.getTypeAttributes().getBiometricTemplateAttributes().getBioType().toString();
		
		// byteValue keeps only the low eight bits of the reference.
		id = descriptor.getTypeAttributes().getBiometricTemplateAttributes().getBioReference().byteValue();

		descriptor.getTypeAttributes().getBiometricTemplateAttributes().getTemplateId();

		// the first flag marks a local credential
		if( descriptor.getTypeAttributes().getBiometricTemplateAttributes().getBioFlags().getValueAsBooleans().length > 0 ){
			// When the flag array is empty, local keeps the false that the parent constructor set.
			local	= descriptor.getTypeAttributes().getBiometricTemplateAttributes().getBioFlags().getValueAsBooleans()[0];
		}
	}
}
