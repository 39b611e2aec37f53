/*
 * Decodes and encodes a BER SEQUENCE of CommonObjectAttributes, KeyAttributes, an optional
 * explicit [0] CommonPrivateKeyAttributes and a mandatory explicit [1] KeyedValue, held in the
 * underscore-prefixed fields. decodeSequence reads them in order, matches each tag before decoding
 * the body, and accepts only an exact fit to the declared length. encodeSequence writes them last
 * to first into an output filled back to front. A non-null _code replaces field encoding. appendTo
 * prints the fields under generic labels for toString, and getters expose three of the four
 * elements.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * SEQUENCE of mandatory common and key attributes, an optional explicit [0] key descriptor and a
 * mandatory explicit [1] keyed value.
 */
public class PrivateEcKeyObject implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	/**
	 * Pre-encoded length and content, replayed last byte first by encodeSequence. The SEQUENCE tag
	 * is added only when withTag is true.
	 */
	public byte[] _code = null;

	public CommonObjectAttributes _Ecommon_obj_attrs = null;

	public KeyAttributes _Ekey_attrs = null;

	public CommonPrivateKeyAttributes _Ekey_type = null;

	public KeyedValue _Ekey_spec_attrs = null;

	/**
	 * When berDecode is true, the SEQUENCE tag is read and checked. The method returns the header
	 * octets plus the declared length, for example 1 + 1 + 60 = 62, while subCodeLength is what
	 * gets checked against the declared length.
	 */
	public int decodeSequence(InputStream is, boolean berDecode) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();

		if (berDecode) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int lengthVal = length.val;
		codeLength += lengthVal;

		subCodeLength += berTag.decode(is);

		if (berTag.equals(CommonObjectAttributes.sequenceTag)) {
			_Ecommon_obj_attrs = new CommonObjectAttributes();
			// decodeContents(is, false) is used because the tag was already consumed and matched.
			subCodeLength += _Ecommon_obj_attrs.decodeContents(is, false);
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		subCodeLength += berTag.decode(is);

		if (berTag.equals(KeyAttributes.TAG)) {
			_Ekey_attrs = new KeyAttributes();
			// The KeyAttributes tag has already been read and matched, so only the body is decoded
			// here.
			subCodeLength += _Ekey_attrs.decodeBody(is, false);
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		subCodeLength += berTag.decode(is);

		// Optional [0]: when absent, the tag already read is reused for the [1] check; when
		// present, the next tag is read after it.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
			// Reusing the same BerLength object overwrites length.val, but lengthVal was saved
			// earlier so the final check is unaffected.
			subCodeLength += length.decode(is);
			_Ekey_type = new CommonPrivateKeyAttributes();
			subCodeLength += _Ekey_type.decodeValue(is, true);

			subCodeLength += berTag.decode(is);
		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
			// The [1] wrapper's length octets are counted, but only the outer total is compared.
			subCodeLength += length.decode(is);
			_Ekey_spec_attrs = new KeyedValue();
			subCodeLength += _Ekey_spec_attrs.decodeContents(is, true);
			// Only the exact declared length is accepted; a missing [1] or extra content throws
			// below.
			if (subCodeLength == lengthVal) {
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: " + lengthVal
				+ ", actual sequence length: " + subCodeLength);
	}

	/**
	 * For example, a [1] content of 40 gives length 0x28 and the tag, for 42. A 12-byte [0] adds
	 * 14, for 56. Key attributes of 18 and common attributes of 10 make 84, then length 0x54 gives
	 * 85 and the tag gives 86.
	 */
	public int encodeSequence(OutputStream os, boolean withTag) throws IOException {
		int codeLength = 0;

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

		// Nothing is written before this, so codeLength equals the KeyedValue's full encoding.
		codeLength += _Ekey_spec_attrs.encodeContents(os, true);
		// codeLength here is only the [1] content, giving the wrapper length before tag 0xA1.
		codeLength += BerLength.encodeLength(os, codeLength);
		os.write(0xA1);
		codeLength += 1;
		if (_Ekey_type != null) {
			// The key descriptor's size is kept apart because the [0] length must cover only it,
			// not the [1] bytes already counted.
			int keyTypeLength = _Ekey_type.encodeValue(os, true);
			codeLength += keyTypeLength;
			codeLength += BerLength.encodeLength(os, keyTypeLength);
			// 0xA0 is the context-specific constructed tag 0, the tag that decodeSequence tests
			// for the optional element.
			os.write(0xA0);
			codeLength += 1;
		}

		// The mandatory fields are dereferenced without null checks, so they must be set before
		// encoding unless _code is given.
		codeLength += _Ekey_attrs.encodeBody(os, true);
		codeLength += _Ecommon_obj_attrs.encodeContents(os, true);
		// By now codeLength spans all fields and becomes the outer SEQUENCE length.
		codeLength += BerLength.encodeLength(os, codeLength);
		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}
		return codeLength;
	}

	/**
	 * Getters return null for elements that were not decoded or set. There is no getter for
	 * _Ekey_type.
	 */
	public KeyAttributes get_Ekey_attrs() {
		return _Ekey_attrs;
	}

	public PrivateEcKeyObject() {
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	public CommonObjectAttributes get_Ecommon_obj_attrs() {
		return _Ecommon_obj_attrs;
	}

	public KeyedValue get_Ekey_spec_attrs() {
		return _Ekey_spec_attrs;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * Labels use the generic names commonObjectAttributes, classAttributes, subClassAttributes and
	 * typeAttributes rather than the underscore field names. _Ekey_type is printed only when
	 * non-null.
	 */
	public void appendTo(StringBuilder sb, int depth) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < depth + 1; ++i) {
			sb.append("\t");
		}
		if (_Ecommon_obj_attrs != null) {
			sb.append("commonObjectAttributes: ");
			_Ecommon_obj_attrs.appendTo(sb, depth + 1);
		}
		else {
			sb.append("commonObjectAttributes: " + "<empty-required-field>");
		}

		sb.append(",\n");
		for (int i = 0; i < depth + 1; ++i) {
			sb.append("\t");
		}
		if (_Ekey_attrs != null) {
			sb.append("classAttributes: ");
			_Ekey_attrs.appendTo(sb, depth + 1);
		}
		else {
			sb.append("classAttributes: " + "<empty-required-field>");
		}

		if (_Ekey_type != null) {
			sb.append(",\n");
			for (int i = 0; i < depth + 1; ++i) {
				sb.append("\t");
			}
			sb.append("subClassAttributes: ");
			_Ekey_type.appendTo(sb, depth + 1);
		}

		sb.append(",\n");
		for (int i = 0; i < depth + 1; ++i) {
			sb.append("\t");
		}
		if (_Ekey_spec_attrs != null) {
			sb.append("typeAttributes: ");
			_Ekey_spec_attrs.appendTo(sb, depth + 1);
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
