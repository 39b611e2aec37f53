/*
 * Carries a command APDU as a tagged sequence of up to three children: a mandatory four-byte
 * header (CLA, INS, P1, P2), optional command data and an optional Le. The Apdu constructor
 * flattens an Apdu into these children through buildElements. The buffer constructor decodes them
 * with the tag-to-class map from getElementFactory and then checks the header length. getApdu
 * reverses the encoding, rebuilding a CommandApdu from whichever parts are present.
 */
package com.dramevik.mdw.icc.iso7816.stack.remote;

import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.ImplicitVarInt;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.iso7816.apdu.Apdu;
import com.dramevik.mdw.icc.iso7816.apdu.CommandApdu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CApduMsg extends ImplicitConstructedSequence {

	private static Tag headerTag = new Tag(128, false, 0);
	private static Tag dataTag = new Tag(128, false, 1);
	private static Tag leTag = new Tag(128, false, 2);

	/**
	 * Maps each child tag to the element class used for it: octet strings for header and data, a
	 * variable-length integer for Le.
	 */
	private static final ElementDecoder tagMap;

	static {
		Map<Tag, Class<? extends DataElement >> map = new HashMap<Tag, Class<? extends DataElement >>();

		map.put(headerTag, ImplicitOctetString.class);
		map.put(dataTag, ImplicitOctetString.class);
		map.put(leTag, ImplicitVarInt.class);
	
		tagMap = new MapElementDecoder(map);
	}
	
	public CApduMsg(Apdu apdu) {
		super(MessageTags.capduTag, buildElements(apdu));
	}
	
	public CApduMsg(byte[] buffer, int offset, int len) {
		super(MessageTags.capduTag, buffer, offset, len);
		// Requiring exactly four header bytes here lets getApdu read hdd[0] to hdd[3] without
		// further checks.
		if (((ImplicitOctetString)this.getMandatoryElement(headerTag)).getBerValueLength() != 4) {
			throw new RuntimeException("header");
		}
	}

	@Override
	protected final ElementDecoder getElementFactory() {
		return tagMap;
	}
	
	public Apdu getApdu() {

		// Retrieve the header bytes
		byte[] hdd = ((ImplicitOctetString)this.getMandatoryElement(headerTag)).getBytes();
		// Masking with 0xFF turns signed bytes back into 0 to 255, so a stored CLA byte of -112
		// becomes 144.
		int cls = hdd[0] & 0xFF;
		int ins = hdd[1] & 0xFF;
		int p1 = hdd[2] & 0xFF;
		int p2 = hdd[3] & 0xFF;
		// Retrieve the optional data part
		DataElement dataElt = this.getOptionalElement(dataTag);
		byte[] data = (dataElt != null) ? ((ImplicitOctetString) dataElt).getBytes() : null;
		// Retrieve the optional le part
		DataElement leElt = this.getOptionalElement(leTag);
		Integer le;
		if (leElt != null) {
			ImplicitVarInt _le = (ImplicitVarInt) leElt;
			le = _le.getValue();
		} else {
			le = null;
		}

		// The four branches pick the CommandApdu constructor that matches which of data and Le
		// were present, so an absent part is left out instead of being passed as null.
		Apdu apdu;
		if ((data == null) && (le == null)) {
			apdu = new CommandApdu(cls, ins, p1, p2 );
		} else if ((data == null) && (le != null)) {
			apdu = new CommandApdu(cls, ins, p1, p2, le);
		} else if ((data != null) && (le == null)) {
			apdu = new CommandApdu(cls, ins, p1, p2, data);
		} else {
			apdu = new CommandApdu(cls, ins, p1, p2, data, le);
		}
		return apdu;
	}
	
	private static List<DataElement> buildElements(Apdu apdu) {

		List<DataElement> elements = new ArrayList<>();
		// Each cast keeps only the low eight bits of the int, so 144 is stored as -112 and read
		// back as 144 by getApdu.
		byte[] header = new byte[] {
				(byte) apdu.getClaByte().getValue(), // CLA
				(byte) apdu.getIns(), // INS
				(byte) apdu.getP1(), // P1 
				(byte) apdu.getP2() // P2
		};
		elements.add(new ImplicitOctetString(headerTag, header));
		// Data is added only when Lc is non-null, and only then is getData called, since Apdu's
		// default getData throws ApduException.
		if (apdu.getLc() != null) { // Command data
			elements.add(new ImplicitOctetString(dataTag, apdu.getData()));
		}
		if (apdu.getLe() != null) { // LE
			// Le is written as a variable-length integer, so this encoding does not limit it to
			// one byte.
			elements.add(new ImplicitVarInt(leTag, apdu.getLe().intValue()));
		}
		return elements;
	}
}
