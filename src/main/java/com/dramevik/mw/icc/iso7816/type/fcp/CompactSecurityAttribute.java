/*
 * Holds a compact security attribute under tag 0x8C as an ordered list of compact access rules,
 * each an access mode byte followed by its security condition bytes. The byte-range constructor
 * splits the value into rules, and the other constructors wrap rules built elsewhere. allows asks
 * each rule in turn, and encoding writes the rules back to back in list order.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.AccessModeByte;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.CompactAccessRule;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.SecurityConditionByte;

import java.util.ArrayList;
import java.util.List;

/**
 * Compact security attribute data element class (ISO 7816-4 compact format).
 * 
 * TAG	L	V
 * -------------------------------------------------------------------
 * 8C	x	('AccessMode' 'SecurityCondition'*)*
 * 			Each rule holds one SCB per '1' bit in its 'AccessMode'
 * 			byte, so a rule is 1 + n bytes long.
 */

public class CompactSecurityAttribute extends DataElement {
	public static final BerTag TAG = new BerTag(0x8c);

	/**
	 * The list order is the order in which the rules are encoded.
	 */
	public List<CompactAccessRule> accessRuleList;
	
	/**
	 * Creates a CSA holding a single default compact access rule.
	 */

	public CompactSecurityAttribute() {
		super(TAG);
		accessRuleList = new ArrayList<CompactAccessRule>();
		accessRuleList.add(new CompactAccessRule());
	}

	public CompactSecurityAttribute(int accessMode,
			List<SecurityConditionByte> scbList) {
		super(TAG);
		accessRuleList = new ArrayList<CompactAccessRule>();
		accessRuleList.add(new CompactAccessRule(accessMode, scbList));
	}

	public CompactSecurityAttribute(int accessMode, int... scb) {
		super(TAG);
		accessRuleList = new ArrayList<CompactAccessRule>();
		accessRuleList.add(new CompactAccessRule(accessMode, scb));
	}

	public CompactSecurityAttribute(int accessMode,
			SecurityConditionByte... scb) {
		super(TAG);
		accessRuleList = new ArrayList<CompactAccessRule>();
		accessRuleList.add(new CompactAccessRule(accessMode, scb));
	}

	public CompactSecurityAttribute(CompactAccessRule car) {
		super(TAG);
		accessRuleList = new ArrayList<CompactAccessRule>();
		accessRuleList.add(car);
	}

	public CompactSecurityAttribute(List<CompactAccessRule> compactAccessRuleList) {
		super(TAG);
		// The given list itself is kept, not a copy, so later changes to it show up in this
		// attribute.
		accessRuleList = compactAccessRuleList;
	}

	public CompactSecurityAttribute(byte[] dataArray, int vI, int vL) {
		super(TAG);
		accessRuleList = new ArrayList<CompactAccessRule>();
		int subLength;
		while (vL > 0) {
			// A rule's length is one plus countBits of its mode byte. With a count of 3 the rule
			// spans 4 bytes, and the next rule starts 4 bytes later.
			subLength = AccessModeByte.countBits(dataArray[vI]) + 1;
			accessRuleList.add(new CompactAccessRule(dataArray, vI, subLength));
			vI += subLength;
			vL -= subLength;
		}
		// vL goes negative when the last rule claims more bytes than remain, which ends the loop
		// and reaches this throw.
		if (vL != 0) {
			throw new RuntimeException("malformed CSA");
		}
	}

	/**
	 * Returns true as soon as one rule allows the pair; it returns false when there are no rules
	 * or none allows it.
	 */
	public boolean allows(int checkAmb, int checkScb) {
		for (CompactAccessRule compactAccessRule : accessRuleList) {
			if (compactAccessRule.allows(checkAmb, checkScb)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getBerValue(byte[] buffer, int vI) {
		for (CompactAccessRule compactAccessRule : accessRuleList) {
			vI = compactAccessRule.getBerValue(buffer, vI);
		}
		return vI;
	}

	@Override
	public int getBerValueLength() {
		// This is the sum of the rule lengths, so an empty list gives zero.
		int berValueLength = 0;
		for (CompactAccessRule compactAccessRule : accessRuleList) {
			berValueLength += compactAccessRule.getBerValueLength();
		}
		return berValueLength;
	}

}
