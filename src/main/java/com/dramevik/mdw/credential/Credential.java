package com.dramevik.mdw.credential;

/**
 * P15 credential abstraction:
 * - isLocal
 * - isUser
 * - getId
 * - getLabel
 * - getType
 * - getDescription
 */
public interface Credential {

	/**
	 * Returns a value that indicates whether the credential is local
	 * or global
	 * 
	 * @return <b>true</b> if the credential is local, otherwise <b>false</b>.
	 */
	boolean isLocal();
	
	/**
	 * Returns a value that indicates whether the credential is a user
	 * credential
	 * 
	 * @return <b>true</b> if the credential is user, otherwise <b>false</b>.
	 */
	boolean isUser();
	
	/**
	 * Returns a byte value identifying the credential
	 * 
	 * @return the byte value identifying credential
	 */
	public byte getId();
	
	/**
	 * Returns the label of the credential
	 * 
	 * @return the label
	 */
	public String getLabel();

	/**
	 * Returns the credential type: {@link CredentialType}
	 * 
	 * @return the credential type
	 */
	CredentialType getType();
	
	/**
	 * Return the complete label of the credential
	 * 
	 * @return the description of credential
	 */
	String getDescription();

	/**
	 * Enumeration that provides the supported credential types
	 */
	static enum CredentialType {
		
		/**
		 * The order of these constants is part of the enum's ordinal; add new values at the end.
		 */
		Password,
		Biometric;
	}
}
