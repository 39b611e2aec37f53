package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.iso7816.type.fcp.secattr.CompactAccessRule;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.SecurityConditionByte;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Compact security attribute data element builder.
 * 
 * Call initCSA() first. Each ar...() call sets an access mode bit of the
 * current rule together with its security condition byte; nextRule() closes
 * the current rule and starts a new one; getCSA() closes the last rule and
 * returns the resulting compact security attribute.
 * 
 * Within a rule, bits b3-b1 relate either to a DF or to an EF, and bits b7-b4
 * are either all proprietary or all standard.
 */

public class CompactSecurityAttributeBuilder {
	
	/**
	 * Bits b3-b1 mean different operations for a DF and an EF, so names share values in pairs;
	 * checkDf keeps one rule from mixing them.
	 */
	public static final int AMDBIT_DELETE_CHILD = (1 << 0);
	
	public static final int AMDBIT_READ_OR_SEARCH = (1 << 0);
	
	public static final int AMDBIT_UPDATE_OR_ERASE = (1 << 1);
	
	public static final int AMDBIT_CREATE_EF = (1 << 1);
	
	public static final int AMDBIT_WRITE_OR_APPEND = (1 << 2);
	
	public static final int AMDBIT_CREATE_DF = (1 << 2);
	
	public static final int AMDBIT_DEACTIVATE = (1 << 3);
	
	/**
	 * Bits b7-b4 are either standard or proprietary meanings of the same bit; checkProprietary
	 * keeps one rule from mixing them.
	 */
	public static final int AMDBIT_PRO4 = (1 << 3);
	
	public static final int AMDBIT_ACTIVATE = (1 << 4);
	
	public static final int AMDBIT_PRO5 = (1 << 4);
	
	public static final int AMDBIT_TERMINATE = (1 << 5);
	
	public static final int AMDBIT_PRO6 = (1 << 5);
	
	public static final int AMDBIT_DELETE = (1 << 6);
	
	public static final int AMDBIT_PRO7 = (1 << 6);
	
	/**
	 * SCB indices run opposite to bit numbers, 6 - bit position, so index 0 is b7 and index 6 is
	 * b1, matching finRule's scan from 0x40 down.
	 */
	public static final int SCB_DELETE_CHILD = 6;
	
	public static final int SCB_READ_OR_SEARCH = 6;
	
	public static final int SCB_UPDATE_OR_ERASE = 5;
	
	public static final int SCB_CREATE_EF = 5;
	
	public static final int SCB_WRITE_OR_APPEND = 4;
	
	public static final int SCB_CREATE_DF = 4;
	
	public static final int SCB_DEACTIVATE = 3;
	
	public static final int SCB_PRO4 = 3;
	
	public static final int SCB_ACTIVATE = 2;
	
	public static final int SCB_PRO5 = 2;
	
	public static final int SCB_TERMINATE = 1;
	
	public static final int SCB_PRO6 = 1;
	
	public static final int SCB_DELETE = 0;
	
	public static final int SCB_PRO7 = 0;

	public List<CompactAccessRule>	accessRuleList;

	/**
	 * Count of access mode bits set in the current rule; it sizes the SCB array built by finRule.
	 */
	public int						nbits;

	/**
	 * One slot per access mode bit b7-b1; only slots whose bit is set get written out.
	 */
	public int[]					scb = new int[7];
	
	public int						amb;

	/**
	 * Null until the first b3-b1 call of a build; then it locks the DF or EF meaning. initCSA
	 * resets it, finRule does not, so the lock spans every rule of the attribute.
	 */
	public Boolean					df;
	
	/**
	 * Null until the first b7-b4 call; like df it holds across rules until initCSA.
	 */
	public Boolean					proprietary;
	
	/**
	 * Check that the access mode bit is not already set in the current rule
	 */

	private void checkBit(int bit) {
		// Each access mode bit may be set only once per rule, since its SCB slot would be
		// overwritten.
		if ((bit & amb) != 0) {
			throw new RuntimeException("amd bit set");
		}
	}

	/**
	 * During a building, check that the set of access conditions relates to
	 * either an EF or a DF, but not both.
	 */

	private void checkDf(boolean checkDf) {
		if (df == null) {
			df = checkDf;
		} else if (df != checkDf) {
			throw new RuntimeException("inconsistent b3-b1");
		}
	}
	
	/**
	 * During a building, check that the b7-b4 access conditions are either
	 * all proprietary or all standard.
	 */

	private void checkProprietary(boolean checkProprietary) {
		if (proprietary == null) {
			proprietary = checkProprietary;
		} else if (proprietary != checkProprietary) {
			throw new RuntimeException("inconsistent b7-b4");
		}
	}

	/**
	 * Check that the SCB is in the range [0x00, 0xff]
	 */

	private void checkScb(int checkScb) {
		if ((checkScb < 0) || (checkScb > 0xff)) {
			throw new RuntimeException("scb range");
		}
	}

	/**
	 * Finalize current access rule
	 */

	private void finRule() {
		// Sized by nbits so the SCB count matches the number of set AMB bits, as the parser
		// expects.
		int[] compactAmbbSequence = new int[nbits];
		int accessMode = amb;
		int counter = 0;
		// Walks b7 down to b1 by shifting each bit into 0x40. With amb 0x41, scb[0] is emitted
		// first, then scb[6].
		for (int i = 0; i < 7; i++) {
			if ((accessMode & 0x40) != 0) {
				compactAmbbSequence[counter] = scb[i];
				counter++;
			}
			accessMode <<= 1;
		}
		// mark the access mode byte as proprietary (b8)
		if (proprietary != null && proprietary) {
			amb |= 0x80;
		}
		accessRuleList.add(new CompactAccessRule(amb, compactAmbbSequence));
		// Resets per-rule state only; df and proprietary stay for the next rule.
		nbits = 0;
		amb = 0;
		Arrays.fill(scb, 0);
	}
	
	/**
	 * Set the security condition byte of a b3-b1 access rule.
	 * 
	 * @param df
	 *            whether the access rule applies to a DF
	 *            
	 * @param amdb
	 *            the access mode bit
	 *            
	 * @param index
	 *            the 'scb' array index
	 * 
	 * @param securityConditionByte
	 *            the SCB value
	 */

	private void setAr31(boolean df, int amdb, int index,
			int securityConditionByte) {
		checkDf(df);
		checkBit(amdb);
		// Int values must fit in one byte, 0 to 0xFF.
		checkScb(securityConditionByte);
		amb |= amdb;
		scb[index] = securityConditionByte;
		nbits++;
	}

	/**
	 * Set the security condition byte of a b3-b1 access rule.
	 * 
	 * @param df
	 *            whether the access rule applies to a DF
	 *            
	 * @param amdb
	 *            the access mode bit
	 *            
	 * @param index
	 *            the 'scb' array index
	 * 
	 * @param securityConditionByte
	 *            the SCB
	 */

	private void setAr31(boolean df, int amdb, int index,
			SecurityConditionByte securityConditionByte) {
		checkDf(df);
		// SCB objects skip the range check; their value is taken as it stands.
		checkBit(amdb);
		amb |= amdb;
		scb[index] = securityConditionByte.getValue();
		nbits++;
	}

	/**
	 * Set the security condition byte of a b7-b4 access rule.
	 * 
	 * @param proprietary
	 *            whether the access rule is proprietary
	 *            
	 * @param amdb
	 *            the access mode bit
	 *            
	 * @param index
	 *            the 'scb' array index
	 * 
	 * @param securityConditionByteValue
	 *            the SCB value
	 */

	private void setAr74(boolean proprietary, int amdb, int index,
			int securityConditionByteValue) {
		
		checkProprietary(proprietary);
		checkBit(amdb);
		checkScb(securityConditionByteValue);
		amb |= amdb;
		scb[index] = securityConditionByteValue;
		nbits++;
	}
	
	/**
	 * Set the security condition byte of a b7-b4 access rule.
	 * 
	 * @param proprietary
	 *            whether the access rule is proprietary
	 *            
	 * @param amdb
	 *            the access mode bit
	 *            
	 * @param index
	 *            the 'scb' array index
	 * 
	 * @param securityConditionByte
	 *            the SCB
	 */

	private void setAr74(boolean proprietary, int amdb, int index,
			SecurityConditionByte securityConditionByte) {
		checkProprietary(proprietary);
		checkBit(amdb);
		amb |= amdb;		
		scb[index] = securityConditionByte.getValue();
		nbits++;
	}
	
	/**
	 * Set the security condition byte of the Activate AR.
	 * 
	 * @param securityConditionByteValue
	 *            security condition byte for 'Activate'
	 * 
	 */

	public void arActivate(int securityConditionByteValue) {
		// Activate is standard, so it locks b7-b4 to the standard meaning for the whole build.
		setAr74(false, AMDBIT_ACTIVATE, SCB_ACTIVATE,
				securityConditionByteValue);
	}

	/**
	 * Set the security condition byte of the Activate AR.
	 * 
	 * @param scb
	 *            security condition byte for 'Activate'
	 * 
	 */

	public void arActivate(SecurityConditionByte scb) {
		setAr74(false, AMDBIT_ACTIVATE, SCB_ACTIVATE, scb);
	}

	/**
	 * Set the security condition byte of the DF-specific Create DF AR.
	 * 
	 * @param securityConditionByteValue
	 *            security condition byte for 'Create DF'
	 */

	public void arCreateDf(int securityConditionByteValue) {
		// Create DF is DF-only, so it locks b3-b1 to the DF meaning for the whole build.
		setAr31(true, AMDBIT_CREATE_DF, SCB_CREATE_DF,
				securityConditionByteValue);
	}

	/**
	 * Set the security condition byte of the DF-specific Create DF AR.
	 * 
	 * @param scb
	 *            security condition byte for 'Create DF'
	 */

	public void arCreateDf(SecurityConditionByte scb) {
		setAr31(true, AMDBIT_CREATE_DF, SCB_CREATE_DF, scb);
	}

	/**
	 * Set the security condition byte of the DF-specific Create EF AR.
	 * 
	 * @param securityConditionByteValue
	 *            security condition byte for 'Create EF'
	 */

	public void arCreateEf(int securityConditionByteValue) {
		setAr31(true, AMDBIT_CREATE_EF, SCB_CREATE_EF,
				securityConditionByteValue);
	}

	/**
	 * Set the security condition byte of the DF-specific Create EF AR.
	 * 
	 * @param scb
	 *            security condition byte for 'Create EF'
	 */

	public void arCreateEf(SecurityConditionByte scb) {
		setAr31(true, AMDBIT_CREATE_EF, SCB_CREATE_EF, scb);
	}

	/**
	 * Set the security condition byte of the AR(s) to Deactivate.
	 * 
	 * @param securityConditionByteValue
	 *            security condition byte for 'Deactivate'
	 */

	public void arDeactivate(int securityConditionByteValue) {
		setAr74(false, AMDBIT_DEACTIVATE, SCB_DEACTIVATE,
				securityConditionByteValue);
	}

	/**
	 * Set the security condition byte of the AR(s) to Deactivate.
	 * 
	 * @param scb
	 *            security condition byte for 'Deactivate'
	 */

	public void arDeactivate(SecurityConditionByte scb) {
		setAr74(false, AMDBIT_DEACTIVATE, SCB_DEACTIVATE, scb);
	}

	/**
	 * Set the security condition byte of the AR(s) to Delete.
	 * 
	 * @param securityConditionByteValue
	 *            security condition byte for 'Delete'
	 */

	public void arDelete(int securityConditionByteValue) {
		setAr74(false, AMDBIT_DELETE, SCB_DELETE,
				securityConditionByteValue);
	}

	/**
	 * Set the security condition byte of the AR(s) to Delete.
	 * 
	 * @param scb
	 *            security condition byte for 'Delete'
	 */

	public void arDelete(SecurityConditionByte scb) {
		setAr74(false, AMDBIT_DELETE, SCB_DELETE, scb);
	}

	/**
	 * Set the security condition byte of the DF-specific Delete Child AR.
	 * 
	 * @param securityConditionByteValue
	 *            security condition byte for 'Delete Child'
	 */

	public void arDeleteChild(int securityConditionByteValue) {
		setAr31(true, AMDBIT_DELETE_CHILD, SCB_DELETE_CHILD,
				securityConditionByteValue);
	}

	/**
	 * Set the security condition byte of the DF-specific Delete Child AR.
	 * 
	 * @param scb
	 *            security condition byte for 'Delete Child'
	 */

	public void arDeleteChild(SecurityConditionByte scb) {
		setAr31(true, AMDBIT_DELETE_CHILD, SCB_DELETE_CHILD, scb);
	}

	/**
	 * Set the security condition byte of the proprietary ARx.
	 * 
	 * @param securityConditionByteValue
	 *            security condition byte for 'Proprietary 4'
	 */

	public void arPro4(int securityConditionByteValue) {
		// Proprietary bits cannot be combined in one build with Activate, Deactivate, Terminate or
		// Delete.
		setAr74(true, AMDBIT_PRO4, SCB_PRO4, securityConditionByteValue);
	}

	/**
	 * Set the security condition byte of the proprietary ARx.
	 * 
	 * @param scb
	 *            security condition byte for 'Proprietary 4'
	 */

	public void arPro4(SecurityConditionByte scb) {
		setAr74(true, AMDBIT_PRO4, SCB_PRO4, scb);
	}

	/**
	 * Set the security condition byte of the proprietary ARx.
	 * 
	 * @param securityConditionByteValue
	 *            security condition byte for 'Proprietary 5'
	 */

	public void arPro5(int securityConditionByteValue) {
		setAr74(true, AMDBIT_PRO5, SCB_PRO5, securityConditionByteValue);
	}

	/**
	 * Set the security condition byte of the proprietary ARx.
	 * 
	 * @param scb
	 *            security condition byte for 'Proprietary 5'
	 */

	public void arPro5(SecurityConditionByte scb) {
		setAr74(true, AMDBIT_PRO5, SCB_PRO5, scb);
	}

	/**
	 * Set the security condition byte of the proprietary ARx.
	 * 
	 * @param securityConditionByteValue
	 *            security condition byte for 'Proprietary 6'
	 */

	public void arPro6(int securityConditionByteValue) {
		setAr74(true, AMDBIT_PRO6, SCB_PRO6, securityConditionByteValue);
	}

	/**
	 * Set the security condition byte of the proprietary ARx.
	 * 
	 * @param scb
	 *            security condition byte for 'Proprietary 6'
	 */

	public void arPro6(SecurityConditionByte scb) {
		setAr74(true, AMDBIT_PRO6,	SCB_PRO6, scb);
	}

	/**
	 * Set the security condition byte of the proprietary ARx.
	 * 
	 * @param securityConditionByteValue
	 *            security condition byte for 'Proprietary 7'
	 */

	public void arPro7(int securityConditionByteValue) {
		setAr74(true, AMDBIT_PRO7, SCB_PRO7, securityConditionByteValue);
	}

	/**
	 * Set the security condition byte of the proprietary ARx.
	 * 
	 * @param scb
	 *            security condition byte for 'Proprietary 7'
	 */

	public void arPro7(SecurityConditionByte scb) {
		setAr74(true, AMDBIT_PRO7, SCB_PRO7, scb);
	}

	/**
	 * Set the security condition byte of the EF-specific Read or Search AR.
	 * 
	 * @param securityConditionByteValue
	 *            security condition byte for 'Read or Search'
	 */

	public void arReadOrSearch(int securityConditionByteValue) {
		// Read or Search is EF-only and cannot be combined with Create or Delete Child in one
		// build.
		setAr31(false, AMDBIT_READ_OR_SEARCH, SCB_READ_OR_SEARCH,
				securityConditionByteValue);
	}

	/**
	 * Set the security condition byte of the EF-specific Read or Search AR.
	 * 
	 * @param scb
	 *            security condition byte for 'Read or Search'
	 */

	public void arReadOrSearch(SecurityConditionByte scb) {
		setAr31(false, AMDBIT_READ_OR_SEARCH, SCB_READ_OR_SEARCH, scb);
	}

	/**
	 * Set the security condition byte of the AR(s) to Terminate.
	 * 
	 * @param securityConditionByteValue
	 *            security condition byte for 'Terminate'
	 */

	public void arTerminate(int securityConditionByteValue) {
		setAr74(false, AMDBIT_TERMINATE, SCB_TERMINATE,
				securityConditionByteValue);
	}

	/**
	 * Set the security condition byte of the AR(s) to Terminate.
	 * 
	 * @param scb
	 *            security condition byte for 'Terminate'
	 */

	public void arTerminate(SecurityConditionByte scb) {
		setAr74(false, AMDBIT_TERMINATE, SCB_TERMINATE, scb);
	}

	/**
	 * Set the security condition byte of the EF-specific Update or Erase AR.
	 * 
	 * @param securityConditionByteValue
	 *            security condition byte for 'Update or Erase'
	 */

	public void arUpdateOrErase(int securityConditionByteValue) {
		setAr31(false, AMDBIT_UPDATE_OR_ERASE, SCB_UPDATE_OR_ERASE,
				securityConditionByteValue);
	}

	/**
	 * Set the security condition byte of the EF-specific Update or Erase AR.
	 * 
	 * @param scb
	 *            security condition byte for 'Update or Erase'
	 */

	public void arUpdateOrErase(SecurityConditionByte scb) {
		setAr31(false, AMDBIT_UPDATE_OR_ERASE, SCB_UPDATE_OR_ERASE, scb);
	}

	/**
	 * Set the security condition byte of the EF-specific Write or Append AR.
	 * 
	 * @param securityConditionByteValue
	 *            security condition byte for 'Write or Append'
	 */

	public void arWriteOrAppend(int securityConditionByteValue) {
		setAr31(false, AMDBIT_WRITE_OR_APPEND, SCB_WRITE_OR_APPEND,
				securityConditionByteValue);
	}

	/**
	 * Set the security condition byte of the EF-specific Write or Append AR.
	 * 
	 * @param scb
	 *            security condition byte for 'Write or Append'
	 */

	public void arWriteOrAppend(SecurityConditionByte scb) {
		setAr31(false, AMDBIT_WRITE_OR_APPEND, SCB_WRITE_OR_APPEND, scb);
	}

	/**
	 * Finalize the current access rule and build the compact security
	 * attribute.
	 * 
	 * @return the resulting compact security attribute data element
	 */

	public CompactSecurityAttribute getCSA() {
		// scb is set at field init and by initCSA and never nulled here, so the last rule is
		// always closed, even if empty.
		if (scb != null) {
			finRule();
		}
		// Without a prior initCSA, accessRuleList is null and finRule fails before this line.
		return new CompactSecurityAttribute(accessRuleList);
	}

	/**
	 * Reset the builder to start a new compact security attribute.
	 */

	public void initCSA() {
		this.accessRuleList = new ArrayList<CompactAccessRule>();
		this.amb = 0;
		// Resets every builder field; must be called before the first ar...() call.
		this.scb = new int[7];
		this.nbits = 0;
		this.df = null;
		this.proprietary = null;
	}

	/** Start a next compact access rule */

	public void nextRule() {
		// An empty current rule still yields a one-byte rule with no SCBs.
		finRule();
	}

}
