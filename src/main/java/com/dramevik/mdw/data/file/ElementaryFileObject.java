/*
 * Wraps one ElementaryFile spec and reads that file's bytes from the card lazily. The first
 * getData call selects the application KnownAids.fifthAid, reads the file by its efid and caches
 * the bytes for later calls.
 */
package com.dramevik.mdw.data.file;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.card.KnownAids;
import com.dramevik.mdw.data.DataObject;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.file.ElementaryFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElementaryFileObject extends DataObject {

    private static final Logger log = LoggerFactory.getLogger(ElementaryFileObject.class);

    private ElementaryFile fileSpec;
    /**
     * An empty array doubles as the not-yet-read marker, so a file whose content is empty is read
     * again on every call.
     */
    private byte[] data = new byte[0];

    public ElementaryFileObject(ElementaryFile fileSpec, CardApi source) {
        super(fileSpec.name, source);
        this.fileSpec = fileSpec;
    }

    @Override
    public final byte[] getData() {
        if (data.length == 0) {
            try {
                // The application is selected before each read. On a GenericServiceException from
                // either step, the error is logged and the empty array is returned, so the next
                // call tries again.
                source.selectAid(KnownAids.fifthAid);
                data = source.readFile(fileSpec.efid);
            } catch (GenericServiceException e) {
                log.error("An exception occurred", e);
            }
        }
        return data;
    }

    public final ElementaryFile getFileSpec() {
        return this.fileSpec;
    }

}
