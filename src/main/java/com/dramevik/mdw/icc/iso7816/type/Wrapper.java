/*
 * Models the 63 wrapper template: a tag list, header list or extended header list, then a file
 * reference or command to perform, then only commands to perform. Template first rejects tags
 * outside the decoder table, and onValidated then enforces this order by exact class for both
 * built and parsed instances.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.HashMap;
import java.util.Map;

public class Wrapper extends Template {
	private static Tag TAG=new Tag(0x63);
	private static ElementDecoder typeMap;
	static {
		Map<Tag,Class<? extends DataElement>> map=new HashMap<>();
		map.put(TagList.TAG,TagList.class);
		map.put(FileReference.tag,FileReference.class);
		map.put(HeaderList.tag,HeaderList.class);
		map.put(ExtendedHeaderList.tag,ExtendedHeaderList.class);
		map.put(new Tag(0x52),CommandToPerform.class);
		typeMap=new MapElementDecoder(map);
	}

	/**
	 * Each constructor yields exactly two elements; longer tails of commands arise only from
	 * parsed data.
	 */
	public Wrapper(ExtendedHeaderList headers, FileReference ref) {
		super(TAG, headers, ref);
	}

	public Wrapper(HeaderList headers, FileReference ref) {
		super(TAG, headers, ref);
	}

	public Wrapper(TagList tags, FileReference ref) {
		super(TAG, tags, ref);
	}

	public Wrapper(byte[] data,int offset,int length) {
		super(TAG,data,offset,length);
	}


	@Override
	protected final ElementDecoder getElementFactory() {
		return typeMap;
	}

	/**
	 * The element class must match exactly, so subclasses are rejected. CommandToPerform is
	 * checked here as well.
	 */
	@Override
	protected final void onValidated() {
		{
			int sz=elements.size();
			// Fewer than two elements, including an empty value, fails before any index is read.
			if (sz<2) {
				throw new RuntimeException("size");
			}
			{
				Class<?> clazz=elements.get(0).getClass();
				if (!clazz.equals(TagList.class)&&!clazz.equals(HeaderList.class)&&!clazz.equals(ExtendedHeaderList.class)) {
					throw new RuntimeException("first element");
				}
			}
			{
				Class<?> clazz=elements.get(1).getClass();
				if (!clazz.equals(FileReference.class)&&!clazz.equals(CommandToPerform.class)) {
					throw new RuntimeException("second element");
				}
			}
			// Example: [HeaderList, FileReference, CommandToPerform] passes, while [TagList,
			// FileReference, FileReference] fails here at index 2.
			for (int i=2;i<sz;i++) {
				if (!elements.get(i).getClass().equals(CommandToPerform.class)) {
					throw new RuntimeException("tail element");
				}
			}

		}
	}
}
