/*
 * Carries a response APDU as a tagged sequence of optional response data and a mandatory status
 * word. buildElements flattens an ApduData into these children. The buffer constructor decodes
 * them with the tag map from getElementFactory, and getResponseApdu rebuilds a ResponseApdu from
 * them.
 */
package com.dramevik.mdw.icc.iso7816.stack.remote;

import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.ImplicitShort;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.iso7816.apdu.ApduData;
import com.dramevik.mdw.icc.iso7816.apdu.ResponseApdu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RApduMsg extends ImplicitConstructedSequence {

	private static Tag dataTag = new Tag(128, false, 0);
	private static Tag statusTag = new Tag(128, false, 1);

	private static final ElementDecoder tagMap;
	

	static {
		Map<Tag, Class<? extends DataElement >> map = new HashMap<Tag, Class<? extends DataElement >>();

		map.put(dataTag, ImplicitOctetString.class);
		map.put(statusTag, ImplicitShort.class);
	
		tagMap = new MapElementDecoder(map);
	}
	
	public RApduMsg(ApduData apdu) {
		super(MessageTags.rapduTag, buildElements(apdu));
	}
	
	public RApduMsg(byte[] buffer, int offset, int len) {
		super(MessageTags.rapduTag, buffer, offset, len);
	}

	@Override
	protected final ElementDecoder getElementFactory() {
		return tagMap;
	}
	
	public ApduData getResponseApdu() {
		DataElement dataElt = this.getOptionalElement(dataTag);
		// Absent data yields null rather than an empty array, and that null is what ResponseApdu
		// receives.
		byte[] data = (dataElt != null) ? ((ImplicitOctetString) dataElt).getBytes() : null;
		int sw = ((ImplicitShort)this.getMandatoryElement(statusTag)).getValue();
		return new ResponseApdu(data, sw);
	}
	
	private static List<DataElement> buildElements(ApduData apdu) {

		List<DataElement> elements = new ArrayList<>();
		int len = apdu.getDataLength();
		// The data is copied into a fresh buffer of exactly getDataLength bytes. A zero length
		// still allocates and copies, but the data child is then skipped, so an empty response
		// encodes as the status alone.
		byte[] dataBuf = new byte[len];
		apdu.copyDataTo(dataBuf, 0);
		if (len > 0) {
			elements.add(new ImplicitOctetString(dataTag, dataBuf));
		}
		// The status comes from getLength, which ApduData keeps to 16 bits, so it fits the short;
		// a length built from 70000 is sent as 4464.
		elements.add(new ImplicitShort(statusTag, apdu.getLength()));
		return elements;
	}
}
