package com.dramevik.mdw.icc.iso7816.stack.remote;

import com.dramevik.mdw.icc.asn1.type.ImplicitNull;
import com.dramevik.mdw.icc.asn1.type.Tag2;
import com.dramevik.mdw.icc.asn1.type.DataElement2;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageTags {

	/**
	 * Application-class tags 1 to 5. The command APDU and response APDU messages are constructed;
	 * the rest are primitive.
	 */
	public final static Tag2 cmdTag = new Tag2(64, false, 1);
	public final static Tag2 capduTag = new Tag2(64, true, 2);
	public final static Tag2 atrTag = new Tag2(64, false, 3);
	public final static Tag2 rapduTag = new Tag2(64, true, 4);
	private static Tag2 nullTag = new Tag2(64, false, 5);
	
	static {
		@SuppressWarnings("unused")
		ImplicitNull nullObj = new ImplicitNull(nullTag);

		Map<Tag2, Class<? extends DataElement2 >> map = new HashMap<Tag2, Class<? extends DataElement2 >>();
		map.put(cmdTag, CmdMsg.class);
		map.put(capduTag, CApduMsg.class);
		map.put(atrTag, AtrMsg.class);
		map.put(rapduTag, RApduMsg.class);
		map.put(nullTag, ImplicitNull.class);

		// This decoder is local and not kept after the block ends.
		@SuppressWarnings("unused")
		ElementDecoder tagMap = new MapElementDecoder(map);
	}

}
