/*
 * Turns a grey Image into at most one finger template through the native extractor of its
 * MorphoLite.
 */
package com.jalravik.rt.MorphoLite;

import java.util.Collections;
import java.util.List;

/**
 * Makes the finger templates of a picture, in the given template format.
 */
public class MinutiaeExtractor {
    private MorphoLite lite;

    MinutiaeExtractor(MorphoLite lite) {
        this.lite = lite;
    }

    public List<Template> extract(Image image, int format) throws MorphoLiteException {
        if (lite == null) {
            throw new MorphoLiteException("Extractor deleted");
        }
        byte[] buffer = MorphoLite.extract(lite.handle(), image.buffer, image.width, image.height, MorphoLite.FINGER);
        // Null from the native call means there is no template, so an empty list is returned.
        if (buffer == null) {
            return Collections.emptyList();
        }
        Template template = new Template(MorphoLite.FINGER, null);
        // The format is used only when setting the built template; the native extraction does not
        // receive it.
        template.set(buffer, format);
        return Collections.singletonList(template);
    }

    public void delete() {
        lite = null;
    }
}
