/*
 * Pixel layouts, each tagged with an internal ordinal equal to its declaration position, so Y8 is
 * 0 and A8Y8 is 9. fromInternalOrdinal scans them linearly and returns null for an unmatched
 * number such as 10.
 */
package morpho.rt.imageconvert;

public enum ColorSpace
{
	Y8( 0 ),
	Y16LE( 1 ),
	BGR24( 2 ),
	RGB24( 3 ),
	RGBA32( 4 ),
	NV12( 5 ),
	NV21( 6 ),
	YUV444( 7 ),
	AYUV444( 8 ),
	A8Y8( 9 );

	/*** Attributes ***/
	private final int mInternalOrdinal;


	/*** Constructors ***/
	ColorSpace( final int pOrdinal )
	{
		mInternalOrdinal = pOrdinal;
	}


	/*** Methods ***/
	static ColorSpace fromInternalOrdinal( final int pOrdinal )
	{
		for ( ColorSpace e : ColorSpace.values() )
		{
			if ( e.getInternalOrdinal() == pOrdinal )
			{
				return e;
			}
		}
		return null;
	}

	int getInternalOrdinal()
	{
		return mInternalOrdinal;
	}
}
