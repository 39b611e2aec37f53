/*
 * Selects which storage a Buffer uses. Each constant carries an internal ordinal, and
 * fromInternalOrdinal returns null when no constant has the given number.
 */
package morpho.rt.imageconvert;

public enum BufferType
{
	UNKNOWN( -1 ),
	BYTE_ARRAY( 0 ),
	NIO_BYTE_BUFFER( 1 );
	
	/*** Attributes ***/
	private final int mInternalOrdinal;


	/*** Constructors ***/
	BufferType( final int pOrdinal )
	{
		mInternalOrdinal = pOrdinal;
	}


	/*** Methods ***/
	static BufferType fromInternalOrdinal( final int pOrdinal )
	{
		for ( BufferType value : values() )
		{
			if ( value.getInternalOrdinal() == pOrdinal )
			{
				return value;
			}
		}
		return null;
	}

	int getInternalOrdinal()
	{
		return mInternalOrdinal;
	}
}
