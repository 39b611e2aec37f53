/*
 * Builds or decodes a template under tag 0x7F60. It holds a qualifier under tag 0x83, a header
 * under 0xA1, and data under either 0x5F2E or 0x7F2E; both data tags map to BiometricDataTemplate.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

public class BiometricInformationTemplate extends Template {
	private static ElementDecoder typeMap;
	public static final Tag tag = new Tag(0x7F60);
	static {
		Map<Tag, Class<? extends DataElement>> map = new HashMap<Tag, Class<? extends DataElement>>();
		map.put(new Tag(0x83), ReferenceDataQualifierTemplate.class);
		map.put(new Tag(0xA1), BiometricHeaderTemplate.class);
		map.put(new Tag(0x5F2E), BiometricDataTemplate.class);
		map.put(new Tag(0x7F2E), BiometricDataTemplate.class);

		typeMap = new MapElementDecoder(map);
	}

	public BiometricInformationTemplate(ReferenceDataQualifierTemplate rdqt,
			BiometricHeaderTemplate bht) {
		super(tag, rdqt, bht);
	}

	public BiometricInformationTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}

	@Override
	protected final ElementDecoder getElementFactory() {
		return typeMap;
	}

	/**
	 * Ignores this object's decoded children and parses a new header from cmdData with offset 5
	 * and length cmdData.length - 5. For example, a 20-byte array gives a 15-byte slice covering
	 * bytes 5 through 19.
	 */
	public BiometricHeaderTemplate getBiometricHeaderTemplate(byte[] cmdData) {
		// the header template starts after the first five bytes of the command data
		BiometricHeaderTemplate bHeader = new BiometricHeaderTemplate(cmdData, 5,
				cmdData.length - 5);
		return bHeader;
	}

	/**
	 * Reads only the first value byte of the 0x83 child, fetched with getMandatoryElement.
	 */
	public byte getReferenceDataQualifier() {
		return getMandatoryElement(ReferenceDataQualifierTemplate.tag)
				.getBerValue()[0];
	}
}
