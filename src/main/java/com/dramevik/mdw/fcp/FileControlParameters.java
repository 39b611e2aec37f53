/*
 * Parses a fixed-size FCP template into file size, file identifier, file type and access condition
 * bytes, and dumps them as text. parse checks the total length and leading tag, decodes the BER
 * structure, and needs exactly four elements. Each element kind sets one bit of a mask, so a
 * missing, unknown or repeated element is caught. Fields are only meaningful after a successful
 * parse.
 */
package com.dramevik.mdw.fcp;

import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.exception.FCPException;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.DefaultElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.iso7816.type.FcpTemplate;
import com.dramevik.mdw.icc.iso7816.type.fcp.FileDescriptor;
import com.dramevik.mdw.icc.iso7816.type.fcp.FileIdentifier;
import com.dramevik.mdw.icc.iso7816.type.fcp.NumberOfBytesExcludingStructural;
import com.dramevik.mdw.icc.iso7816.type.fcp.ProprietarySecurityAttributeData;

import java.util.List;

public final class FileControlParameters {

	private int fileSize;

	private byte fileType;

	private short fileId;

	private byte[] accessConditions;

	public final int getFileSize() {
		return fileSize;
	}

	public final void parse(final byte[] fcp) throws FCPException {
		// The input must be exactly 23 bytes.
		if (fcp.length != 0x17) {
			throw new FCPException("FCP invalid length. Must be 0x16 instead of (" + Integer.toHexString((fcp.length)) + ")"); //$NON-NLS-1$
		}
		if (fcp[0] != (byte) FcpTemplate.tag.intValue()) {
			throw new FCPException("FCP invalid tag. Must be 0x" + HexUtils.byteToHex(fcp[0]) + " instead of (0x" + Integer.toHexString((fcp.length)) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		final DataElement root = new DefaultElementDecoder().decode(fcp, 0, fcp.length);
		// A root that is not a constructed sequence returns silently, leaving every field
		// unchanged.
		if (!(root instanceof ImplicitConstructedSequence)) {
			return;
		}

		final List<DataElement> elements = ((ImplicitConstructedSequence) root).getElementList();

		// Four elements are needed, but only the bit mask checked after the loop proves that each
		// kind appeared once.
		if (elements.size() != 4) {
			throw new FCPException("FCP invalid structure (" + HexUtils.bytesToSpacedHex(fcp, true) + ")."); //$NON-NLS-1$
		}
		// each of the four expected elements sets its own bit
		byte check = 0;
		byte tag;
		byte[] value;
		int i = 0;
		while (i < elements.size()) {
			tag = (byte) elements.get(i).getTag().intValue();
			value = elements.get(i).getBerValue();
			if (tag == (byte) NumberOfBytesExcludingStructural.excludingStructuralTag.intValue()) {
				if (value.length != 2) {
					throw new FCPException("invalid size (" + HexUtils.bytesToSpacedHex(root.getBerElement(), true) + ")."); //$NON-NLS-1$
				}

				// Big-endian unsigned 16-bit value: {0x01, 0x2C} gives 300.
				fileSize = ((value[0] << 8) & 0xFF00) | (value[1] & 0x00FF);

				check |= 0x01;
			} else if (tag == (byte) FileIdentifier.TAG.intValue()) {
				if (value.length != 2) {
					throw new FCPException("invalid efid (" + HexUtils.bytesToSpacedHex(root.getBerElement(), true) + ")."); //$NON-NLS-1$
				}

				// Stored as a signed short, so {0xC0, 0x00} becomes -16384, and toString prints it
				// with Integer.toHexString as ffffc000.
				fileId = (short) ((value[0] << 8) | (value[1] & 0x00FF));

				check |= 0x02;
			} else if (tag == (byte) FileDescriptor.TAG.intValue()) {
				if (value.length != 1) {
					throw new FCPException("invalid type (" + HexUtils.bytesToSpacedHex(root.getBerElement(), true) + ")."); //$NON-NLS-1$
				}

				fileType = value[0];

				check |= 0x04;
			} else if (tag == (byte) ProprietarySecurityAttributeData.proprietarySecurityAttributeDataTag.intValue()) {
				if (value.length != 8) {
					throw new FCPException("invalid acces conditions (" + HexUtils.bytesToSpacedHex(root.getBerElement(), true) + ")."); //$NON-NLS-1$
				}
				// Copied so that later changes to the caller's array do not alter the stored
				// conditions.
				accessConditions = value.clone();

				check |= 0x08;
			}
			i++;
		}

		// Example: a repeated size element plus no identifier leaves check at 0x0D, so parse
		// throws.
		if (check != 0x0F) {
			throw new FCPException("FCP invalid structure (" + HexUtils.bytesToSpacedHex(fcp, true) + ")."); //$NON-NLS-1$
		}
	}

	@Override
	public final String toString() {

		final StringBuilder dump = new StringBuilder();
		dump.append("efid : " + Integer.toHexString(this.fileId) + "\n");
		dump.append("size : " + this.fileSize + "\n");
		dump.append("type : " + this.fileType + "\n");
		dump.append("ac : " + HexUtils.bytesToSpacedHex(this.accessConditions,true) + "\n");
		return dump.toString();
	}

}
