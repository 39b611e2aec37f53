/*
 * Builds a biometric credential from a group of Biometric Information Templates by scanning each
 * template for its reference data qualifier and subtype. The first qualifier found sets the
 * credential id, every subtype found is collected, and a high bit in the id marks the credential
 * local.
 */
package com.dramevik.mdw.credential.p15;

import com.dramevik.mdw.acr.AccessRule;
import com.dramevik.mdw.asn1.BiometricTemplateObject;
import com.dramevik.mdw.codec.SubLdsReader;
import com.dramevik.mdw.icc.nist.BiometricInformationTemplate;
import com.dramevik.mdw.icc.nist.BiometricSubtypeTemplate;
import com.dramevik.mdw.icc.nist.ReferenceDataQualifierTemplate;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Biometric credential described by a Biometric Information Template group
 */
public class BitGroupBiometricCredential extends P15BiometricCredential {

	private static final Logger log = LoggerFactory.getLogger(BitGroupBiometricCredential.class);
    
    private List<Byte> subtypes = new ArrayList<Byte>();
	
	public BitGroupBiometricCredential(final BiometricTemplateObject description, final AccessRule appOwner){
		super(description, appOwner);
		SubLdsReader r = new SubLdsReader(description.getTypeAttributes().getTemplateGroup().value);
		// Tracks whether an id has been taken, so qualifiers in later templates are ignored.
		boolean firstQualifier = false;
		while (r.find(BiometricInformationTemplate.tag.getEncoded())) {
			SubLdsReader template = new SubLdsReader(r.getValue());		
			// only the first reference data qualifier gives the credential id
			if(template.find(ReferenceDataQualifierTemplate.tag.getEncoded())  && !firstQualifier) {
				this.id = template.getValue()[0];
				firstQualifier = true;
			}
			if(template.find(BiometricSubtypeTemplate.tag.getEncoded())) {
				// Only the first value byte of each subtype template is kept.
				subtypes.add(template.getValue()[0]);
			}
			r.skip();
		}
		// The subtype count is checked against byte index 2 of the group value; a mismatch only
		// logs a warning and the credential is still built.
		if((byte)subtypes.size() != description.getTypeAttributes().getTemplateGroup().value[2]) {
			log.warn("Error while parsing Biometric Information Template Group: " 
					+ Integer.toString(subtypes.size()) 
					+ " biometric subtypes found instead of " 
					+ Byte.toString(description.getTypeAttributes().getTemplateGroup().value[2]));
		}	
		// Example: id 0x81 has bit 0x80 set and becomes local; id 0x01 keeps local false as the
		// parent set it.
		if((this.id & 0x80) == 0x80){
			this.local = true;
		}		
	}
}
