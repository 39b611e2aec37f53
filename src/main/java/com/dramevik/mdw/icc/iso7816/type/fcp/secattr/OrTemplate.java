/*
 * Combinator template under tag 0xA0 that only fixes the tag. Its decoder and allowed child tags,
 * nested combinators included, come from CombinatorTemplate.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.List;

public class OrTemplate extends CombinatorTemplate {
	public static final Tag orTemplateTag = new Tag(0xA0);
	
	public OrTemplate(List<DataElement> elements) {
		super(orTemplateTag, elements);
	}

	public OrTemplate(byte[] bytes, int offset, int length) {
		super(orTemplateTag, bytes, offset, length);
	}

	public OrTemplate(DataElement... elements) {
		super(orTemplateTag, elements);
	}
}
