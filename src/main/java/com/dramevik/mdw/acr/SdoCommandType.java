/*
 * Lists the command types for security data objects and maps both card security operations and
 * one- or two-byte access-mode values onto them. For bits 0x40 and 0x20 of the first byte, the
 * result depends on whether the object is a BaseCredential or a KeyRecordInfo. Other objects get
 * nothing for those bits.
 */
package com.dramevik.mdw.acr;

import com.dramevik.mdw.card.CardOperation;
import com.dramevik.mdw.credential.BaseCredential;
import com.dramevik.mdw.security.KeyRecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Define command type related to security data objects.
 *
 *
 */
public enum SdoCommandType {

	CHANGE_REFERENCE_DATA,
	VERIFY,
	RESET_RETRY_COUNTER,
	PSO_COMPUTE_DIGITAL_SIGNATURE,
	INTERNAL_AUTHENTICATE,
	PSO_DECIPHER,
	GENERATE_ASYMMETRIC_KEYPAIR,
	PSO_VERIFY,
	EXTERNAL_AUTHENTICATE,
	PSO_ENCIPHER,
	MUTUAL_AUTHENTICATE,
	PUT_DATA,
	GET_DATA,
	MSE_RESTORE;

	/**
	 * KEY_CREATE and KEY_DELETE both give PUT_DATA. SIGN gives PSO_COMPUTE_DIGITAL_SIGNATURE only
	 * with SE referencing, else INTERNAL_AUTHENTICATE. Any other operation throws.
	 */
	public static SdoCommandType fromSecurityOperation(final CardOperation securityOp, final boolean useSEReferencing) {

		if (securityOp.equals(CardOperation.CIPHER)) {
			return PSO_ENCIPHER;
		}
		if (securityOp.equals(CardOperation.DECIPHER)) {
			return PSO_DECIPHER;
		}
		if (securityOp.equals(CardOperation.KEY_CREATE)) {
			return PUT_DATA;
		}
		if (securityOp.equals(CardOperation.KEY_DELETE)) {
			return PUT_DATA;
		}
		if (securityOp.equals(CardOperation.KEY_PAIR_GENERATE)) {
			return GENERATE_ASYMMETRIC_KEYPAIR;
		}
		if (securityOp.equals(CardOperation.SIGN)) {
			if (useSEReferencing) {
				return PSO_COMPUTE_DIGITAL_SIGNATURE;
			}
			return INTERNAL_AUTHENTICATE;
		} else {
			throw new IllegalArgumentException("Not a valid security data object operation: " + securityOp.name());
		}
	}

	public static List<SdoCommandType> fromAcrBytes(final byte[] acrBytes, final Object object) {

		List<SdoCommandType> commandList = new ArrayList<>();

		// Null input or a length other than 1 or 2 gives an empty list.
		if (acrBytes == null || (acrBytes.length != 1 && acrBytes.length != 2)) {
			return new ArrayList<>();
		}

        byte[] bytes;
		// A one-byte value is padded with a zero second byte, so none of the second-byte tests can
		// match.
		if (acrBytes.length == 1) {
            bytes = new byte[]{acrBytes[0], 0};
        } else {
            bytes = new byte[]{acrBytes[0], acrBytes[1]};
        }

        if ((bytes[0] & 0x80) == 0x80) {
            commandList.add(GET_DATA);
        }

        // For a KeyRecordInfo, setting both 0x40 and 0x10 puts PUT_DATA in the list twice.
        if ((bytes[0] & 0x40) == 0x40) {
            if (object instanceof BaseCredential) {
                commandList.add(CHANGE_REFERENCE_DATA);
            } else if (object instanceof KeyRecordInfo) {
                commandList.add(PUT_DATA);
            }
        }

        if ((bytes[0] & 0x20) == 0x20) {
            if (object instanceof BaseCredential) {
                commandList.add(VERIFY);
            } else if (object instanceof KeyRecordInfo) {
                commandList.add(GENERATE_ASYMMETRIC_KEYPAIR);
            }
        }

		// Example for a BaseCredential: {0x24, 0x40} gives [VERIFY, PSO_COMPUTE_DIGITAL_SIGNATURE,
		// INTERNAL_AUTHENTICATE], in bit-test order.
		if ((bytes[0] & 0x10) == 0x10) {
			commandList.add(PUT_DATA);
		}

		if ((bytes[0] & 0x08) == 0x08) {
			commandList.add(RESET_RETRY_COUNTER);
		}

		if ((bytes[0] & 0x04) == 0x04) {
			commandList.add(PSO_COMPUTE_DIGITAL_SIGNATURE);
		}

		if ((bytes[0] & 0x02) == 0x02) {
			commandList.add(PSO_VERIFY);
		}

		if ((bytes[0] & 0x01) == 0x01) {
			commandList.add(PSO_DECIPHER);
		}

		if ((bytes[1] & 0x80) == 0x80) {
			commandList.add(PSO_ENCIPHER);
		}

		if ((bytes[1] & 0x40) == 0x40) {
			commandList.add(INTERNAL_AUTHENTICATE);
		}

		if ((bytes[1] & 0x20) == 0x20) {
			commandList.add(EXTERNAL_AUTHENTICATE);
		}

		return commandList;
	}
}
