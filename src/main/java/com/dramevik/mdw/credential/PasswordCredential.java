/*
 * Adds the length limits, padding byte and value format of a password credential to the shared
 * base, and turns a raw credential value into the fixed-size form stored on the card by
 * right-padding it. padCredentialValue first rejects values that are too long, then rejects
 * formats other than ASCII_NUMERIC and printable UTF-8, then appends padding bytes. Equality,
 * hashing and text form extend the base versions with the password fields. The nested
 * SimplePasswordCredential and ValueFormat supply a concrete credential and the list of value
 * formats.
 */
package com.dramevik.mdw.credential;

import com.dramevik.mdw.codec.HexStrings;
import com.dramevik.mdw.exception.CredentialValueException;
import com.dramevik.mdw.file.crt.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class PasswordCredential extends BaseCredential {

    protected byte storedLength;
    protected byte paddingChar;
    private byte minLength;
    protected byte maxLength;
    protected ValueFormat format;

    protected PasswordCredential(String label, byte id, final ValueFormat format, final byte storedLength,
            final byte minLength, final byte maxLength, final byte paddingChar, final boolean isLocal,
            final boolean isUser) {
        super(label, id, CredentialType.Password, isLocal, isUser);
        this.storedLength = storedLength;
        // The padding byte starts as 0xFF; subclasses such as PinCredential may replace it
        // afterwards from card data.
        this.paddingChar = (byte) 0xFF;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.format = format;
    }

    /**
     * The value is left-justified and the unused space at the right is filled
     * with the padding character.
     * 
     * @param credential the credential to pad
     * @return the padded credential value where length = storedLength
     * @throws CredentialValueException Input credential value too long or
     *                                  in an unsupported format
     */
    public byte[] padCredentialValue(byte[] credential) throws CredentialValueException {

        // All length fields are signed bytes, so they are read as unsigned values (0 to 255) here.
        if (Byte.toUnsignedInt(maxLength) < credential.length) {
            // Example: with maxLength 0x08, a 9-byte value fails here before any format check
            // runs.
            throw new CredentialValueException("Maximum length reached. Actual: " + credential.length
                    + " Supported: " + this.maxLength);

        } else if (Byte.toUnsignedInt(storedLength) < credential.length) {
            throw new CredentialValueException("Credential value is larger than the value stored on card. "
                    + "Input length: " + credential.length + " Stored: " + storedLength);
        } else if (!format.equals(ValueFormat.ASCII_NUMERIC)) {
            // Only ASCII_NUMERIC bypasses this switch and only UTF8 gets through it, so BCD,
            // HALF_BCD and ISO9564_1 values end in an exception.
            switch (format) {
            case UTF8:
                if (!ByteUtils.isValidUtf8(credential)) {
                    throw new CredentialValueException("Input is not UTF-8 encoded");
                }

                String credentialUtf8 = new String(credential, StandardCharsets.UTF_8);
                // A second check on the decoded text: valid UTF-8 that fails isPrintableAscii is
                // still rejected.
                if (!HexStrings.isPrintableAscii(credentialUtf8)) {
                    throw new CredentialValueException("UTF-8 / Extended ASCII Code is not supported");
                }
                break;
            default:
                throw new CredentialValueException("Credential format not supported");
            }
        }

        // Both length checks have passed, so the size is zero or more; e.g. storedLength 0x08 and
        // a 5-byte value give 3 padding bytes and an 8-byte result, and an empty value yields
        // storedLength padding bytes.
        byte[] padding = new byte[Byte.toUnsignedInt(storedLength) - credential.length];
        Arrays.fill(padding, paddingChar);
        return ByteUtils.concat(credential, padding);
    }
    
    @Override
	public boolean equals(Object obj) {
		if(this == obj){
			return true;
		}
		
		// The base check already compares classes and base fields and returns false for null, so
		// the cast below cannot fail.
		if(!super.equals(obj)){
			return false;
		}
		
		if(getClass() != obj.getClass()){
			return false;
		}
		
		PasswordCredential other = (PasswordCredential) obj;
		if(format != other.format){
			return false;
		}
		
		if(maxLength != other.maxLength){
			return false;
		}
		
		if(minLength != other.minLength){
			return false;
		}
		
		if(paddingChar != other.paddingChar){
			return false;
		}
		
		if(storedLength != other.storedLength){
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Folding in super.hashCode keeps the hash consistent with equals, which also starts from
		// the base comparison.
		int result = 0;
		result = prime * result + super.hashCode();
		result = prime * result + ((format == null) ? 0 : format.hashCode());
		result = prime * result + maxLength;
		result = prime * result + minLength;
		result = prime * result + paddingChar;
		result = prime * result + storedLength;
		return result;
	}
	
	@Override
	public String toString() {
		final String LINE_SEPARATOR = "\n";
		final String VALUE_SEPARATOR = " = ";
		final String PREFIX_HEXA = "0x";
		
		// The base text ends with ']' and no newline, so the first appended line follows it
		// directly.
		String str = super.toString();
		String paddingCharHex = ByteUtils.toHex(new byte[] { paddingChar }).toUpperCase();
		
		// Byte.valueOf prints the signed value, so a stored length of 0xFF appears as -1.
		str += ("Stored length" + VALUE_SEPARATOR + Byte.valueOf(storedLength) + LINE_SEPARATOR);
		str += ("Minimum length" + VALUE_SEPARATOR + Byte.valueOf(minLength) + LINE_SEPARATOR);
		str += ("Maximum length" + VALUE_SEPARATOR + Byte.valueOf(maxLength) + LINE_SEPARATOR);
		str += ("Padding character" + VALUE_SEPARATOR + PREFIX_HEXA + paddingCharHex + LINE_SEPARATOR);
		str += ("Format" + VALUE_SEPARATOR + format + LINE_SEPARATOR);
		
		return str;
	}
	
	public static final class SimplePasswordCredential extends PasswordCredential {

		public SimplePasswordCredential(String label, byte id, final ValueFormat format, final byte storedLength,
				final byte minLength, final byte maxLength, final boolean isLocal, final boolean isUser) {
			super(label, (byte) 0x00, format, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0xFF, false, false);
		}

		@Override
        public final String getDescription() {
            return label;
        }
    }
	
	/**
	 * Value encodings a password can declare; only ASCII_NUMERIC and UTF8 get through
	 * padCredentialValue.
	 */
	public static enum ValueFormat {
		BCD,
		ASCII_NUMERIC,
		UTF8,
		HALF_BCD,
		ISO9564_1,
	}
}
