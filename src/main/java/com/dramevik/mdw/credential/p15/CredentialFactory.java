package com.dramevik.mdw.credential.p15;

import com.dramevik.mdw.acr.AccessRule;
import com.dramevik.mdw.asn1.AuthObjectChoice;
import com.dramevik.mdw.credential.Credential;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helper only; the private constructor stops anyone from making an instance.
 */
public class CredentialFactory {
	
	private static final Logger log = LoggerFactory.getLogger(CredentialFactory.class);

	private CredentialFactory() {
		
	}
	
	
	/**
	 * Method to create a list of credentials (password or biometric) from a list of Pwd or BiometricTemplate
	 * 
	 * @param authObjects - a list of {@code AuthObjectChoice} holding a {@code PwdObject} or a {@code BiometricTemplateObject}
	 * @param appOwner the owning application
	 * @return A list of {@code Credential}
	 */
	public static final List<Credential> createCredentials(List<AuthObjectChoice> authObjects, final AccessRule appOwner){
		List<Credential> credentials = new ArrayList<Credential>();
		for(AuthObjectChoice a:authObjects) {
			// A Pwd takes precedence; the biometric template is looked at only when there is no
			// Pwd.
			if(a.getPwd() != null) {
				credentials.add(new PinCredential(a.getPwd(), appOwner));
			} else {
				if(a.getBiometricTemplate() != null) {
					if(a.getBiometricTemplate().getTypeAttributes().getSimpleAttributes() != null) {
						credentials.add(new SimpleBiometricCredential(a.getBiometricTemplate(), appOwner));
					} else if (a.getBiometricTemplate().getTypeAttributes().getTemplateGroup() != null) {
						credentials.add(new BitGroupBiometricCredential(a.getBiometricTemplate(), appOwner));
					} else {
						// A template with neither simple attributes nor a template group is
						// skipped, so the list can be shorter than the input.
						log.warn("Biometric Information Template is not yet implemented");
					}
				}			
			}	
		}
		return credentials;
	}
}
