package app.credential;

/**
 * This is the base interface for credentials,
 * all credentials must implement this interface.
 * 
 * @see CredentialType
 */
public interface CredentialInfo
{
	/**
	 * Adding a value here changes which type subclasses may pass to AbstractCredential.
	 */
	public enum CredentialType
	{
		Password,
		Biometric
	}
	
	public CredentialType getType();

	/**
	 * ID of the credential
	 * 
	 * @return credential ID
	 */
	public byte getId();

	/**
	 * Label of the credential
	 * 
	 * @return credential label
	 */
	public String getLabel();
	
	/**
	 * Local authentication object
	 * @return true if credential is local
	 */
	public boolean isLocal();
			
	/**
	 * User password, never an administrative password
	 * 
	 * @return true if credential is an user password
	 */
	public boolean isUser();

	/**
	 * Way to display this object, derived from the label. 
	 * 
	 * @return a string derived from the label
	 */
	public String getDisplayName();
}
