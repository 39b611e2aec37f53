package morpho.rt.imageconvert;

/**
 * The internal ordinals are the format codes reported by native code; -1 means unknown.
 */
public enum ImageFormatType
{
	LI_IF_UNKNOW     ( -1 ),                /**< Unknow image type. */
	LI_IF_RAW        (  0 ),                /**< Raw in memory bitmap. */
	LI_IF_BMP        (  1 ),                /**< Bmp image type. */
	LI_IF_JPG        (  2 ),                /**< Jpg image type. */
	LI_IF_JPG2000    (  3 ),                /**< JPEG 2000 image type. */
	LI_IF_JPG2000_FP (  4 ),                /**< JPEG 2000 FP2 image type. */
	LI_IF_PNG        (  5 ),                /**< Png image type. */
	LI_IF_GIF        (  6 ),                /**< Gif image type. */
	LI_IF_TIFF       (  7 ),                /**< Tiff image type. */
	LI_IF_PNM        (  8 ),                /**< Pnm image type. */
	LI_IF_WSQ        (  9 ),                /**< Wsq image type. */
	LI_IF_RAS        ( 10 ),                /**< Ras image type. */
	LI_IF_PGX        ( 11 );                /**< Pgx image type. */
	
	/*** Attributes ***/
	private final int mInternalOrdinal;


	/*** Constructors ***/
	ImageFormatType( final int pOrdinal )
	{
		mInternalOrdinal = pOrdinal;
	}


	/*** Methods ***/
	static ImageFormatType fromInternalOrdinal( final int pOrdinal )
	{
		for ( ImageFormatType value : values() )
		{
			if ( value.getInternalOrdinal() == pOrdinal )
			{
				return value;
			}
		}
		// Returns null rather than LI_IF_UNKNOW for an unrecognised code.
		return null;
	}

	int getInternalOrdinal()
	{
		return mInternalOrdinal;
	}
}
