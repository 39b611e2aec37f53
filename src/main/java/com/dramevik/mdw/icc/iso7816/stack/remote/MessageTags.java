/*
 * Defines the tags of the top-level remote messages: command code, command APDU, ATR, response
 * APDU and a null message. capduTag and rapduTag take true as the second argument, matching the
 * two messages that extend ImplicitConstructedSequence, while the other three take false. The
 * static block pairs each tag with its message class in a MapElementDecoder.
 */
package com.dramevik.mdw.icc.iso7816.stack.remote;

import com.dramevik.mdw.icc.asn1.type.ImplicitNull;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageTags {

	public final static Tag cmdTag = new Tag(64, false, 1);
	public final static Tag capduTag = new Tag(64, true, 2);
	public final static Tag atrTag = new Tag(64, false, 3);
	public final static Tag rapduTag = new Tag(64, true, 4);
	/**
	 * Being private, nullTag is referred to only inside this class.
	 */
	private static Tag nullTag = new Tag(64, false, 5);
	
	static {
		@SuppressWarnings("unused")
		ImplicitNull nullObj = new ImplicitNull(nullTag);

		Map<Tag, Class<? extends DataElement >> map = new HashMap<Tag, Class<? extends DataElement >>();
		map.put(cmdTag, CmdMsg.class);
		map.put(capduTag, CApduMsg.class);
		map.put(atrTag, AtrMsg.class);
		map.put(rapduTag, RApduMsg.class);
		map.put(nullTag, ImplicitNull.class);

		@SuppressWarnings("unused")
		ElementDecoder tagMap = new MapElementDecoder(map);
	}

}
