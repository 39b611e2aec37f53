/*
 * Constructed sequence under tag 0xA1 holding nested DataElement children, built from a list, from
 * an array, or by decoding a byte slice. Child parsing is left to ImplicitConstructedSequence, so
 * this class only fixes the tag.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.List;

public class ProprietarySecurityAttributeTemplate extends ImplicitConstructedSequence {
	private static Tag proprietarySecurityAttributeTemplateTag = new Tag(0xA1);
	
	public ProprietarySecurityAttributeTemplate(List<DataElement> elements) {
		super(proprietarySecurityAttributeTemplateTag, elements);
	}
	
	public ProprietarySecurityAttributeTemplate(byte[] bytes, int offset, int length) {
		super(proprietarySecurityAttributeTemplateTag, bytes, offset, length);
	}

	public ProprietarySecurityAttributeTemplate(DataElement[] elements) {
		super(proprietarySecurityAttributeTemplateTag, elements);
	}
}
