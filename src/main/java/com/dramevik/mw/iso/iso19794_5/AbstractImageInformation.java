/*
 * Holds the image information fields of a face record (image type, data type, width, height and
 * color space) and read-only tables that turn the byte codes into labels. The fields are protected
 * and only read here, so subclasses fill them, and toString delegates to the subclass's digest
 * with an indent of four spaces.
 */
package com.dramevik.mw.iso.iso19794_5;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractImageInformation extends AbstractIndentableDigest
{

	protected byte	mFaceImageType;
	protected byte	mImageDataType;
	protected int	mWidth;
	protected int	mHeight;
	protected byte	mImageColorSpace;

    /** Map of possible values for face image type. */
    public final static Map<Byte, String> FACE_IMAGE_TYPE_STRING;
    public final static Map<Byte, String> IMAGE_DATA_TYPE_STRING;
    public final static Map<Byte, String> IMAGE_COLOR_SPACE_STRING;
	
    /**
     * Each table is wrapped read-only after filling. Keys are Byte, so look them up with a byte
     * value, not an int, or get returns null.
     */
    static
    {
        Map<Byte, String> faceImageTypeString = new HashMap<Byte, String>();
        faceImageTypeString.put((byte) 0, "Basic");
        faceImageTypeString.put((byte) 1, "Full Frontal");
        faceImageTypeString.put((byte) 2, "Token");
        faceImageTypeString.put((byte) 3, "Post-processed Frontal");
        // The 3D types have the top bit set: (byte) -128 is 0x80, -127 is 0x81 and -126 is 0x82,
        // so a raw code byte of 0x81 maps to Full Frontal 3D.
        faceImageTypeString.put((byte) -128, "Basic 3D");
        faceImageTypeString.put((byte) -127, "Full Frontal 3D");
        faceImageTypeString.put((byte) -126, "Token Frontal 3D");
        FACE_IMAGE_TYPE_STRING = Collections.unmodifiableMap(faceImageTypeString);
        
        Map<Byte, String> imageDataTypeString = new HashMap<Byte, String>();
        imageDataTypeString.put((byte) 0, "JPEG");
        imageDataTypeString.put((byte) 1, "JPEG2000 Lossy");
        imageDataTypeString.put((byte) 2, "JPEG2000 Lossless");
        imageDataTypeString.put((byte) 3, "PNG");
        IMAGE_DATA_TYPE_STRING = Collections.unmodifiableMap(imageDataTypeString);
        
        Map<Byte, String> imageColorSpaceString = new HashMap<Byte, String>();
        imageColorSpaceString.put((byte) 0, "Unspecified");
        imageColorSpaceString.put((byte) 1, "24 bit RGB");
        imageColorSpaceString.put((byte) 2, "YUV422");
        imageColorSpaceString.put((byte) 3, "8 bit greyscale");
        imageColorSpaceString.put((byte) 4, "48 bit RGB");
        imageColorSpaceString.put((byte) 5, "16 bit Greyscale");
        imageColorSpaceString.put((byte) 6, "Other");
        IMAGE_COLOR_SPACE_STRING = Collections.unmodifiableMap(imageColorSpaceString);
        
    }
	
	public byte faceImageType()
	{
		return mFaceImageType;
	}

	public byte imageDataType()
	{
		return mImageDataType;
	}

	public int width()
	{
		return mWidth;
	}

	public int height()
	{
		return mHeight;
	}

	public byte imageColorSpace()
	{
		return mImageColorSpace;
	}

	public String toString()
	{
		return digest(4);
	}
}
