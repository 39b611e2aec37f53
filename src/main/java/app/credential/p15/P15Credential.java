/*
 * Wraps a PKCS#15 biometric template description as a credential owned by an application. It keeps
 * the description, the owner, its own auth id, the auth id that protects it, and its access
 * control rules; both auth ids default to the single byte 0xFF. The constructor starts from the
 * label, id 0, not local and user, and then copies the optional attributes the description
 * carries. Subclasses set the real id and local flag afterwards. The display name combines the
 * label with the owner's name.
 */
package app.credential.p15;

import access.control.Application;
import access.control.SdoAccessCommand;
import app.asn1.model.FileAccessAttributes;
import app.asn1.model.BiometricTemplateObject;
import app.credential.BiometricCredential;
import app.credential.CredentialInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class P15Credential extends BiometricCredential
{
	/** Binary data */
	public byte[] protectingAuthId = { ( byte )0xFF };
	
	/**
	 * An EnumMap keyed by access command, which starts empty.
	 */
	public Map<SdoAccessCommand, Set<CredentialInfo>> accessControlMap;
	
	/**
	 * Keeps the single byte 0xFF unless the class attributes carry an auth id.
	 */
	public byte[] authId = { ( byte )0xFF };
	public List<FileAccessAttributes> accessControlList = new ArrayList<>();
	
	public BiometricTemplateObject description;
	public Application appOwner;
	
	public P15Credential( BiometricTemplateObject description, Application appOwner )
	{
		// The id 0 is a placeholder that the subclass constructors overwrite.
		super( description.getCommonObjectAttributes().getLabel().toString(), ( byte ) 0, false, true );
		this.description = description;
		this.appOwner = appOwner;

		accessControlMap = new EnumMap<>( SdoAccessCommand.class );
		
		// Either the class attributes or their auth id may be absent, so both are checked; when
		// either is missing, the 0xFF default stays.
		if( description.getClassAttributes() != null
				&& description.getClassAttributes().getAuthId() != null )
			authId = description.getClassAttributes().getAuthId().value;

		if( description.getCommonObjectAttributes() != null ){
			if( description.getCommonObjectAttributes().getAccessControlRules() != null )
				accessControlList = description.getCommonObjectAttributes().getAccessControlRules().getRules();
			if( description.getCommonObjectAttributes().getAuthId() != null )
				protectingAuthId = description.getCommonObjectAttributes().getAuthId().value;
		}
	}

	@Override
	public final String getDisplayName(){
		// Example: label "Finger" and an owner named "App" give "Finger [App]".
		return label + " [" + appOwner.name + "]";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The parent check covers the five credential fields and the exact class. The lines below
		// add this class's six fields and compare the byte arrays by content.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		P15Credential other = (P15Credential) obj;
		return Objects.equals(accessControlList, other.accessControlList)
				&& Objects.equals(accessControlMap, other.accessControlMap) && Objects.equals(appOwner, other.appOwner)
				&& Arrays.equals(authId, other.authId) && Objects.equals(description, other.description)
				&& Arrays.equals(protectingAuthId, other.protectingAuthId);
	}

	@Override
	public String toString() {
		return "P15BiometricCredential [mAccessControlMap=" + accessControlMap
				+ ", mAccessControlList=" + accessControlList + ", mDescription=" + description
				+ ", mProtectingAuthId=" + Arrays.toString(protectingAuthId) + ", mAppOwner=" + appOwner
				+ ", mAuthId=" + Arrays.toString(authId) + ", toString()=" + super.toString() + "]";
	}

}
