/*
 * Maps a BER SEQUENCE describing a PIN or password. It holds four required fields (flags bit
 * string, enumerated type, minimum and stored lengths), then optional maximum length, [0]
 * reference, pad character, last-change time, path, and [1]/[2] context-tagged integers.
 * decodeContents and encodeContents do the work, with explicit deciding whether the outer sequence
 * tag is read or written; decode and encode call them with explicit set. Encoding runs backwards,
 * last field first. appendFields renders the fields with tab indentation, and toString starts it
 * at level zero.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerEnum;
import org.openmuc.jasn1.ber.types.BerGeneralizedTime;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

public class PinAttributes implements Serializable, BerType {

	/**
	 * When non-null, encodeContents writes these bytes in place of the fields, adding the sequence
	 * tag only if explicit is set.
	 */
	public byte[] rawEncoding = null;

	public ProtectionFlags pwdFlags = null;

	public EnumType pwdType = null;

	public BerInteger minLength = null;

	public BerInteger storedLength = null;

	public BerInteger maxLength = null;

	/**
	 * Carried under context tag [0] rather than its own universal tag.
	 */
	public AlgorithmReference pwdReference = null;

	public BerOctetString padChar = null;

	public BerGeneralizedTime lastPasswordChange = null;

	public PathEntry path = null;

	public BerInteger verifDataHistoryLength = null;

	public BerInteger cioSecurityId = null;

	public PinAttributes() {
	}


	/**
	 * Decodes the sequence; when explicit is set, the sequence tag is read and checked first.
	 */
	public int decodeContents(InputStream is, boolean explicit) throws IOException {
		// Returns header bytes plus length.val. Each required element is checked by nested ifs and
		// any mismatch throws. No end-of-content test follows the first three, so a valid encoding
		// holds at least four elements.
		int codeLength = 0;
		BerTag berTag = new BerTag();

		if (explicit) {
			codeLength += PinAttributes.TAG.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int totalLength = codeLength + length.val;

		int sequenceCodeLength = 0;
		sequenceCodeLength += berTag.decode(is);
		if (berTag.equals(BerBitString.tag)) {
			pwdFlags = new ProtectionFlags();
			sequenceCodeLength += pwdFlags.decode(is, false);
			sequenceCodeLength += berTag.decode(is);

			if (berTag.equals(BerEnum.tag)) {
				pwdType = new EnumType();
				sequenceCodeLength += pwdType.decode(is, false);
				sequenceCodeLength += berTag.decode(is);

				if (berTag.equals(BerInteger.tag)) {
					minLength = new BerInteger();
					sequenceCodeLength += minLength.decode(is, false);
					sequenceCodeLength += berTag.decode(is);

					if (berTag.equals(BerInteger.tag)) {
						storedLength = new BerInteger();
						sequenceCodeLength += storedLength.decode(is, false);
						// From storedLength on, each decoded element is followed by an end check.
						// When the consumed byte count equals length.val the method returns,
						// leaving later optional fields null.
						if (sequenceCodeLength == length.val) {
							return totalLength;
						}
						sequenceCodeLength += berTag.decode(is);

						// An INTEGER tag here can only be maxLength, since storedLength has
						// already been read: a fifth element tagged INTEGER becomes maxLength,
						// while one tagged [0] skips to pwdReference.
						if (berTag.equals(BerInteger.tag)) {
							maxLength = new BerInteger();
							sequenceCodeLength += maxLength.decode(is, false);
							if (sequenceCodeLength == length.val) {
								return totalLength;
							}
							sequenceCodeLength += berTag.decode(is);
						}
						// Each optional check is passed only by the tag that follows the last one
						// taken; a tag that matches none, or comes out of order, reaches the
						// exception at the end.
						if (berTag.equals(128, 0, 0)) {
							pwdReference = new AlgorithmReference();
							sequenceCodeLength += pwdReference.decode(is, false);
							if (sequenceCodeLength == length.val) {
								return totalLength;
							}
							sequenceCodeLength += berTag.decode(is);
						}
						if (berTag.equals(BerOctetString.tag)) {
							padChar = new BerOctetString();
							sequenceCodeLength += padChar.decode(is, false);
							if (sequenceCodeLength == length.val) {
								return totalLength;
							}
							sequenceCodeLength += berTag.decode(is);
						}
						if (berTag.equals(BerGeneralizedTime.tag)) {
							lastPasswordChange = new BerGeneralizedTime();
							sequenceCodeLength += lastPasswordChange.decode(is, false);
							if (sequenceCodeLength == length.val) {
								return totalLength;
							}
							sequenceCodeLength += berTag.decode(is);
						}
						if (berTag.equals(PathEntry.sequenceTag)) {
							path = new PathEntry();
							// decodeValue is called with false because the sequence tag has
							// already been read and matched just above.
							sequenceCodeLength += path.decodeValue(is, false);
							if (sequenceCodeLength == length.val) {
								return totalLength;
							}
							sequenceCodeLength += berTag.decode(is);
						}
						if (berTag.equals(128, 0, 1)) {
							verifDataHistoryLength = new BerInteger();
							sequenceCodeLength += verifDataHistoryLength.decode(is, false);
							if (sequenceCodeLength == length.val) {
								return totalLength;
							}
							sequenceCodeLength += berTag.decode(is);
						}
						if (berTag.equals(128, 0, 2)) {
							cioSecurityId = new BerInteger();
							sequenceCodeLength += cioSecurityId.decode(is, false);
							if (sequenceCodeLength == length.val) {
								return totalLength;
							}
						}
						// Reached when the last field read does not close the content exactly, or
						// when a tag matched no branch.
						throw new IOException("Unexpected end of sequence, length tag: " + length.val + ", actual sequence length: " + sequenceCodeLength);
					}
					else {
						throw new IOException("Tag does not match the mandatory sequence element tag.");
					}
				}
				else {
					throw new IOException("Tag does not match the mandatory sequence element tag.");
				}
			}
			else {
				throw new IOException("Tag does not match the mandatory sequence element tag.");
			}
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
	}

	/**
	 * Encodes the sequence in reverse order; when explicit is set, the sequence tag is written last.
	 */
	public int encodeContents(OutputStream os, boolean explicit) throws IOException {
		if (rawEncoding != null) {
			// Written last byte first, matching the backward order of all other output.
			for (int i = rawEncoding.length - 1; i >= 0; i--) {
				os.write(rawEncoding[i]);
			}
			if (explicit) {
				return rawEncoding.length + TAG.encode(os);
			}
			return rawEncoding.length;
		}

		int codeLength = 0;

		// Fields are written in reverse of the decode order, cioSecurityId first and pwdFlags
		// last, as the backward output requires.
		if (cioSecurityId != null) {
			codeLength += cioSecurityId.encode(os, false);

			// 130 is the one-byte context-specific primitive tag [2], written after the content it
			// labels; 129 below is [1] and 128 is [0].
			os.write(130);
			codeLength += 1;
		}
		if (verifDataHistoryLength != null) {
			codeLength += verifDataHistoryLength.encode(os, false);

			os.write(129);
			codeLength += 1;
		}
		// path, lastPasswordChange and padChar pass true, unlike the context-tagged fields, which
		// pass false and have their tag byte written here.
		if (path != null) {
			codeLength += path.encodeValue(os, true);
		}
		if (lastPasswordChange != null) {
			codeLength += lastPasswordChange.encode(os, true);
		}
		if (padChar != null) {
			codeLength += padChar.encode(os, true);
		}
		if (pwdReference != null) {
			codeLength += pwdReference.encode(os, false);

			os.write(128);
			codeLength += 1;
		}
		if (maxLength != null) {
			codeLength += maxLength.encode(os, true);
		}
		// The four required fields are written without null checks.
		codeLength += storedLength.encode(os, true);
		codeLength += minLength.encode(os, true);
		codeLength += pwdType.encode(os, true);
		codeLength += pwdFlags.encode(os, true);


		// The length counts only the content bytes summed so far: with 30 content bytes it encodes
		// 30, and the tag written after it is not included.
		codeLength += BerLength.encodeLength(os, codeLength);

		if (explicit) {
			codeLength += PinAttributes.TAG.encode(os);
		}

		return codeLength;
	}

	public static final BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);


	public BerInteger getMaxLength() {
		return maxLength;
	}


	public void appendFields(StringBuilder sb, int indentLevel) {
		// Field lines are indented indentLevel + 1 tabs and the closing brace indentLevel tabs; at
		// level 0 fields get one tab and the brace none. Required fields print a placeholder when
		// null and optional ones are left out. path is rendered recursively one level deeper.
		sb.append("{");
		sb.append("\n");

		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (pwdFlags != null) {
			sb.append("pwdFlags: ").append(pwdFlags);
		}
		else {
			sb.append("pwdFlags: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (pwdType != null) {
			sb.append("pwdType: ").append(pwdType);
		}
		else {
			sb.append("pwdType: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (minLength != null) {
			sb.append("minLength: ").append(minLength);
		}
		else {
			sb.append("minLength: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (storedLength != null) {
			sb.append("storedLength: ").append(storedLength);
		}
		else {
			sb.append("storedLength: <empty-required-field>");
		}
		// Optional fields add their own separator first, so no trailing comma follows the last
		// printed field.
		if (maxLength != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("maxLength: ").append(maxLength);
		}
		if (pwdReference != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("pwdReference: ").append(pwdReference);
		}
		if (padChar != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("padChar: ").append(padChar);
		}
		if (lastPasswordChange != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("lastPasswordChange: ").append(lastPasswordChange);
		}
		if (path != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("path: ");
			path.appendFields(sb, indentLevel + 1);
		}
		if (verifDataHistoryLength != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("verifDataHistoryLength: ").append(verifDataHistoryLength);
		}
		if (cioSecurityId != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("cioSecurityId: ").append(cioSecurityId);
		}

		sb.append("\n");
		for (int i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}


	public BerInteger getMinLength() {
		return minLength;
	}

	public BerOctetString getPadChar() {
		return padChar;
	}

	public ProtectionFlags getPwdFlags() {
		return pwdFlags;
	}


	@Override
	public int decode(InputStream is) throws IOException {
		// Reads and checks the outer sequence tag before the contents.
		return decodeContents(is, true);
	}

	public AlgorithmReference getPwdReference() {
		return pwdReference;
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		// Writes the outer sequence tag after the contents.
		return encodeContents(os, true);
	}

	public EnumType getPwdType() {
		return pwdType;
	}


	public BerInteger getStoredLength() {
		return storedLength;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Starts at indent level 0, so the outer brace has no leading tab.
		appendFields(sb, 0);
		return sb.toString();
	}

}
