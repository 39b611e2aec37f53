/*
 * Gives each PIV container a name and tag taken from its PivDataObject type, leaves parsing to
 * subclasses, and offers unwrap to strip a discretionary data wrapper before parsing. toString
 * lists the elements of the template field in ASCII and hex; with no template, it prints only the
 * name.
 */
package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.DefaultElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.DiscretionaryData;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base for PIV containers; it holds the type's name and tag, plus the template produced by the
 * most recent successful parse.
 */
@SuppressWarnings("unused")
public abstract class Container {

	/**
	 * The name of this container
	 */
    private String containerName;

	/**
	 * The tag of this container
	 */
	protected Tag tag;

    private PivDataObject type;

	/**
	 * The decoded template
	 */
	protected Template template;

	/**
	 * Create a container for a PIV data object type
	 *
	 * @param type
	 *            the data object type providing the name and the tag
	 */
	protected Container(PivDataObject type) {
		// Name and tag are read from the type once here, so getName and getTag never consult the
		// type again.
		this.type = type;
        this.containerName = type.name;
		this.tag = type.tag;
	}

	/**
	 * Gets the container name
	 *
	 * @return the container name
	 */
	public final String getName() {
		return this.containerName;
	}

	/**
	 * @return the type
	 */
    public final PivDataObject getType() {
        return type;
    }

	/**
	 * @return the tag
	 */
	public final Tag getTag() {
		return this.tag;
	}

    /**
     * Parses the specified data.
     *
     * @param data
     *            the data to process
     * @throws IOException
     *             if an error occurs
     * @return the container template
     */
    public abstract Template parse(byte[] data) throws IOException;

    /**
     * Removes the discretionary data header that may wrap a PIV template.
     *
     * @param data
     *            the template data
     *
     * @return the unwrapped template data
     * @see com.dramevik.mdw.icc.iso7816.type.DiscretionaryData
     */
    protected static byte[] unwrap(byte[] data) {

        Tag table = null;
        // Reads only the leading tag, so data must have at least one complete tag; empty input
        // fails here.
        table = new Tag(data, 0, Tag.tagLength(data, 0));

        // The value is unwrapped only when the outer tag is discretionary data; any other input is
        // returned unchanged.
        if (table.equals(DiscretionaryData.tag)) {
            ElementDecoder decoder = new DefaultElementDecoder();
            // The whole buffer is decoded as one element and only its value is kept, so the
            // discretionary data tag and length are dropped.
            DataElement elem = decoder.decode(data, 0, data.length);
            data = elem.getBerValue();
        }

        return data;
    }


	@Override
	public String toString() {

		// The name line always comes first, even when nothing has been parsed.
		String ret = this.containerName + "\n";

		if (this.template == null) {
			return ret;
		}

		// Values are shown in ASCII and hex; those of 100 bytes or more are cut to the first 100
		// hex characters, that is 50 bytes.
		for (DataElement e : this.template.getDataElements()) {
			// The ASCII text is built for every element but appears only in the short-value line.
			String eData = new String(e.getBerValue(), 0, e.getBerValueLength(), StandardCharsets.US_ASCII);
			if (e.getBerValueLength() < 100) {
				ret += "\t> " + e.getTag() + " (" + (e.getBerValueLength()) + ") " + CrtTemplate.toHex(e.getBerValue()) + " '" + eData + "'\n";
			} else {
				// Hex uses two characters per byte, so a 150-byte value prints its first 50 bytes
				// followed by [...].
				ret += "\t> " + e.getTag() + " (" + (e.getBerValueLength()) + ") " + CrtTemplate.toHex(e.getBerValue()).substring(0, 100) + "[...] " + "\n";
			}
		}

		return ret;
	}

}
