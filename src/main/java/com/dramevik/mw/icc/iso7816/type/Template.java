/*
 * Base class for tagged constructed templates that checks its element list on every construction.
 * After the superclass builds or parses the list, each non-null element's tag must be in the set
 * from getComponentSet, which by default comes from the subclass's element factory. Then the
 * checkConditional hook runs for subclass rules.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Generic template of tagged sequences of data elements.
 * 
 */
@SuppressWarnings("serial")
public class Template extends ImplicitConstructedSequence {

	public Template(BerTag tag, List<DataElement> elementList) {

		super(tag, elementList);
		checkElementList();
	}

	public Template(BerTag tag, byte[] buffer, int offset, int length) {

		super(tag, buffer, offset, length);
		checkElementList();
	}

	public Template(BerTag tag, DataElement... elementList) {

		super(tag, Arrays.asList(elementList));
		checkElementList();
	}

	/**
	 * Runs from the constructors, so subclass overrides of getElementFactory and checkConditional
	 * execute before subclass fields are set. They can rely only on inherited state and static
	 * data.
	 */
	private void checkElementList() {

		HashSet<BerTag> tagSet = new HashSet<>();
		for (DataElement de : elementList) {
			if (null == de)
				continue;
			BerTag t = de.getTag();
			tagSet.add(t);
		}
		Set<BerTag> set = getComponentSet();
		// A null component set turns off the tag check, but conditional checks still run.
		if (null != set)
			for (BerTag t : tagSet) {
				if (!set.contains(t))
					throw new RuntimeException("unexpected element - " + t);
			}
		checkConditional();
	}

	public void checkConditional() {
	};

	public Set<BerTag> getComponentSet() {

		return getElementFactory().getTagSet();
	}
}
