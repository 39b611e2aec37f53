/*
 * Builds or decodes a template under tag 0xA3 that groups a reference element with counter
 * elements. The three building constructors pass their children to Template in argument order, and
 * the slice constructor decodes from bytes. Child tags are resolved through one static decoder,
 * which getElementFactory hands out for every instance.
 */
package com.dramevik.mdw.icc.iso7816.type.sm.crt;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.kut.KeyRetryCounter;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.kut.KeyUsageCounter;

import java.util.HashMap;
import java.util.Map;

public class KeyUsageTemplate extends Template {
	public static final Tag tag = new Tag(0xA3);

	public KeyUsageTemplate(DirectReference reference, KeyUsageCounter kuc,
			KeyRetryCounter krc) {
		super(tag, reference, kuc, krc);
	}

	public KeyUsageTemplate(FileReference reference, KeyUsageCounter kuc) {
		super(tag, reference, kuc);
	}

	public KeyUsageTemplate(IndirectReference reference,
			KeyUsageCounter kuc, KeyRetryCounter krc) {
		super(tag, reference, kuc, krc);
	}

	public KeyUsageTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}

	/**
	 * Filled once in the static block below. Because it is static, it is set before any
	 * constructor, including Template's, can call getElementFactory.
	 */
	private static ElementDecoder typeMap;
	static {
		Map<Tag, Class<? extends DataElement>> map = new HashMap<Tag, Class<? extends DataElement>>();
		map.put(FileReference.tag, FileReference.class);
		map.put(DirectReference.tag, DirectReference.class);
		map.put(KeyUsageCounter.tag, KeyUsageCounter.class);
		map.put(KeyRetryCounter.tag, KeyRetryCounter.class);
		typeMap = new MapElementDecoder(map);
	}

	@Override
	protected final ElementDecoder getElementFactory() {
		return typeMap;
	};
}
