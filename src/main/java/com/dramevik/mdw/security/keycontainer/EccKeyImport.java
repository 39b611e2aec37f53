package com.dramevik.mdw.security.keycontainer;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.security.KeyComponents;
import com.dramevik.mdw.security.KeyComponents.KeySpecField;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An External Elliptic Curve Private Key import object.
 */
public final class EccKeyImport {

    private static byte[] PADDING = new byte[]{0, 0};
    private Map<EccKeyImportTag, byte[]> tagValues = new ConcurrentHashMap<>();

    /** Possible PIV ECC Key Import tags. */
    public enum EccKeyImportTag {
        /**
         * Tags listed in this order are also the order toString walks them; the start and end
         * markers carry no value.
         */
        startOfECKeyImport((byte) 0x50, true), publicKey((byte) 0x51), privateKey((byte) 0x52), endOfECKeyImport((byte) 0x53, true), keyUsageLimit((byte) 0x54);

        private byte tagValue;
        private boolean isEmpty;

        EccKeyImportTag(byte tagValue, boolean isEmpty) {
            this.tagValue = tagValue;
            // Both constructors fix the flag themselves, so the two-argument form always marks the
            // tag as empty whatever value is passed.
            this.isEmpty = true;
        }

        EccKeyImportTag(byte tagValue) {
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
         * @return True if tag not subject to have a byte array component in the key import
         */
        public final boolean isEmpty() {
            return isEmpty;
        }
    }

    /**
     * Constructor for EccKeyImport.
     *
     * @param keyComponents The other components of the key
     */
    public EccKeyImport(final KeyComponents keyComponents) {
        // The map only holds tags that have a value; start and end markers are never stored, so
        // looking them up yields null.
        tagValues.put(EccKeyImportTag.publicKey, keyComponents.getComponent(KeySpecField.eccPublicPoint));
        tagValues.put(EccKeyImportTag.privateKey, keyComponents.getComponent(KeySpecField.eccPrivatePoint));
        // The usage limit is always sent as the shared two-byte zero value, not taken from the key
        // components.
        tagValues.put(EccKeyImportTag.keyUsageLimit, PADDING);
    }

    /**
     * Returns the encoded value for a tag.
     *
     * @param tag The tag to encode
     *
     * @return The encoded tag
     */
    public final byte[] encodeTag(final EccKeyImportTag tag) {
        // Empty tags are encoded as a bare tag, others as tag-length-value with the stored bytes.
        if (tag.isEmpty()) {
            return CrtTemplate.encodeTag(tag.getTagValue());
        } else {
            return CrtTemplate.encodeTlvValue(tag.getTagValue(), tagValues.get(tag));
        }
    }

    /** {@inheritDoc}. */
    @Override
    public final String toString() {
        String asn1Object = "PIVECPrivateKey [";
        for (EccKeyImportTag tag : EccKeyImportTag.values()) {
            // Values are byte arrays, so the text shows array identities rather than key bytes,
            // and no closing bracket is added.
            asn1Object += tag + "=" + tagValues.get(tag);
        }
        return asn1Object;
    }
}
