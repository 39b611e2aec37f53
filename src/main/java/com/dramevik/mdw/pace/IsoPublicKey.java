/*
 * Parses a BER-encoded public key, unwrapping an outer public key template element when present,
 * then classifies its contents as either one modulus plus one exponent (consistent is true) or one
 * public point (consistent is false). parse must run before any getter or toString, since they all
 * read publicKeyTemplate. The getters return the first element stored under the fixed tags 0x81,
 * 0x82 and 0x86.
 */
package com.dramevik.mdw.pace;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.data.iso.PublicKeyTemplate;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.DefaultElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.nio.charset.StandardCharsets;

/**
 * Parsed public key template holding either a modulus and an exponent or a public point.
 */
public class IsoPublicKey {
    private PublicKeyTemplate publicKeyTemplate;
    private boolean consistent;

    public void parse(byte[] isoPublicKey) throws DataException {
        try {
            ElementDecoder decoder = new DefaultElementDecoder();
            Tag tagTag = new Tag(isoPublicKey, 0, Tag.tagLength(isoPublicKey, 0));

            // When the input starts with the template tag, only its inner value is kept; otherwise
            // the input is taken as the template contents already.
            if (tagTag.equals(PublicKeyTemplate.PUBLIC_KEY_TEMPLATE_TAG)) {
                DataElement dataElement = decoder.decode(isoPublicKey, 0, isoPublicKey.length);
                isoPublicKey = dataElement.getBerValue();
            }
            publicKeyTemplate = new PublicKeyTemplate(isoPublicKey, 0, isoPublicKey.length);
        } catch (Exception ee) {
            // Any decoding failure is rethrown as a DataException that keeps only the exception's
            // class name and message.
            throw new DataException("Error in IsoPublicKey parsing: " + ee.getClass().getSimpleName() + " - " + ee.getMessage());
        }

        // The pair is checked first, so a template holding both the pair and a point is marked
        // consistent; a duplicated element fails both checks.
        if (publicKeyTemplate.getDataElements(PublicKeyTemplate.MODULUS_TAG).size() == 1 &&
                publicKeyTemplate.getDataElements(PublicKeyTemplate.EXPONENT_TAG).size() == 1) {
            consistent = true;
        } else if (publicKeyTemplate.getDataElements(PublicKeyTemplate.PUBLIC_KEY_DATA_TAG).size() == 1) {
            consistent = false;
        } else {
            throw new DataException("Public key not consistent: " + toString());
        }
    }

    public byte[] getModulus() {
        return getDataElementValue(0x81);
    }

    public byte[] getDataElementValue(int tag) {
        // Throws IndexOutOfBoundsException when the tag is absent, e.g. getEcPoint on a
        // modulus/exponent key.
        return publicKeyTemplate.getDataElements(new Tag(tag)).get(0).getBerValue();
    }

    public byte[] getExponent() {
        return getDataElementValue(0x82);
    }

    public byte[] getEcPoint() {
        return getDataElementValue(0x86);
    }

    public boolean isConsistent() {
        return consistent;
    }

    @Override
    public String toString() {
        String desc = "IsoPublicKey\n";
        for (DataElement pubKeyParamData : publicKeyTemplate.getDataElements()) {

            String name = new String(pubKeyParamData.getBerValue(), 0, pubKeyParamData.getBerValueLength(), StandardCharsets.US_ASCII);
            // Values of 100 bytes or more print only the first 100 hex characters and skip the
            // ASCII rendering.
            if (pubKeyParamData.getBerValueLength() < 100) {
                desc += "\t> " + pubKeyParamData.getTag() + " (" + pubKeyParamData.getBerValueLength() + ") " +
                    CrtTemplate.toHex(pubKeyParamData.getBerValue()) + " '" + name + "'\n";
            } else {
                desc += "\t> " + pubKeyParamData.getTag() + " (" + pubKeyParamData.getBerValueLength() + ") " +
                    CrtTemplate.toHex(pubKeyParamData.getBerValue()).substring(0, 100) + "[...] \n";
            }
        }
        return desc;
    }
}
