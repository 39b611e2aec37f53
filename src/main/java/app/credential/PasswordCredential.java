/*
 * Adds a password's card storage rules to the common credential fields: stored length, padding
 * byte, length bounds and encoding format. padValue checks a raw value against these rules and
 * extends it with the padding byte to exactly the stored length. equals, hashCode and toString
 * extend the parent versions with the five added fields. The nested default class fixes the
 * padding at 0xFF and uses the plain label as its display name.
 */
package app.credential;

import app.card.exception.CredentialValueException;
import app.card.file.CardUtils;
import app.crypto.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Representation for any kind of password in the application
 * 
 * 
 * @see AbstractCredential
 */
public abstract class PasswordCredential extends AbstractCredential
{
	/** Length of the value saved on card */
	public byte storedLength;
	/** Padding byte used for this value */
	public byte paddingByte;
	/** Mininmal length supported for this value */
	public byte minLength;
	/** Maximum length supported for this value */
	public byte maxLength;
	
	public PasswordFormat format;
	
	/**
	 * padValue here accepts only ASCII_NUMERIC and UTF8; the other formats make it throw.
	 */
	public enum PasswordFormat
	{	BCD,
		ASCII_NUMERIC,
		UTF8,
		HALF_BCD,
		ISO9564_1,
 }
	
	public PasswordCredential( String label, byte id, PasswordFormat format, byte storedLength, byte minLength, byte maxLength, byte paddingByte, boolean bLocal, boolean bUser )
	{
		super( label, id, CredentialType.Password, bLocal, bUser );
		this.storedLength = storedLength;
		this.paddingByte = paddingByte;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.format = format;
	}

	/**
	 * Checks the maximum length first, then the stored length, then the format, so input that
	 * exceeds both limits is reported as over the maximum. Example: with storedLength 8 and
	 * paddingByte 0xFF, the four bytes of "1234" come back followed by four 0xFF bytes. An empty
	 * value yields storedLength padding bytes.
	 */
	public byte[] padValue( byte[] value ) throws CredentialValueException{
		if( maxLength < value.length )
			throw new CredentialValueException( "Maximum length reached. Actual: " + value.length + " Supported: " + maxLength );
		if( storedLength < value.length )
			throw new CredentialValueException( "Credential value is larger than the value stored on card. Input length: " + value.length + " Stored: " + storedLength );
		if( format.equals(PasswordFormat.ASCII_NUMERIC) ){
			// accepted without further checks
		}
		else if( format.equals(PasswordFormat.UTF8) ){
			if( !CardUtils.isValidUtf8( value ) )
				throw new CredentialValueException( "Input is not UTF-8 encoded" );
			// A value that is valid UTF-8 is still rejected unless StringUtil.isPrintableAscii
			// accepts its decoded text.
			if( !StringUtil.isPrintableAscii( new String(value, StandardCharsets.UTF_8) ) )
				throw new CredentialValueException( "UTF-8 / Extended ASCII Code is not supported" );
		}
		else throw new CredentialValueException( "Credential format not supported" );

		// The stored-length check above keeps this size from going negative.
		byte padding[] = new byte[storedLength-value.length];
		Arrays.fill( padding, paddingByte );
		
		return CardUtils.concat( value, padding );
	}

	@Override
	public String toString()
	{
		String strReturn = super.toString();
		strReturn += "Stored length = " + storedLength + "\n";
		strReturn += "Minimum length = " + minLength + "\n";
		strReturn += "Maximum length = " + maxLength + "\n";
		// The padding byte is shown in uppercase hex after the 0x prefix.
		strReturn += "Padding character = 0x" + CardUtils.toHex( new byte[]{paddingByte} ).toUpperCase() + "\n";
		strReturn += "Format = " + format + "\n";

		return strReturn;
	}


	@Override
	public int hashCode()
	{
		final int prime = 31;
		// Starts from the parent hash, so the five inherited fields count too.
		int result = super.hashCode();
		result = prime * result + ( ( format == null ) ? 0 : format.hashCode() );
		result = prime * result + maxLength;
		result = prime * result + minLength;
		result = prime * result + paddingByte;
		result = prime * result + storedLength;
		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if( this == obj )
			return true;
		// The parent check already rejects null and other classes, so the getClass call and the
		// cast below cannot fail.
		if( !super.equals( obj ) )
			return false;
		if( getClass() != obj.getClass() )
			return false;
		PasswordCredential other = ( PasswordCredential ) obj;
		if( format != other.format )
			return false;
		if( maxLength != other.maxLength )
			return false;
		if( minLength != other.minLength )
			return false;
		if( paddingByte != other.paddingByte )
			return false;
		if( storedLength != other.storedLength )
			return false;
		return true;
	}


	/** Default password credential with padding byte set to 0xFF */
	public static class DefaultPasswordCredential extends PasswordCredential
	{
		public DefaultPasswordCredential( String label, byte id, PasswordFormat format, byte storedLength, byte minLength, byte maxLength, boolean local, boolean user )
		{
			// (byte) -1 is the byte 0xFF.
			super( label, id, format, storedLength, minLength, maxLength, ( byte ) -1, local, user );
		}

		/**
		 * Final, so every subclass of the default credential displays the plain label.
		 */
		@Override
		public final String getDisplayName(){
			return label;
		}		
	}
}
