/*
 * Holds a list of tags as data object 5C, whose value is the tags' encodings written back to back
 * with no lengths or values; it is built from tags or parsed from a buffer slice.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagList extends DataElement {
	public static final Tag TAG=new Tag(0x5C);

	private List<Tag> tags;

	public TagList() {
		super(TAG);
		this.tags = new ArrayList<Tag>();
	}

	public TagList(int tagInt) {
		super(TAG);
		List<Tag> tags = new ArrayList<Tag>();
		tags.add(new Tag(tagInt));
		this.tags = tags;
	}

	public TagList(Tag tag) {
		super(TAG);
		List<Tag> tags = new ArrayList<Tag>();
		tags.add(tag);
		this.tags = tags;
	}

	/**
	 * Keeps the given list itself, so later changes to it, or through getTagList, alter what gets
	 * encoded.
	 */
	public TagList(List<Tag> tags) {
		super(TAG);
		this.tags = tags;
	}

	public TagList(byte[] data,int offset,int length) {
		super(TAG);
		this.tags = new ArrayList<Tag>();

		int end = length + offset;
		while (offset < end) {
			int tagLength = Tag.tagLength(data, offset);
			// A tag running past the slice end is rejected; e.g. with two bytes left and a
			// three-byte tag it throws. An empty slice yields an empty list.
			if (tagLength > end - offset) {
				throw new RuntimeException("malformed tag list");
			}

			Tag tag = new Tag(data, offset, tagLength);
			tags.add(tag);

			offset += tagLength;
		}

	}

	/**
	 * Arrays.asList returns a fixed-size view backed by the array, so adding through getTagList
	 * throws UnsupportedOperationException.
	 */
	public TagList(Tag[] tags) {
		super(TAG);
		this.tags = Arrays.asList(tags);
	}

	@Override
	public int getBerValue(byte[] buff, int offset) {
		for (Tag tag : tags) {
			offset = tag.write(buff, offset);
		}

		return offset;
	}

	@Override
	public int getBerValueLength() {
		int total = 0;
		for (Tag tag : tags) {
			total += tag.length();
		}
		return total;
	}

	public List<Tag> getTagList() {
		return this.tags;
	}
}
