/*
 * Base for constructed templates that checks at construction that every non-null child's tag is
 * allowed, then gives subclasses a hook for further structure checks.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Template extends ImplicitConstructedSequence {
	public Template(Tag tag,List<DataElement> elems) {
		super(tag, elems);

		validate();
	}

	public Template(Tag tag,byte[] data,int offset,int length) {
		super(tag,data,offset,length);

		validate();
	}

	public Template(Tag tag,DataElement... elems) {
		super(tag, Arrays.asList(elems));

		validate();
	}

	private void validate() {
		Set<Tag> present=new HashSet<Tag>();
		for (DataElement elem : elements) {
			if (elem!=null) {
				present.add(elem.getTag());
			}
		}

		// A null allowed set disables the tag check.
		Set<Tag> allowed=getAllowedTags();
		if (allowed!=null) {
			for (Tag tag : present) {
				if (!allowed.contains(tag)) {
					throw new RuntimeException("unexpected element - "+tag);
				}
			}
		}

		onValidated();
	}

	/**
	 * Reached from validate inside the superclass constructor, so overrides and getElementFactory
	 * must not depend on subclass instance fields, which are not yet assigned; the subclasses here
	 * use static tables.
	 */
	protected Set<Tag> getAllowedTags() {
		return getElementFactory().getKnownTags();
	}

	protected void onValidated() {
	}
}
