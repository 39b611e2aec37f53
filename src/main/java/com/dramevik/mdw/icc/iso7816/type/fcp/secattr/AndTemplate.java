/*
 * Combinator template under tag 0xAF that only fixes the tag. It inherits its decoder and allowed
 * tags from CombinatorTemplate, which include AND, OR and NOT templates, so conditions can nest.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.List;

public class AndTemplate extends CombinatorTemplate {
	public static final Tag andTemplateTag = new Tag(0xAF);
	
	public AndTemplate(List<DataElement> elements) {
		super(andTemplateTag, elements);
	}

	public AndTemplate(byte[] bytes, int offset, int length) {
		super(andTemplateTag, bytes, offset, length);
	}

	public AndTemplate(DataElement... elements) {
		super(andTemplateTag, elements);
	}
}
