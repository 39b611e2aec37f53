/*
 * Builds or decodes a template under tag 0xB1 holding two children, looked up by tags 0x81 and
 * 0x82. The lookup goes through a static decoder shared by all instances, and the two getters
 * fetch each child by its class's public tag.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

public class BioMatchAlgoParamTemplate extends Template {
	
	static private Tag tag = new Tag(0xB1);

	public BioMatchAlgoParamTemplate(MinMaxMinutiaeTemplate mmm,
			MinutiaeOrderTemplate mo) {
		super(tag,mmm,mo);
	}
	
	public BioMatchAlgoParamTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}
	
	static private ElementDecoder typeMap;
	static {
		Map<Tag, Class<? extends DataElement>> map = new HashMap<Tag, Class<? extends DataElement>>();
		// Keys are fresh Tag objects with the same values as MinMaxMinutiaeTemplate.tag and
		// MinutiaeOrderTemplate.tag, which the getters below use for lookup.
		map.put(new Tag(0x81), MinMaxMinutiaeTemplate.class);
		map.put(new Tag(0x82), MinutiaeOrderTemplate.class);
		typeMap = new MapElementDecoder(map);
	}
	
	@Override
	protected final ElementDecoder getElementFactory() {
		return typeMap;
	}
	
	/**
	 * Finds the 0x81 child through getOptionalElement and returns whatever int getBerValue reports
	 * after being given buff and start index p.
	 */
	public int getMinMaxMinutiae(byte[] buff, int p) {
		return getOptionalElement(MinMaxMinutiaeTemplate.tag).getBerValue(buff, p);
	}
	
	public int getMinutiaeOrder(byte[] buff, int p) {
		return getOptionalElement(MinutiaeOrderTemplate.tag).getBerValue(buff, p);
	}
}
