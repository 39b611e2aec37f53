package com.dramevik.mdw.card;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.exception.CredentialValueException;

import java.util.Arrays;

public class BioAuthTemplate {

    /**
     * Builds the biometric authentication template: the buffer wrapped in a 0x81 TLV,
     * itself wrapped in a 0x7F2E TLV.
     */
    public static final byte[] buildTemplate(byte[] templateBuffer,byte tag, boolean useSlotBit) throws CredentialValueException{
        byte[] certificateTemplate = new byte[0];

        if (templateBuffer == null){
            throw new CredentialValueException("Bio authentication template buffer is null");
        }

        // Buffers of 128 bytes or more are cut to exactly 126, which is already a multiple of 3;
        // for example 200 bytes become 126.
        if (templateBuffer.length >= 128){
            // Truncate to 126 bytes
            templateBuffer = Arrays.copyOf(templateBuffer, 126);
        }
        else {
            /*
             * The length is cut down to a multiple of 3; trailing bytes are dropped.
             */
             if ( (templateBuffer.length % 3) != 0){
                 // Remainder 1 drops one byte, so 100 bytes become 99.
                 if ( (templateBuffer.length % 3) == 1){
                     templateBuffer = Arrays.copyOf(templateBuffer, templateBuffer.length - 1);
                 }
                 else if ( (templateBuffer.length % 3) == 2){
                     // Remainder 2 drops two bytes, so 101 bytes become 99; the result is never
                     // empty unless the input was under 3 bytes.
                     templateBuffer = Arrays.copyOf(templateBuffer, templateBuffer.length - 2);
                 }
                 else {
                     // Should not be reached
                     templateBuffer = certificateTemplate;
                 }
             }
        }

        // (byte)129 is tag 0x81.
        byte[] inntertemplate0X81 = CrtTemplate.encodeTlvValue((byte)129, templateBuffer);
        // Create encapsulation expected
        byte[] templateByte = ByteUtils.shortToBytes((short) 0x7F2E);
        // The 0x81 TLV is nested inside the two-byte 0x7F2E tag; the tag parameter and useSlotBit
        // are not used here.
        return CrtTemplate.appendTlv(templateByte, inntertemplate0X81);
    }

}
