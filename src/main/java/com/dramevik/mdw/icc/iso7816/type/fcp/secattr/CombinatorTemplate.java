/*
 * Base for templates that combine security conditions: subclasses pass their own tag, and every
 * instance decodes children through one shared tag-to-class table built in the static block. The
 * table maps the always, never and condition-byte tags, the OR, NOT and AND templates themselves
 * and four control reference templates, so combinators can nest to any depth. getAllowedTags
 * returns the same table's known tags, keeping the accepted set equal to the decodable set.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;
import com.dramevik.mdw.icc.iso7816.type.sm.AuthenticationCRT;
import com.dramevik.mdw.icc.iso7816.type.sm.ConfidentialityCRT;
import com.dramevik.mdw.icc.iso7816.type.sm.CryptographicChecksumCRT;
import com.dramevik.mdw.icc.iso7816.type.sm.DigitalSignatureCRT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CombinatorTemplate extends Template {
	/**
	 * Mutable static map that is handed to MapElementDecoder; nothing changes it after the static
	 * block.
	 */
	private static Map<Tag, Class<? extends DataElement>> classByTag = new HashMap<Tag, Class<? extends DataElement>>();
	private static ElementDecoder tagMapping;

	static {
		classByTag.put(new Tag(0x90), SecurityConditionAlways.class);
		classByTag.put(new Tag(0x97), SecurityConditionNever.class);
		classByTag.put(new Tag(0x9E), SecurityConditionByte.class);
		classByTag.put(new Tag(0xA0), OrTemplate.class);
		classByTag.put(new Tag(0xA7), NotTemplate.class);
		classByTag.put(new Tag(0xAF), AndTemplate.class);
		classByTag.put(new Tag(0xA4), AuthenticationCRT.class);
		classByTag.put(new Tag(0xB8), ConfidentialityCRT.class);
		classByTag.put(new Tag(0xB4), CryptographicChecksumCRT.class);
		classByTag.put(new Tag(0xB6), DigitalSignatureCRT.class);
		tagMapping = new MapElementDecoder(classByTag);
	}
	
	public CombinatorTemplate(Tag tag, List<DataElement> elements) {
		super(tag, elements);
	}

	public CombinatorTemplate(Tag tag, byte[] bytes, int offset, int length) {
		super(tag, bytes, offset, length);
	}

	public CombinatorTemplate(Tag tag, DataElement... elements) {
		super(tag, elements);
	}

	@Override
	protected final ElementDecoder getElementFactory() {
		return tagMapping;
	}

	/**
	 * Derived from the decoder rather than listed separately, so adding a map entry also permits
	 * that tag.
	 */
	@Override
	protected final Set<Tag> getAllowedTags() {
		return tagMapping.getKnownTags();
	}
}
