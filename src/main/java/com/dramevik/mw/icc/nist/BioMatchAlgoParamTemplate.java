/*
 * Template under tag 0xB1 that groups two children: a MinMaxMinutiaeTemplate at 0x81 and a
 * MinutiaeOrderTemplate at 0x82. A class-wide factory maps these child tags to their classes, and
 * getElementFactory hands that factory to the superclass. The two readers find a child by its tag
 * and pass the caller's buffer and offset on to that child's getBerValue.
 */
package com.dramevik.mw.icc.nist;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

public class BioMatchAlgoParamTemplate extends Template 
{
	public static final BerTag TAG= new BerTag(0xB1);
	
	/**
	 * Every instance shares this field through getElementFactory. The field is public and not
	 * final, so reassigning it changes the child lookup for all instances.
	 */
	public static DataElementFactory elementFactory;
	
	static 
	{
		// The map is local to the initializer, so after this block it can only be reached through
		// the factory built from it.
		Map<BerTag, Class<? extends DataElement>> map = new HashMap<BerTag, Class<? extends DataElement>>();

		map.put(new BerTag(0x81), MinMaxMinutiaeTemplate.class);
		map.put(new BerTag(0x82), MinutiaeOrderTemplate.class);
		elementFactory = new MapDataElementFactory(map);
	}
	
	public BioMatchAlgoParamTemplate(MinMaxMinutiaeTemplate min, MinutiaeOrderTemplate ord)
	{
		super(TAG, min, ord);
	}
	
	public BioMatchAlgoParamTemplate(byte[] buf, int i, int len)
	{
		super(TAG, buf, i, len);
	}
	
	@Override
	public DataElementFactory getElementFactory() 
	{
		return elementFactory;
	}
	
	/**
	 * Looks up the optional 0x81 child and returns, unchanged, the int that its getBerValue(buf,
	 * bufi) yields for the caller's buffer and offset.
	 */
	public int getMinMaxMinutiae(byte[] buf, int bufi)
	{
		return getOptionalElement(MinMaxMinutiaeTemplate.TAG).getBerValue(buf, bufi);
	}
	
	public int getMinutiaeOrder(byte[] buf, int bufi)
	{
		return getOptionalElement(MinutiaeOrderTemplate.TAG).getBerValue(buf, bufi);
	}
}
