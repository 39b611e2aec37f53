/*
 * Declares the native entry points that MorphoImageConvert forwards to. Their bodies live in the
 * library loaded through System.load, so calling any of them before loading raises
 * UnsatisfiedLinkError. Each int parameter that names a mode (colour space, rotation, sampling,
 * flip or TIFF format) carries an enum's internal ordinal. The declared Exception is this
 * package's class, because a same-package type shadows the implicit java.lang import.
 */
package morpho.rt.imageconvert;

public class MorphoImageConvert_JNI
{
	/*** Methods ***/
	public static final native String getVersion();
	
	/**
	 * The encoders from here through RAWToWSQ take a raw Image and return the result as a byte
	 * array.
	 */
	public static final native byte[] RAWToJPG( final Image pImage,
                                                final int   pQuality )
                                       throws Exception;
	
	public static final native byte[] RAWToJPG_MAXSIZE( final Image pImage,
			                                            final int   pSize )
                                               throws Exception;
	
	public static final native byte[] RAWToJPG2000( final Image pImage,
			                                        final int   pCompression )
                                          throws Exception;
	
	public static final native byte[] RAWToJPG2000_FP2( final Image   pImage,
			                                            final boolean pForceTrueCR )
                                              throws Exception;
	
	/**
	 * Takes every image in one array and returns a single byte array; pFormatTiff is a FormatTiff
	 * ordinal from 0 to 3.
	 */
	public static final native byte[] RAWToTIFF( final Image[]  pImages,
			                                     final int     pFormatTiff )
                                       throws Exception;
	
	public static final native byte[] RAWToBMP( final Image pImage )
                                          throws Exception;
	
	public static final native byte[] RAWToPNG( final Image pImage,
			                                    final int   pCompression )
                                      throws Exception;
	
	public static final native byte[] RAWToRAS( final Image pImage )
                                           throws Exception;
	
	public static final native byte[] RAWToPNM( final Image pImage )
                                           throws Exception;
	
	public static final native byte[] RAWToPGX( final Image pImage )
                                           throws Exception;
	
	/**
	 * pTransformCode and pVersion are single bytes forwarded unchanged from RAWToWSQ.
	 */
	public static final native byte[] RAWToWSQ( final Image pImage,
			                                    final float pBitrate,
			                                    final byte  pTransformCode,
			                                    final byte  pVersion )
                                       throws Exception;
	
	/**
	 * pDstColorspace is a ColorSpace ordinal from 0 to 9; the façade passes 0 as pImageOption by
	 * default.
	 */
	public static final native Image RAWToRAW( final Image pImage,
			                                   final int   pDstColorspace,
			                                   final int   pImageOption )
                                    throws Exception;
	
	/**
	 * Returns an array of Images from a single input buffer; pSrcColorSpace is a ColorSpace
	 * ordinal.
	 */
	public static final native Image[] ALLTIFFToRAW( final byte[] pInputBuffer,
			                                         final int  pSrcColorSpace )
                                                     throws Exception;
	
	/**
	 * The only declaration that also lists CorruptedImageException. Taking a Buffer lets NIO and
	 * byte-array inputs share one signature, and pRotation is a RotationType ordinal from 0 to 4.
	 */
	public static final native Image UNKNOWNToRAW( final Buffer pInputBuffer,
			                                       final int pSrcColorSpace,
			                                       final int pRotation,
			                                       final boolean pForceLFF )
                                    throws Exception,
                                           CorruptedImageException;
	
	/**
	 * pSamplingAlgo is a SamplingAlgoType ordinal from 0 to 4, the same encoding that
	 * DoFreeRotation and DoRotCrop use.
	 */
	public static final native Image DoResize( final Image pImage,
			                                   final int   pNewWidth,
			                                   final int   pNewHeight,
			                                   final int   pSamplingAlgo )
                                    throws Exception;
	
	public static final native Image DoRotation( final Image pImage,
			                                     final int   pRotation )
                                      throws Exception;
	
	public static final native Image DoFreeRotation( final Image pImage,
			                                         final float pTheta,
			                                         final int   pSamplingAlgo )
                                          throws Exception;
	
	public static final native Image DoCrop( final Image pImage,
			                                 final int   pX1,
			                                 final int   pY1,
			                                 final int   pNewWidth,
			                                 final int   pNewHeight)
                                  throws Exception;
	
	public static final native Image DoRotCrop( final Image pImage,
			                                    final int   pCentreX,
			                                    final int   pCentreY,
			                                    final int   pRectWidth,
			                                    final int   pRectHeight,
			                                    final float pTheta,
			                                    final int   pSamplingAlgo )
                                     throws Exception;
	
	public static final native Image DoFlip( final Image pImage,
			                                 final int   pFlip )
                                  throws Exception;
	
	/**
	 * pRotation is a RotationType ordinal, and the façade's default is LI_R_NONE, which is 1.
	 */
	public static final native ImageInfos GetImageInfo( final Buffer pBuffer,
			                                            final int pRotation )
                                         throws Exception;
}
