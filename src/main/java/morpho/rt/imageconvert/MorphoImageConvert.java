/*
 * Static façade over the native image library. Each method turns enum arguments into their
 * internal ordinals, wraps byte arrays in a Buffer where needed, and forwards to the matching
 * MorphoImageConvert_JNI call, returning its result or letting its exception pass unchanged.
 * Overloads fill in defaults (image option 0, rotation LI_R_NONE, forceLFF false) and funnel into
 * one native call per operation. loadNativeLibrary has to run before anything that reaches native
 * code. A null enum argument fails with NullPointerException at getInternalOrdinal before any
 * native code runs.
 */
package morpho.rt.imageconvert;

public class MorphoImageConvert
{
	/**
	 * The class has only static members, and this private constructor is never called.
	 */
	private MorphoImageConvert() {  }
	
	
	public static void loadNativeLibrary( final String pName )
	{
		// System.load throws UnsatisfiedLinkError when given a relative name, so callers must pass
		// an absolute path.
		System.load( pName ); /*** Expects the full path of the native library ***/
	}
	
	
	public static Version getVersion()
	{
		final String lVersion = MorphoImageConvert_JNI.getVersion(); /*** Format "X.Y.T.R" ***/
		
		// split takes a regular expression, so the dot is escaped. The first four tokens become
		// the Version integers in order, and the full string is kept as the fifth argument. Fewer
		// than four tokens raise ArrayIndexOutOfBoundsException, and a non-numeric token raises
		// NumberFormatException.
		final String[] lVersTokens = lVersion.split( "\\." );
		
		return new Version( Integer.parseInt( lVersTokens[0] ),
				            Integer.parseInt( lVersTokens[1] ),
			            	Integer.parseInt( lVersTokens[2] ),
			            	Integer.parseInt( lVersTokens[3] ), 
			            	lVersion );
	}
	
	public static byte[] RAWToJPG( final Image pImage, final int pQuality ) throws Exception
	{		
		return MorphoImageConvert_JNI.RAWToJPG( pImage, pQuality );
	}
	
	public static byte[] RAWToJPG_MAXSIZE( final Image pImage, final int pSize ) throws Exception
	{
		return MorphoImageConvert_JNI.RAWToJPG_MAXSIZE( pImage, pSize );
	}
	
	public static byte[] RAWToJPG2000( final Image pImage, final int pCompression ) throws Exception
	{
		return MorphoImageConvert_JNI.RAWToJPG2000( pImage, pCompression );
	}
	
	public static byte[] RAWToJPG2000_FP2( final Image pImage, final boolean pForceTrueCR ) throws Exception
	{
		return MorphoImageConvert_JNI.RAWToJPG2000_FP2( pImage, pForceTrueCR );
	}
	
	public static byte[] RAWToTIFF( final Image[] pImages, final FormatTiff pFormat ) throws Exception
	{
		// All page images go to one native call, with the compression enum reduced to its number;
		// for example, FAX_G4 becomes 2.
		return MorphoImageConvert_JNI.RAWToTIFF( pImages, pFormat.getInternalOrdinal() );
	}
	
	public static byte[] RAWToBMP( final Image pImage ) throws Exception
	{
		return MorphoImageConvert_JNI.RAWToBMP( pImage );
	}
	
	public static byte[] RAWToPNG( final Image pImage, final int pCompression ) throws Exception
	{
		return MorphoImageConvert_JNI.RAWToPNG( pImage, pCompression );
	}
	
	public static byte[] RAWToRAS( final Image pImage ) throws Exception
	{
		return MorphoImageConvert_JNI.RAWToRAS( pImage );
	}
	
	public static byte[] RAWToPNM( final Image pImage ) throws Exception
	{
		return MorphoImageConvert_JNI.RAWToPNM( pImage );
	}
	
	public static byte[] RAWToPGX( final Image pImage ) throws Exception
	{
		return MorphoImageConvert_JNI.RAWToPGX( pImage );
	}
	
	public static byte[] RAWToWSQ( final Image pImage, final float pBitrate, final byte pTransformCode, final byte pVersion )
	                      throws Exception
	{
		return MorphoImageConvert_JNI.RAWToWSQ( pImage, pBitrate, pTransformCode, pVersion );
	}
	
	public static Image RAWToRAW( final Image pImage, final ColorSpace pColorSpace ) throws Exception
	{
		// The default image option is 0, passed through unchanged.
		return RAWToRAW( pImage, pColorSpace, 0 );
	}
	
	public static Image RAWToRAW( final Image pImage, final ColorSpace pColorSpace,
			                          final int pImageOption ) throws Exception
	{
		return MorphoImageConvert_JNI.RAWToRAW( pImage, pColorSpace.getInternalOrdinal(), pImageOption );
	}
	
	public static Image[] ALLTIFFToRAW( final byte[] pInputBuffer, final ColorSpace pSrcColorSpace ) throws Exception
	{
		return MorphoImageConvert_JNI.ALLTIFFToRAW( pInputBuffer, pSrcColorSpace.getInternalOrdinal() );
	}
	
	public static Image UNKNOWNToRAW( final byte[] pInputBuffer, final ColorSpace pSrcColorSpace,
			                              final RotationType pRotation ) throws Exception
	{
		// Both short overloads default pForceLFF to false.
		return UNKNOWNToRAW( pInputBuffer, pSrcColorSpace, pRotation, false );
	}
	
	public static Image UNKNOWNToRAW( final Buffer pInputBuffer, final ColorSpace pSrcColorSpace,
			                              final RotationType pRotation ) throws Exception
	{
		return UNKNOWNToRAW( pInputBuffer, pSrcColorSpace, pRotation, false );
	}
	
	public static Image UNKNOWNToRAW( final byte[] pInputBuffer, final ColorSpace pSrcColorSpace,
			                              final RotationType pRotation, final boolean pForceLFF ) throws Exception
	{		
		// Wrapping a null array produces a Buffer of type UNKNOWN with no storage, and that Buffer
		// is still handed to native code.
		return UNKNOWNToRAW( new Buffer( pInputBuffer ), pSrcColorSpace, pRotation, pForceLFF );
	}
	
	public static Image UNKNOWNToRAW( final Buffer pInputBuffer, final ColorSpace pSrcColorSpace,
			                              final RotationType pRotation, final boolean pForceLFF ) throws Exception
	{		
		// Colour space and rotation both become internal ordinals; for LI_R_NONE, the native side
		// receives 1.
		return MorphoImageConvert_JNI.UNKNOWNToRAW( pInputBuffer, pSrcColorSpace.getInternalOrdinal(),
		                                                          pRotation.getInternalOrdinal(), pForceLFF );
	}
	
	public static Image DoResize( final Image pImage, final int pNewWidth, final int pNewHeight,
			                          final SamplingAlgoType pSamplingAlgo ) throws Exception
	{
		// The sampling algorithm goes by its internal ordinal, so LI_SAT_BILINEAR is sent as 2;
		// the new width and height are passed as given.
		return MorphoImageConvert_JNI.DoResize( pImage, pNewWidth, pNewHeight, pSamplingAlgo.getInternalOrdinal() );
	}
	
	public static Image DoRotation( final Image pImage, final RotationType pRotation ) throws Exception
	{
		return MorphoImageConvert_JNI.DoRotation( pImage, pRotation.getInternalOrdinal() );
	}
	
	public static Image DoFreeRotation( final Image pImage, final float pTheta, final SamplingAlgoType pSamplingAlgo ) throws Exception
	{
		return MorphoImageConvert_JNI.DoFreeRotation( pImage, pTheta, pSamplingAlgo.getInternalOrdinal() );
	}
	
	public static Image DoCrop( final Image pImage, final int pX1, final int pY1,
		                            final int pNewWidth, final int pNewHeight ) throws Exception
	{		
		// The crop origin and size go through unchanged to the native call.
		return MorphoImageConvert_JNI.DoCrop( pImage, pX1, pY1, pNewWidth, pNewHeight );
	}
	
	public static Image DoRotCrop( final Image pImage,
			                           final int  pCentreX,
			                           final int  pCentreY,
			                           final int  pRectWidth,
			                           final int  pRectHeight,
			                           final float pTheta,
			                           final SamplingAlgoType pSamplingAlgo ) throws Exception
	{
		// The centre, rectangle size and angle pass through as given; only the sampling enum is
		// converted.
		return MorphoImageConvert_JNI.DoRotCrop( pImage, pCentreX, pCentreY, pRectWidth, pRectHeight,
				                                      pTheta, pSamplingAlgo.getInternalOrdinal() );
	}
	
	public static Image DoFlip( final Image pImage, final FlipType pFlip ) throws Exception
	{
		return MorphoImageConvert_JNI.DoFlip( pImage, pFlip.getInternalOrdinal() );
	}
	
	public static ImageFormatType GetImageFormat( final byte[] pBuffer ) throws Exception
	{
		// Finds the format by running the full info query with no rotation, then keeps only the
		// image type.
		return GetImageInfo( pBuffer ).getImageType();
	}
	
	public static ImageFormatType GetImageFormat( final Buffer pBuffer ) throws Exception
	{
		return GetImageInfo( pBuffer ).getImageType();
	}
	
	public static ImageInfos GetImageInfo( final byte[] pBuffer ) throws Exception
	{
		// Defaults the rotation to LI_R_NONE. The byte[] path then runs through
		// GetImageInfo(byte[], rotation) and GetImageInfo(Buffer, rotation) to reach native code.
		return GetImageInfo( pBuffer, RotationType.LI_R_NONE );
	}
	
	public static ImageInfos GetImageInfo( final byte[] pBuffer, final RotationType pDMIRotation ) throws Exception
	{		
		return GetImageInfo( new Buffer( pBuffer ), pDMIRotation );
	}
	
	public static ImageInfos GetImageInfo( final Buffer pBuffer ) throws Exception
	{
		return GetImageInfo( pBuffer, RotationType.LI_R_NONE );
	}
	
	public static ImageInfos GetImageInfo( final Buffer pBuffer, final RotationType pDMIRotation ) throws Exception
	{
		// Every GetImageInfo and GetImageFormat overload ends here, and this is the only place the
		// rotation enum is converted.
		return MorphoImageConvert_JNI.GetImageInfo( pBuffer, pDMIRotation.getInternalOrdinal() );
	}
}
