package com.dramevik.mdw.security.keycontainer;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.security.KeyComponents;
import com.dramevik.mdw.security.KeyComponents.KeySpecField;

import java.util.concurrent.ConcurrentHashMap;

/**
 * An External RSA Private Key import object.
 *
 * <p>The key is imported in CRT form: exponent, modulus, P, Q, DP, DQ and the CRT coefficient.</p>
 */
public final class RsaKeyImport {

    private static byte[] PADDING = new byte[]{0, 0};
    private ConcurrentHashMap<RsaKeyImportTag, byte[]> tagValues = new ConcurrentHashMap<>();

    /** Possible PIV RSA Key Import tags. */
    public enum RsaKeyImportTag {
        /**
         * Tag order is the CRT import order: exponent, modulus, P, Q, DP, DQ, then the
         * coefficient, with empty start and end markers.
         */
        startOfRSAKeyImport((byte) 0x39, true), publicExponent((byte) 0x40), publicModulus((byte) 0x41), privateP((byte) 0x42), privateQ((byte) 0x43),
        privateDp1((byte) 0x44), privateDQ1((byte) 0x45), privatepQ((byte) 0x46), endOfRSAKeyImport((byte) 0x47, true), keyUsageLimit((byte) 0x48);

        private byte tagValue;
        private boolean isEmpty;

        RsaKeyImportTag(byte tagValue, boolean isEmpty) {
            this.tagValue = tagValue;
            // The flag argument is ignored; the two-argument form always marks the tag as empty.
            this.isEmpty = true;
        }

        RsaKeyImportTag(byte tagValue) {
            this.tagValue = tagValue;
            this.isEmpty = false;
        }

        /**
         * @return The tag byte value.
         */
        public final byte getTagValue() {
            return tagValue;
        }

        /**
         * @return True if tag not subject to have a byte array component in RSAKeyImport
         */
        public final boolean isEmpty() {
            return isEmpty;
        }
    }

    /**
     * Constructor for RSAKeyImport.
     *
     * @param keyComponents The different components of the key to import
     */
    public RsaKeyImport(final KeyComponents keyComponents) {
        // Each component is stored as returned; a missing component leaves a null value that
        // encodeTag passes on unchanged.
        tagValues.put(RsaKeyImportTag.publicExponent, keyComponents.getComponent(KeySpecField.publicExponent));
        tagValues.put(RsaKeyImportTag.publicModulus, keyComponents.getComponent(KeySpecField.publicModulus));
        tagValues.put(RsaKeyImportTag.privateP, keyComponents.getComponent(KeySpecField.privateP));
        tagValues.put(RsaKeyImportTag.privateQ, keyComponents.getComponent(KeySpecField.privateQ));
        tagValues.put(RsaKeyImportTag.privateDp1, keyComponents.getComponent(KeySpecField.privateDP));
        tagValues.put(RsaKeyImportTag.privateDQ1, keyComponents.getComponent(KeySpecField.privateDQ));
        // privatepQ holds the CRT coefficient, the inverse of Q modulo P.
        tagValues.put(RsaKeyImportTag.privatepQ, keyComponents.getComponent(KeySpecField.privateQInv));
        // The usage limit is always the shared two-byte zero value, not read from the key
        // components.
        tagValues.put(RsaKeyImportTag.keyUsageLimit, PADDING);
    }

    /**
     * Returns the encoded value for a tag.
     *
     * @param tag The tag to encode
     *
     * @return The encoded tag
     */
    public final byte[] encodeTag(final RsaKeyImportTag tag) {
        // Empty tags yield a bare tag, the rest a tag-length-value holding the stored component.
        if (tag.isEmpty()) {
            return CrtTemplate.encodeTag(tag.getTagValue());
        } else {
            return CrtTemplate.encodeTlvValue(tag.getTagValue(), tagValues.get(tag));
        }
    }

    /** {@inheritDoc}. */
    @Override
    public final String toString() {
        String asn1Object = "PIVRSAPrivateKey [";
        for (RsaKeyImportTag tag : RsaKeyImportTag.values()) {
            // Arrays print as identities, not bytes, so private components are not written out; no
            // closing bracket is added.
            asn1Object += tag + "=" + tagValues.get(tag);
        }
        return asn1Object;
    }
}
