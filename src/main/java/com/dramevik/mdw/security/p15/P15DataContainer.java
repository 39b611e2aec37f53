/*
 * Wraps a DataObjectChoice that describes a data file, together with the EfDirectory of its
 * application, copying the needed parts into fields at construction. Only an opaque data object is
 * read. For any other choice the fields keep their defaults: empty label, EF id and usage, an
 * empty rule list, a protecting auth id of 0xFF and a null path. The getters return these stored
 * values, and getBytes reports the auth id.
 */
package com.dramevik.mdw.security.p15;

import com.dramevik.mdw.acr.EfDirectory;
import com.dramevik.mdw.asn1.AccessRuleSet;
import com.dramevik.mdw.asn1.DataObjectChoice;
import com.dramevik.mdw.asn1.PathEntry;
import com.dramevik.mdw.data.security.SecurityObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Representation of a pkcs15 data container
 */
public final class P15DataContainer implements SecurityObject {

    /**
     * Default kept when the description carries no auth id.
     */
    private byte[] protectingAuthId = new byte[]{(byte) 0xFF};
    private List<AccessRuleSet> accessRules = new ArrayList<>();
    private String label = "";
    private byte[] efId = new byte[0];
    private DataObjectChoice description;
    private EfDirectory appOwner;
    private String usage;
    private PathEntry path;

    public P15DataContainer(DataObjectChoice dataDescription, EfDirectory appOwner) {
        this.description = dataDescription;
        this.appOwner = appOwner;
        this.usage = "";

        if (dataDescription.getOpaqueDO() != null) {
            this.label = dataDescription.getOpaqueDO().getCommonObjectAttributes().getLabel().toString();
            // This chain expects common attributes, label, type attributes, indirect value and
            // path all to be present. A null at any step throws NullPointerException.
            this.efId = dataDescription.getOpaqueDO().getTypeAttributes().getIndirectValue().getPath().getEfidOrTagChoice().getEfidOrPath().value;
            this.path = dataDescription.getOpaqueDO().getTypeAttributes().getIndirectValue().getPath();

            if (dataDescription.getOpaqueDO().getClassAttributes().getApplicationName() != null) {
                this.usage = dataDescription.getOpaqueDO().getClassAttributes().getApplicationName().toString();
            }

            if (dataDescription.getOpaqueDO().getCommonObjectAttributes().getAuthId() != null) {
                this.protectingAuthId = dataDescription.getOpaqueDO().getCommonObjectAttributes().getAuthId().value;
            }

            if (dataDescription.getOpaqueDO().getCommonObjectAttributes().getAccessControlRules() != null) {
                // Stores the description's own entry list rather than a copy; getAccessRules
                // copies it on the way out.
                this.accessRules = dataDescription.getOpaqueDO().getCommonObjectAttributes().getAccessControlRules().getEntries();
            }
        }
    }

    @Override
    public final List<AccessRuleSet> getAccessRules() {
        // Returns a new list on each call, so callers can add or remove entries without touching
        // this container, though the AccessRuleSet elements are shared.
        return new ArrayList<>(this.accessRules);
    }

    @Override
    public final String getName() {
        return this.label;
    }

    @Override
    public final byte[] getBytes() {
        return this.protectingAuthId;
    }

    /** @return app hosting the data container */
    public final EfDirectory getAppOwner() {
        return appOwner;
    }

    /** @return ID of the EF */
    public final byte[] getEfId() {
        return efId;
    }

    /**
     * get definition of the opaque DO file
     *
     * @return {@link DataObjectChoice}
     */
    public final DataObjectChoice getDescription() {
        return description;
    }

    /** @return path to the data structure in the card*/
    public final PathEntry getPath() {
        return path;
    }

    /** @return the usage text from the class attributes */
    public final String getUsage() {
        return usage;
    }

    @Override
    public final String toString() {
        return "P15DataContainer [description=" + description + ", mAccessControlList=" + accessRules + ", mProtectingAuthId=" + Arrays.toString(protectingAuthId) + ", appOwner=" + appOwner
                + ", mEfId=" + Arrays.toString(efId) + ", label=" + label + ", usage=" + usage + ", path=" + path + "]";
    }

}
