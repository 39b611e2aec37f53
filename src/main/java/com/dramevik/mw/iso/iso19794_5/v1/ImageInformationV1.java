/*
 * Decodes a 12-byte big-endian image information block into the inherited image fields plus a
 * source type, and renders them as a text digest using the inherited lookup tables.
 */
package com.dramevik.mw.iso.iso19794_5.v1;

import com.dramevik.mw.iso.iso19794_5.AbstractImageInformation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ImageInformationV1 extends AbstractImageInformation {
    private SourceType sourceType;

    public ImageInformationV1(byte[] imageInformationBytes) {
        // Only the first eight bytes are read: two type bytes, two shorts for width and height,
        // color space and source type. Exactly twelve are still required, matching the twelve
        // bytes Version1 slices off for this block.
        if (imageInformationBytes.length != 12) {
            throw new IllegalArgumentException();
        }
        ByteBuffer _bb = ByteBuffer.wrap(imageInformationBytes);
        _bb.order(ByteOrder.BIG_ENDIAN);
        mFaceImageType = _bb.get();
        mImageDataType = _bb.get();
        mWidth = _bb.getShort();
        mHeight = _bb.getShort();
        mImageColorSpace = _bb.get();
        // Bytes outside 0 to 7 give a null source type, which the digest prints as "null" through
        // String.valueOf.
        sourceType = SourceType.fromByte(_bb.get());
    }

    @Override
    public String digest(int indentNumber) {
        String _return = generateReturn(indentNumber);
        return "v0.1.0 [" + _return + "Face Image Type : "
                + FACE_IMAGE_TYPE_STRING.get(mFaceImageType) + _return
                + "Image Data Type : " + IMAGE_DATA_TYPE_STRING.get(mImageDataType)
                + _return + "Width : " + mWidth + _return + "Height : " + mHeight
                + _return + "Color Space : "
                + IMAGE_COLOR_SPACE_STRING.get(mImageColorSpace) + _return
                + "Source Type : " + String.valueOf(sourceType) + " ]";
    }

}
