/*
 * Represents a BER tag list element (tag 0x5C) whose value is the concatenated encodings of its
 * tags, with no lengths between them. Tags can be given directly or parsed from a buffer.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tag list data element.
 * 
 */
public class TagList extends DataElement {

	public static final BerTag TAG = new BerTag(0x5c);
	public List<BerTag> tagList;

	public TagList() {
		super(TAG);
		tagList = new ArrayList<>();
	}

	public TagList(byte[] buffer, int offset, int length) {
		super(TAG);
		tagList = new ArrayList<>();
		int u = offset + length;
		// Each step measures the next tag's encoded length and rejects the tag if it would run
		// past offset + length. An empty range gives an empty list.
		while (offset < u) {
			int l = BerTag.getLength(buffer, offset);
			if (l > u - offset)
				throw new RuntimeException("malformed tag list");
			BerTag t = new BerTag(buffer, offset, l);
			tagList.add(t);
			offset += l;
		}
	}

	public TagList(BerTag[] tags) {
		super(TAG);
		// Arrays.asList gives a fixed-size list backed by the array, so adding tags later throws
		// UnsupportedOperationException.
		tagList = Arrays.asList(tags);
	}

	public TagList(BerTag tag) {
		super(TAG);
		tagList = new ArrayList<>();
		tagList.add(tag);
	}

	public TagList(int tagNumber)
	{
		super(TAG);
		tagList = new ArrayList<>();
		BerTag tag = new BerTag(tagNumber);
		tagList.add(tag);
	}

	public TagList(List<BerTag> tagList) {
		super(TAG);
		// The caller's list is stored as is, so later changes to it change this element's value.
		this.tagList = tagList;
	}

	@Override
	public int getBerValue(byte[] buffer, int offset) {
		for (BerTag t : tagList)
			offset = t.getBytes(buffer, offset);
		return offset;
	}

	@Override
	public int getBerValueLength() {
		int length = 0;
		for (BerTag t : tagList)
			length += t.getLength();
		return length;
	}

	public List<BerTag> getTagList() {
		return tagList;
	}
}
