/*
 * Builds the FCP template for a record-structured elementary file: the common FCP fields go to
 * EfFcp, and then the constructor checks that a maximum record size was supplied.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.iso7816.type.fcp.CompactSecurityAttribute;
import com.dramevik.mw.icc.iso7816.type.fcp.FileDescriptor;
import com.dramevik.mw.icc.iso7816.type.fcp.FileIdentifier;
import com.dramevik.mw.icc.iso7816.type.fcp.LifeCycleStatus;
import com.dramevik.mw.icc.iso7816.type.fcp.NumberOfBytesExcludingStructural;
import com.dramevik.mw.icc.iso7816.type.fcp.NumberOfBytesIncludingStructural;
import com.dramevik.mw.icc.iso7816.type.fcp.ProprietarySecurityAttributeData;
import com.dramevik.mw.icc.iso7816.type.fcp.ProprietaryTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.ShortFileIdentifier;
import com.dramevik.mw.icc.util.Constraints;

/**
 * FCP template for record-based elementary files.
 * 
 */
public class RecordEfFcp extends EfFcp {

	/**
	 * The parameter order differs from the EfFcp call, with recordSize and nbRec placed between fd
	 * and fileIdentifier.
	 */
	public RecordEfFcp(
			NumberOfBytesExcludingStructural nbol,
			NumberOfBytesIncludingStructural nboi,
			FileDescriptor fd, Integer recordSize,
			Integer nbRec, FileIdentifier fileIdentifier,
			ProprietaryData pd, ProprietarySecurityAttributeData psad,
			ShortFileIdentifier shortFileIdentifier,
			LifeCycleStatus lifeCycleStatus,
			CompactSecurityAttribute compactSecurityAttribute,
			ProprietaryTemplate proprietaryTemplate )
	{
		// Java requires the superclass call to come first, so the record-size check runs only
		// after EfFcp has taken the common fields.
		super(nbol, nboi, fd, fileIdentifier, pd, psad, shortFileIdentifier, lifeCycleStatus,
				compactSecurityAttribute, proprietaryTemplate );
		// The check is labelled "max record size" and is applied to recordSize only.
		Constraints.checkNotNull(recordSize, "max record size");
	}
}
