/*
 * Builds the byte payloads for credential-related card commands as nested tag-length-value
 * structures, and packs a credential ID and an action into one byte. Each builder depends only on
 * its arguments: it wraps each field in its own tag through CrtTemplate, joins the pieces with
 * ByteUtils, and wraps the result in an outer template. That template is A1 for the credential
 * builders and the FcpTemplate tag for the file builder. No state is shared, so calls may come in
 * any order.
 */
package com.dramevik.mdw.authentic;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.card.BioAuthTemplate;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.iso7816.type.FcpTemplate;
import com.dramevik.mdw.icc.iso7816.type.fcp.FileDescriptor;
import com.dramevik.mdw.icc.iso7816.type.fcp.FileIdentifier;

public final class CredentialApdus extends BioAuthTemplate {

    /**
     * Actions that encodeCredentialId stores in the high bits of the credential byte.
     */
    public enum CredentialAction {

        CredentialIdToBeVerified,

        CredentialIDtobeInvalidated,

        CloseGPSecureChannel,

        CloseSMASecureChannel,
    }

    // The credential ID lives in the low nibble; the high bits select the action.
    public static byte encodeCredentialId(CredentialAction credentialAction, byte credentialId) throws DataException {
        byte realId = credentialId;
        // A larger ID would spill into the action bits, so it is rejected before any bit changes.
        if (credentialId > 0x0F) throw new DataException("Credential ID is higher than 0x0F");

        // With bit 0 as the lowest bit, as the comment above implies, verify clears bits 4 to 7,
        // which leaves 0x05 as 0x05; a null action throws NullPointerException at this equals
        // call.
        if (credentialAction.equals(CredentialAction.CredentialIdToBeVerified)) {
            realId = CrtTemplate.clearBit(realId, 4);
            realId = CrtTemplate.clearBit(realId, 5);
            realId = CrtTemplate.clearBit(realId, 6);
            realId = CrtTemplate.clearBit(realId, 7);
        } else if (credentialAction.equals(CredentialAction.CredentialIDtobeInvalidated)) {
            realId = CrtTemplate.clearBit(realId, 4);
            realId = CrtTemplate.clearBit(realId, 5);
            realId = CrtTemplate.clearBit(realId, 6);
            realId = CrtTemplate.setBit(realId, 7);
        } else if (credentialAction.equals(CredentialAction.CloseGPSecureChannel)) {
            realId = CrtTemplate.clearBit(realId, 0);
            realId = CrtTemplate.clearBit(realId, 1);
            realId = CrtTemplate.clearBit(realId, 2);
            realId = CrtTemplate.clearBit(realId, 3);
            realId = CrtTemplate.clearBit(realId, 4);
            realId = CrtTemplate.clearBit(realId, 5);
            realId = CrtTemplate.setBit(realId, 6);
            realId = CrtTemplate.setBit(realId, 7);
        } else if (credentialAction.equals(CredentialAction.CloseSMASecureChannel)) {
            realId = CrtTemplate.clearBit(realId, 0);
            realId = CrtTemplate.clearBit(realId, 1);
            realId = CrtTemplate.clearBit(realId, 2);
            realId = CrtTemplate.clearBit(realId, 3);
            realId = CrtTemplate.clearBit(realId, 4);
            realId = CrtTemplate.setBit(realId, 5);
            realId = CrtTemplate.setBit(realId, 6);
            realId = CrtTemplate.setBit(realId, 7);
        }
        return realId;
    }

    /**
     * Fields inside A1 come in the order 80, 83, 86. The cast keeps only the low eight bits of
     * method, so 0x183 is stored as 0x83.
     */
    public static byte[] buildCredentialCommand(byte cid, int method, byte[] password) {
        return CrtTemplate.encodeTlvValue((byte) 0xA1,
                ByteUtils.concatAll(
                        CrtTemplate.encodeTlv((byte) 0x80, cid),
                        CrtTemplate.encodeTlv((byte) 0x83, (byte) method),
                        CrtTemplate.encodeTlvValue((byte) 0x86, password)
                ));
    }

    /**
     * Same outer shape as buildCredentialCommand, but the third field is an A5 template. It holds
     * the PIN under 92 wrapped in the two-byte tag 7F48, then the PUK under 86 wrapped in 7F49.
     */
    public static byte[] buildCredentialPolicy(byte cid, int method, byte[] pin, byte[] puk) {
        byte[] tagCid = CrtTemplate.encodeTlv((byte) 0x80, cid);
        byte[] tagMtd = CrtTemplate.encodeTlv((byte) 0x83, (byte) method);
        byte[] pinTag = CrtTemplate.encodeTlvValue((byte) 0x92, pin);
        byte[] pukTag = CrtTemplate.encodeTlvValue((byte) 0x86, puk);
        byte[] pinTLV = CrtTemplate.appendTlv(ByteUtils.shortToBytes((short) 0x7F48), pinTag);
        byte[] pukTLV = CrtTemplate.appendTlv(ByteUtils.shortToBytes((short) 0x7F49), pukTag);
        byte[] tagDesc = ByteUtils.concat(pinTLV, pukTLV);
        byte[] tagCtrlField = CrtTemplate.encodeTlvValue((byte) 0xA5, tagDesc);

        return CrtTemplate.encodeTlvValue((byte) 0xA1,
                ByteUtils.concatAll(
                        tagCid,
                        tagMtd,
                        tagCtrlField
                ));
    }

    public static byte[] buildCredentialRecord(byte cid, int method, byte[] pin, byte[] pnf, byte[] stp, byte[] sl, byte[] rl, byte[] psn, byte[] puk) {
        byte[] tagCid = CrtTemplate.encodeTlv((byte) 0x80, cid);
        byte[] tagMtd = CrtTemplate.encodeTlv((byte) 0x83, (byte) method);
        byte[] pinId = CrtTemplate.encodeTlvValue((byte) 0x92, pin);
        byte[] pinTries = CrtTemplate.encodeTlvValue((byte) 0x93, pnf);
        byte[] stringDescript = CrtTemplate.encodeTlvValue((byte) 0x94, stp);
        byte[] saltLenght = CrtTemplate.encodeTlvValue((byte) 0x95, sl);
        byte[] recLength = CrtTemplate.encodeTlvValue((byte) 0x96, rl);
        byte[] pukTries = CrtTemplate.encodeTlvValue((byte) 0x81, psn);
        byte[] pukId = CrtTemplate.encodeTlvValue((byte) 0x82, puk);
        // Although it is built first, the 7F49 group, with psn under 81 and puk under 82, lands
        // after the 7F48 group of tags 92 to 96 inside A5.
        byte[] pukTLV = CrtTemplate.appendTlv(ByteUtils.shortToBytes((short) 0x7F49), ByteUtils.concat(pukTries, pukId));
        byte[] pinData = ByteUtils.concatAll(pinId, pinTries, stringDescript, saltLenght, recLength);
        byte[] pinTLV = CrtTemplate.appendTlv(ByteUtils.shortToBytes((short) 0x7F48), pinData);
        byte[] tagCtrlField = CrtTemplate.encodeTlvValue((byte) 0xA5, ByteUtils.concat(pinTLV, pukTLV));
        byte[] finalTag = ByteUtils.concatAll(
                tagCid,
                tagMtd,
                tagCtrlField
        );


        return CrtTemplate.encodeTlvValue((byte) 0xA1, finalTag);
    }

    /**
     * p1 is split big-endian, so 0x0120 becomes 01 20 under tag 80. It is followed by descriptor
     * 0x01, the child identifier and cos under 86, all inside the FcpTemplate tag.
     */
    public static byte[] buildFcpSelect(short p1, byte[] child, byte[] cos) {
        byte[] fileId = CrtTemplate.encodeTlvValue((byte) 0x80, new byte[]{(byte) (p1 >> 8), (byte) (p1)});
        byte[] descriptor = CrtTemplate.encodeTlv((byte) FileDescriptor.TAG.getValue(), (byte) 0x01);
        byte[] idTag = CrtTemplate.encodeTlvValue((byte) FileIdentifier.TAG.getValue(), child);
        byte[] cosTV = CrtTemplate.encodeTlvValue((byte) 0x86, cos);
        byte[] finalSelectData = ByteUtils.concatAll(fileId, descriptor, idTag, cosTV);
        return CrtTemplate.encodeTlvValue((byte) FcpTemplate.tag.getValue(), finalSelectData);
    }


}
