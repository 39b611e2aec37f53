/*
 * Builds the same six-byte tag 80 / tag 83 block as KeyDescriptorEncoder for MSE use, and
 * separately encodes a private key description as a PrivateKeyChoice. encodePrivateKey first
 * assembles common attributes bound to auth id 0x01, with four rules that each require that id. It
 * then builds class attributes carrying the caller's identifier, usage bits, access flags and key
 * reference. Finally it picks RSA or EC type attributes from alg.type. No key values are encoded:
 * the value path is a zero-length octet string.
 */
package com.dramevik.mdw.security.p15;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.asn1.AccessControlObject;
import com.dramevik.mdw.asn1.AccessRuleSet;
import com.dramevik.mdw.asn1.AuthExpression;
import com.dramevik.mdw.asn1.AccessMode;
import com.dramevik.mdw.asn1.KeyAccessFlags;
import com.dramevik.mdw.asn1.EcParameterChoice;
import com.dramevik.mdw.asn1.EcPrivateKey;
import com.dramevik.mdw.asn1.EcTypeAttributes;
import com.dramevik.mdw.asn1.PathEntry;
import com.dramevik.mdw.asn1.FlagsBitString;
import com.dramevik.mdw.asn1.IntegerValue3;
import com.dramevik.mdw.asn1.ObjectFlags;
import com.dramevik.mdw.asn1.OctetStringValue;
import com.dramevik.mdw.asn1.OperationsOrReferenceChoice;
import com.dramevik.mdw.asn1.ParametersWithOperations;
import com.dramevik.mdw.asn1.PrivateKeyChoice;
import com.dramevik.mdw.asn1.PrivateKeyDescription;
import com.dramevik.mdw.asn1.RsaPrivateKey;
import com.dramevik.mdw.asn1.RsaPrivateKeyAttributes;
import com.dramevik.mdw.asn1.UTF8Text;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.fcp.security.CipherMechanism;
import com.dramevik.mdw.fcp.security.MseDataObject;
import com.dramevik.mdw.security.KeyAlgorithm;

import java.util.List;

import org.openmuc.mdw.jasn1.ber.types.BerBoolean;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;

/**
 * Template holding the mechanism (tag 80) and the key reference (tag 83)
 */
public class PrivateKeyEncoder implements MseDataObject {

    // header
    private byte[] header = new byte[6];

    /**
     * @param mech Algorithm mechanism to be used
     * @param keyRef key reference
     */
    public PrivateKeyEncoder(CipherMechanism mech, byte keyRef) {
        // Byte layout is 80 01 <mech.id> 83 01 <keyRef>. For example, mech id 0x05 with keyRef
        // 0x81 gives 80 01 05 83 01 81.
        header[0] = (byte) 0x80;
        header[1] = (byte) 0x01;
        header[2] = mech.id;
        header[3] = (byte) 0x83;
        header[4] = (byte) 0x01;
        header[5] = keyRef;
    }

    /**
     * 
     * @param label the name of the private key
     * @param keyRef the key reference
     * @param identifier the key identifier
     * @param alg the algorithm of the key
     * @param onBoard selects the access flags variant
     * @return PrivateKeyChoice abstration of ASN.1
     * @throws DataException if the key algorithm is neither RSA nor ECC
     */
    public static final PrivateKeyChoice encodePrivateKey(UTF8Text label, IntegerValue3 keyRef, OctetStringValue identifier, KeyAlgorithm alg, boolean onBoard) throws DataException {
        // Each call either fills exactly one side of this choice, RSA or EC, or throws before
        // returning.
        PrivateKeyChoice privKey = new PrivateKeyChoice();

        // Common Object Attributes
        AccessControlObject cos = new AccessControlObject();

        // flags
        byte[] buffer = new byte[]{(byte) 0xC0};
        ObjectFlags flags = new ObjectFlags(buffer, 2);

        // Auth id 0x01
        byte[] pin = new byte[]{(byte) 0x01};
        // This single instance is shared by the common attributes and all four rule conditions, so
        // every rule names the same auth id.
        OctetStringValue id = new OctetStringValue(pin);

        // Access rule, auth id required
        buffer = new byte[]{(byte) 0x40};
        // The four rule sets differ only in their access mode arguments. Unlike
        // buildCspAttributes, each condition is this auth id rather than always.
        AccessMode accessMode = new AccessMode(buffer, 2);
        AuthExpression authExp = new AuthExpression();
        authExp.setAuthId(id);
        AccessRuleSet ruleSet = new AccessRuleSet();
        ruleSet.setAccessMode(accessMode);
        ruleSet.setSecurityCondition(authExp);

        // Access rule, auth id required
        buffer = new byte[]{(byte) 0x10};
        accessMode = new AccessMode(buffer, 4);
        authExp = new AuthExpression();
        authExp.setAuthId(id);
        AccessRuleSet ruleSet1 = new AccessRuleSet();
        ruleSet1.setAccessMode(accessMode);
        ruleSet1.setSecurityCondition(authExp);

        // Access rule, auth id required
        buffer = new byte[]{(byte) 0x01};
        accessMode = new AccessMode(buffer, 8);
        authExp = new AuthExpression();
        authExp.setAuthId(id);
        AccessRuleSet ruleSet2 = new AccessRuleSet();
        ruleSet2.setAccessMode(accessMode);
        ruleSet2.setSecurityCondition(authExp);

        // Access rule, auth id required
        buffer = new byte[]{(byte) 0x00, (byte) 0x40};
        // This is the only rule given a two-byte access mode value.
        accessMode = new AccessMode(buffer, 10);
        authExp = new AuthExpression();
        authExp.setAuthId(id);
        AccessRuleSet ruleSet3 = new AccessRuleSet();
        ruleSet3.setAccessMode(accessMode);
        ruleSet3.setSecurityCondition(authExp);

        // Collect the access rules
        AccessControlObject.AccessRules accessRules = new AccessControlObject.AccessRules();
        List<AccessRuleSet> accessRulesList = accessRules.getEntries();
        accessRulesList.add(ruleSet);
        accessRulesList.add(ruleSet1);
        accessRulesList.add(ruleSet2);
        // The order of these additions is the order of rules in the list stored in the common
        // attributes.
        accessRulesList.add(ruleSet3);

        cos.setLabel(label);
        cos.setFlags(flags);
        cos.setAuthId(id);
        cos.setAccessControlRules(accessRules);

        // Key Info
        PrivateKeyDescription pkd = new PrivateKeyDescription();
        buffer = new byte[]{(byte) 0x74};
        FlagsBitString tagGroups = new FlagsBitString(buffer, 6);
        BerBoolean boolToken = new BerBoolean(true);
        KeyAccessFlags accessFlags;
        // onBoard chooses between two access flag values: 0xB0 with second argument 4, or 0xB8
        // with second argument 5. The rest of the description is identical in both cases.
        if (!onBoard) {
            buffer = new byte[1];
            buffer[0] = (byte) 0xB0;
            accessFlags = new KeyAccessFlags(buffer, 4);
        } else {
            buffer = new byte[1];
            buffer[0] = (byte) 0xB8;
            accessFlags = new KeyAccessFlags(buffer, 5);
        }

        // identifier, the usage bits and keyRef are stored as passed. The same pkd object becomes
        // the class attributes in whichever branch runs below.
        pkd.setIdentifier(identifier);
        pkd.setUsage(tagGroups);
        pkd.setNativeBool(boolToken);
        pkd.setAccessFlags(accessFlags);
        pkd.setKeyReference(keyRef);

        // alg.type selects the branch. Any other family reaches the final else and throws
        // DataException, after the shared attributes are built but before anything is returned.
        if (alg.type.equals(KeyAlgorithm.AlgorithmFamily.RSA)) {
            // RSA Data Object
            RsaPrivateKeyAttributes rsaPriv = new RsaPrivateKeyAttributes();

            // Value of a DO
            BerOctetString oct = new BerOctetString(new byte[0]);
            // The value path is a zero-length octet string, so no file id or key data is placed in
            // the RSA record.
            PathEntry.FileRefChoice efdir = new PathEntry.FileRefChoice();
            efdir.setEfidOrPath(oct);
            PathEntry elementAdp = new PathEntry();
            elementAdp.setEfidOrTagChoice(efdir);
            rsaPriv.setValue(elementAdp);

            // key length
            rsaPriv.setModulusLength(new BerInteger(alg.privBitLength));

            // Key size reaches the RSA record only as the modulus length taken from
            // alg.privBitLength above.
            RsaPrivateKey rsaObject = new RsaPrivateKey();
            rsaObject.setCommonObjectAttributes(cos);
            rsaObject.setClassAttributes(pkd);
            rsaObject.setTypeAttributes(rsaPriv);
            privKey.setRsaKey(rsaObject);

        } else if (alg.type.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
            // EC Data Object
            EcTypeAttributes ecPriv = new EcTypeAttributes();

            // Value of a DO
            BerOctetString oct = new BerOctetString(new byte[0]);
            PathEntry.FileRefChoice efdir = new PathEntry.FileRefChoice();
            efdir.setEfidOrPath(oct);
            PathEntry elementAdp = new PathEntry();
            elementAdp.setEfidOrTagChoice(efdir);

            // Key Info with OID
            OperationsOrReferenceChoice operation = new OperationsOrReferenceChoice();
            ParametersWithOperations parameter = new ParametersWithOperations();
            EcParameterChoice ecParams = new EcParameterChoice();
            // The curve OID from alg.oid goes through CrtTemplate.toIntArray before being wrapped
            // as a named curve. The EC branch sets no key length, only this curve.
            ecParams.setNamedCurve(new BerObjectIdentifier(CrtTemplate.toIntArray(alg.oid.getIdList())));
            parameter.setParameters(ecParams);
            operation.setParamsAndOps(parameter);
            ecPriv.setValue(elementAdp);
            ecPriv.setKeyInfo(operation);

            EcPrivateKey object = new EcPrivateKey();
            object.setCommonObjectAttributes(cos);
            object.setClassAttributes(pkd);
            object.setTypeAttributes(ecPriv);
            privKey.setEcKey(object);

        } else {
            // The message includes alg.name, so the rejected algorithm can be identified.
            throw new DataException("Invalid key algorithm: " + alg.name);
        }

        return privKey;
    }

    @Override
    public byte[] toBytes() {
        // Returns the internal header array, not a copy, so changes a caller makes carry into
        // later calls.
        return this.header;
    }

}
