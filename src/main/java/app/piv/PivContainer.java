/*
 * Describes one PIV container from a 9-byte record and later holds its parsed content. The
 * constructor reads the record; load then parses the container data with the DataContainer chosen
 * from the record's tag and replaces size with the parsed value length.
 */
package app.piv;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import app.card.container.data.DataContainer;
import app.card.exception.CardOperationException;
import app.card.file.CardUtils;
import app.crypto.util.HexUtil;
import app.secure.status.ApduConstants;

public class PivContainer {
	public Template template;
	public short size; // size of the stored data
	public PivAccessConditions accessConditions;
	public DataContainer fileInfo;
	public byte[] raw;

	
	/**
	 * Record layout: bytes 0-2 the tag, bytes 3-4 the size big-endian, bytes 5-8 the four access
	 * condition bytes; for example 0x01 0x2C gives size 300. Any other length throws
	 * CardOperationException, and raw keeps the caller's array, not a copy.
	 */
	public PivContainer(byte[] data) throws CardOperationException {
		Objects.requireNonNull(data, "Null buffer");
		
		if(data.length != 9)
			throw new CardOperationException("Invalid input size: " + data.length);
		
		this.fileInfo = CardUtils.createDataObject(
												new BerTag(
														new byte[] {data[0],  data[1], data[2]}
													, 0, 3));
		
		size = (short) (( data[3] << 8) + (data[4] & 0xFF));
		accessConditions = new PivAccessConditions(data[5],data[6],data[7],data[8]);
		this.raw = data;
	}
	
	public Template getTemplate() {
		return this.template;
	}
	
	public final void load(byte[] buffPivObj) throws IOException {
		if (buffPivObj == null || buffPivObj.length == 0)
			throw new NullPointerException("Null buffer");

		this.template = fileInfo.parse(buffPivObj);
		
		// A buffer equal to ApduConstants.statusBytes counts as no content and sets size 0;
		// otherwise size becomes the template's value length cast to short.
		size = Arrays.equals(buffPivObj, ApduConstants.statusBytes) ? 0 : (short) this.template.getBerValueLength();
	}

	public DataContainer getFileInfo() {
		return fileInfo;
	}

	/**
	 * Checks whether the container is empty.
	 */
	public boolean isEmpty() {
		return this.size == 0;
	}
	
	@Override
	public String toString() {
		return "PIVContainer [name=" + this.fileInfo.name
				+ ", isEmpty()=" + isEmpty()
				+ ", size=" + this.size
				+ ", ac=" + this.accessConditions
				+ ", description=" + HexUtil.bytesToSpacedHex(this.raw, true) + "]";
	}

}
