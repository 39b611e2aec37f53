/*
 * TIFF compression choices; RAWToTIFF passes the internal ordinal to native code, such as 3 for
 * LZW.
 */
package morpho.rt.imageconvert;

public enum FormatTiff
{
	NONE( 0 ),
	ZLIB( 1 ),
	FAX_G4( 2 ),
	LZW( 3 );
	
	/*** Attributes ***/
	private final int mInternalOrdinal;
	
	
	/*** Constructors ***/
	FormatTiff( final int pOrdinal )
	{
		mInternalOrdinal = pOrdinal;
	}
	
	
	/*** Methods ***/
	int getInternalOrdinal()
	{
		return mInternalOrdinal;
	}
}
