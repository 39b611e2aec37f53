package com.dramevik.mdw.acr;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry of application directories (ADF)
 */
public class AdfRegistry {

    private static final Logger log = LoggerFactory.getLogger(AdfRegistry.class);

    /**
     * List of mapped ADFs available on smart card
     */
    private Map<String, AccessRule> adfs;

    /**
     * List of EF Directories available on smart card
     */
    private Map<String, EfDirectory> efDirectories;

    public AdfRegistry() {
        this.adfs = new HashMap<>();
        this.efDirectories = new HashMap<>();
    }

    /**
     * Register a new directory to ADF
     *
     * @param adf directory
     * @return adf added to the list if operation added correctly otherwise warning will be given
     * and adf already present in list will be returned
     */
    public final AccessRule register(AccessRule adf) {
        // Duplicates are detected by comparing operations, not by map key, so a second rule with
        // the same operation but a different description is still rejected and the first one is
        // returned.
        AccessRule entry = null;
        for (Map.Entry<String, AccessRule> adfEntry : adfs.entrySet()) {
            if (adf.getOperation().equals(adfEntry.getValue().getOperation())) {
                log.warn("Application directory (ADF) \"" + adf.getDescription() + "\" already exists");
                entry = adfEntry.getValue();
                break;
            }
        }
        if (entry == null) {
            // EF directories are tracked in both maps under the same description, so clear() must
            // empty both to keep them in step.
            if (adf instanceof EfDirectory) {
                efDirectories.put(adf.getDescription(), (EfDirectory) adf);
            }
            // Two rules with different operations but the same description overwrite each other
            // here, and the newer one is returned.
            adfs.put(adf.getDescription(), adf);
            entry = adfs.get(adf.getDescription());
        }
        return entry;
    }

    /**
     * Clear list of mapped ADFs and EF Directories
     */
    public final void clear() {
        efDirectories.clear();
        adfs.clear();
    }

    /**
     * @return list of mapped ADFs
     */
    public final Map<String, AccessRule> getAdfs() {
        // The live map is returned, so callers that change it change the registry.
        return adfs;
    }

    /**
     * @return list of mapped EF Directories
     */
    public final Map<String, EfDirectory> getEfDirectories() {
        return efDirectories;
    }

    /** The same map as getAdfs. */
    public final Map<String, AccessRule> getApplicationMap() {
        return adfs;
    }

    /** The same map as getAdfs. */
    public final Map<String, AccessRule> getAdfMap() {
        return adfs;
    }

    /** The same map as getEfDirectories. */
    public final Map<String, EfDirectory> getCardDirectory() {
        return efDirectories;
    }
}
