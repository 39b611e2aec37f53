/*
 * Static lookups over a map of credentials keyed by name: one finds a credential by its
 * authentication id, the other finds the map key under which a matching credential is stored. Both
 * scan entries in the map's iteration order and stop at the first match.
 */
package access.control;

import app.credential.CredentialInfo;
import app.credential.p15.P15Credential;
import app.credential.p15.P15PasswordCredential;

import java.security.MessageDigest;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyLookup {
	public static final Logger logger = LoggerFactory.getLogger(KeyLookup.class);
	
	/**
	 * Compares msgDigest with each credential's authId using MessageDigest.isEqual; password
	 * credentials are cast to P15PasswordCredential and all others to P15Credential, so any other
	 * value class throws ClassCastException. Returns null when nothing matches; a null map throws
	 * NullPointerException.
	 */
	public static final CredentialInfo findKeyByDigest(Map<String, CredentialInfo> credentialMap, byte[] msgDigest) {
		CredentialInfo result = null;
		
		Objects.requireNonNull(credentialMap, "Null map");
		
		for (Map.Entry<String, CredentialInfo> entry:credentialMap.entrySet()) {
			  boolean equal;
			  
			  if(entry.getValue().getType().equals(CredentialInfo.CredentialType.Password)) {
				  equal = MessageDigest.isEqual(msgDigest, ((P15PasswordCredential)entry.getValue()).authId);
			  } else
				  equal = MessageDigest.isEqual(msgDigest, ((P15Credential)entry.getValue()).authId);
			 
			  if(equal) {
				  result = entry.getValue();
				  break;
			  }
		}
		
		return result;
	}
	
	/**
	 * Throws so the class is used only through its static methods.
	 */
	public KeyLookup(){
		throw new IllegalStateException("Utility class");
	}
	
	/**
	 * Returns the key of the first entry whose id, label, display name, local and user flags and
	 * type all match key; returns an empty string for a null map or when no entry matches.
	 */
	public static final String findKeyName(Map<String, CredentialInfo> credentialMap, CredentialInfo key) {
		String result = "";
		
		if(credentialMap == null) {
			logger.error("Null Input");
			return result;
		}
		
		for (Map.Entry<String, CredentialInfo> entry:credentialMap.entrySet()) {
			if(key.getId() == entry.getValue().getId() &&
				key.getLabel().equals(entry.getValue().getLabel()) &&
				key.getDisplayName().equals(entry.getValue().getDisplayName()) &&
				key.isLocal() == entry.getValue().isLocal() &&
				key.isUser() == entry.getValue().isUser() &&
				key.getType() == entry.getValue().getType()) {
				result = entry.getKey();
				break;
			}
		}
		
		return result;
	}
}
