/*
 * Element factory that covers every biometric template class in this package, keyed by each
 * class's own TAG constant. The static initializer fills one shared map, and each factory instance
 * passes that same map to MapDataElementFactory. Along with the map it passes the
 * ImplicitOctetString and ImplicitConstructedSequence classes.
 */
package com.dramevik.mw.icc.nist;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;

import java.util.HashMap;
import java.util.Map;

public class Iso19794ElementFactory extends MapDataElementFactory 
{
	/**
	 * The field is final, but the HashMap it refers to stays mutable through this public
	 * reference.
	 */
	public static final Map<BerTag, Class<? extends DataElement>> iso19794TagMap;
	
	static
	{
		iso19794TagMap = new HashMap<BerTag, Class<? extends DataElement>>();

		// HashMap.put replaces the value stored under an equal key. If BerTag compares by value,
		// each tag shared by two classes keeps whichever class is put last: 0x81 ends on
		// MinMaxMinutiaeTemplate over BiometricTypeTemplate, and 0x82 on MinutiaeOrderTemplate
		// over BiometricSubtypeTemplate.
		iso19794TagMap.put(BioMatchAlgoParamTemplate.TAG, BioMatchAlgoParamTemplate.class);
		iso19794TagMap.put(BiometricDataTemplate.TAG, BiometricDataTemplate.class);
		iso19794TagMap.put(BiometricHeaderTemplate.TAG, BiometricHeaderTemplate.class);
		iso19794TagMap.put(BiometricHeaderVersionTemplate.TAG, BiometricHeaderVersionTemplate.class);
		iso19794TagMap.put(BiometricInformationGroupTemplate.TAG, BiometricInformationGroupTemplate.class);
		iso19794TagMap.put(BiometricInformationTemplate.TAG, BiometricInformationTemplate.class);
		iso19794TagMap.put(BiometricIrisTemplate.TAG, BiometricIrisTemplate.class);
		iso19794TagMap.put(BiometricSubtypeTemplate.TAG, BiometricSubtypeTemplate.class);
		iso19794TagMap.put(BiometricTypeTemplate.TAG, BiometricTypeTemplate.class);
		iso19794TagMap.put(MinMaxMinutiaeTemplate.TAG, MinMaxMinutiaeTemplate.class);
		iso19794TagMap.put(MinutiaeOrderTemplate.TAG, MinutiaeOrderTemplate.class);
		iso19794TagMap.put(NumberOfBioInfoTemplate.TAG, NumberOfBioInfoTemplate.class);
		iso19794TagMap.put(OwnerRefDataTemplate.TAG, OwnerRefDataTemplate.class);
		iso19794TagMap.put(OwnerTypeRefDataTemplate.TAG, OwnerTypeRefDataTemplate.class);
		iso19794TagMap.put(ReferenceDataQualifierTemplate.TAG, ReferenceDataQualifierTemplate.class);
	}
	
	public Iso19794ElementFactory()
	{
		super(iso19794TagMap, ImplicitOctetString.class, ImplicitConstructedSequence.class);
	}
}
