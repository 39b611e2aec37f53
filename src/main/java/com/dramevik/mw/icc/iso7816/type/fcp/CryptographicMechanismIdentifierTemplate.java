/*
 * Holds a constructed template under tag 0xAC made of a cryptographic mechanism reference followed
 * by object identifiers. A static map-based factory, built once when the class loads, is returned
 * by getElementFactory for turning child tags into element classes. checkConditional requires the
 * reference first and only OIDs after it.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.asn1.type.Oid;
import com.dramevik.mw.icc.iso7816.type.Template;
import com.dramevik.mw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;

import java.util.HashMap;
import java.util.Map;

/**
 * The CryptographicMechanismIdentifierTemplate class implements the
 * ISO 7816-4 'Cryptographic mechanism identifier template'.
 */

public class CryptographicMechanismIdentifierTemplate extends Template {
	
	public static final	BerTag					TAG						= new BerTag(0xac);
	
	/**
	 * This factory is shared by every instance, and only the mechanism reference tag and the OID
	 * tag are mapped.
	 */
	public static DataElementFactory		elementFactory;
	
	static {
		Map<BerTag, Class<? extends DataElement>>	berMap = new HashMap<BerTag, Class<? extends DataElement>>();
		
		berMap.put(CryptographicMechanismReference.TAG, CryptographicMechanismReference.class);
		berMap.put(Oid.TAG, Oid.class);
		elementFactory = new MapDataElementFactory(berMap);
	}
	
	public CryptographicMechanismIdentifierTemplate(
			CryptographicMechanismReference algRefDO, Oid oid) {
		super(TAG, algRefDO, oid);
	}
	
	public CryptographicMechanismIdentifierTemplate(byte[] dataArray, int vI,
			int vL) {
		super(TAG, dataArray, vI, vL);
	}
	
	/**
	 * Checks that the first element is the mechanism reference and that all
	 * following elements are OIDs.
	 */

	@Override
	public void checkConditional() {
		// The check compares exact classes, so an instance of a subclass of either type fails.
		if (!elementList.get(0).getClass().equals(
				CryptographicMechanismReference.class)) {
			throw new RuntimeException("reference");
		}
		// subList(1, size) skips the reference; when only the reference is present the loop body
		// never runs.
		for (DataElement dataElement : elementList.subList(1, elementList
				.size())) {
			if (!dataElement.getClass().equals(Oid.class)) {
				throw new RuntimeException("oid");
			}
		}
	}
	
	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}
	
}
