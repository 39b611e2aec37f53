/*
 * Passes a fixed numeric code and the message to the superclass, and keeps the partial image
 * exactly as given for getImage.
 */
package morpho.rt.imageconvert;

/**
 * The image data was corrupted; the image read so far is attached.
 */
public class CorruptedImageException extends Exception
{
	private static final long serialVersionUID = 1L;
	private final Image mImage;

	public CorruptedImageException( final String pMessage, final Image pImage )
	{
		super( 4242, pMessage );
		mImage = pImage;
	}

	public Image getImage()
	{
		return mImage;
	}
}
