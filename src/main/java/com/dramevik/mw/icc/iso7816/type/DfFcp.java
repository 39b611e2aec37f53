/*
 * File control parameters for a dedicated file: it takes every FCP element, hands them all to
 * FcpTemplate and then requires the file descriptor to mark a DF. Unlike EfFcp, it accepts a DF
 * name and an EF identifier.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.iso7816.type.fcp.CompactSecurityAttribute;
import com.dramevik.mw.icc.iso7816.type.fcp.DfName;
import com.dramevik.mw.icc.iso7816.type.fcp.EfIdentifier;
import com.dramevik.mw.icc.iso7816.type.fcp.FileDescriptor;
import com.dramevik.mw.icc.iso7816.type.fcp.FileIdentifier;
import com.dramevik.mw.icc.iso7816.type.fcp.LifeCycleStatus;
import com.dramevik.mw.icc.iso7816.type.fcp.NumberOfBytesExcludingStructural;
import com.dramevik.mw.icc.iso7816.type.fcp.NumberOfBytesIncludingStructural;
import com.dramevik.mw.icc.iso7816.type.fcp.ProprietarySecurityAttributeData;
import com.dramevik.mw.icc.iso7816.type.fcp.ProprietaryTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.ShortFileIdentifier;
import com.dramevik.mw.icc.util.Constraints;

public class DfFcp extends FcpTemplate {

  public DfFcp(NumberOfBytesExcludingStructural numberOfBytesExcludingStructural,
      NumberOfBytesIncludingStructural numberOfBytesIncludingStructural,
      FileDescriptor fileDescriptor, FileIdentifier fileIdentifier, DfName dfName,
      ProprietaryData proprietaryData,
      ProprietarySecurityAttributeData proprietarySecurityAttributeData,
      EfIdentifier efIdentifier, ShortFileIdentifier shortFileIdentifier,
      LifeCycleStatus lifeCycleStatus, CompactSecurityAttribute compactSecurityAttribute,
      ProprietaryTemplate templateProprietary) {
    // FcpTemplate takes lifeCycleStatus right after fileIdentifier and before dfName, so this
    // argument order differs from this constructor's own parameter order.
    super(numberOfBytesExcludingStructural, numberOfBytesIncludingStructural,
        fileDescriptor, fileIdentifier, lifeCycleStatus, dfName, proprietaryData,
        proprietarySecurityAttributeData, efIdentifier, shortFileIdentifier,
        compactSecurityAttribute, templateProprietary);
    // This runs after super, so the template is already built when the check is made. A null
    // fileDescriptor throws NullPointerException at this call.
    Constraints.checkTrue(fileDescriptor.isDf(), "EF");
  }
}
