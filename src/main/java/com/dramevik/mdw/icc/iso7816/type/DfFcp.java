/*
 * File control parameters for a dedicated file, built from twelve elements and passed to the
 * FcpTemplate base. The base receives them in a different order from the parameters: the life
 * cycle status moves up to follow the file identifier, ahead of the DF name. After the base is
 * built, the file descriptor must report isDf, or construction fails.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.iso7816.type.fcp.CompactSecurityAttribute;
import com.dramevik.mdw.icc.iso7816.type.fcp.DfName;
import com.dramevik.mdw.icc.iso7816.type.fcp.EfIdentifier;
import com.dramevik.mdw.icc.iso7816.type.fcp.FileDescriptor;
import com.dramevik.mdw.icc.iso7816.type.fcp.FileIdentifier;
import com.dramevik.mdw.icc.iso7816.type.fcp.LifeCycleStatus;
import com.dramevik.mdw.icc.iso7816.type.fcp.NumberOfBytesExcludingStructural;
import com.dramevik.mdw.icc.iso7816.type.fcp.NumberOfBytesIncludingStructural;
import com.dramevik.mdw.icc.iso7816.type.fcp.ProprietarySecurityAttributeData;
import com.dramevik.mdw.icc.iso7816.type.fcp.ProprietaryTemplate;
import com.dramevik.mdw.icc.iso7816.type.fcp.ShortFileIdentifier;

public class DfFcp extends FcpTemplate {
    public DfFcp(
           NumberOfBytesExcludingStructural
               numberOfBytesExcludingStructuralInformation,
           NumberOfBytesIncludingStructural
               numberOfBytesIncludingStructuralInformation,
           FileDescriptor fileDescriptor,
           FileIdentifier fileIdentifier,
           DfName dfName,
           ProprietaryData proprietaryData,
           ProprietarySecurityAttributeData
               proprietarySecurityAttributeData,
           EfIdentifier efIdentifier,
           ShortFileIdentifier shortFileIdentifier,
           LifeCycleStatus lifeCycleStatus,
           CompactSecurityAttribute compactSecurityAttribute,
           ProprietaryTemplate proprietaryTemplate) {
        // This is the order the base receives. lifeCycleStatus is the fifth argument here although
        // it is the tenth parameter, so keep the two lists aligned when changing either.
        super(numberOfBytesExcludingStructuralInformation,
                numberOfBytesIncludingStructuralInformation,
                fileDescriptor,
                fileIdentifier,
                lifeCycleStatus,
                dfName,
                proprietaryData,
                proprietarySecurityAttributeData,
                efIdentifier,
                shortFileIdentifier,
                compactSecurityAttribute,
                proprietaryTemplate);
        // Runs after super because Java requires the super call to come first. A non-DF descriptor
        // throws a RuntimeException with message EF, and a null fileDescriptor that the base
        // accepts fails here with a NullPointerException.
        if (!fileDescriptor.isDf())
            throw new RuntimeException("EF");
    }
}
