/*
 * Template under tag 0xAB whose children are decoded through one tag-to-class table, built in the
 * static initializer and returned by getElementFactory. The table covers access mode bytes, nine
 * command header descriptions, the always, never and condition-byte elements, the OR, NOT and AND
 * combinators and four control reference templates, so a decoded 0xAB body can hold any mix of
 * these. Unlike CombinatorTemplate, this class does not override getAllowedTags.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;
import com.dramevik.mdw.icc.iso7816.type.fcp.secattr.AccessModeByte;
import com.dramevik.mdw.icc.iso7816.type.fcp.secattr.AndTemplate;
import com.dramevik.mdw.icc.iso7816.type.fcp.secattr.CommandHeaderDescription;
import com.dramevik.mdw.icc.iso7816.type.fcp.secattr.NotTemplate;
import com.dramevik.mdw.icc.iso7816.type.fcp.secattr.OrTemplate;
import com.dramevik.mdw.icc.iso7816.type.fcp.secattr.SecurityConditionAlways;
import com.dramevik.mdw.icc.iso7816.type.fcp.secattr.SecurityConditionByte;
import com.dramevik.mdw.icc.iso7816.type.fcp.secattr.SecurityConditionNever;
import com.dramevik.mdw.icc.iso7816.type.sm.AuthenticationCRT;
import com.dramevik.mdw.icc.iso7816.type.sm.ConfidentialityCRT;
import com.dramevik.mdw.icc.iso7816.type.sm.CryptographicChecksumCRT;
import com.dramevik.mdw.icc.iso7816.type.sm.DigitalSignatureCRT;
import com.dramevik.mdw.icc.iso7816.type.sm.ControlTemplateTag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityAttributeTemplate extends Template {
	private static Tag securityAttributeTemplateTag = new Tag(0xAB);
	/**
	 * Shared by all instances and assigned in the static block, which runs when the class is
	 * initialised, before any constructor can use it.
	 */
	private static ElementDecoder tagMapping;

	static {
		Map<Tag, Class<? extends DataElement>> map = new HashMap<Tag, Class<? extends DataElement>>();
		// Tag 0x80 maps to AccessModeByte. No header mask of 0 is registered below, so this entry
		// is not overwritten.
		map.put(AccessModeByte.accessModeByteTag, AccessModeByte.class);
		// Header-description tags are 0x80 plus a four-bit mask, so mask 8 gives 0x88. Masks 4 to
		// 8 and 12 to 15 are registered. Masks 1 to 3 and 9 to 11 are not, and mask 0 would land
		// on the access mode byte's tag.
		map.put(CommandHeaderDescription.makeTag(8), CommandHeaderDescription.class);
		map.put(CommandHeaderDescription.makeTag(12), CommandHeaderDescription.class);
		map.put(CommandHeaderDescription.makeTag(14), CommandHeaderDescription.class);
		map.put(CommandHeaderDescription.makeTag(13), CommandHeaderDescription.class);
		map.put(CommandHeaderDescription.makeTag(15), CommandHeaderDescription.class);
		map.put(CommandHeaderDescription.makeTag(4), CommandHeaderDescription.class);
		map.put(CommandHeaderDescription.makeTag(6), CommandHeaderDescription.class);
		map.put(CommandHeaderDescription.makeTag(5), CommandHeaderDescription.class);
		map.put(CommandHeaderDescription.makeTag(7), CommandHeaderDescription.class);
		
		map.put(SecurityConditionAlways.securityConditionAlwaysTag, SecurityConditionAlways.class);
		map.put(SecurityConditionNever.securityConditionNeverTag, SecurityConditionNever.class);
		map.put(SecurityConditionByte.securityConditionByteTag, SecurityConditionByte.class);
		map.put(OrTemplate.orTemplateTag, OrTemplate.class);
		map.put(NotTemplate.notTemplateTag, NotTemplate.class);
		map.put(AndTemplate.andTemplateTag, AndTemplate.class);
		
		// These tags come from the ControlTemplateTag enum, while CombinatorTemplate lists the
		// same four classes under literal tags 0xA4, 0xB8, 0xB4 and 0xB6.
		map.put(ControlTemplateTag.AT.getTag(), AuthenticationCRT.class);
		map.put(ControlTemplateTag.CT.getTag(), ConfidentialityCRT.class);
		map.put(ControlTemplateTag.CCT.getTag(), CryptographicChecksumCRT.class);
		map.put(ControlTemplateTag.DST.getTag(), DigitalSignatureCRT.class);
		
		// The local map is kept only inside the decoder; no field refers to it afterwards.
		tagMapping = new MapElementDecoder(map);
	}
	
	public SecurityAttributeTemplate(List<DataElement> elements) {
		super(securityAttributeTemplateTag, elements);
	}
	
	public SecurityAttributeTemplate(byte[] bytes, int offset, int length) {
		super(securityAttributeTemplateTag, bytes, offset, length);
	}

	/**
	 * The varargs form also accepts an explicit array, giving the same effect as the array
	 * constructors in sibling templates.
	 */
	public SecurityAttributeTemplate(DataElement... elements) {
		super(securityAttributeTemplateTag, elements);
	}

	/**
	 * Final, so subclasses cannot swap the shared decoder.
	 */
	@Override
	protected final ElementDecoder getElementFactory() {
		return tagMapping;
	}
}
