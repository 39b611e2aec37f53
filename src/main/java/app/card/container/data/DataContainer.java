/*
 * Shared base for card data containers. Each subclass fixes a ContainerType, whose description and
 * BER tag the constructor copies. Each subclass also implements parse, which stores the resulting
 * Template in the public template field. unwrap removes an optional discretionary data wrapper
 * before parsing. toString lists the parsed elements, so it shows only the name until a parse has
 * succeeded.
 */
package app.card.container.data;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mw.icc.asn1.type.UniversalDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.DiscretionaryData;
import com.dramevik.mw.icc.iso7816.type.Template;
import com.dramevik.mw.icc.util.ByteArrays;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public abstract class DataContainer {

	public ContainerType type;

	public String name;

	public BerTag tag;

	public Template template;

	public DataContainer(ContainerType type) {
		super();
		this.type = type;
		this.name = type.description;
		this.tag = type.tag;
	}
	
	public final ContainerType getType() {
		return type;
	}
	
	public abstract Template parse(byte[] data) throws IOException;

	public final BerTag getTag() {
		return tag;
	}	
	
	/* strips an outer discretionary data wrapper, if present */
	public final byte[] unwrap(byte[] value) {
		// The tag is read at offset 0, and its length comes from the bytes themselves. Input that
		// does not start with the discretionary tag is returned as the same array.
		if (new BerTag(value, 0, BerTag.getLength(value, 0)).equals(DiscretionaryData.TAG)) {
			value = new UniversalDataElementFactory().make(value, 0, value.length).getBerValue();
		} 
		return value;
	}

	@Override
	public String toString() {
		String result = name + "\n";
		if (template == null)
			return result;
		// The cast requires every subclass template to be an ImplicitConstructedSequence.
		for (DataElement de : ((ImplicitConstructedSequence) template).getDataElements()) {
			String valAscii = new String(de.getBerValue(), 0, de.getBerValueLength(), StandardCharsets.US_ASCII);
			// Values of 100 bytes or more lose the ASCII part and are cut to 100 hex digits. A
			// 120-byte value, for example, shows only its first 50 bytes.
			if (de.getBerValueLength() < 100)
				result = result + "\t> " + de.getTag() + " (" + de.getBerValueLength() + ") " + ByteArrays.toHexString(de.getBerValue()) + " '"
						+ valAscii + "'\n";
			else
				result = result + "\t> " + de.getTag() + " (" + de.getBerValueLength() + ") " + ByteArrays.toHexString(de.getBerValue()).substring(0, 100)
						+ "[...] \n";
		}
		return result;
	}
}
