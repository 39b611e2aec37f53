/*
 * Template under tag 0x7F60 that pairs a 0x83 ReferenceDataQualifierTemplate with a 0xA1
 * BiometricHeaderTemplate and a biometric data element. Its class-wide factory maps the child tags
 * to classes. The getters read the qualifier's first byte and decode a header from a buffer the
 * caller supplies.
 */
package com.dramevik.mw.icc.nist;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

public class BiometricInformationTemplate extends Template 
{
	public static final BerTag TAG = new BerTag(0x7F60);
	
	public static DataElementFactory elementFactory;
	
	static
	{
		Map<BerTag, Class<? extends DataElement>> map = new HashMap<BerTag, Class<? extends DataElement>>();

		map.put(new BerTag(0x83), ReferenceDataQualifierTemplate.class);
		map.put(new BerTag(0xA1), BiometricHeaderTemplate.class);
		// Both 0x5F2E and 0x7F2E map to BiometricDataTemplate here, so inside this template a
		// 0x5F2E child gets that class, not BiometricIrisTemplate.
		map.put(new BerTag(0x5F2E), BiometricDataTemplate.class);
		map.put(new BerTag(0x7F2E), BiometricDataTemplate.class);
		elementFactory = new MapDataElementFactory(map);
	}
	
	public BiometricInformationTemplate(ReferenceDataQualifierTemplate template, BiometricHeaderTemplate header)
	{
		super(TAG, template, header);
	}
	
	public BiometricInformationTemplate(byte[] buf, int i, int len)
	{
		super(TAG, buf, i, len);
	}
	
	/**
	 * Ignores this instance's children and decodes a header from the given buffer starting at
	 * index 5. For example, a 20-byte buffer gives offset 5 and length 15.
	 */
	public BiometricHeaderTemplate getBiometricHeaderTemplate(byte[] buf)
	{
		return new BiometricHeaderTemplate(buf, 5, buf.length - 5);
	}
	
	@Override
	public DataElementFactory getElementFactory()
	{
		return elementFactory;
	}
	
	public byte getReferenceDataQualifier()
	{
		// The 0x83 qualifier is fetched as mandatory, and only the first byte of its value is
		// returned.
		return getMandatoryElement(ReferenceDataQualifierTemplate.TAG).getBerValue()[0];
	}
}
