/*
 * Combinator template under tag 0xA7 that only fixes the tag. Its decoder and allowed child tags,
 * nested combinators included, come from CombinatorTemplate.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.List;

public class NotTemplate extends CombinatorTemplate {
	public static final Tag notTemplateTag = new Tag(0xA7);
	
	public NotTemplate(List<DataElement> elements) {
		super(notTemplateTag, elements);
	}

	public NotTemplate(byte[] bytes, int offset, int length) {
		super(notTemplateTag, bytes, offset, length);
	}

	public NotTemplate(DataElement... elements) {
		super(notTemplateTag, elements);
	}
}
