/*
 * Builds the data fields for loading an ECC private key onto a card and for describing an
 * elementary file. buildKeyApdus splits one key into a series of PUT DATA commands, each a 70
 * template that addresses the key slot and carries a single curve or key component. buildKeyRecord
 * and buildKeyData produce the same 70 and slot wrapping as raw bytes for any SdoType, and
 * buildEfTemplate builds a 62 file template. Every method is static and depends only on its
 * arguments and SdoType constants.
 */
package com.dramevik.mdw.ias;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.card.BioAuthTemplate;
import com.dramevik.mdw.file.SdoType;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.apdu.PutDataApdu;

import java.util.ArrayList;
import java.util.List;

public final class EccKeyApdus extends BioAuthTemplate {

    public static final class KeyOperationType {
        public static final int DOCP = 1;
        public static final int DOUP = 2;
        private static final int[] VALUES = new int[]{1, 2};

        protected KeyOperationType() {
        }
    }

    /**
     * The value goes under tag 82 as the file descriptor byte; buildEfTemplate writes EF's 0x01.
     */
    enum FileType {
        EF((byte) 0x01),
        DF((byte) 0x38),
        ADF((byte) 0xFF);

        public final byte value;

        FileType(byte value) {
            this.value = value;
        }
    }


    /**
     * Returns seven commands, or eight when publicKey is not null, in this order: a header with 80
     * set to 00, then p, a, b, gx, gy and the private value under tags 81 to 85 and 87. Each field
     * sits inside the slot tag from PRIVATE_ECC_KEY and its doupTAG.
     */
    public static List<CommandAPDU> buildKeyApdus(byte slot, byte version, byte[] p, byte[] a, byte[] b, byte[] gx, byte[] gy, byte[] value, byte[] publicKey) {
        List<CommandAPDU> commandAPDUs = new ArrayList<>();

        byte[] keySlot = SdoType.PRIVATE_ECC_KEY.toTagBytes(slot);
        byte[] applicationSpecificParameters = CrtTemplate.encodeTlvValue((byte) 0x70, CrtTemplate.appendTlv(keySlot, CrtTemplate.appendTlv((ByteUtils.shortToBytes(SdoType.PRIVATE_ECC_KEY.doupTAG)), CrtTemplate.encodeTlv((byte) 0x80, (byte) 0x00))));
        byte[] recordPrime = CrtTemplate.encodeTlvValue((byte) 0x70, CrtTemplate.appendTlv(keySlot, CrtTemplate.appendTlv((ByteUtils.shortToBytes(SdoType.PRIVATE_ECC_KEY.doupTAG)), CrtTemplate.encodeTlvValue((byte) 0x81, p))));
        byte[] recordA = CrtTemplate.encodeTlvValue((byte) 0x70, CrtTemplate.appendTlv(keySlot, CrtTemplate.appendTlv((ByteUtils.shortToBytes(SdoType.PRIVATE_ECC_KEY.doupTAG)), CrtTemplate.encodeTlvValue((byte) 0x82, a))));
        byte[] recordB = CrtTemplate.encodeTlvValue((byte) 0x70, CrtTemplate.appendTlv(keySlot, CrtTemplate.appendTlv((ByteUtils.shortToBytes(SdoType.PRIVATE_ECC_KEY.doupTAG)), CrtTemplate.encodeTlvValue((byte) 0x83, b))));
        byte[] recordX = CrtTemplate.encodeTlvValue((byte) 0x70, CrtTemplate.appendTlv(keySlot, CrtTemplate.appendTlv((ByteUtils.shortToBytes(SdoType.PRIVATE_ECC_KEY.doupTAG)), CrtTemplate.encodeTlvValue((byte) 0x84, gx))));
        byte[] recordY = CrtTemplate.encodeTlvValue((byte) 0x70, CrtTemplate.appendTlv(keySlot, CrtTemplate.appendTlv((ByteUtils.shortToBytes(SdoType.PRIVATE_ECC_KEY.doupTAG)), CrtTemplate.encodeTlvValue((byte) 0x85, gy))));
        // A 0x00 byte is prepended to the private value, so a 32-byte value is sent as 33 bytes
        // under tag 87.
        byte[] recordValue = CrtTemplate.encodeTlvValue((byte) 0x70, CrtTemplate.appendTlv(keySlot, CrtTemplate.appendTlv((ByteUtils.shortToBytes(SdoType.PRIVATE_ECC_KEY.doupTAG)), CrtTemplate.encodeTlvValue((byte) 0x87, ByteUtils.concat(new byte[]{0x00}, value)))));

        // Every command sets the alternate tag, and list order matches the order the records were
        // built.
        commandAPDUs.add(PutDataApdu.create().withAlternateTag(true).setData(applicationSpecificParameters).build());
        commandAPDUs.add(PutDataApdu.create().withAlternateTag(true).setData(recordPrime).build());
        commandAPDUs.add(PutDataApdu.create().withAlternateTag(true).setData(recordA).build());
        commandAPDUs.add(PutDataApdu.create().withAlternateTag(true).setData(recordB).build());
        commandAPDUs.add(PutDataApdu.create().withAlternateTag(true).setData(recordX).build());
        commandAPDUs.add(PutDataApdu.create().withAlternateTag(true).setData(recordY).build());
        commandAPDUs.add(PutDataApdu.create().withAlternateTag(true).setData(recordValue).build());
        // The public key is optional; when present it goes last, under tag 90.
        if (publicKey != null) {
            byte[] recordPublicKey = CrtTemplate.encodeTlvValue((byte) 0x70, CrtTemplate.appendTlv(keySlot, CrtTemplate.appendTlv((ByteUtils.shortToBytes(SdoType.PRIVATE_ECC_KEY.doupTAG)), CrtTemplate.encodeTlvValue((byte) 0x90, publicKey))));
            commandAPDUs.add(PutDataApdu.create().withAlternateTag(true).setData(recordPublicKey).build());
        }

        return commandAPDUs;
    }

    /**
     * When keyType is PRIVATE_ECC_KEY, this gives the same bytes as the first command's data in
     * buildKeyApdus, but it works for any key type.
     */
    public static byte[] buildKeyRecord(SdoType keyType, byte slot, byte version) {
        byte[] keySlot = keyType.toTagBytes(slot);
        return CrtTemplate.encodeTlvValue((byte) 0x70, CrtTemplate.appendTlv(keySlot, CrtTemplate.appendTlv(ByteUtils.shortToBytes(keyType.doupTAG), CrtTemplate.encodeTlv((byte) 0x80, (byte) 0x00))));
    }

    /**
     * Unlike the other builders, it wraps its fields in the shared DOCPTAG rather than keyType's
     * doupTAG. The fields are 9E set to 00, value under 80, and an A1 holding cosValue under 8C
     * and osValue under 9C.
     */
    public static byte[] buildKeyData(SdoType keyType, byte slot, byte version, byte[] value, byte[] cosValue, byte[] osValue) {
        byte[] cosRecordTlv = CrtTemplate.encodeTlvValue(SdoType.DOCPTAG,
                ByteUtils.concatAll(
                        CrtTemplate.encodeTlv((byte) 0x9E, (byte) 0x00),
                        CrtTemplate.encodeTlvValue((byte) 0x80, value),
                        CrtTemplate.encodeTlvValue((byte) 0xA1,
                                ByteUtils.concat(CrtTemplate.encodeTlvValue((byte) 0x8C, cosValue),
                                        CrtTemplate.encodeTlvValue((byte) 0x9C, osValue)))));
        return CrtTemplate.encodeTlvValue((byte) 0x70, CrtTemplate.appendTlv(keyType.toTagBytes(slot), cosRecordTlv));
    }


    /**
     * Fields inside 62 are p1 as two big-endian bytes under 80, the EF descriptor 0x01 under 82,
     * id under 83, an empty 88, and an A1 holding cos under 8C and gd under 9C.
     */
    public static byte[] buildEfTemplate(short p1, byte[] id, byte[] cos, byte[] gd) {

        return CrtTemplate.encodeTlvValue((byte) 0x62, ByteUtils.concatAll(
                CrtTemplate.encodeTlvValue((byte) 0x80, new byte[]{(byte) (p1 >> 8), (byte) p1}),
                CrtTemplate.encodeTlv((byte) 0x82, FileType.EF.value),
                CrtTemplate.encodeTlvValue((byte) 0x83, id),
                CrtTemplate.encodeTlvValue((byte) 0x88, new byte[]{}),
                CrtTemplate.encodeTlvValue((byte) 0xA1, ByteUtils.concat(
                        CrtTemplate.encodeTlvValue((byte) 0x8C, cos),
                        CrtTemplate.encodeTlvValue((byte) 0x9C, gd)))));
    }

}
