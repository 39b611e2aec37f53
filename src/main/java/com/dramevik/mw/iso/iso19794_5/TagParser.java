package com.dramevik.mw.iso.iso19794_5;

import java.util.Arrays;

/**
 * The Class TagParser.
 */
public class TagParser {

	/** The tag. */
	private byte[] tag;

	/** The data length. */
	private int dataLength;

	/** The length prefix size. */
	private int lengthPrefixSize;

	/** The tlv data. */
	final private byte[] tlvData;

	/** The offset. */
	private int offset;

	/**
	 * Instantiates a new tag parser.
	 *
	 * @param tlvData Tag length value structured byte array
	 */
	public TagParser(byte[] tlvData) {
		this.tlvData = tlvData;
		this.offset = 0;
	}

	/**
	 * Gets the tag in the data. Tag is searched from the current position cursor.
	 *
	 * @param tag the tag desired
	 * @return true, if contains the tag.
	 */
	public boolean getTag(byte[] tag) {
		// The search is a raw byte search from the current offset, so a tag-like byte pattern
		// inside value data can match.
		int cursor = TLVUtils.indexOf(tlvData, tag, offset);
		if (cursor == -1) {
			return false;
		}
		int length = TLVUtils.readASN1Length(tlvData, cursor + tag.length);
		// The length octets as written: 0x81, 0x82 and 0x83 are followed by one, two and three
		// length bytes.
		int prefixSize = length < 0 ? 0 : tlvData[cursor + tag.length] == (byte) 0x83 ? 4
				: tlvData[cursor + tag.length] == (byte) 0x82 ? 3
				: tlvData[cursor + tag.length] == (byte) 0x81 ? 2 : 1;
		// Rejects a missing or unencodable length and any value running past the buffer; the long
		// cast keeps the sum from overflowing. The state is left unchanged on failure.
		if (length < 0 || prefixSize <= 0
				|| (long) cursor + tag.length + prefixSize + length > tlvData.length) {
			return false;
		}
		this.tag = tag;
		this.offset = cursor;
		this.dataLength = length;
		this.lengthPrefixSize = prefixSize;
		return true;
	}

	/**
	 * Grab the data associate with the current tag.
	 *
	 * @return the byte[]
	 */
	public byte[] grabCurrentTagData() {
		// Valid only after a successful getTag; before that, tag is null and this throws.
		int start = this.offset + tag.length + this.lengthPrefixSize;
		return Arrays.copyOfRange(tlvData, start, start + dataLength);
	}

	/**
	 * Jump current tag data.
	 */
	public void jumpCurrentTagData() {
		// Moves past the whole element to the next sibling.
		this.offset += tag.length + this.lengthPrefixSize + this.dataLength;
	}

	/**
	 * Allow to go into the current tag data.
	 */
	public void goIntoCurrentTagData() {
		// Moves onto the first byte of the value, so the next getTag searches among nested
		// elements.
		this.offset += tag.length + this.lengthPrefixSize;
	}

	 /**
 	 * Get the current offset pointer.
 	 *
	 * @return the offset
	 */
	public int getOffset() {
   		return this.offset;
 	}

 	/**
  	 * Get the length of the current tag data.
	 *
  	 * @return the data length
  	 */
 	public int getDataLength() {
   		return this.dataLength;
 	}

 	/**
  	 * Convert this instance to {@code String}
  	 * 
	 * @return a {@code String}
	 */
	@Override
	public String toString() {
		return "SubLDS [tag=" + Arrays.toString(tag) + ", tagOffset=" + offset + ", length=" + dataLength + "]";
	}
}
