/*
 * Parses a BER-encoded File Control Parameters template, whose outer tag must be 0x62, into fixed
 * fields, and renders those fields as text. parse checks the raw length and outer tag, decodes the
 * array with DefaultElementDecoder, then walks the child elements. For each child it checks the
 * value length for its tag and stores the value, setting one bit in a local mask for each tag
 * seen. That mask is then compared against the minimum required set. toString only reads the
 * fields, so it shows whatever the most recent parse calls left in them.
 */
package com.dramevik.mdw.file;

import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.exception.FCPException;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.DefaultElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;

import java.util.List;

/**
 * Represents a FCP (File Control Parameters) contained in a DF or EF.
 */
public final class FileControlParameters {
    /**
     * Filled from tag 0x80 as an unsigned big-endian 16-bit value, so it ranges from 0 to 65535.
     */
    private int fileLength;
    private byte fileDescriptorByte;
    private short fileIdentifier;
    private byte shortFileIdentifier;
    private byte lifeCycleStatusByte;
    /**
     * Holds a copy of the whole 0xA1 value; the contact and contactless arrays below are cut out
     * of that same value.
     */
    private byte[] securityAttributes;
    private byte[] securityAttributesContact;
    private byte[] securityAttributesContactless;
    private byte[] issuerDataBerTlv;
    private byte[] issuerDataNonBerTlv;

    /**
     * @return the file length, in bytes.
     */
    public final int getFileLength() {
        return this.fileLength;
    }

    /**
     * Parse an raw array containing FCP file definition.
     *
     * @param fcpBytes The raw array.
     *
     * @throws FCPException If the byte array do not represent a valid FCP.
     */
    public final void parse(byte[] fcpBytes) throws FCPException {
        // Each bit marks one tag seen during the walk. MASK_FCP combines the length, descriptor,
        // identifier and security-attribute bits: 0x01 | 0x02 | 0x04 | 0x20 = 0x27.
        final int MASK_FILE_LENGTH = 0x01;
        final int MASK_FILE_DESCRIPTOR_BYTE = 0x02;
        final int MASK_FILE_IDENTIFIER = 0x04;
        final int MASK_SHORT_FILE_IDENTIFIER = 0x08;
        final int MASK_LIFE_CYCLE_STATUS_BYTE = 0x10;
        final int MASK_SECURITY_ATTRIBUTES = 0x20;
        final int MASK_ISSUER_DISCRETIONARY_DATA_BER_TLV = 0x40;
        final int MASK_ISSUER_DISCRETIONARY_DATA_NON_BER_TLV = 0x80;
        final int MASK_FCP = MASK_FILE_LENGTH | MASK_FILE_DESCRIPTOR_BYTE | MASK_FILE_IDENTIFIER |
                             MASK_SECURITY_ATTRIBUTES;

        // The FCP must be at least 15 bytes long
        if (fcpBytes.length < 15) {
            throw new FCPException("FCP invalid length. Must be at least 0x0F instead of (0x" + Integer.toHexString(fcpBytes.length) +
                                   ")");
        }
        // The outer tag is checked on the raw first byte, before any decoding is attempted.
        if (fcpBytes[0] != (byte)0x62) {
            throw new FCPException("FCP invalid tag. Must be 0x62 instead of (0x" + HexUtils.byteToHex(fcpBytes[0]) +
                                   ")");
        }

        // The decoder runs over the whole array. Only an ImplicitConstructedSequence result is
        // examined; any other result returns without an exception and without touching the fields.
        DefaultElementDecoder decoder = new DefaultElementDecoder();
        DataElement dataElement = decoder.decode(fcpBytes, 0, fcpBytes.length);
        if (dataElement instanceof ImplicitConstructedSequence) {
            ImplicitConstructedSequence sequence = (ImplicitConstructedSequence)dataElement;
            List<DataElement> dataElements = sequence.getElementList();
            // A sequence with fewer than four children is rejected before any field is set.
            if (dataElements.size() < 4) {
                throw new FCPException("FCP invalid structure (" +
                                              HexUtils.bytesToSpacedHex(fcpBytes, true) + ").");
            }

            // The mask is local to each call, but the fields are not reset, so a tag missing from
            // a second parse leaves the value from the first parse in place.
            int mask = 0x00;
            for (int i = 0; i < dataElements.size(); i++) {
                // Only the low byte of each child's tag is compared, and tags not listed in the
                // switch are skipped without error.
                byte tag = (byte)dataElements.get(i).getTag().getValue();
                byte[] value = dataElements.get(i).getBerValue();

                switch (tag) {
                    // File size (file length)
                    case (byte)0x80:
                        if (value.length != 2) {
                            throw new FCPException("invalid size (" +
                                                          HexUtils.bytesToSpacedHex(dataElement.getBerElement(),
                                                                                    true) + ").");
                        }
                        // Masking each byte stops a set sign bit from spreading into the result.
                        // Example: 01 00 gives 256, and FF FF gives 65535 rather than a negative
                        // number.
                        this.fileLength = ((value[0] << 8) & 0xFF00) |
                                          (value[1] & 0x00FF);
                        mask |= MASK_FILE_LENGTH;
                        break;

                    // File Descriptor BYTE
                    case (byte)0x82:
                        if (value.length != 1) {
                            throw new FCPException("invalid file descriptor byte (" +
                                            HexUtils.bytesToSpacedHex(dataElement.getBerElement(), true) + ").");
                        }
                        this.fileDescriptorByte = value[0];
                        mask |= MASK_FILE_DESCRIPTOR_BYTE;
                        break;

                    // File Identifier
                    case (byte)0x83:
                        if (value.length != 2) {
                            throw new FCPException("invalid file identifier (" +
                                                          HexUtils.bytesToSpacedHex(dataElement.getBerElement(), true) + ").");
                        }
                        // Example: 3F 00 gives 0x3F00. The cast to short keeps only the two bytes,
                        // so FF FF is stored as -1.
                        this.fileIdentifier = (short)((value[0] << 8) | (value[1] & 0xFF));
                        mask |= MASK_FILE_IDENTIFIER;
                        break;

                    // Short File Identifier
                    case (byte)0x88:
                        // An empty 0x88 value is accepted and still sets its mask bit, leaving
                        // shortFileIdentifier at its earlier value.
                        if (value.length != 0) {
                            if((value.length != 1)) {
                                throw new FCPException("invalid short file identifier (" +
                                                              HexUtils.bytesToSpacedHex(dataElement.getBerElement(), true) + ").");
                            } else {
                                this.shortFileIdentifier = value[0];
                            }
                        }
                        mask |= MASK_SHORT_FILE_IDENTIFIER;
                        break;

                    // Life Cycle Status Byte
                    case (byte)0x8A:
                        if (value.length != 1) {
                            throw new FCPException("invalid life cycle status byte (" +
                                            HexUtils.bytesToSpacedHex(dataElement.getBerElement(), true) + ").");
                        }
                        this.lifeCycleStatusByte = value[0];
                        mask |= MASK_LIFE_CYCLE_STATUS_BYTE;
                        break;

                    // Security Attributes
                    case (byte)0xA1:
                        // value[0] is read as a sub-template tag and value[1] as its length. That
                        // length must be non-negative and must fit within the bytes that follow
                        // the two-byte header.
                        if (value.length < 2 || value[1] < 0 || value[1] > value.length - 2) {
                            throw new FCPException("invalid security attributes (" +
                                            HexUtils.bytesToSpacedHex(dataElement.getBerElement(), true) + ").");
                        }
                        if (value.length != 0) {
                            // The full value is kept whatever its sub-templates are. A first
                            // sub-tag other than 0x9C or 0x8C is stored only here.
                            securityAttributes = value.clone();
                            switch (value[0]) {
                                case (byte)0x9C:
                                    securityAttributesContactless = new byte[value[1]];
                                    System.arraycopy(value, 2, securityAttributesContactless, 0,
                                                     securityAttributesContactless.length);
                                    break;
                                case (byte)0x8C:
                                    securityAttributesContact = new byte[value[1]];
                                    System.arraycopy(value, 2, securityAttributesContact, 0,
                                                     securityAttributesContact.length);
                                    break;
                            }

                        }
                        // When the first sub-template does not fill the value, a second header is
                        // read at offset 2 + value[1]. Example: 8C 02 11 22 9C 01 33 puts 11 22 in
                        // the contact array; nextOffset is then 4, the length 1 fits the remaining
                        // 3 bytes, and 33 goes to the contactless array. Nothing after the second
                        // sub-template is split out.
                        if((value.length - 2) != value[1]) {
                            int nextOffset = 2 + value[1];
                            if (value.length - nextOffset < 2 || value[nextOffset + 1] < 0 ||
                                value[nextOffset + 1] > value.length - nextOffset - 2) {
                                throw new FCPException("invalid security attributes (" +
                                                HexUtils.bytesToSpacedHex(dataElement.getBerElement(), true) + ").");
                            }
                            switch (value[2 + value[1]]) {
                                case (byte)0x8C:
                                    securityAttributesContact = new byte[value[2 + value[1] + 1]];
                                    System.arraycopy(value, 2 + value[1] + 1 + 1, securityAttributesContact, 0,
                                                     securityAttributesContact.length);
                                    break;
                                case (byte)0x9C:
                                    securityAttributesContactless = new byte[value[2 + value[1] + 1]];
                                    System.arraycopy(value, 2 + value[1] + 1 + 1, securityAttributesContactless, 0,
                                                     securityAttributesContactless.length);
                                    break;
                            }
                        }
                        mask |= MASK_SECURITY_ATTRIBUTES;
                        break;
                    case (byte)0xA5:
                        // The 0xA5 and 0x85 values are copied whole, with no check on length or
                        // structure.
                        issuerDataBerTlv = value.clone();
                        mask |= MASK_ISSUER_DISCRETIONARY_DATA_BER_TLV;
                        break;
                    case (byte)0x85:
                        issuerDataNonBerTlv = value.clone();
                        mask |= MASK_ISSUER_DISCRETIONARY_DATA_NON_BER_TLV;
                        break;
                }
            }

            // Check the collected fields mask against the minimum expected value
            if (mask < MASK_FCP) {
                // The mask is compared as a number. With only length, descriptor and identifier
                // seen it is 0x07, which is below 0x27, so parse throws.
                throw new FCPException("FCP invalid structure (" +
                                              HexUtils.bytesToSpacedHex(fcpBytes, true) + ").");
            }
        }
    }

    /**
     * Override the toString method to display the file definition.
     *
     * @return The file definition string.
     */
    @Override
    public final String toString() {
        // Each line shows a field as stored. The identifier is printed as its high byte and then
        // its low byte, so 0x3F00 appears as 3F followed by 00.
        String displayString = "File Length : " + this.fileLength + " bytes\n";
        displayString += "File Descriptor Byte : 0x" + HexUtils.byteToHex(this.fileDescriptorByte) +
                         "\n";
        displayString += "File Identifier : 0x" +
                         HexUtils.byteToHex((byte)((this.fileIdentifier >> 8) & 0xFF)) + " " +
                         HexUtils.byteToHex((byte)this.fileIdentifier) + "\n";
        displayString += "Short File Identifier : 0x" + HexUtils.byteToHex(this.shortFileIdentifier) +
                         "\n";
        displayString += "Life Cycle Status Byte : 0x" + HexUtils.byteToHex(this.lifeCycleStatusByte) +
                         "\n";
        displayString += "Security Attributes : 0x" + HexUtils.bytesToSpacedHex(this.securityAttributes, true) + "\n";
        displayString += "Security Attributes Contact : 0x" + HexUtils.bytesToSpacedHex(this.securityAttributesContact, true) + "\n";
        displayString += "Security Attributes Contactless : 0x" + HexUtils.bytesToSpacedHex(this.securityAttributesContactless, true) + "\n";
        displayString += "Issuer Discretionary Data Ber-TLV : 0x" +
                         HexUtils.bytesToSpacedHex(this.issuerDataBerTlv, true) + "\n";
        displayString += "Issuer Discretionary Data Non Ber-TLV : 0x" +
                         HexUtils.bytesToSpacedHex(this.issuerDataNonBerTlv, true) + "\n";
        return displayString;
    }
}
