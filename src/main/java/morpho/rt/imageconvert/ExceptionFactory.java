package morpho.rt.imageconvert;

/**
 * Maps native error codes onto Java throwables for this package.
 */
final class ExceptionFactory
{
	/*** Attributes ***/
	static final int LI_NO_ERROR              =   0;   /**< Successful operation. */
	static final int LI_GENERIC_ERROR         =   1;   /**< Generic error. */
	static final int LI_MALFORMED_IMAGE_ERROR =   2;   /**< Malformed image error. */
	static final int LI_FORMAT_ERROR          =   3;   /**< Format error. */
	static final int LI_BUFFER_ERROR          =   4;   /**< Buffer error. */
	static final int LI_MEMORY_ERROR          =   5;   /**< Memory error. */
	static final int LI_BUFFER_SIZE_ERROR     =   6;   /**< Buffer size error. */
	static final int LI_INVALID_PARAMETERS    =   7;   /**< Invalid parameters. */
	static final int LI_UNKNOW_FORMAT         =   8;   /**< Unknow format. */
	static final int LI_CONVERT_ERROR         =   9;   /**< Convert error. */
	static final int LI_INVALID_COLORSPACE    =  10;   /**< Invalid ColorSpace. */
	static final int LI_ALLOCATOR_ERROR       =  11;   /**< Allocator error. */
	private static final int LI_CORRUPTED_IMAGE_ERROR       =  4242;   /**< Image data corrupted. */
	
	
	/*** Constructors ***/
	private ExceptionFactory() { }

	
	/*** Methods ***/
	/** Throw exceptions according to error code
	 * @param pErrorCode Error code
	 * @param pImage Image attached to the exception when the image data is corrupted
	 * @throws Exception Exception matching the given error code, if it is not LI_NO_ERROR
	 */
	static void throwException( final int pErrorCode, final Image pImage ) throws Exception
	{		
		// LI_NO_ERROR returns normally. Every other code throws, even codes with no dedicated
		// case.
		if ( pErrorCode != LI_NO_ERROR )
		{
			if ( pErrorCode == LI_MALFORMED_IMAGE_ERROR )
			{
				throw new Exception( pErrorCode, "Malformed image buffer." );
			}
			else if ( pErrorCode == LI_MEMORY_ERROR )
			{
				// A memory error becomes a JVM Error, which is unchecked and not caught as this
				// package's Exception.
				throw new OutOfMemoryError();
			}
			else if ( pErrorCode == LI_INVALID_PARAMETERS )
			{
				// BadParametersException and CorruptedImageException come from the error code
				// alone, so their own error codes are not set here.
				throw new BadParametersException( "Invalid parameters" );
			}
			else if ( pErrorCode == LI_ALLOCATOR_ERROR )
			{
				throw new Exception( pErrorCode, "Allocator error. Please report to MorphoImageConvert team, this shall never happen." );
			}
			else if ( pErrorCode == LI_CORRUPTED_IMAGE_ERROR )
			{
				throw new CorruptedImageException( "Image corrupted", pImage );
			}
			else
			{
				// Codes with no dedicated case, such as format or convert errors, keep their
				// numeric value but get a generic message.
				throw new Exception( pErrorCode, "Unknown error" );
			}
		}
	}
}
