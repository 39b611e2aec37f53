/*
 * Wraps a parsed biometric template object as a biometric user credential together with its owning
 * application, its access rules and the two authentication object ids read from the template. The
 * main constructor copies whichever optional attributes the template has and leaves defaults
 * otherwise, while create builds a fixed default credential with id 0x08. The access control map
 * starts empty and changes only through setAccessControlMap. Equality covers every field, and the
 * description joins the label with the owner's description.
 */
package com.dramevik.mdw.credential.p15;

import com.dramevik.mdw.acr.AccessRule;
import com.dramevik.mdw.acr.SdoCommandType;
import com.dramevik.mdw.asn1.AccessRuleSet;
import com.dramevik.mdw.asn1.BiometricTemplateObject;
import com.dramevik.mdw.credential.BiometricCredential;
import com.dramevik.mdw.credential.Credential;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * See {@code BiometricTemplateObject}
 */
public class P15BiometricCredential extends BiometricCredential {

	/**
	 * Starts empty; setAccessControlMap replaces the map object rather than merging into it.
	 */
	private Map<SdoCommandType, Set<Credential>> accessControlMap = new EnumMap<SdoCommandType, Set<Credential>>(SdoCommandType.class);

    private List<AccessRuleSet> accessControlList;
    
    private BiometricTemplateObject description;
    
    /**
     * A single 0xFF byte stays when the template has no common-object auth id.
     */
    private byte[] protectingAuthId = {(byte)0xFF};

    private AccessRule appOwner;

    /**
     * A single 0xFF byte stays when the template has no class-level auth id.
     */
    private byte[] authId = {(byte)0xFF};

    
    protected P15BiometricCredential(BiometricTemplateObject description, AccessRule appOwner) {
        // Id 0x00, not local, user; subclasses overwrite id and local from their own attributes
        // after this call.
        super(description.getCommonObjectAttributes().getLabel().toString(), (byte) 0x00, false, true);
        this.accessControlList = new ArrayList<AccessRuleSet>();
        this.description = description;
        this.appOwner = appOwner;
        if(description.getClassAttributes() != null) {
        	if(description.getClassAttributes().getAuthId() != null) {
        		this.authId = description.getClassAttributes().getAuthId().value;
        	}
        }
        if(description.getCommonObjectAttributes() != null) {
        	if(description.getCommonObjectAttributes().getAccessControlRules() != null) {
        		// Holds the list returned by getRules; getAccessControlList hands out copies of
        		// it.
        		this.accessControlList = description.getCommonObjectAttributes().getAccessControlRules().getRules();
        	}
        	if(description.getCommonObjectAttributes().getAuthId() != null) {
        		this.protectingAuthId = description.getCommonObjectAttributes().getAuthId().value;
        	}       
        }
        
    }

    /**
     * Creates the default biometric user credential with id 0x08
     * 
     * @param mockLabel the label of the credential
     * @param id not used
     * @param appOwner the owning application
     * @param bLocal not used
     * @param bUser not used
     */
    private P15BiometricCredential(String mockLabel, byte id, AccessRule appOwner, boolean bLocal, boolean bUser) {
        super(mockLabel, (byte) 0x08, false, true);
        // The two id arrays are not set here and keep their single 0xFF byte.
        this.description = new BiometricTemplateObject();
        this.appOwner = appOwner;
        this.accessControlList = new ArrayList<AccessRuleSet>();
    }

    public static final P15BiometricCredential create(AccessRule appOwner) {
        return new P15BiometricCredential("Biometric finger print as user authentication", (byte) 0x08, appOwner, false, true);
    }

    public final void setAccessControlMap(Map<SdoCommandType, Set<Credential>> accessControlMap) {
        this.accessControlMap = accessControlMap;
    }

    /**
     * Compares the id arrays by content via Arrays.equals and the other fields by their own
     * equals.
     */
    @Override
	public boolean equals(Object obj) {
		if(this == obj){
			return true;
		}
		if(!super.equals(obj)){
			return false;
		}
		if(getClass() != obj.getClass()){
			return false;
		}
		P15BiometricCredential other = (P15BiometricCredential) obj;
		if(accessControlList == null){
			if(other.accessControlList != null){
				return false;
			}
		}else if(!accessControlList.equals(other.accessControlList)){
			return false;
		}
		if(accessControlMap == null){
			if(other.accessControlMap != null){
				return false;
			}
		}else if(!accessControlMap.equals(other.accessControlMap)){
			return false;
		}
		if(appOwner == null){
			if(other.appOwner != null){
				return false;
			}
		}else if(!appOwner.equals(other.appOwner)){
			return false;
		}
		if(!Arrays.equals(authId, other.authId)){
			return false;
		}
		if(description == null){
			if(other.description != null){
				return false;
			}
		}else if(!description.equals(other.description)){
			return false;
		}
		if(!Arrays.equals(protectingAuthId, other.protectingAuthId)){
			return false;
		}
		return true;
	}

	@Override
    public final String getDescription() {
        // Needs a non-null appOwner; otherwise this throws NullPointerException.
        return this.getLabel() + " [" + this.appOwner.getDescription() + "]";
    }

    public final List<AccessRuleSet> getAccessControlList() {
        // A new list on each call, so callers can change it without touching the stored list; the
        // rule objects themselves are shared.
        return new ArrayList<AccessRuleSet>(accessControlList);
    }
    
    public final byte[] getAuthId() {
    	// Returns the stored array itself, so changes made by the caller show through.
    	return authId;
    }
    
    public final byte[] getProtectingAuthId() {
    	return protectingAuthId;
    }

    public final AccessRule getAppOwner() {
        return appOwner;
    }
    
    @Override
	public String toString() {
		return "P15BiometricCredential [mAccessControlMap=" + accessControlMap + ", mAccessControlList="
				+ accessControlList + ", mDescription=" + description + ", mProtectingAuthId="
				+ Arrays.toString(protectingAuthId) + ", mAppOwner=" + appOwner + ", mAuthId=" + Arrays.toString(authId)
				+ ", toString()=" + super.toString() + "]";
	}
}
