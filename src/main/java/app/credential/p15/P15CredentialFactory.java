/*
 * Turns a list of authentication object choices into credentials for one application owner,
 * keeping the input order. A password choice becomes a password credential. A biometric choice
 * becomes a subtype credential when it carries template attributes, otherwise an information-group
 * credential when it carries a bit group; if it has neither, it is logged and skipped. Choices
 * with neither a password nor a biometric template are dropped without a log.
 */
package app.credential.p15;

import access.control.ApplicationDiscovery;
import app.asn1.model.AuthObjectChoice;
import app.credential.CredentialInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class P15CredentialFactory
{
    public static final Logger LOG = LoggerFactory.getLogger( P15CredentialFactory.class );

		public static final List<CredentialInfo> createCredentials( List<AuthObjectChoice> auth_choices, ApplicationDiscovery authOwner )
    {
			List<CredentialInfo> credentials = new ArrayList<>();
			
	    for( AuthObjectChoice auth_choice : auth_choices )
	    {
		    // A choice that sets both a password and a biometric template is treated as a
		    // password.
		    if( auth_choice.password != null ){
					credentials.add( new P15PasswordCredential( auth_choice.password, authOwner ) );
				}
				else if( auth_choice.biometricTemplate != null )
				{
					if( auth_choice.biometricTemplate.typeAttributes.biometricTemplateAttributes != null )
				    credentials.add( new P15BiometricSubtypeCredential( auth_choice.biometricTemplate, authOwner ) );
					else if( auth_choice.biometricTemplate.typeAttributes.bitGroup != null ) // Biometric Information Template Group
						credentials.add( new P15BiometricInfoCredential( auth_choice.biometricTemplate,  authOwner ) );
					else
						LOG.warn( "Biometric Information Template is not yet implemented" );
				}
	    }
	    
	    // An empty input list gives an empty list.
	    return credentials;
    }
}
