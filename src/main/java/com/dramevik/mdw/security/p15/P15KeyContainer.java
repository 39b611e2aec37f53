/*
 * Pairs a certificate record with the EfDirectory of its application and an AccessRule naming its
 * file. The access rules and protecting auth id are read from the record's common attributes at
 * construction, while the other accessors reach into the record on each call. equals and hashCode
 * use the same five fields, so equal containers get equal hashes.
 */
package com.dramevik.mdw.security.p15;

import com.dramevik.mdw.acr.AccessRule;
import com.dramevik.mdw.acr.EfDirectory;
import com.dramevik.mdw.asn1.AccessRuleSet;
import com.dramevik.mdw.asn1.X509CertificateObject;
import com.dramevik.mdw.data.security.SecurityObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Representation of a key container
 */
public final class P15KeyContainer implements SecurityObject {

    private X509CertificateObject keyRecord;
    private AccessRule filePath;
    private EfDirectory appOwner;
    private List<AccessRuleSet> accessRules;
    private byte[] protectingAuthId;

    public P15KeyContainer(X509CertificateObject keyRecord, EfDirectory appOwner, AccessRule filePath) {
        this.keyRecord = keyRecord;
        this.filePath = filePath;
        this.appOwner = appOwner;
        // These defaults hold when the record has no rules or no auth id: an empty list and the
        // single byte 0xFF.
        this.accessRules = new ArrayList<>();
        this.protectingAuthId = new byte[]{(byte) 0xFF};
        if (keyRecord.getCommonObjectAttributes().getAccessControlRules() != null) {
            this.accessRules = keyRecord.getCommonObjectAttributes().getAccessControlRules().getEntries();
        }
        if (keyRecord.getCommonObjectAttributes().getAuthId() != null) {
            this.protectingAuthId = keyRecord.getCommonObjectAttributes().getAuthId().value;
        }
    }

    @Override
    public final List<AccessRuleSet> getAccessRules() {
        return new ArrayList<>(this.accessRules);
    }

    /** The same as getName. */
    public final String getLabel() {
        return getName();
    }

    public final String getName() {
        // Built on each call from the record label and the file description. A label printing as
        // Sign with description Main gives "Sign [Main]".
        return this.keyRecord.getCommonObjectAttributes().getLabel().toString() + " [" + this.filePath.getDescription() + "]";
    }

    @Override
    public final byte[] getBytes() {
        return this.protectingAuthId;
    }

    /** @return app where the key is stored */
    /** The same as getAppOwner. */
    public final EfDirectory getDescription() {
        return getAppOwner();
    }

    public final EfDirectory getAppOwner() {
        return appOwner;
    }

    /** @return filepath to the key */
    public final AccessRule getFilePath() {
        return filePath;
    }

    /** @return key ID */
    public final byte[] getKeyId() {
        // Follows the indirect path in the type attributes; a missing step throws
        // NullPointerException.
        return keyRecord.getTypeAttributes().getValue().getIndirect().getPath().getEfidOrTagChoice().getEfidOrPath().value;
    }

    /** @return P15Id of the record associated with this object */
    public final byte[] getIdentifier() {
        // Read from the subject id in the class attributes. P15PrivateKey compares this value with
        // the private key record's P15 id and rejects a mismatch.
        return keyRecord.getClassAttributes().getSubjectId().value;
    }

    /**
     * Get the corresponding KeyRecord
     *
     * @return {@link X509CertificateObject}
     */
    public final X509CertificateObject getKeyRecord() {
        return keyRecord;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        P15KeyContainer other = (P15KeyContainer) obj;
        // The byte array is compared by content; the list and the other fields rely on their own
        // equals.
        return Objects.equals(this.accessRules, other.accessRules) && Objects.equals(this.appOwner, other.appOwner) && Objects.equals(this.filePath, other.filePath)
                && Objects.equals(this.keyRecord, other.keyRecord) && Arrays.equals(this.protectingAuthId, other.protectingAuthId);
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Arrays.hashCode matches the content comparison in equals, so equal auth id bytes held in
        // different arrays still hash alike.
        result = prime * result + Arrays.hashCode(protectingAuthId);
        result = prime * result + Objects.hash(accessRules, appOwner, filePath, keyRecord);
        return result;
    }

}
