/*
 * Builds a password credential from a PKCS#15 password object and adds the owner, auth ids and
 * access rules that the biometric P15 credential also keeps. The constructor first passes defaults
 * for format (ASCII_NUMERIC), padding (0xFF), local (false) and user (true). It then replaces them
 * from the password flags, type and pad character. padValue differs from the parent's: it checks
 * the format before the lengths, and when the padded flag is off it returns the value without the
 * stored-length limit. equals also compares the extra fields, and toString appends the auth id and
 * the padding state.
 */
package app.credential.p15;

import access.control.Application;
import access.control.SdoAccessCommand;
import app.asn1.model.FileAccessAttributes;
import app.asn1.model.PwdObject;
import app.card.exception.CredentialValueException;
import app.credential.CredentialInfo;
import app.credential.PasswordCredential;
import app.card.file.CardUtils;
import app.crypto.util.HexUtil;
import app.crypto.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Representation for PKCS#15 password credentials
 * 
 * @see AbstractCredential
 */
public class P15PasswordCredential extends PasswordCredential {

	/** Binary data */
	public byte[] protectingAuthId = { ( byte )0xFF };
	
	/**
	 * An EnumMap keyed by access command, which starts empty in the constructor.
	 */
	public Map<SdoAccessCommand, Set<CredentialInfo>> accessControlMap;
	
	/**
	 * Keeps the single byte 0xFF unless the password object's authentication attributes carry an
	 * auth id.
	 */
	public byte[] authId = { ( byte )0xFF };
	public List<FileAccessAttributes> accessControlList = new ArrayList<>();
	
	public PwdObject description;
	public Application appOwner;
	
	/**
	 * Taken from password flag 5; decides whether padValue pads to the stored length.
	 */
	public boolean padded;
	
	public P15PasswordCredential( PwdObject description, Application appOwner )
	{
		// The password reference becomes the id, and byteValue keeps only its low eight bits.
		super(  description.get_Ocommon_obj_attrs().getLabel().toString(),
										description.get_Oobj_spec_attrs().getPwdReference().byteValue(),
										PasswordFormat.ASCII_NUMERIC,
										description.get_Oobj_spec_attrs().getStoredLength().byteValue(),
										description.get_Oobj_spec_attrs().getMinLength().byteValue(),
										description.get_Oobj_spec_attrs().getMaxLength().byteValue(),
										( byte ) -1,
										false,
										true );

		this.description = description;
		this.appOwner = appOwner;

		accessControlMap = new EnumMap<>( SdoAccessCommand.class );

		// Stays false when the flag array is too short to hold flag 5.
		padded = false;

		// flag 1: local, flag 5: padded, flags 6 and 7 both unset: user
		int len = description.get_Oobj_spec_attrs().getPwdFlags().getValueAsBooleans().length;
		// Each read is guarded by a length check; when the check fails, the value passed to the
		// super call stays.
		if( len > 1 ){
			local = description.get_Oobj_spec_attrs().getPwdFlags().getValueAsBooleans()[1];
		}
		if( len > 5 ){
			padded = description.get_Oobj_spec_attrs().getPwdFlags().getValueAsBooleans()[5];
		}
		// Index 7 is read only when the array holds it; a trimmed trailing flag counts as unset.
		if( len > 6 ){
			// Example: a set flag 6 gives user false, while an array of only six entries skips
			// this block and leaves user true.
			user = !( description.get_Oobj_spec_attrs().getPwdFlags().getValueAsBooleans()[6]
					|| ( len > 7 && description.get_Oobj_spec_attrs().getPwdFlags().getValueAsBooleans()[7] ) );
		}
		// Type values outside 0 to 4 leave the ASCII_NUMERIC passed to the super call.
		int intValue = description.get_Oobj_spec_attrs().getPwdType().intValue();
		if( intValue == 0 )
			format = PasswordFormat.BCD;
		else if( intValue == 1 )
			format = PasswordFormat.ASCII_NUMERIC;
		else if( intValue == 2 )
			format = PasswordFormat.UTF8;
		else if( intValue == 3 )
			format = PasswordFormat.HALF_BCD;
		else if( intValue == 4 )
			format = PasswordFormat.ISO9564_1;
		if( description.get_Oobj_spec_attrs().getPadChar() != null ){
			// Only the first byte of the pad character replaces the 0xFF default.
			paddingByte = description.get_Oobj_spec_attrs().getPadChar().value[0];
		}

		// Both the authentication attributes and their auth id may be absent; when either is
		// missing, the 0xFF default stays.
		if( description.get_Oauth_obj() != null
				&& description.get_Oauth_obj().getAuthId() != null )
			authId = description.get_Oauth_obj().getAuthId().value;

		
		if( description.get_Ocommon_obj_attrs() != null ){
			if( description.get_Ocommon_obj_attrs().getAccessControlRules() != null )
				accessControlList = description.get_Ocommon_obj_attrs().getAccessControlRules().getRules();
			if( description.get_Ocommon_obj_attrs().getAuthId() != null )
				protectingAuthId = description.get_Ocommon_obj_attrs().getAuthId().value;
		}

	}

	@Override
	public final String getDisplayName(){
		return label + " [" + appOwner.name + "]";
	}

	/**
	 * BCD, HALF_BCD and ISO9564_1 always throw here. Example: with padded off and maxLength 8, the
	 * bytes of "1234" come back as the same array, not a copy. With padded on, storedLength 6 and
	 * pad 0x00, the result is those four bytes plus two 0x00 bytes.
	 */
	@Override
	public final byte[] padValue( byte[] value ) throws CredentialValueException {
		if( format.equals(PasswordFormat.ASCII_NUMERIC) ){
			// accepted without further checks
		}
		else if( format.equals(PasswordFormat.UTF8) ){
			if( !CardUtils.isValidUtf8( value ) )
				throw new CredentialValueException( "Input is not UTF-8 encoded" );
			if( !StringUtil.isPrintableAscii( new String(value, StandardCharsets.UTF_8) ) )
				throw new CredentialValueException( "UTF-8 / Extended ASCII Code is not supported" );
		}
		else throw new CredentialValueException( "Credential format not supported" );
		
		if( maxLength < value.length )
			throw new CredentialValueException( "Maximum length reached. Actual: " + value.length + " Supported: " + maxLength );
		// Returning here skips the stored-length check, so only maxLength bounds an unpadded
		// value.
		if( !padded )
			return value;
		if( storedLength < value.length )
			throw new CredentialValueException( "Credential value is larger than the value stored on card. Input length: " + value.length + " Stored: " + storedLength );

		// The size is never negative, because the stored-length check above rejects longer input.
		byte padding[] = new byte[storedLength-value.length];
		Arrays.fill( padding, paddingByte );
		
		return CardUtils.concat( value, padding );
	}
	

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Compares against this exact class, so an instance of any subclass is unequal even when
		// its fields match.
		if (P15PasswordCredential.class != obj.getClass())
			return false;
		P15PasswordCredential other = (P15PasswordCredential) obj;
		return Objects.equals(appOwner, other.appOwner) && padded == other.padded
				&& Objects.equals(accessControlList, other.accessControlList)
				&& Objects.equals(accessControlMap, other.accessControlMap)
				&& Arrays.equals(authId, other.authId)
				&& Objects.equals(description, other.description)
				&& Arrays.equals(protectingAuthId, other.protectingAuthId);
	}


	@Override
	public String toString() {
		String strReturn = super.toString();
		// The parent string, ending with the format line, comes first, and these two lines are
		// appended after it.
		strReturn += "Authentication Object Id = 0x" + HexUtil.bytesToHex( authId ) + "\n";
		strReturn += padded ? "Padded\n" : "Not padded\n" ;
		return strReturn;
	}
}
