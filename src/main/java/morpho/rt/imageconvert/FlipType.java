/*
 * Flip directions; DoFlip passes the internal ordinal to native code, for example 3 for LI_F_BOTH.
 */
package morpho.rt.imageconvert;

public enum FlipType
{
	LI_F_NONE( 0 ),
	LI_F_VERTICAL( 1 ),
	LI_F_HORIZONTAL( 2 ),
	LI_F_BOTH( 3 );
	
	/*** Attributes ***/
	private final int mInternalOrdinal;
	
	
	/*** Constructors ***/
	FlipType( final int pOrdinal )
	{
		mInternalOrdinal = pOrdinal;
	}
	
	
	/*** Methods ***/
	int getInternalOrdinal()
	{
		return mInternalOrdinal;
	}
}
