/*
 * Template describing one card application: a mandatory identifier plus optional label, command,
 * discretionary data, discretionary template, file reference and URL. Parsing looks up each nested
 * tag in the static factory map to choose the class to build. The getters retrieve those instances
 * by class, so a tag and the class registered for it must agree.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;

import java.util.HashMap;

public class ApplicationTemplate
    extends Template
{
    public static final BerTag TAG = new BerTag( 0x61 );

    public static DataElementFactory elementFactory;
    static
    {
        // Registers seven child tags. The 4F and 50 entries equal the TAG constants of Aid and
        // ApplicationLabel, so a parsed 4F child becomes an Aid that getAid can find.
        HashMap map = new HashMap();
        map.put( new BerTag( 0x4F ), Aid.class );
        map.put( new BerTag( 0x50 ), ApplicationLabel.class );
        map.put( new BerTag( 0x52 ), CommandToPerform.class );
        map.put( new BerTag( 0x53 ), DiscretionaryData.class );
        map.put( new BerTag( 0x73 ), DiscretionaryTemplate.class );
        map.put( new BerTag( 0x51 ), FileReference.class );
        map.put( new BerTag( 0x5F50 ), UniformRessourceLocator.class );
        elementFactory = new MapDataElementFactory( map );
    }

    public ApplicationTemplate(
        Aid aid,
        ApplicationLabel label,
        CommandToPerform command,
        DiscretionaryData discretionaryData,
        DiscretionaryTemplate discretionaryTemplate,
        FileReference fileref,
        UniformRessourceLocator url )
    {
        // Children go to the superclass in this order: identifier, label, command, discretionary
        // data, discretionary template, file reference, URL.
        super( TAG, aid, label, command, discretionaryData, discretionaryTemplate, fileref, url );
    }

    public ApplicationTemplate( byte[] data, int pos, int len )
    {
        super( TAG, data, pos, len );
    }

    public Aid getAid()
    {
        // The only getter here that uses the mandatory lookup; the builder class also refuses to
        // build without an identifier.
        return getMandatoryElement( Aid.class);
    }

    public CommandToPerform getCommandToPerform()
    {
        return getOptionalElement( CommandToPerform.class );
    }

    public DiscretionaryData getDiscretionaryData()
    {
        return getOptionalElement( DiscretionaryData.class );
    }

    public DiscretionaryTemplate getDiscretionaryTemplate()
    {
        return getOptionalElement( DiscretionaryTemplate.class );
    }

    public DataElementFactory getElementFactory()
    {
        return elementFactory;
    }

    public FileReference getFileReference()
    {
        return getOptionalElement( FileReference.class );
    }

    public ApplicationLabel getLabel()
    {
        return getOptionalElement( ApplicationLabel.class );
    }

    public UniformRessourceLocator getUrl()
    {
        return getOptionalElement( UniformRessourceLocator.class );
    }
}
