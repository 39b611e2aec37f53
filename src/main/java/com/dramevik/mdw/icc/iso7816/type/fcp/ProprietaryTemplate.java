/*
 * Constructed sequence under tag 0xA5 of nested DataElement children, built from a list or an
 * array, or decoded from a byte slice by ImplicitConstructedSequence with only the tag fixed here.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.List;

public class ProprietaryTemplate extends ImplicitConstructedSequence {
	private static Tag proprietaryTemplateTag = new Tag(0xA5);
	
	public ProprietaryTemplate(List<DataElement> elements) {
		super(proprietaryTemplateTag, elements);
	}
	
	public ProprietaryTemplate(byte[] bytes, int offset, int length) {
		super(proprietaryTemplateTag, bytes, offset, length);
	}

	public ProprietaryTemplate(DataElement[] elements) {
		super(proprietaryTemplateTag, elements);
	}
}
