/*
 * Walks a BER-style byte array with a cursor at tagOffset. find searches forward for a tag and
 * records its value length and the size of its length field. getValue and skip then use those
 * values, so find must succeed first.
 */
package com.dramevik.mdw.codec;

import com.dramevik.mdw.algorithm.CrtTemplate;

import java.util.Arrays;

public final class SubLdsReader {
	private final byte[] data;
	private int tagOffset; // tag
	private int length;
	private byte[] tag;
	private int lengthFieldSize;

	public SubLdsReader(final byte[] data) {
		this.data = data;
		this.tagOffset = 0;
	}

	/**
	 * Searching starts at the current cursor, so calling find again without skip finds the same
	 * element.
	 */
	public final boolean find(final byte[] tag) {
		int idx = CrtTemplate.indexOf(data, tag, tagOffset);
		if (idx == -1) {
			return false;
		}
		this.tag = tag;
		tagOffset = idx;
		length = CrtTemplate.readLength(data, tagOffset + this.tag.length);
		lengthFieldSize = CrtTemplate.berLengthSize(length);
		return true;
	}

	public final byte[] getValue() {
		final int pos = this.tagOffset + this.tag.length + this.lengthFieldSize;
		return Arrays.copyOfRange(this.data, pos, pos + this.length);
	}

	public final void skip() {
		// Moves the cursor past the tag, the length field and the value, so the next find starts
		// after this element.
		this.tagOffset += this.tag.length + this.lengthFieldSize + this.length;
	}

	public final int getTagOffset() {
		return tagOffset;
	}

	@Override
	public final String toString() {
		return "SubLDS [tag=" + Arrays.toString(tag) + ", tagOffset=" + tagOffset + ", length=" + length + "]";
	}

}
