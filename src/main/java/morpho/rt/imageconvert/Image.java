package morpho.rt.imageconvert;

/**
 * Describes a raw image. Stride is bytes per row, and the required buffer size is stride × height.
 */
public class Image
{
	/*** Attributes ***/
	private Buffer mBuffer = null;
	
	private ColorSpace mColorSpace;
	private int        mWidth, mHeight, mStride;
	
	private float mResolutionDPI;
	
	
	/*** Methods ***/
	public ColorSpace getColorSpace()
	{
		return mColorSpace;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public float getResolutionDPI()
	{
		return mResolutionDPI;
	}

	public int getStride()
	{
		return mStride;
	}

	public byte[] getBuffer()
	{
		if ( mBuffer == null )
		{
			return null;
		}
		
		// For NIO buffers this is a fresh copy, while byte-array buffers are returned directly.
		return mBuffer.data();
	}
	
	 /** Set Image buffer with given byte array.
	   *
	   * \remarks
	   * The given array must be bigger or equal to the expected Image buffer 
	   * given by Image stride and Height.
	   * 
	   * @param pBuffer Existing byte array which will be wrapped as the internal Image buffer
	   * 
	   */
	  public void setBuffer( final byte[] pBuffer ) throws BadParametersException
	  {
		  // The array is wrapped, not copied. A larger array is accepted; for example, a stride of
		  // 300 and height of 100 need at least 30 000 bytes.
		  if ( pBuffer.length < ( mStride * mHeight ) )
		  {
			  throw new BadParametersException( "byte[] set too small w.r.t the properties of the Image ("
			                                    + pBuffer.length + " < " + mStride + "x" + mHeight + ")" );
		  }
		  
		  mBuffer = new Buffer( pBuffer );
	  }
	
	 /** Set Image buffer with given Buffer.
	   * 
	   * \remarks
	   * The Buffer object is used directly, its data are not copied.
	   *
	   * \remarks
	   * The given Buffer must be bigger or equal to the expected Image buffer 
	   * given by Image stride and Height.
	   * 
	   * @param pBuffer Existing Buffer object which will be set as the internal Image buffer
	   * 
	   */
	  public void setBuffer( final Buffer pBuffer ) throws BadParametersException
	  {
		  if ( pBuffer.size() < ( mStride * mHeight ) )
		  {
			  throw new BadParametersException( "Buffer set too small w.r.t the properties of the Image ("
					  							+ pBuffer.size() + " < " + mStride + "x" + mHeight + ")" );
		  }
		  
		  mBuffer = pBuffer;
	  }
	  
	 /** Copy the content of the source buffer into the internal Image buffer.
	   * 
	   * \remarks
	   * The given Buffer needs to be of the same size as the the Image internal buffer.
	   * The internal Image buffer needs to be allocated before with a dedicated
	   * constructor or set with {@link Image#setBuffer} method.
	   * 
	   * @param pBuffer Existing byte array, with a size equal to the internal Image buffer.
	   * 
	   * @throws Exception Param Exception if the internal Image buffer is not already allocated,
	   *                         or if the size of the source Buffer don't match.
	   */
	  public void copyBuffer( final byte[] pBuffer ) throws Exception
	  {
		  if ( mBuffer == null )
		  {
			  // Error code 0 equals LI_NO_ERROR, even though this is an error.
			  throw new Exception( 0, "Image has currently no buffer set" );
		  }
		  
		  // The size must match exactly, although the message text shows "<".
		  if ( pBuffer.length != mBuffer.size() )
		  {
			  throw new BadParametersException( "Buffer to copy has a wrong size w.r.t the properties of the Image ("
					                                + pBuffer.length + " < " + mStride + "x" + mHeight + ")" );
		  }
		  
		  mBuffer.setBuffer( pBuffer );
	  }
	  
	 /** toString method.
	   * 
	   * \remarks
	   * Overrided to print Image properties.
	   * 
	   * @return a String describing the Image properties.
	   */
	public String toString()
	{
	   String s = "Image@" + Integer.toHexString( hashCode() );
	   
	   s += " - ColorSpace=" + getColorSpace();
	   s += " - Width=" + getWidth();
	   s += " - Height=" + getHeight();
	   s += " - Stride=" + getStride();
	   s += " - ResolutionDPI = " + getResolutionDPI();

	   return s;
	}
	
	
	/*** Private Methods ***/
	private int getDefaultStride( final ColorSpace pColorSpace, final int pWidth )
	{
		// Colour spaces not listed fall back to 1 byte per pixel, for example NV12 (its Y plane).
		int pixelSize;
		
		switch ( pColorSpace )
	    {
			case Y8:
				pixelSize = 1;
				break;
			case Y16LE:
			case A8Y8:
				pixelSize = 2;
				break;
			case BGR24:
			case RGB24:
			case YUV444:
				pixelSize = 3;
				break;
			case RGBA32:
			case AYUV444:
				pixelSize = 4;
				break;
			default:
				pixelSize = 1;
				break;
		}
		
		// Example: RGB24 with width 100 gives a stride of 300.
		return pixelSize * pWidth;
	}
	
	
	/*** Constructor ***/
	Image( final byte[] pBuffer, final int pWidth, final int pHeight, final int pStride, final int pColorSpaceOrdinal, final float pResolutionDPI )
	{
		// Native-side constructor; an unknown colour-space code gives a null colour space.
		mBuffer         = new Buffer( pBuffer );
		mWidth          = pWidth;
		mHeight         = pHeight;
		mStride         = pStride;
		mColorSpace     = ColorSpace.fromInternalOrdinal( pColorSpaceOrdinal );
		mResolutionDPI  = pResolutionDPI;
	}
	
	public Image( final ColorSpace pColorSpace, final int pWidth, final int pHeight, final float pResolutionDPI )
	{
		mColorSpace    = pColorSpace;
		mWidth         = pWidth;
		mHeight        = pHeight;
		mResolutionDPI = pResolutionDPI;
		mStride        = getDefaultStride( pColorSpace, pWidth );
	}
	
	public Image( final ColorSpace pColorSpace, final int pWidth, final int pHeight, final float pResolutionDPI, final int pStride )
	                     throws BadParametersException
	{
		this( pColorSpace, pWidth, pHeight, pResolutionDPI );

		// The stride may include row padding but must cover at least width × pixel size.
		if ( pStride < mStride )
		{
			throw new BadParametersException( "Invalid input stride value (too small w.r.t. input colorspace) : "
			                                 + pStride + "<" + mStride );
		}
		
		mStride = pStride;
	}
	
	/**
	 * No buffer and a resolution of 0; set a buffer before copyBuffer or conversions that read
	 * pixel data.
	 */
	public Image( final ColorSpace pColorSpace, final int pWidth, final int pHeight )
	{
		mBuffer        = null;
		mColorSpace    = pColorSpace;
		mWidth         = pWidth;
		mHeight        = pHeight;
		mResolutionDPI = 0;
		mStride        = getDefaultStride( pColorSpace, pWidth );
	}
}
