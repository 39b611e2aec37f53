/*
 * Collects data elements keyed by their tag and turns them into an InterindustryTemplate with a
 * given tag. The LinkedHashMap keeps tags in the order they were first added, and that order
 * becomes the element order in make.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TemplateFactory {

	public Map<BerTag, List<DataElement>> elementMap = new LinkedHashMap<>();

	/**
	 * Clears the tag's list before adding, so each tag holds at most one element. A repeated tag
	 * replaces the earlier element but keeps its original position; setElement behaves the same
	 * way.
	 */
	public void addElement(DataElement deoo) {

		BerTag bt = deoo.getTag();
		if (!elementMap.containsKey(bt)) {
			elementMap.put(bt, new ArrayList<>());
		}
		elementMap.get(bt).clear();
		elementMap.get(bt).add(deoo);
	}

	public void clear() {

		elementMap = new LinkedHashMap<>();
	}

	public Template make(BerTag tag) {

		List<DataElement> elementList = new ArrayList<>();
		for (BerTag bt : elementMap.keySet()) {
			List<DataElement> l = elementMap.get(bt);
			for (DataElement de : l) {
				elementList.add(de);
			}
		}
		return new InterindustryTemplate(tag, elementList);
	}

	public void setElement(DataElement deoo) {

		BerTag bt = deoo.getTag();
		if (!elementMap.containsKey(bt)) {
			elementMap.put(bt, new ArrayList<>());
		}
		elementMap.get(bt).clear();
		elementMap.get(bt).add(deoo);
	}
}
