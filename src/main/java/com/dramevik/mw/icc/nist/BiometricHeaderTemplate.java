/*
 * Header template under tag 0xA1 holding a version, a biometric type and subtype, owner and
 * owner-type data, and a nested matching-parameter template. Its class-wide factory ties each
 * child tag to a class. The getters find a child by tag and read its value in one of three ways:
 * as a leading byte, as a whole byte array, or through a buffer the caller supplies.
 */
package com.dramevik.mw.icc.nist;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

public class BiometricHeaderTemplate extends Template 
{
	public static final BerTag TAG = new BerTag(0xA1);
	
	/**
	 * All instances share this field through getElementFactory. It is public and not final, so
	 * reassigning it affects every header.
	 */
	public static DataElementFactory elementFactory;
	
	static
	{
		Map<BerTag, Class<? extends DataElement>> map = new HashMap<BerTag, Class<? extends DataElement>>();

		map.put(new BerTag(0x80), BiometricHeaderVersionTemplate.class);
		map.put(new BerTag(0x81), BiometricTypeTemplate.class);
		map.put(new BerTag(0x82), BiometricSubtypeTemplate.class);
		map.put(new BerTag(0x87), OwnerRefDataTemplate.class);
		map.put(new BerTag(0x88), OwnerTypeRefDataTemplate.class);
		// The nested 0xB1 entry maps to BioMatchAlgoParamTemplate, which carries its own child
		// factory for tags 0x81 and 0x82.
		map.put(new BerTag(0xB1), BioMatchAlgoParamTemplate.class);
		elementFactory = new MapDataElementFactory(map);
	}
	
	public BiometricHeaderTemplate(BiometricTypeTemplate type, BiometricSubtypeTemplate subType)
	{
		super(TAG, type, subType);
	}
	
	/**
	 * Children go to the superclass in the order type, subtype, owner, owner type, parameters.
	 * Neither typed constructor supplies a 0x80 version element; the varargs constructor accepts
	 * any elements.
	 */
	public BiometricHeaderTemplate(BiometricTypeTemplate type, BiometricSubtypeTemplate subtype,
	OwnerRefDataTemplate owner, OwnerTypeRefDataTemplate otype, BioMatchAlgoParamTemplate param)
	{
		super(TAG, type,subtype,owner,otype,param);
	}
	
	public BiometricHeaderTemplate(byte[] buf, int i, int len)
	{
		super(TAG,buf,i,len);
	}
	
	public BiometricHeaderTemplate(DataElement... elements)
	{
		super(TAG, elements);
	}
	
	public byte getBiometricSubtype()
	{
		// Only the first byte of the subtype value is returned; an empty value array makes the [0]
		// index throw ArrayIndexOutOfBoundsException.
		return getOptionalElement(BiometricSubtypeTemplate.TAG).getBerValue()[0];
	}
	
	public byte getBiometricType()
	{
		return getOptionalElement(BiometricTypeTemplate.TAG).getBerValue()[0];
	}
	
	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}
	
	/**
	 * Reads the 0x87 owner element, matching the overload below.
	 */
	public int getOwnerRefData(byte[] buf, int bufi)
	{
		return getOptionalElement(OwnerRefDataTemplate.TAG).getBerValue(buf, bufi);
	}
	
	/**
	 * Returns the whole 0x87 value as a byte array instead of going through a caller buffer and
	 * offset.
	 */
	public byte[] getOwnerRefData()
	{
		return getOptionalElement(OwnerRefDataTemplate.TAG).getBerValue();
	}
}
