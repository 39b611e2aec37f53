/*
 * Turns a parsed password object into a PIN credential: the constructor reads reference, lengths,
 * flags, password type, pad character, auth ids and access rules from the template and adjusts the
 * defaults the parent set. padCredentialValue then checks an entered value against the format and
 * maximum length and pads it to the stored length only when the padded flag is set. create builds
 * a fixed default global PIN for an owner. The access control map starts empty in both
 * constructors and is replaced only through setAccessControlMap.
 */
package com.dramevik.mdw.credential.p15;

import com.dramevik.mdw.acr.AccessRule;
import com.dramevik.mdw.acr.SdoCommandType;
import com.dramevik.mdw.asn1.AccessRuleSet;
import com.dramevik.mdw.asn1.PwdObject;
import com.dramevik.mdw.codec.HexStrings;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.credential.PasswordCredential;
import com.dramevik.mdw.exception.CredentialValueException;
import com.dramevik.mdw.file.crt.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * See PwdObject pin description
 */
public final class PinCredential extends PasswordCredential {

    /**
     * Set only from flag bit 5; when false, padCredentialValue returns values unpadded.
     */
    private boolean padded;

    private Map<SdoCommandType, Set<Credential>> accessControlMap;

    private List<AccessRuleSet> accessControlList;

    private PwdObject template;

    private AccessRule owner;
  
    /**
     * A single 0xFF byte unless the template's common attributes carry an auth id.
     */
    private byte[] protectingObjectId = {(byte)0xFF};

    /**
     * A single 0xFF byte unless the template's class attributes carry an auth id.
     */
    private byte[] authObjectId = {(byte)0xFF};

    public PinCredential(final PwdObject template, final AccessRule owner) {
        // Starts with ASCII_NUMERIC, pad 0xFF, not local and user; the steps below overwrite these
        // from the template.
        super(template.getCommonObjectAttributes().getLabel().toString(), 
        		template.getTypeAttributes().getReference().byteValue(),
                ValueFormat.ASCII_NUMERIC, // default ASCII
                template.getTypeAttributes().getStoredLength().byteValue(),
                template.getTypeAttributes().getMinLength().byteValue(),
                template.getTypeAttributes().getMaxLength().byteValue(), 
                (byte) 0xFF,
                false, true);
        this.accessControlMap = new EnumMap<SdoCommandType, Set<Credential>>(SdoCommandType.class);
        this.accessControlList = new ArrayList<AccessRuleSet>();
        this.template = template;
        this.owner = owner;
        this.padded = false; // see below
        // Each flag index is guarded by the array length, so a short flag array leaves the earlier
        // defaults in place.
        int nbFlags = template.getTypeAttributes().getFlags().getValueAsBooleans().length;
        if(nbFlags > 1) {
        	this.local = template.getTypeAttributes().getFlags().getValueAsBooleans()[1]; 
        }
        if(nbFlags > 5) {
        	this.padded = template.getTypeAttributes().getFlags().getValueAsBooleans()[5];
        }
        // Example: with eight flags, bit 6 clear and bit 7 set give user false, both clear give
        // user true; with six or fewer flags user stays true from the constructor.
        if(nbFlags > 6) {
        	// nbFlags > 6 does not guarantee bit 7 exists; a missing bit 7 counts as clear.
        	this.user = !(template.getTypeAttributes().getFlags().getValueAsBooleans()[6])
        			&& !(nbFlags > 7 && template.getTypeAttributes().getFlags().getValueAsBooleans()[7]);
        }
        // Password types 0 to 4 map in order to the five formats; any other value keeps
        // ASCII_NUMERIC from the constructor.
        int pwdType = template.getTypeAttributes().getPwdType().intValue();
        if(pwdType == 0){
        	format = ValueFormat.BCD;
        } else if(pwdType == 1){
        	format = ValueFormat.ASCII_NUMERIC;
        } else if(pwdType == 2){
        	format = ValueFormat.UTF8;
        } else if(pwdType == 3){
        	format = ValueFormat.HALF_BCD;
        } else if(pwdType == 4){
        	format = ValueFormat.ISO9564_1;
        }
        if(template.getTypeAttributes().getPadChar() != null) {
        	// Only the first byte of the pad character value is used.
        	this.paddingChar = template.getTypeAttributes().getPadChar().value[0];
        }
        if(template.getClassAttributes() != null) {
        	if(template.getClassAttributes().getAuthId() != null) {
        		this.authObjectId = template.getClassAttributes().getAuthId().value;
        	}
        } 
        if(template.getCommonObjectAttributes() != null) {
        	if(template.getCommonObjectAttributes().getAccessControlRules() != null) {
        		// Holds the list returned by getRules; getAccessControlList returns copies.
        		this.accessControlList = template.getCommonObjectAttributes().getAccessControlRules().getRules();
        	}
        	if(template.getCommonObjectAttributes().getAuthId() != null) {
        		this.protectingObjectId = template.getCommonObjectAttributes().getAuthId().value;
        	}
        }
    }

    /**
     * Creates the default user credential (pin). Only the label, the owner and
     * the format are taken from the arguments; the other values are fixed.
     * 
     * @param label The name of the credential,
     * @param id not used
     * @param owner the owning application
     * @param format The format of credential
     * @param storedLength not used
     * @param minLength not used
     * @param maxLength not used
     * @param isLocal not used
     * @param isUser not used
     */
    private PinCredential(String label, byte id, AccessRule owner,
            ValueFormat format, byte storedLength, byte minLength,
            byte maxLength, boolean isLocal, boolean isUser) {

        // Fixed values: id 0x01, stored and maximum length 0x40, minimum 0, pad 0xFF, global user
        // credential; padded stays false.
        super(label, (byte) 0x01, format, (byte) 0x40, (byte) 0x00, (byte) 0x40, (byte) 0xFF, false, true);
        this.owner = owner;
        // An empty template object, so equals compares against it rather than against null.
        this.template = new PwdObject();
        this.accessControlList = new ArrayList<AccessRuleSet>();
        this.accessControlMap = new EnumMap<SdoCommandType, Set<Credential>>(SdoCommandType.class);
    }

    public static final PinCredential create(AccessRule owner) {
        return new PinCredential("DEFAULT GLOBAL PIN", (byte) 0x01, owner, ValueFormat.ASCII_NUMERIC, (byte) 0x40,
                (byte) 0x00, (byte) 0x40, false, true);
    }

    public final void setAccessControlMap(Map<SdoCommandType, Set<Credential>> accessControlMap) {
        this.accessControlMap = accessControlMap;
    }

    @Override
    public final byte[] padCredentialValue(byte[] credential) throws CredentialValueException {

        // Format is checked first here, so an unsupported format is reported even when the value
        // is also too long.
        if (!this.format.equals(ValueFormat.ASCII_NUMERIC)) {
            switch (this.format) {
            case UTF8:
                if (!ByteUtils.isValidUtf8(credential)) {
                    throw new CredentialValueException("Input is not UTF-8 encoded");
                }

                String credentialUtf8 = new String(credential, StandardCharsets.UTF_8);
                if (!HexStrings.isPrintableAscii(credentialUtf8)) {
                    throw new CredentialValueException("UTF-8 / Extended ASCII Code is not supported");
                }
                break;
            default:
                throw new CredentialValueException("Credential format not supported");
            }
        }

        // Example: with maxLength 0x40 a 65-byte value fails here.
        if (this.maxLength < credential.length) {
            throw new CredentialValueException("Maximum length reached. Actual: " + credential.length
                    + " Supported: " + this.maxLength);
        } else if(!this.padded) {
        	// Without the padded flag the value is returned as given, and the stored length is
        	// never checked.
        	return credential;
        } else if (storedLength < credential.length) {
            throw new CredentialValueException("Credential value is larger than the value stored on card. "
                    + "Input length: " + credential.length + " Stored: " + storedLength);
        }

        // Example: storedLength 8 and a 5-byte value give 3 copies of paddingChar, for an 8-byte
        // result.
        byte[] padding = new byte[storedLength - credential.length];
        Arrays.fill(padding, paddingChar);
        return ByteUtils.concat(credential, padding);
    }

    @Override
	public final boolean equals(Object obj) {
		if(this == obj){
			return true;
		}
		
		// The parent chain compares class and all base and password fields first, so only the
		// PIN-specific fields remain.
		if(!super.equals(obj)){
			return false;
		}
		
		if(getClass() != obj.getClass()){
			return false;
		}
		
		PinCredential other = (PinCredential) obj;
		if(owner == null){
			if(other.owner != null){
				return false;
			}
		} else if(!owner.equals(other.owner)){
			return false;
		}
		
		if(padded != other.padded){
			return false;
		}
		
		if(accessControlList == null){
			if(other.accessControlList != null){
				return false;
			}
		} else if(!accessControlList.equals(other.accessControlList)){
			return false;
		}
		
		if(accessControlMap == null){
			if(other.accessControlMap != null){
				return false;
			}
		} else if(!accessControlMap.equals(other.accessControlMap)){
			return false;
		}
		
		if(!Arrays.equals(authObjectId, other.authObjectId)){
			return false;
		}
		
		if(template == null){
			if(other.template != null){
				return false;
			}
		} else if(!template.equals(other.template)){
			return false;
		}
		
		if(!Arrays.equals(protectingObjectId, other.protectingObjectId)){
			return false;
		}
		
		return true;
	}
    
    @Override
    public final String getDescription() {
        // Needs a non-null owner; otherwise this throws NullPointerException.
        return this.getLabel() + " [" + this.owner.getDescription() + "]";
    }

    public final List<AccessRuleSet> getAccessControlList() {
        // A fresh copy on each call, so callers cannot change the stored list through it.
        return new ArrayList<AccessRuleSet>(accessControlList);
    }

    public final AccessRule getOwner() {
        return owner;
    }

    public final byte[] getAuthObjectId() {
    	// Returns the stored array itself, not a copy.
    	return authObjectId;
    }
    
    public final byte[] getProtectingObjectId() {
    	return protectingObjectId;
    }
    
    @Override
    public final String toString() {
    	final String LINE_SEPARATOR = "\n";
    	
    	String str = super.toString();
    	// Appended after the password lines of the parent text, each ending with a newline.
    	str += "Authentication Object Id = 0x" + HexUtils.bytesToHex(authObjectId) + LINE_SEPARATOR;
    	str += (this.padded ? "Padded" : "Not padded") + LINE_SEPARATOR;
		return str;
    }

    
}
