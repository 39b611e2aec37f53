/*
 * Defines a constructed template under tag 0xA3 that pairs a key reference with usage and retry
 * counters. Children are decoded through a static factory that maps the file-reference,
 * direct-reference and two counter tags to their classes, and getElementFactory returns that
 * factory for every instance. Constructors either assemble the children in the order given or
 * decode encoded value bytes.
 */
package com.dramevik.mw.icc.iso7816.type.sm.crt;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;
import com.dramevik.mw.icc.iso7816.type.sm.crt.kut.KeyRetryCounter;
import com.dramevik.mw.icc.iso7816.type.sm.crt.kut.KeyUsageCounter;

import java.util.HashMap;
import java.util.Map;

public class KeyUsageTemplate extends Template {
	/**
	 * Filled once at class load from the four tag-to-class entries below.
	 */
	public static DataElementFactory elementFactory;
	static {
		Map<BerTag, Class<? extends DataElement>> typeMap = new HashMap<>();
		typeMap.put(FileReference.TAG, FileReference.class);
		typeMap.put(DirectReference.TAG, DirectReference.class);
		typeMap.put(KeyUsageCounter.TAG, KeyUsageCounter.class);
		typeMap.put(KeyRetryCounter.TAG, KeyRetryCounter.class);
		elementFactory = new MapDataElementFactory(typeMap);
	}

	public static final BerTag TAG = new BerTag(0xA3);

	/**
	 * The file-reference variant takes no retry counter.
	 */
	public KeyUsageTemplate(FileReference fid, KeyUsageCounter kuc) {
		super(TAG, fid, kuc);
	}
	
	public KeyUsageTemplate(DirectReference did, KeyUsageCounter kuc, KeyRetryCounter krc) {
		super(TAG, did, kuc, krc);
	}
	
	public KeyUsageTemplate(IndirectReference iid, KeyUsageCounter kuc, KeyRetryCounter krc) {
		super(TAG, iid, kuc, krc);
	}

	public KeyUsageTemplate(byte[] data, int offset, int length) {
		super(TAG, data, offset, length);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}
}
