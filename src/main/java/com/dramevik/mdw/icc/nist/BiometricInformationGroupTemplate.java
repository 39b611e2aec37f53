/*
 * Decodes a group template under tag 0x7F61. The group holds a count element under tag 0x02 and
 * BiometricInformationTemplate children under tag 0x7F60. Only a slice constructor exists, so the
 * class reads bytes and cannot assemble a group from objects.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BiometricInformationGroupTemplate extends Template {

	private static ElementDecoder typeMap;
	public static final Tag tag = new Tag(0x7F61);
	static {
		Map<Tag, Class<? extends DataElement>> map = new HashMap<Tag, Class<? extends DataElement>>();
		map.put(new Tag(0x02), NumberOfBioInfoTemplate.class);
		map.put(new Tag(0x7F60), BiometricInformationTemplate.class);
		typeMap = new MapElementDecoder(map);
	}

	public BiometricInformationGroupTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}

	@Override
	protected final ElementDecoder getElementFactory() {
		return typeMap;
	}

	/**
	 * Returns every child that is a BiometricInformationTemplate, as a list.
	 */
	public List<DataElement> getBioInfoTemplate() {
		return getElementList(BiometricInformationTemplate.class);
	}

	/**
	 * Uses getMandatoryElement, unlike the optional lookups in the header classes, and returns the
	 * count child's whole value array.
	 */
	public byte[] getNumBioInfoTemplate() {
		return getMandatoryElement(NumberOfBioInfoTemplate.tag).getBerValue();
	}

}
