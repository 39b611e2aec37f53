/*
 * Builds or decodes a header template under tag 0xA1 and reads its children back. The constructors
 * pass children to Template in argument order: type and subtype alone, all five, or any
 * DataElement varargs. A static decoder maps six child tags (0x80, 0x81, 0x82, 0x87, 0x88 and
 * 0xB1) to their classes. The getters look up children by tag through getOptionalElement.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

public class BiometricHeaderTemplate extends Template {

	private static Tag tag = new Tag(0xA1);

	public BiometricHeaderTemplate(BiometricTypeTemplate bioType,
			BiometricSubtypeTemplate bioSubtype) {
		super(tag, bioType, bioSubtype);
	}

	public BiometricHeaderTemplate(BiometricTypeTemplate bioType,
			BiometricSubtypeTemplate bioSubtype, OwnerRefDataTemplate orf,
			OwnerTypeRefDataTemplate otrf,
			BioMatchAlgoParamTemplate bioMatchAlgoParam) {
		super(tag, bioType, bioSubtype, orf, otrf, bioMatchAlgoParam);
	}

	public BiometricHeaderTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}

	/**
	 * Accepts any DataElement values in any order, so the compiler does not restrict the children
	 * to the six mapped types.
	 */
	public BiometricHeaderTemplate(DataElement... arg1) {
		super(tag, arg1);
	}

	static private ElementDecoder typeMap;
	static {
		Map<Tag, Class<? extends DataElement>> map = new HashMap<Tag, Class<? extends DataElement>>();
		map.put(new Tag(0x80), BiometricHeaderVersionTemplate.class);
		map.put(new Tag(0x81), BiometricTypeTemplate.class);
		map.put(new Tag(0x82), BiometricSubtypeTemplate.class);
		map.put(new Tag(0x87), OwnerRefDataTemplate.class);
		map.put(new Tag(0x88), OwnerTypeRefDataTemplate.class);
		map.put(new Tag(0xB1), BioMatchAlgoParamTemplate.class);
		typeMap = new MapElementDecoder(map);
	}

	@Override
	protected final ElementDecoder getElementFactory() {
		return typeMap;
	}

	/**
	 * Returns only the first byte of the value of the child under tag 0x82.
	 */
	public byte getBiometricSubtype() {
		return getOptionalElement(BiometricSubtypeTemplate.tag).getBerValue()[0];
	}

	/**
	 * Returns only the first byte of the value of the child under tag 0x81.
	 */
	public byte getBiometricType() {
		return getOptionalElement(BiometricTypeTemplate.tag).getBerValue()[0];
	}

	/**
	 * Reads the owner element, tag 0x87, into buff at p.
	 */
	public int getOwnerRefData(byte[] buff, int p) {
		return getOptionalElement(OwnerRefDataTemplate.tag).getBerValue(buff, p);
	}
	
	/**
	 * Returns the whole value array of the 0x87 child, unlike the overload above, which works with
	 * a caller's buffer.
	 */
	public byte[] getOwnerRefData(){
		return getOptionalElement(OwnerRefDataTemplate.tag).getBerValue();
	}
}
