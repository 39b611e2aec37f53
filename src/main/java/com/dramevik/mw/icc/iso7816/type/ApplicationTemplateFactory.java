/*
 * Mutable builder that collects the parts of an application template through setters or public
 * fields, then turns them into one template with make. Only the identifier must be set; every
 * other part may stay null.
 */
package com.dramevik.mw.icc.iso7816.type;

public class ApplicationTemplateFactory
{
    public Aid aid;
    public ApplicationLabel label;
    public CommandToPerform command;
    public DiscretionaryData discData;
    public DiscretionaryTemplate discTemplate;
    public FileReference fileRef;
    public UniformRessourceLocator url;

    /**
     * Throws a RuntimeException with message "AID" before building if no identifier is set. Each
     * call creates a new template from the current fields, so the builder can be reused.
     */
    public ApplicationTemplate make()
    {
        if( aid == null ) {
            throw new RuntimeException( "AID" );
        }
        return new ApplicationTemplate( aid, label, command, discData, discTemplate, fileRef, url );
    }

    public void setAid( Aid aid )
    {
        this.aid = aid;
    }

    public void setCommandToPerform( CommandToPerform command )
    {
        this.command = command;
    }

    public void setDiscretionaryData( DiscretionaryData discData )
    {
        this.discData = discData;
    }

    public void setDiscretionaryTemplatel( DiscretionaryTemplate discTmpl )
    {
        discTemplate = discTmpl;
    }

    public void setFileReference( FileReference fileRef )
    {
        this.fileRef = fileRef;
    }

    public void setLabel( ApplicationLabel label )
    {
        this.label = label;
    }

    public void setUrl( UniformRessourceLocator url )
    {
        this.url = url;
    }

}
