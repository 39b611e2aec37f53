/*
 * Holds one or more security environments in a single 7B template, each being a Seid followed by
 * its optional life cycle status, mechanism identifier templates and control reference templates.
 * Constructors lay elements out in that order, either from parts or by concatenating whole
 * environments, while parsing decodes children through a fixed tag table. The list getters search
 * the whole template by class, and getSingleSe walks the flat element order to cut one environment
 * back out, so it depends on each Seid preceding its own elements.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.fcp.CryptographicMechanismIdentifierTemplate;
import com.dramevik.mdw.icc.iso7816.type.fcp.LifeCycleStatus;
import com.dramevik.mdw.icc.iso7816.type.se.Seid;
import com.dramevik.mdw.icc.iso7816.type.sm.AuthenticationCRT;
import com.dramevik.mdw.icc.iso7816.type.sm.ConfidentialityCRT;
import com.dramevik.mdw.icc.iso7816.type.sm.ControlReferenceTemplate;
import com.dramevik.mdw.icc.iso7816.type.sm.ControlTemplateTag;
import com.dramevik.mdw.icc.iso7816.type.sm.CryptographicChecksumCRT;
import com.dramevik.mdw.icc.iso7816.type.sm.DigitalSignatureCRT;
import com.dramevik.mdw.icc.iso7816.type.sm.HashCRT;
import com.dramevik.mdw.icc.iso7816.type.sm.KeyAgreementCRT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityEnvironment extends Template {
	private static Tag TAG=new Tag(0x7b);
	private static ElementDecoder typeMap;

	static {
		// Maps each allowed child tag to its class: Seid, life cycle status, mechanism identifier
		// template and the six control reference template kinds; Template uses this key set to
		// reject any other tag at construction.
		Map<Tag,Class<? extends DataElement>> map=new HashMap<>();
		map.put(Seid.tag,Seid.class);
		map.put(LifeCycleStatus.lifeCycleTag,LifeCycleStatus.class);
		map.put(CryptographicMechanismIdentifierTemplate.TAG,CryptographicMechanismIdentifierTemplate.class);
		map.put(ControlTemplateTag.AT.getTag(),AuthenticationCRT.class);
		map.put(ControlTemplateTag.CT.getTag(),ConfidentialityCRT.class);
		map.put(ControlTemplateTag.CCT.getTag(),CryptographicChecksumCRT.class);
		map.put(ControlTemplateTag.DST.getTag(),DigitalSignatureCRT.class);
		map.put(ControlTemplateTag.KAT.getTag(),KeyAgreementCRT.class);
		map.put(ControlTemplateTag.HT.getTag(),HashCRT.class);
		typeMap=new MapElementDecoder(map);
	}

	/**
	 * Status and either list may be null and are then left out.
	 */
	public SecurityEnvironment(Seid seid,LifeCycleStatus status,List<CryptographicMechanismIdentifierTemplate> cmis, List<ControlReferenceTemplate> crts) {
		super(TAG, buildElements(seid, status, cmis, crts));
	}

	/**
	 * cmis must be a non-null array here, since Arrays.asList rejects a null array; pass an empty
	 * array when there are no mechanism identifiers.
	 */
	public SecurityEnvironment(Seid seid,LifeCycleStatus status,CryptographicMechanismIdentifierTemplate[] cmis,ControlReferenceTemplate... crts) {
		super(TAG, buildElements(seid, status, Arrays.asList(cmis), Arrays.asList(crts)));
	}

	public SecurityEnvironment(Seid seid, List<ControlReferenceTemplate> crts) {
		super(TAG, buildElements(seid, null, null, crts));
	}

	public SecurityEnvironment(Seid seid, ControlReferenceTemplate... crts) {
		super(TAG, buildElements(seid, null, null, Arrays.asList(crts)));
	}

	/**
	 * Concatenates several environments into one template in the order given, so getSingleSe can
	 * later split them apart by Seid.
	 */
	public SecurityEnvironment(List<SecurityEnvironment> envs) {
		super(TAG, buildElementsFrom(envs));
	}

	public SecurityEnvironment(byte[] data,int offset,int length) {
		super(TAG,data,offset,length);
	}

	/**
	 * Puts the Seid first, then status, CMIs and CRTs, which is the layout getSingleSe expects.
	 */
	private static List<DataElement> buildElements(Seid seid, LifeCycleStatus status, List<CryptographicMechanismIdentifierTemplate> cmis, List<ControlReferenceTemplate> crts) {
		List<DataElement> elems=new ArrayList<DataElement>();
		elems.add(seid);
		if(status!=null) {
			elems.add(status);
		}
		if(cmis!=null) {
			elems.addAll(cmis);
		}
		if(crts!=null) {
			elems.addAll(crts);
		}
		return elems;
	}

	/**
	 * Copies each environment's Seid, status, CMIs and CRTs in turn; an environment without a
	 * status adds no placeholder, and an empty list yields an empty template.
	 */
	private static List<DataElement> buildElementsFrom(List<SecurityEnvironment> envs) {
		List<DataElement> elems=new ArrayList<DataElement>();
		for (SecurityEnvironment env : envs) {
			elems.add(env.getSeid());
			LifeCycleStatus status=env.getLifeCycleStatus();
			if(status!=null) {
				elems.add(status);
			}
			elems.addAll(env.getCmiList());
			elems.addAll(env.getCrtList());
		}
		return elems;
	}

	@Override
	protected final ElementDecoder getElementFactory() {
		return typeMap;
	}

	/**
	 * Searches the whole template, so when several environments are held the result mixes their
	 * authentication templates; call getSingleSe first to scope it to one.
	 */
	public List<AuthenticationCRT> getAtList() {
		List<AuthenticationCRT> lst=new ArrayList<AuthenticationCRT>();
		for (DataElement elem : getElementList(AuthenticationCRT.class)) {
			lst.add((AuthenticationCRT)elem);
		}
		return lst;
	}

	/**
	 * Keeps only the authentication templates whose usage qualifier returns true from
	 * checkAll(bits); the same filter is applied by getCctList(int) and getCtList(int).
	 */
	public List<AuthenticationCRT> getAtList(int bits) {
		List<AuthenticationCRT> lst=new ArrayList<AuthenticationCRT>();
		for (DataElement elem : getElementList(AuthenticationCRT.class)) {
			AuthenticationCRT at=(AuthenticationCRT)elem;
			if (at.getUsageQualifier().checkAll(bits)) {
				lst.add(at);
			}
		}
		return lst;
	}

	public List<CryptographicChecksumCRT> getCctList() {
		List<CryptographicChecksumCRT> lst=new ArrayList<CryptographicChecksumCRT>();
		for (DataElement elem : getElementList(CryptographicChecksumCRT.class)) {
			lst.add((CryptographicChecksumCRT)elem);
		}
		return lst;
	}

	public List<CryptographicChecksumCRT> getCctList(int bits) {
		List<CryptographicChecksumCRT> lst=new ArrayList<CryptographicChecksumCRT>();
		for (DataElement elem : getElementList(CryptographicChecksumCRT.class)) {
			CryptographicChecksumCRT cct=(CryptographicChecksumCRT)elem;
			if (cct.getUsageQualifier().checkAll(bits)) {
				lst.add(cct);
			}
		}
		return lst;
	}

	public List<CryptographicMechanismIdentifierTemplate> getCmiList() {
		List<CryptographicMechanismIdentifierTemplate> lst=new ArrayList<CryptographicMechanismIdentifierTemplate>();
		for (DataElement elem : getElementList(CryptographicMechanismIdentifierTemplate.class)) {
			lst.add((CryptographicMechanismIdentifierTemplate)elem);
		}
		return lst;
	}

	public List<ControlReferenceTemplate> getCrtList() {
		List<ControlReferenceTemplate> lst=new ArrayList<ControlReferenceTemplate>();
		for (DataElement elem : getElementList(ControlReferenceTemplate.class)) {
			lst.add((ControlReferenceTemplate)elem);
		}
		return lst;
	}

	public List<ConfidentialityCRT> getCtList() {
		List<ConfidentialityCRT> lst=new ArrayList<ConfidentialityCRT>();
		for (DataElement elem : getElementList(ConfidentialityCRT.class)) {
			lst.add((ConfidentialityCRT)elem);
		}
		return lst;
	}

	public List<ConfidentialityCRT> getCtList(int bits) {
		List<ConfidentialityCRT> lst=new ArrayList<ConfidentialityCRT>();
		for (DataElement elem : getElementList(ConfidentialityCRT.class)) {
			ConfidentialityCRT ct=(ConfidentialityCRT)elem;
			if (ct.getUsageQualifier().checkAll(bits)) {
				lst.add(ct);
			}
		}
		return lst;
	}

	public LifeCycleStatus getLifeCycleStatus() {
		return getOptionalElement(LifeCycleStatus.class);
	}

	/**
	 * Looks up the Seid through getMandatoryElement; getSeidList is the getter that returns every
	 * Seid in a combined template.
	 */
	public Seid getSeid() {
		return getMandatoryElement(Seid.class);
	}

	public List<Seid> getSeidList() {
		List<Seid> lst=new ArrayList<Seid>();
		for (DataElement elem : getElementList(Seid.class)) {
			lst.add((Seid)elem);
		}
		return lst;
	}

	/**
	 * Rebuilds the environment introduced by id: elements are skipped until one equals id, then
	 * collected until the next Seid. Example: for [S1, LCS, AT1, S2, CT1], getSingleSe(S2) skips
	 * the first four and returns S2 with no status, no CMIs and CRTs [CT1]. If id never appears,
	 * the result holds only id with empty lists.
	 */
	public SecurityEnvironment getSingleSe(Seid id) {
		List<CryptographicMechanismIdentifierTemplate> cmis=new ArrayList<CryptographicMechanismIdentifierTemplate>();
		List<ControlReferenceTemplate> crts=new ArrayList<ControlReferenceTemplate>();
		LifeCycleStatus status=null;
		{
			boolean found=false;
			for (DataElement elem : getElementList()) {
				// The break is tested before the equality check, so any following Seid ends the
				// section, including a repeat of id.
				if (found&&(elem instanceof Seid)) {
					break;
				}
				if (found) {
					if (elem instanceof LifeCycleStatus) {
						status=(LifeCycleStatus)elem;
					} else if (elem instanceof CryptographicMechanismIdentifierTemplate) {
						cmis.add((CryptographicMechanismIdentifierTemplate)elem);
					} else if (elem instanceof ControlReferenceTemplate) {
						crts.add((ControlReferenceTemplate)elem);
					} else {
						// Any other element type inside the matched section is rejected rather
						// than dropped.
						throw new RuntimeException();
					}
				}
				// found is set only after this element has been processed, so the matching Seid
				// itself is never collected.
				if (elem.equals(id)&!found) {
					found=true;
				}
			}
		}
		return new SecurityEnvironment(id, status, cmis, crts);
	}
}
