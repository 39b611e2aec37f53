/*
 * Turns a grey Image into at most one face template through the native extractor of the MorphoLite
 * that created it.
 */
package com.jalravik.rt.MorphoLite;

import java.util.Collections;
import java.util.List;

/**
 * Makes the face templates of a picture.
 */
public class FaceExtractor {
    private MorphoLite lite;

    FaceExtractor(MorphoLite lite) {
        this.lite = lite;
    }

    public List<FaceTemplate> extract(int location, Image image) throws MorphoLiteException {
        if (lite == null) {
            // After delete, extraction stops here and never reaches the native library.
            throw new MorphoLiteException("Extractor deleted");
        }
        // A null result from the native call means there is no template, which is returned as an
        // empty list rather than as an error.
        byte[] template = MorphoLite.extract(lite.handle(), image.buffer, image.width, image.height, MorphoLite.FACE);
        if (template == null) {
            return Collections.emptyList();
        }
        lite.log(LogLevel.DEBUG, "face template of " + template.length + " bytes");
        return Collections.singletonList(new FaceTemplate(template));
    }

    public void delete() {
        lite = null;
    }
}
