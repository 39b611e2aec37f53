/*
 * Parses the discovery object and derives a PinUsagePolicy from it. parseDiscoveryObject unwraps
 * the input and strips one more outer element when the data starts with this container's own tag.
 * It then decodes the rest as a DiscoveryObjectTemplate held in the inherited template field,
 * which getPinUsagePolicy reads.
 */
package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.data.nist.template.DiscoveryObjectTemplate;
import com.dramevik.mdw.fcp.security.PinUsagePolicy;
import com.dramevik.mdw.icc.asn1.type.DefaultElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.IOException;

public final class DiscoveryObjectContainer extends Container {

	public DiscoveryObjectContainer() {
		super(PivDataObject.DISCOVERY_OBJECT);
	}

    @SuppressWarnings("hiding")
	private DiscoveryObjectTemplate parseDiscoveryObject(byte[] data) throws IOException {
		try {
			data = unwrap(data);
			// The outer-tag check lets both wrapped and bare encodings parse. When the tag is
			// present, DefaultElementDecoder yields the element and only its value bytes are kept.
			Tag table = new Tag(data, 0, Tag.tagLength(data, 0));
			if (table.equals(this.tag)) {
				ElementDecoder decoder = new DefaultElementDecoder();
				data = decoder.decode(data, 0, data.length).getBerValue();
			}
			this.template = new DiscoveryObjectTemplate(data, 0, data.length);
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Discovery Object\"", e);
		}
		return (DiscoveryObjectTemplate) this.template;
	}

	/**
	 * Needs a prior successful parse, since it casts and reads the stored template. It builds a
	 * new PinUsagePolicy from the template's PIN usage policy value on each call.
	 */
	public final PinUsagePolicy getPinUsagePolicy() {
		DiscoveryObjectTemplate discoveryObjectTemplate = (DiscoveryObjectTemplate) this.template;
		return new PinUsagePolicy(discoveryObjectTemplate.getPINUsagePolicy());
	}

	@Override
	public final Template parse(byte[] data) throws IOException {
		return parseDiscoveryObject(data);
	}

}
