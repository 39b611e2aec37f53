package com.dramevik.mdw.data.security;

import com.dramevik.mdw.acr.AccessControlMaps;
import com.dramevik.mdw.acr.EfDirectory;
import com.dramevik.mdw.acr.FileCommandType;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.data.DataObject;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.security.p15.P15DataContainer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Security file described by a P15 descriptor, with its access conditions computed once when it is
 * constructed.
 */
public final class SecurityData extends DataObject {

    private static final Logger log = LoggerFactory.getLogger(SecurityData.class);

    private P15DataContainer descriptor;
    private EfDirectory fileInfo;
    private Map<FileCommandType, Set<Credential>> accessMap;
    private byte[] data = new byte[0];

    public SecurityData(P15DataContainer desc, EfDirectory fileInfo) {
        super(desc.getName(), fileInfo.getCardApi());
        this.descriptor = desc;
        this.fileInfo = fileInfo;
        // The map is built from the descriptor and the card profile at construction, so profile
        // changes made later are not reflected.
        this.accessMap = AccessControlMaps.buildFileAcrMap(desc, fileInfo.getCardApi().getCardProfile());
    }

    @Override
    public final byte[] getData() {
        // Same lazy read as the other data objects: an empty result, whether from failure or a
        // genuinely empty file, triggers a reread next time.
        if (data.length == 0) {
            try {
                source.selectAid(fileInfo.getAid());
                data = source.readFile(descriptor.getEfId());
            } catch (GenericServiceException e) {
                log.error("An exception occurred", e);
            }
        }
        return data;
    }

    /** The same as getAccessConditions. */
    public final Map<FileCommandType, Set<Credential>> getAccessMap() {
        return getAccessConditions();
    }

    public final Map<FileCommandType, Set<Credential>> getAccessConditions() {

        // Returns a copy so callers cannot alter the stored map; the Set values inside are still
        // shared.
        return new EnumMap<>(this.accessMap);
    }

}
