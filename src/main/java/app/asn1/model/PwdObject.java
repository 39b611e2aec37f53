/*
 * Models a BER SEQUENCE holding common object attributes, an auth object, an optional [0] NULL and
 * an explicit [1] PinAttributes part. decodeSequence reads the tag of each component before
 * choosing what to build. encodeSequence writes the same components in reverse into a stream
 * filled from the end, so both methods must keep the same field order and tags. A preset _code
 * short-circuits encoding, and the encode and decode overrides both delegate with the outer tag
 * included. appendTo renders the fields as indented text and leaves out the optional NULL when it
 * is absent.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerNull;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * BER model of a SEQUENCE with a mandatory common-attributes part, a mandatory auth object, an
 * optional [0] NULL and a mandatory [1] constructed PinAttributes part, decoded in that order.
 */
public class PwdObject implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	/**
	 * Preset content bytes, meaning length plus value without the outer tag; when non-null,
	 * encodeSequence writes them instead of the fields.
	 */
	public byte[] _code = null;

	public CommonObjectAttributes _Ocommon_obj_attrs = null;

	public AuthObject _Oauth_obj = null;

	/**
	 * Null means the optional [0] NULL is absent; decodeSequence sets it only when the [0]
	 * primitive tag is seen.
	 */
	public BerNull _Oobj_attrs = null;

	public PinAttributes _Oobj_spec_attrs = null;

	/**
	 * Reads the tag of the next element before each field, so an optional field that is absent
	 * leaves its tag in berTag for the next check instead of consuming extra bytes.
	 */
	public int decodeSequence(InputStream is, boolean berDecode) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();

		// berDecode false lets a caller that has already consumed the SEQUENCE tag decode the
		// rest.
		if (berDecode) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int lengthVal = length.val;
		// codeLength already includes the whole content length, so the return value counts header
		// plus content without adding subCodeLength.
		codeLength += lengthVal;

		// The common attributes are later decoded with false because their tag is read and counted
		// here, so it is not read twice.
		subCodeLength += berTag.decode(is);
		if (!berTag.equals(CommonObjectAttributes.sequenceTag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		_Ocommon_obj_attrs = new CommonObjectAttributes();
		subCodeLength += _Ocommon_obj_attrs.decodeContents(is, false);

		subCodeLength += berTag.decode(is);
		if (berTag.equals(AuthObject.SEQUENCE_TAG)) {
			_Oauth_obj = new AuthObject();
			subCodeLength += _Oauth_obj.decodeWith(is, false);
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		subCodeLength += berTag.decode(is);
		// The [0] NULL is optional; only when it is present is another tag read, so the [1] check
		// below sees either the tag after the NULL or the one already read.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
			_Oobj_attrs = new BerNull();
			subCodeLength += _Oobj_attrs.decode(is, false);
			subCodeLength += berTag.decode(is);
		}
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
			// The [1] wrapper is explicit: its own length is read and counted but not checked
			// against what PinAttributes consumes.
			subCodeLength += length.decode(is);
			_Oobj_spec_attrs = new PinAttributes();
			subCodeLength += _Oobj_spec_attrs.decodeContents(is, true);
			// Success needs both the [1] tag and an exact length match; any other tag or a length
			// mismatch falls through to the exception.
			if (subCodeLength == lengthVal) {
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: " + lengthVal
				+ ", actual sequence length: " + subCodeLength);
	}

	/**
	 * Writes backwards, last field first, because the output stream is filled from the end; each
	 * length is emitted after the bytes it covers and each tag after its length.
	 */
	public int encodeSequence(OutputStream os, boolean withTag) throws IOException {
		int codeLength = 0;

		// A preset _code is written byte by byte from its end and taken as the full content
		// including its length bytes; only the outer sequence tag is added.
		if (_code != null) {
			for (int i = _code.length - 1; i >= 0; i--) {
				os.write(_code[i]);
			}

			codeLength += _code.length;
			if (withTag) {
				codeLength += sequenceTag.encode(os);
			}

			return codeLength;
		}

		// When _code is null, this field, _Oauth_obj and _Ocommon_obj_attrs are dereferenced
		// without a null check, so all three must be set before encoding.
		codeLength += _Oobj_spec_attrs.encodeContents(os, true);
		// At this point codeLength is only the PinAttributes content, so this length belongs to
		// the [1] wrapper written next as 0xA1.
		codeLength += BerLength.encodeLength(os, codeLength);
		os.write(0xA1);
		codeLength += 1;
		if (_Oobj_attrs != null) {
			codeLength += _Oobj_attrs.encode(os, false);
			// 0x80 is the [0] primitive tag, written after the NULL's zero length to match the
			// optional field in decodeSequence.
			os.write(0x80);
			codeLength += 1;
		}
		codeLength += _Oauth_obj.encodeWith(os, true);
		codeLength += _Ocommon_obj_attrs.encodeContents(os, true);
		// Now codeLength covers every field, so this is the outer SEQUENCE length.
		codeLength += BerLength.encodeLength(os, codeLength);

		// Example: a [1] part of 20 bytes, a NULL of 2, an auth object of 30 and common attributes
		// of 40 bring codeLength to 92 before the one-byte length 0x5C, and withTag adds the tag
		// byte for a return of 94.
		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
	}

	public PwdObject() {
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	public AuthObject get_Oauth_obj() {
		return _Oauth_obj;
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	public CommonObjectAttributes get_Ocommon_obj_attrs() {
		return _Ocommon_obj_attrs;
	}

	public PinAttributes get_Oobj_spec_attrs() {
		return _Oobj_spec_attrs;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * Labels do not follow the field names: the auth object prints as classAttributes and the
	 * PinAttributes part as typeAttributes. A null required field prints a placeholder instead of
	 * failing.
	 */
	public void appendTo(StringBuilder sb, int depth) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < depth + 1; ++i) {
			sb.append("\t");
		}
		if (_Ocommon_obj_attrs != null) {
			sb.append("commonObjectAttributes: ");
			_Ocommon_obj_attrs.appendTo(sb, depth + 1);
		}
		else {
			sb.append("commonObjectAttributes: " + "<empty-required-field>");
		}

		sb.append(",\n");
		for (int i = 0; i < depth + 1; ++i) {
			sb.append("\t");
		}
		if (_Oauth_obj != null) {
			sb.append("classAttributes: ");
			_Oauth_obj.appendTo(sb, depth + 1);
		}
		else {
			sb.append("classAttributes: " + "<empty-required-field>");
		}

		// The optional NULL is printed only when present, so its separator is written inside this
		// branch.
		if (_Oobj_attrs != null) {
			sb.append(",\n");
			for (int i = 0; i < depth + 1; ++i) {
				sb.append("\t");
			}
			sb.append("subClassAttributes: ");
			sb.append(_Oobj_attrs);
		}

		sb.append(",\n");
		for (int i = 0; i < depth + 1; ++i) {
			sb.append("\t");
		}
		if (_Oobj_spec_attrs != null) {
			sb.append("typeAttributes: ");
			// The PinAttributes part is printed with appendFields, unlike the other fields, which
			// use appendTo.
			_Oobj_spec_attrs.appendFields(sb, depth + 1);
		}
		else {
			sb.append("typeAttributes: " + "<empty-required-field>");
		}

		sb.append("\n");
		for (int i = 0; i < depth; ++i) {
			sb.append("\t");
		}
		sb.append("}");
	}
}
