/*
 * Decodes and encodes a BER CHOICE that holds one of three data object kinds, told apart by the
 * first tag on the stream. An untagged universal SEQUENCE selects OpaqueDataObject, while the
 * context-specific constructed tags [0] and [1] select Iso7816DataObject and OidDataObject.
 * decodeChoice consumes the tag itself and hands the rest to the chosen type's decodeSequence
 * without tags. encode mirrors this by writing each body before its tag byte.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class DataObjectChoice implements Serializable, BerType {

    private byte[] code = null;

    private OpaqueDataObject opaqueDO = null;
    private Iso7816DataObject iso7816DO = null;
    private OidDataObject oidDO = null;

    public DataObjectChoice() {
    }

    /**
     * The berTag argument is not used, and the tag is always read from the stream. The result is
     * the tag bytes plus the chosen alternative's bytes, and the other two fields are left as they
     * were.
     */
    public int decodeChoice(InputStream is, BerTag berTag) throws IOException {

        int decodedBytes = 0;

        BerTag tmpTag = new BerTag();

        decodedBytes += tmpTag.decode(is);

        if (tmpTag.equals(OpaqueDataObject.sequenceTag)) {
            opaqueDO = new OpaqueDataObject();
            decodedBytes += opaqueDO.decodeSequence(is, false);
        } else if (tmpTag.equals(0x80, 0x20, 0)) {
            iso7816DO = new Iso7816DataObject();
            decodedBytes += iso7816DO.decodeSequence(is, false);
        } else if (tmpTag.equals(0x80, 0x20, 1)) {
            oidDO = new OidDataObject();
            decodedBytes += oidDO.decodeSequence(is, false);
        } else {
            throw new IOException("Error decoding CHOICE: Tag " + tmpTag + " matched to no item.");
        }

        return decodedBytes;
    }

    public OpaqueDataObject getOpaqueDO() {
        return opaqueDO;
    }

    public void setOpaqueDO(OpaqueDataObject opaqueDO1) {
        opaqueDO = opaqueDO1;
    }

    public void appendTo(StringBuilder sb, int indentLevel) {

        if (opaqueDO != null) {
            sb.append("opaqueDO: ");
            opaqueDO.appendTo(sb, indentLevel + 1);
            return;
        }
        if (iso7816DO != null) {
            sb.append("iso7816DO: ");
            iso7816DO.appendTo(sb, indentLevel + 1);
            return;
        }
        if (oidDO != null) {
            sb.append("oidDO: ");
            oidDO.appendTo(sb, indentLevel + 1);
            return;
        }
        sb.append("<none>");
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    @Override
    public int encode(OutputStream os) throws IOException {

        int codeLength = 0;
        int internalCodeLength;

        if (oidDO != null) {
            internalCodeLength = oidDO.encodeSequence(os, false);

            codeLength += internalCodeLength;

            // implicit tag
            os.write(0xA1);
            codeLength += 1;
            return codeLength;
        }
        if (iso7816DO != null) {
            internalCodeLength = iso7816DO.encodeSequence(os, false);

            codeLength += internalCodeLength;

            // implicit tag
            os.write(0xA0);
            codeLength += 1;
            return codeLength;
        }
        if (opaqueDO != null) {
            internalCodeLength = opaqueDO.encodeSequence(os, true);

            codeLength += internalCodeLength;

            return codeLength;
        }
        throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
