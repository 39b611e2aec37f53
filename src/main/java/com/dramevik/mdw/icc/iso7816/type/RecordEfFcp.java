/*
 * Builds the control parameters of a record-structured elementary file: the shared descriptors,
 * identifiers, security attributes and templates go to EfFcp unchanged, and construction is
 * refused when no maximum record size is supplied.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.iso7816.type.fcp.CompactSecurityAttribute;
import com.dramevik.mdw.icc.iso7816.type.fcp.FileDescriptor;
import com.dramevik.mdw.icc.iso7816.type.fcp.FileIdentifier;
import com.dramevik.mdw.icc.iso7816.type.fcp.LifeCycleStatus;
import com.dramevik.mdw.icc.iso7816.type.fcp.NumberOfBytesExcludingStructural;
import com.dramevik.mdw.icc.iso7816.type.fcp.NumberOfBytesIncludingStructural;
import com.dramevik.mdw.icc.iso7816.type.fcp.ProprietarySecurityAttributeData;
import com.dramevik.mdw.icc.iso7816.type.fcp.ProprietaryTemplate;
import com.dramevik.mdw.icc.iso7816.type.fcp.ShortFileIdentifier;

public class RecordEfFcp extends EfFcp {
	public RecordEfFcp(NumberOfBytesExcludingStructural excludingStructural, NumberOfBytesIncludingStructural includingStructural, FileDescriptor fileDescriptor, Integer maximumRecordSize, Integer numberOfRecords, FileIdentifier fileIdentifier, ProprietaryData proprietaryData, ProprietarySecurityAttributeData propreitarySecurityAttributeData, ShortFileIdentifier shortFileIdentifier, LifeCycleStatus status, CompactSecurityAttribute compactSecurityAttributes, ProprietaryTemplate proprietaryEfTemplate) {
		super(excludingStructural, includingStructural, fileDescriptor, fileIdentifier, proprietaryData, propreitarySecurityAttributeData, shortFileIdentifier, status, compactSecurityAttributes, proprietaryEfTemplate);

		// The check runs after the EfFcp constructor has finished, so a missing maximum record
		// size fails even when every other argument is valid; numberOfRecords is not checked and
		// may be null.
		if(maximumRecordSize==null) throw new RuntimeException("max record size");
	}


}
