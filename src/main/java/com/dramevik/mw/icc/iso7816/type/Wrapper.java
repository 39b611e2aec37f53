/*
 * Models a wrapper template (tag 0x63) for recursive command/response mode. It holds a list naming
 * what to return, then a file reference or a command to perform, then any further commands. The
 * element factory limits which tags may appear, and checkConditional enforces their order when
 * Template's constructor validates the list, for both the built and the parsed forms.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Command wrapper in recursive command/response APDU mode.
 * 
 */
@SuppressWarnings("serial")
public class Wrapper extends Template {

	public static final BerTag TAG = new BerTag(0x63);

	public static DataElementFactory elementFactory = null;
	static {

		Map<BerTag, Class<? extends DataElement>> m = new HashMap<>();
		m.put(TagList.TAG, TagList.class);
		m.put(FileReference.TAG, FileReference.class);
		m.put(HeaderList.TAG, HeaderList.class);
		m.put(ExtendedHeaderList.TAG, ExtendedHeaderList.class);
		m.put(CommandToPerform.TAG, CommandToPerform.class);
		elementFactory = new MapDataElementFactory(m);
	}

	public Wrapper(ExtendedHeaderList extendedHeaderList, FileReference fileReference) {

		super(TAG, extendedHeaderList, fileReference);
	}

	public Wrapper(HeaderList headerList, FileReference fileReference) {

		super(TAG, headerList, fileReference);
	}

	public Wrapper(TagList tagList, FileReference fileReference) {

		super(TAG, tagList, fileReference);
	}

	public Wrapper(byte[] buffer, int offset, int length) {

		super(TAG, buffer, offset, length);
	}

	@Override
	public void checkConditional() {

		// Order rules: there must be at least two elements. The first must be exactly a TagList,
		// HeaderList or ExtendedHeaderList, the second a FileReference or CommandToPerform, and
		// any others CommandToPerform. Classes are compared with equals, so subclasses fail. For
		// example, [HeaderList, FileReference, CommandToPerform] passes, while [FileReference,
		// TagList] fails with "first element".
		int u = elementList.size();
		int i = 2;

		if (u < 2)
			throw new RuntimeException("size");

		Class<?> c = elementList.get(0).getClass();
		if (!c.equals(TagList.class) && !c.equals(HeaderList.class) && !c.equals(ExtendedHeaderList.class))
			throw new RuntimeException("first element");

		c = elementList.get(1).getClass();
		if (!c.equals(FileReference.class) && !c.equals(CommandToPerform.class))
			throw new RuntimeException("second element");

		while (i < u)
			if (!elementList.get(i++).getClass().equals(CommandToPerform.class))
				throw new RuntimeException("tail element");
	}

	@Override
	public DataElementFactory getElementFactory() {

		return elementFactory;
	}
}
