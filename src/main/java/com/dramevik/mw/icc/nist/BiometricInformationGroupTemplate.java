/*
 * Group template under tag 0x7F61 that holds a 0x02 NumberOfBioInfoTemplate and
 * BiometricInformationTemplate entries at 0x7F60. It can only be built by decoding a buffer slice.
 * Its getters return the entries as a list and the 0x02 element as raw bytes.
 */
package com.dramevik.mw.icc.nist;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BiometricInformationGroupTemplate extends Template 
{
	public static final BerTag TAG = new BerTag(0x7F61);
	
	/**
	 * This field is public and not final, so reassigning it changes the child lookup for every
	 * group instance.
	 */
	public static DataElementFactory elementFactory;
	
	static
	{
		Map<BerTag, Class<? extends DataElement>> map = new HashMap<BerTag, Class<? extends DataElement>>();

		map.put(new BerTag(0x02), NumberOfBioInfoTemplate.class);
		map.put(new BerTag(0x7F60), BiometricInformationTemplate.class);
		elementFactory = new MapDataElementFactory(map);
	}
	
	public BiometricInformationGroupTemplate(byte[] buf, int i, int len)
	{
		super(TAG, buf, i, len);
	}
	
	/**
	 * Selects children by class rather than by tag, so the list holds the
	 * BiometricInformationTemplate objects that the factory mapped from 0x7F60.
	 */
	public List<DataElement> getBioInfoTemplate()
	{
		return getElementList(BiometricInformationTemplate.class);
	}
	
	@Override
	public DataElementFactory getElementFactory() 
	{
		return elementFactory;
	}
	
	public byte[] getNumBioInfoTemplate()
	{
		// The 0x02 element is mandatory. Its raw value bytes come back here and are not compared
		// with the size of the list from getBioInfoTemplate.
		return getMandatoryElement(NumberOfBioInfoTemplate.TAG).getBerValue();
	}
}
