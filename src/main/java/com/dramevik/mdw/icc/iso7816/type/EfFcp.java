/*
 * Builds file control parameters for an elementary file. The given elements go to FcpTemplate's
 * varargs element constructor, with null in the DF name and extension EF slots. Construction then
 * refuses any descriptor whose isDf() is true.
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

public class EfFcp extends FcpTemplate {
    public EfFcp(
        NumberOfBytesExcludingStructural excludingStructural,
        NumberOfBytesIncludingStructural includingStructural,
        FileDescriptor descriptor,
        FileIdentifier identifier,
        ProprietaryData proprietaryData,
        ProprietarySecurityAttributeData securityAttributeData,
        ShortFileIdentifier shortFileIdentifier,
        LifeCycleStatus status,
        CompactSecurityAttribute attribute,
        ProprietaryTemplate template
    ) {
        // Elements are passed in the order written here, with life cycle status ahead of the
        // proprietary data, not in parameter order.
        super(excludingStructural, includingStructural, descriptor,
              identifier, status,
              null,
              proprietaryData, securityAttributeData, null,
              shortFileIdentifier, attribute,
              template);
        // The check runs only after the superclass is built, so a descriptor reporting isDf()
        // still fails construction with a RuntimeException("DF").
        if (descriptor.isDf()) throw new RuntimeException("DF");
    }
}
