/*
 * Produces two independent kinds of encoded data. An instance holds a fixed six-byte block of two
 * tag-length-value items, the mechanism id under tag 80 and the key reference under tag 83, which
 * toBytes returns as its MseDataObject form. The static buildCspAttributes needs no instance. It
 * assembles an OpaqueDataObject whose common attributes carry a random label, flags and three
 * access rules with the always condition, whose class attributes name the application "CSP", and
 * whose type attributes point at a file by path.
 */
package com.dramevik.mdw.security.p15;

import com.dramevik.mdw.asn1.AccessControlObject;
import com.dramevik.mdw.asn1.AccessRuleSet;
import com.dramevik.mdw.asn1.CommonDataObjectAttributes;
import com.dramevik.mdw.asn1.AuthExpression;
import com.dramevik.mdw.asn1.AccessMode;
import com.dramevik.mdw.asn1.DirectOrIndirectChoiceSubtype;
import com.dramevik.mdw.asn1.PathEntry;
import com.dramevik.mdw.asn1.ObjectFlags;
import com.dramevik.mdw.asn1.OctetStringValue;
import com.dramevik.mdw.asn1.OpaqueDataObject;
import com.dramevik.mdw.asn1.PathOrUrlChoice;
import com.dramevik.mdw.asn1.UTF8Text;
import com.dramevik.mdw.fcp.security.CipherMechanism;
import com.dramevik.mdw.fcp.security.MseDataObject;

import java.util.List;
import java.util.UUID;

import org.openmuc.mdw.jasn1.ber.types.BerNull;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;

/**
 * Template holding the mechanism (tag 80) and the key reference (tag 83)
 */
public class KeyDescriptorEncoder implements MseDataObject {

    /**
     * Both values take exactly one byte, so the length bytes at indexes 1 and 4 are always 1.
     */
    private byte[] header = new byte[6];

    /**
     * @param mech Algorithm mechanism to be used
     * @param keyRef key reference
     */
    public KeyDescriptorEncoder(CipherMechanism mech, byte keyRef) {
        // For example, a mechanism id of 0x12 with keyRef 0x02 yields 80 01 12 83 01 02.
        header[0] = (byte) 0x80;
        header[1] = (byte) 0x01;
        header[2] = mech.id;
        header[3] = (byte) 0x83;
        header[4] = (byte) 0x01;
        header[5] = keyRef;
    }

    /**
     * Create the CSP data object
     *
     * @param filePath path of the file referenced by the data object
     * @return DataObject describing the CSP data
     */
    public static final OpaqueDataObject buildCspAttributes(byte[] filePath) {

        OpaqueDataObject dataObject = new OpaqueDataObject();

        // Label: random UUID in braces
        String s = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
        // A new UUID is drawn on each call, so two objects built for the same path still get
        // different labels. UUID text is ASCII, so the platform charset used by getBytes leaves it
        // unchanged.
        UTF8Text label = new UTF8Text(s.getBytes());

        // Flags
        byte[] buffer = new byte[]{(byte) 0x40};
        ObjectFlags flags = new ObjectFlags(buffer, 2);

        // Access rule, always granted
        buffer = new byte[]{(byte) 0x80};
        // The three rule sets built here differ only in their access mode value. Each one's
        // security condition is the always choice of AuthExpression, set through a BerNull.
        AccessMode accessMode = new AccessMode(buffer, 1);
        AuthExpression authExp = new AuthExpression();
        authExp.setAlways(new BerNull());
        AccessRuleSet ruleSet = new AccessRuleSet();
        ruleSet.setAccessMode(accessMode);
        ruleSet.setSecurityCondition(authExp);

        // Access rule, always granted
        buffer = new byte[]{(byte) 0x40};
        accessMode = new AccessMode(buffer, 2);
        authExp = new AuthExpression();
        authExp.setAlways(new BerNull());
        AccessRuleSet ruleSet1 = new AccessRuleSet();
        ruleSet1.setAccessMode(accessMode);
        ruleSet1.setSecurityCondition(authExp);

        // Access rule, always granted
        buffer = new byte[]{(byte) 0x10};
        accessMode = new AccessMode(buffer, 4);
        authExp = new AuthExpression();
        authExp.setAlways(new BerNull());
        AccessRuleSet ruleSet2 = new AccessRuleSet();
        ruleSet2.setAccessMode(accessMode);
        ruleSet2.setSecurityCondition(authExp);

        // Collect the access rules
        AccessControlObject.AccessRules accessRules = new AccessControlObject.AccessRules();
        // Rules are appended through the list returned by getEntries(), in the order they were
        // built above.
        List<AccessRuleSet> accessRulesList = accessRules.getEntries();
        accessRulesList.add(ruleSet);
        accessRulesList.add(ruleSet1);
        accessRulesList.add(ruleSet2);

        // Common object attributes seq
        AccessControlObject accessControlObject = new AccessControlObject();
        accessControlObject.setLabel(label);
        accessControlObject.setFlags(flags);
        accessControlObject.setAccessControlRules(accessRules);

        // Application Info / Class attributes
        CommonDataObjectAttributes appInfo = new CommonDataObjectAttributes();
        appInfo.setApplicationName(new UTF8Text("CSP".getBytes()));
        // The application id is set to an empty octet string rather than left unset.
        appInfo.setApplicationId(new OctetStringValue(new byte[0]));

        // Type attributes: path to the file
        DirectOrIndirectChoiceSubtype dataObject1 = new DirectOrIndirectChoiceSubtype();
        PathEntry.FileRefChoice efid = new PathEntry.FileRefChoice();
        // filePath becomes the efidOrPath of the path entry, which is then placed under the
        // indirect choice of the type attributes.
        efid.setEfidOrPath(new BerOctetString(filePath));
        PathEntry refAdp = new PathEntry();
        refAdp.setEfidOrTagChoice(efid);
        PathOrUrlChoice pathUrl = new PathOrUrlChoice();
        pathUrl.setPath(refAdp);
        dataObject1.setIndirectValue(pathUrl);

        // Construct data object
        dataObject.setCommonObjectAttributes(accessControlObject);
        dataObject.setClassAttributes(appInfo);
        dataObject.setTypeAttributes(dataObject1);

        return dataObject;
    }

    @Override
    public byte[] toBytes() {
        // Returns the header array itself, not a copy, so bytes a caller changes show up in later
        // calls.
        return this.header;
    }

}
