/*
 * Models a security environment template (tag 0x7B) as a flat element sequence: an SEID, an
 * optional life-cycle status, mechanism identifier templates, then control reference templates.
 * Several environments can be merged into one object by concatenating these groups, each opened by
 * its own SEID, and getSingleSe splits one group back out. The static factory gives the Template
 * superclass the tags allowed here. Typed getters filter the element list by class, and the
 * usage-qualifier variants narrow the control reference templates further.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.fcp.CryptographicMechanismIdentifierTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.LifeCycleStatus;
import com.dramevik.mw.icc.iso7816.type.se.Seid;
import com.dramevik.mw.icc.iso7816.type.sm.AuthenticationCRT;
import com.dramevik.mw.icc.iso7816.type.sm.ConfidentialityCRT;
import com.dramevik.mw.icc.iso7816.type.sm.ControlReferenceTemplate;
import com.dramevik.mw.icc.iso7816.type.sm.CrtTag;
import com.dramevik.mw.icc.iso7816.type.sm.CryptographicChecksumCRT;
import com.dramevik.mw.icc.iso7816.type.sm.DigitalSignatureCRT;
import com.dramevik.mw.icc.iso7816.type.sm.HashCRT;
import com.dramevik.mw.icc.iso7816.type.sm.KeyAgreementCRT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FCI template for security environment, security mechanism list, and CRT templates.
 * 
 */
public class SecurityEnvironment extends Template {

	public static final BerTag TAG = new BerTag(0x7b);

	/**
	 * Built once in the static block; an element whose tag is not in this factory's tag set is
	 * rejected by Template's tag check.
	 */
	public static DataElementFactory elementFactory = null;
	static {

		Map<BerTag, Class<? extends DataElement>> m = new HashMap<>();
		m.put(Seid.TAG, Seid.class);
		m.put(LifeCycleStatus.TAG, LifeCycleStatus.class);
		m.put(CryptographicMechanismIdentifierTemplate.TAG, CryptographicMechanismIdentifierTemplate.class);
		m.put(CrtTag.AT.getTag(), AuthenticationCRT.class);
		m.put(CrtTag.CT.getTag(), ConfidentialityCRT.class);
		m.put(CrtTag.CCT.getTag(), CryptographicChecksumCRT.class);
		m.put(CrtTag.DST.getTag(), DigitalSignatureCRT.class);
		m.put(CrtTag.KAT.getTag(), KeyAgreementCRT.class);
		m.put(CrtTag.HT.getTag(), HashCRT.class);
		elementFactory = new MapDataElementFactory(m);
	}

	public SecurityEnvironment(Seid seid, LifeCycleStatus lifeCycleStatus,
			List<CryptographicMechanismIdentifierTemplate> security_mechanism_list,
			List<ControlReferenceTemplate> ccts) {

		super(TAG, makeElementList(seid, lifeCycleStatus, security_mechanism_list, ccts));
	}

	/**
	 * The mechanism array must not be null, because Arrays.asList rejects a null array; pass an
	 * empty array when there are no mechanisms.
	 */
	public SecurityEnvironment(Seid seid, LifeCycleStatus lifeCycleStatus,
			CryptographicMechanismIdentifierTemplate[] security_mechanism_list,
			ControlReferenceTemplate... ccts) {

		super(TAG, makeElementList(seid, lifeCycleStatus, Arrays.asList(security_mechanism_list), Arrays.asList(ccts)));
	}

	/**
	 * With no life-cycle status or mechanism templates, the element list is just the SEID followed
	 * by the given CRTs.
	 */
	public SecurityEnvironment(Seid seid, List<ControlReferenceTemplate> ccts) {

		super(TAG, makeElementList(seid, null, null, ccts));
	}

	public SecurityEnvironment(Seid seid, ControlReferenceTemplate... ccts) {

		super(TAG, makeElementList(seid, null, null, Arrays.asList(ccts)));
	}

	/**
	 * Merges several environments into one template; the list form of makeElementList sets the
	 * element order.
	 */
	public SecurityEnvironment(List<SecurityEnvironment> ses) {

		super(TAG, makeElementList(ses));
	}

	public SecurityEnvironment(byte[] buffer, int offset, int length) {

		super(TAG, buffer, offset, length);
	}

	/**
	 * The order is fixed: SEID first, then the life-cycle status if non-null, then mechanism
	 * templates, then CRTs. getSingleSe depends on the SEID opening each group. The SEID is added
	 * even when null, and Template's check skips null entries.
	 */
	public static List<DataElement> makeElementList(
			Seid seid, LifeCycleStatus lifeCycleStatus,
			List<CryptographicMechanismIdentifierTemplate> cmits, List<ControlReferenceTemplate> ccts) {

		List<DataElement> l = new ArrayList<>();
		l.add(seid);
		if (null != lifeCycleStatus)
			l.add(lifeCycleStatus);
		if (null != cmits)
			l.addAll(cmits);
		if (null != ccts)
			l.addAll(ccts);
		return l;
	}

	/**
	 * Rebuilds each environment's group from its getters and appends the groups in list order. For
	 * example, environments with SEIDs 1 and 2 give [SEID 1, its elements, SEID 2, its elements].
	 */
	public static List<DataElement> makeElementList(List<SecurityEnvironment> ses) {

		List<DataElement> l = new ArrayList<>();
		for (SecurityEnvironment se : ses) {
			l.add(se.getSeid());
			LifeCycleStatus lcs = se.getLifeCycleStatus();
			if (null != lcs)
				l.add(lcs);
			l.addAll(se.getCmiList());
			l.addAll(se.getCrtList());
		}
		return l;
	}

	public List<AuthenticationCRT> getAtList() {

		List<AuthenticationCRT> l = new ArrayList<>();
		for (DataElement e : getElementList(AuthenticationCRT.class)) {
			l.add((AuthenticationCRT) e);
		}
		return l;
	}

	/**
	 * Keeps only authentication templates whose usage qualifier passes checkAll for the given
	 * value, and gives an empty list when none match. The CCT and CT variants filter the same way.
	 */
	public List<AuthenticationCRT> getAtList(int usage_qualifier) {

		List<AuthenticationCRT> l = new ArrayList<>();
		for (DataElement e : getElementList(AuthenticationCRT.class)) {
			AuthenticationCRT cct = (AuthenticationCRT) e;
			if (cct.getUsageQualifier().checkAll(usage_qualifier)) {
				l.add(cct);
			}
		}
		return l;
	}

	public List<CryptographicChecksumCRT> getCctList() {

		List<CryptographicChecksumCRT> l = new ArrayList<>();
		for (DataElement e : getElementList(CryptographicChecksumCRT.class)) {
			l.add((CryptographicChecksumCRT) e);
		}
		return l;
	}

	public List<CryptographicChecksumCRT> getCctList(int usage_qualifier) {

		List<CryptographicChecksumCRT> l = new ArrayList<>();
		for (DataElement e : getElementList(CryptographicChecksumCRT.class)) {
			CryptographicChecksumCRT cct = (CryptographicChecksumCRT) e;
			if (cct.getUsageQualifier().checkAll(usage_qualifier)) {
				l.add(cct);
			}
		}
		return l;
	}

	public List<CryptographicMechanismIdentifierTemplate> getCmiList() {

		List<CryptographicMechanismIdentifierTemplate> l = new ArrayList<>();
		for (DataElement e : getElementList(CryptographicMechanismIdentifierTemplate.class)) {
			l.add((CryptographicMechanismIdentifierTemplate) e);
		}
		return l;
	}

	public List<ControlReferenceTemplate> getCrtList() {

		List<ControlReferenceTemplate> l = new ArrayList<>();
		for (DataElement e : getElementList(ControlReferenceTemplate.class)) {
			l.add((ControlReferenceTemplate) e);
		}
		return l;
	}

	public List<ConfidentialityCRT> getCtList() {

		List<ConfidentialityCRT> l = new ArrayList<>();
		for (DataElement e : getElementList(ConfidentialityCRT.class)) {
			l.add((ConfidentialityCRT) e);
		}
		return l;
	}

	public List<ConfidentialityCRT> getCtList(int usage_qualifier) {

		List<ConfidentialityCRT> l = new ArrayList<>();
		for (DataElement e : getElementList(ConfidentialityCRT.class)) {
			ConfidentialityCRT cct = (ConfidentialityCRT) e;
			if (cct.getUsageQualifier().checkAll(usage_qualifier)) {
				l.add(cct);
			}
		}
		return l;
	}

	@Override
	public DataElementFactory getElementFactory() {

		return elementFactory;
	}

	public LifeCycleStatus getLifeCycleStatus() {

		return getOptionalElement(LifeCycleStatus.class);
	}

	public Seid getSeid() {

		return getMandatoryElement(Seid.class);
	}

	/**
	 * In a merged environment this returns the SEIDs in element order, one per group.
	 */
	public List<Seid> getSeidList() {

		List<Seid> l = new ArrayList<>();
		for (DataElement e : getElementList(Seid.class)) {
			l.add((Seid) e);
		}
		return l;
	}

	/**
	 * Walks the flat element list in order. Once an element equals the requested SEID, the
	 * elements that follow are collected until the next SEID ends the group. For [SEID 1, AT, SEID
	 * 2, LCS, CT], asking for SEID 2 yields SEID 2 with that LCS and CT. If the SEID is absent,
	 * the result holds only the SEID and empty lists.
	 */
	public SecurityEnvironment getSingleSe(Seid seid) {

		boolean thisSeid = false;
		LifeCycleStatus lcs = null;
		List<CryptographicMechanismIdentifierTemplate> cmits = new ArrayList<>();
		List<ControlReferenceTemplate> ccts = new ArrayList<>();

		for (DataElement e : getElementList()) {
			// The next SEID after the matching one closes the group.
			if (thisSeid && e instanceof Seid)
				break;
			if (thisSeid) {
				// A later life-cycle status in the same group overwrites an earlier one.
				if (e instanceof LifeCycleStatus)
					lcs = (LifeCycleStatus) e;
				else if (e instanceof CryptographicMechanismIdentifierTemplate)
					cmits.add((CryptographicMechanismIdentifierTemplate) e);
				else if (e instanceof ControlReferenceTemplate)
					ccts.add((ControlReferenceTemplate) e);
				else {
					// Any element type other than the three a group may contain stops the split
					// with an exception.
					throw new RuntimeException();
				}
			}
			// This is set after the collection step, so the matching SEID itself is not added to
			// the lists; it is passed to the new environment separately.
			if (!thisSeid & e.equals(seid))
				thisSeid = true;
		}

		return new SecurityEnvironment(seid, lcs, cmits, ccts);
	}
}
