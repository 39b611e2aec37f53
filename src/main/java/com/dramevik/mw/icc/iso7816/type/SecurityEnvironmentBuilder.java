/*
 * Accumulates one or more security environments step by step. initSE starts the first one, the add
 * methods fill it, nextSE stores it and opens another, and getSE returns either the single
 * environment or a merged one. initSE must be called first, because the lists are null until then.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.iso7816.type.fcp.CryptographicMechanismIdentifierTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.LifeCycleStatus;
import com.dramevik.mw.icc.iso7816.type.se.Seid;
import com.dramevik.mw.icc.iso7816.type.sm.ControlReferenceTemplate;

import java.util.ArrayList;
import java.util.List;

public class SecurityEnvironmentBuilder {

	public Seid seid;
	public LifeCycleStatus lcs;
	public List<CryptographicMechanismIdentifierTemplate> cmiList;
	public List<ControlReferenceTemplate> crtList;
	public List<SecurityEnvironment> seList;

	public void addCRT(ControlReferenceTemplate crt) {

		crtList.add(crt);
	}

	/**
	 * Replaces any earlier status, so each environment keeps at most one.
	 */
	public void addLifecycleStatusIndication(LifeCycleStatus lifecycle_status) {

		lcs = lifecycle_status;
	}

	public void addMechanismIdentifier(CryptographicMechanismIdentifierTemplate cmit) {

		cmiList.add(cmit);
	}

	/**
	 * If nextSE was never called, seList is empty and the current environment is returned alone.
	 * Otherwise the current environment is appended to seList, and all stored environments are
	 * merged in order.
	 */
	public SecurityEnvironment getSE() {

		if (0 == seList.size()) {
			return new SecurityEnvironment(seid, lcs, cmiList, crtList);
		} else {
			seList.add(new SecurityEnvironment(seid, lcs, cmiList, crtList));
			return new SecurityEnvironment(seList);
		}
	}

	public void initSE(int seid) {

		this.seid = new Seid(seid);
		lcs = null;
		cmiList = new ArrayList<>();
		crtList = new ArrayList<>();
		seList = new ArrayList<>();
	}

	public void nextSE(int seid) {

		seList.add(new SecurityEnvironment(this.seid, lcs, cmiList, crtList));
		this.seid = new Seid(seid);
		lcs = null;
		cmiList = new ArrayList<>();
		crtList = new ArrayList<>();
	}
}
