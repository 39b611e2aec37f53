/*
 * Describes an image together with its container format. The package-private constructor maps raw
 * ordinals through the ColorSpace and ImageFormatType lookups, so unknown numbers become null
 * fields. Both constructors go through Image's default-stride constructor and attach no buffer.
 */
package morpho.rt.imageconvert;

public class ImageInfos extends Image
{
	/*** Attributes ***/
	private ImageFormatType mImageFormat;
	
	
	/*** Constructors ***/
	ImageInfos( final int pColorSpaceOrdinal, final int pWidth, final int pHeight, final float pDpi, final int pImageFormatOrdinal )
	{
		super( ColorSpace.fromInternalOrdinal( pColorSpaceOrdinal ), pWidth, pHeight, pDpi );
		mImageFormat = ImageFormatType.fromInternalOrdinal( pImageFormatOrdinal );
	}
	
	public ImageInfos( final ColorSpace pColorSpace, final int pWidth, final int pHeight, final float pDpi, final ImageFormatType pImageType )
	{
		super( pColorSpace, pWidth, pHeight, pDpi );
		mImageFormat = pImageType;
	}
	
	
	/*** Methods ***/
	public ImageFormatType getImageType()
	{
		return mImageFormat;
	}
}
