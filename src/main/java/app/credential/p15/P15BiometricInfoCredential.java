/*
 * Builds a biometric credential from a biometric information template group. It walks the group's
 * tagged content, takes the id from the first reference data qualifier it meets, and collects the
 * first byte of each subtype template. It compares the number of subtypes found with the third
 * byte of the group value, and a mismatch is only logged. The local flag is then derived from the
 * high bit of the id.
 */
package app.credential.p15;

import access.control.ApplicationDiscovery;
import app.asn1.model.BiometricTemplateObject;
import app.crypto.util.SubLds;

import com.dramevik.mw.icc.nist.BiometricInformationTemplate;
import com.dramevik.mw.icc.nist.BiometricSubtypeTemplate;
import com.dramevik.mw.icc.nist.ReferenceDataQualifierTemplate;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Representation for PKCS#15 biometric information template group credentials
 * 
 * @see AbstractCredential
 */
public class P15BiometricInfoCredential extends P15Credential {

	public static final Logger		LOG							= LoggerFactory.getLogger(P15BiometricInfoCredential.class);
	
	public List<Byte> subtypes;
	
	public P15BiometricInfoCredential( BiometricTemplateObject descriptor, ApplicationDiscovery appOwner ){
		super( descriptor, appOwner );
		subtypes = new ArrayList<>();
       
			SubLds ldsBiometricInfoTemplateGroup = new SubLds(descriptor.getTypeAttributes().getBitGroup().value);
			// the id is taken from the first reference data qualifier only
			boolean label_found=false;
			// The loop ends when findTag no longer finds an information template tag in the group.
			while(ldsBiometricInfoTemplateGroup.findTag(BiometricInformationTemplate.TAG.getBytes()))
			{
				//-- Get Biometric Information Template
				byte[] biometryInfoTemplate = ldsBiometricInfoTemplateGroup.getContent();
				SubLds bitLds = new SubLds(biometryInfoTemplate );
				
				if( bitLds.findTag(ReferenceDataQualifierTemplate.TAG.getBytes()) ){
					if (!label_found){
						// Only the first byte of the qualifier content is used.
						id = bitLds.getContent()[0];
						label_found =true;
					}
				}
				if( bitLds.findTag(BiometricSubtypeTemplate.TAG.getBytes()) ){
					byte[] subtype = bitLds.getContent();
					// A template that has no subtype adds nothing, so the count checked below can
					// fall short.
					subtypes.add(subtype[0]);
				}

				ldsBiometricInfoTemplateGroup.advance();

			}
			// The size is cast to byte before the comparison, so for example 256 subtypes compare
			// as 0.
			if( (byte) subtypes.size() !=  descriptor.getTypeAttributes().getBitGroup().value[2] )
			{
				LOG.warn("Error while parsing Biometric Information Template Group: " +
							Integer.toString( subtypes.size() ) + " biometric subtypes found instead of " + Byte.toString(descriptor.getTypeAttributes().getBitGroup().value[2]));
			}

			// Example: id 0x81 gives local true and id 0x01 gives false. If no qualifier was
			// found, the id keeps the parent's 0, so local is false.
			local = ( (id & 0x80) == 0x80) ? true : false;
	}

}
