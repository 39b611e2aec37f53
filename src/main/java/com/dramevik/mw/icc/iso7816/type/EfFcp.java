/*
 * File control parameters for an elementary file: it forwards the shared FCP elements to
 * FcpTemplate and then requires that the file descriptor not mark a DF.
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

public class EfFcp extends FcpTemplate {

  public EfFcp(NumberOfBytesExcludingStructural numberOfBytesExcludingStructural,
      NumberOfBytesIncludingStructural numberOfBytesIncludingStructural,
      FileDescriptor fileDescriptor, FileIdentifier fileIdentifier, ProprietaryData proprietaryData,
      ProprietarySecurityAttributeData proprietarySecurityAttributeData,
      ShortFileIdentifier shortFileIdentifier, LifeCycleStatus lifeCycleStatus,
      CompactSecurityAttribute compactSecurityAttribute,
      ProprietaryTemplate templateProprietary) {
    // The DF name and EF identifier slots are filled with null because this constructor does not
    // take them. lifeCycleStatus moves up to follow fileIdentifier, matching FcpTemplate's
    // parameter order.
    super(numberOfBytesExcludingStructural, numberOfBytesIncludingStructural, fileDescriptor,
        fileIdentifier, lifeCycleStatus, null, proprietaryData, proprietarySecurityAttributeData,
        null, shortFileIdentifier, compactSecurityAttribute, templateProprietary);
    // Checked after super has run; a null fileDescriptor throws NullPointerException here.
    Constraints.checkFalse(fileDescriptor.isDf(), "DF");
  }
}
