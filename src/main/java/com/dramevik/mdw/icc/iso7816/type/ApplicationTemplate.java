/*
 * Template under tag 61 that describes one application: its identifier, label, command,
 * discretionary data, discretionary template, file reference and URL. The seven-element
 * constructor passes the children to the Template base in that order. Parsing maps each child tag
 * to its class through a map built once at class load. The identifier getter uses
 * getMandatoryElement and every other getter uses getOptionalElement, so the identifier is the
 * only child the getters require.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.HashMap;
import java.util.Map;

public class ApplicationTemplate extends Template {
    public static final Tag tag = new Tag(0x61);

    /**
     * Shared by all instances and returned by getElementFactory so the Template base can decode
     * children.
     */
    private static ElementDecoder tagClasses;
    static {
        Map<Tag, Class <? extends DataElement>> tagClasses = new
            HashMap<Tag, Class <? extends DataElement>>();
        tagClasses.put(Aid.tag, Aid.class);
        // Tags 50 and 52 are written out here because ApplicationLabel and CommandToPerform keep
        // their tag fields private; a change to either class's tag must be repeated here.
        tagClasses.put(new Tag(0x50), ApplicationLabel.class);
        tagClasses.put(new Tag(0x52), CommandToPerform.class);
        tagClasses.put(DiscretionaryData.tag, DiscretionaryData.class);
        tagClasses.put(DiscretionaryTemplate.tag, DiscretionaryTemplate.class);
        tagClasses.put(FileReference.tag, FileReference.class);
        tagClasses.put(UniformRessourceLocator.TAG,
                UniformRessourceLocator.class);
        // Every class listed must have the slice constructor (data, index, length) that the other
        // element classes in this package provide.
        ApplicationTemplate.tagClasses = new MapElementDecoder(tagClasses);
    }

    public ApplicationTemplate(
           Aid aid,
           ApplicationLabel label,
           CommandToPerform command,
           DiscretionaryData discretionaryData,
           DiscretionaryTemplate discretionaryTemplate,
           FileReference fileReference,
           UniformRessourceLocator url) {
        super(tag, aid, label, command, discretionaryData,
                discretionaryTemplate, fileReference, url);
    }

    public ApplicationTemplate(
           byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }

    @Override
    protected final ElementDecoder getElementFactory() {
        return tagClasses; 
    }

    public Aid getAid() {
        return getMandatoryElement(Aid.class);
    }

    public CommandToPerform getCommandToPerform() {
        return getOptionalElement(CommandToPerform.class);
    }

    public DiscretionaryData getDiscretionaryData() {
        return getOptionalElement(DiscretionaryData.class);
    }

    public DiscretionaryTemplate getDiscretionaryTemplate() {
        return getOptionalElement(DiscretionaryTemplate.class);
    }

    public FileReference getFileReference() {
        return getOptionalElement(FileReference.class);
    }

    public ApplicationLabel getLabel() {
        return getOptionalElement(ApplicationLabel.class);
    }

    public UniformRessourceLocator getUrl() {
        return getOptionalElement(UniformRessourceLocator.class);
    }
}
