/*
 * Fixes the type to Biometric; subclasses supply the id, flags and display name.
 */
package app.credential;

/**
 * Representation for biometric credentials
 * 
 * @see AbstractCredential
 */
public abstract class BiometricCredential extends AbstractCredential
{
	public BiometricCredential( String label ,byte id, boolean bLocal, boolean bUser )
	{
		super( label, id, CredentialType.Biometric, bLocal, bUser );
	}
	
}
