/*
 * Holds the label, id, type and local and user flags that every credential shares, and answers the
 * CredentialInfo getters from them; getDisplayName is left to subclasses. The getters are final,
 * but the fields are public, so subclass constructors overwrite id, local and user after calling
 * this constructor. equals and hashCode use the same five fields, so equal objects hash alike.
 */
package app.credential;

abstract public class AbstractCredential implements CredentialInfo
{
	/** Local authentication object  */
	public boolean local;
	/** User password, never an administrative password    */
	public boolean user;
	
	public String label;
	public CredentialType type;//  Password, Biometric
	public byte id;

	public AbstractCredential( String label, byte id, CredentialType type, boolean bLocal, boolean bUser )
	{
		local = bLocal;
		user = bUser;
		this.label = label;
		this.type = type;
		this.id = id;
	}

	
	@Override
	public final CredentialType getType(){ return type; }
	
	@Override
	public final byte getId(){ return id; }
	
	@Override
	public final String getLabel(){ return label; }
	
	@Override
	public final boolean isLocal() { return local; }
	
	@Override
	public final boolean isUser(){ return user; }	
	
	@Override
	public String toString()
	{
		return "Credential [mId=" + id + ", label=" + label + ", bLocal=" + local + ", bUser=" + user + ", type="
				+ type + "]";
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + ( local ? 1231 : 1237 );
		result = prime * result + ( user ? 1231 : 1237 );
		result = prime * result + ( ( label == null ) ? 0 : label.hashCode() );
		// The byte id widens with its sign, so an id of 0x80 adds -128.
		result = prime * result + id;
		result = prime * result + ( ( type == null ) ? 0 : type.hashCode() );
		
		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if( this == obj )
			return true;
		if( obj == null )
			return false;
		// Because the exact classes are compared, a credential never equals an instance of another
		// subclass, even when all fields match.
		if( getClass() != obj.getClass() )
			return false;
		AbstractCredential other = ( AbstractCredential ) obj;
		if( local != other.local )
			return false;
		if( user != other.user )
			return false;
		if( label == null )
		{
			if( other.label != null )
				return false;
		}
		else if( !label.equals( other.label ) )
			return false;
		if( id != other.id )
			return false;
		// CredentialType is an enum, so comparing references is enough.
		if( type != other.type )
			return false;
		
		return true;
	}
	
}
