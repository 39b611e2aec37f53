/*
 * Decodes an 11-byte big-endian image information block of a version-3 record into the inherited
 * image fields plus spatial sampling, post-acquisition processing and cross reference values, and
 * renders them as text.
 */
package com.dramevik.mw.iso.iso19794_5.v3;

import com.dramevik.mw.iso.iso19794_5.AbstractImageInformation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ImageInformationV3 extends AbstractImageInformation {

    private byte spatialSampling;
    private short postAcquisitionProcessing;
    private byte crossReference;

    public ImageInformationV3(byte[] imageInformationBytes) {
        // 1 + 1 + 2 + 2 + 1 + 2 + 1 + 1 equals 11, so every byte is consumed.
        if (imageInformationBytes.length != 11) {
            throw new IllegalArgumentException();
        }
        ByteBuffer _bb = ByteBuffer.wrap(imageInformationBytes);
        _bb.order(ByteOrder.BIG_ENDIAN);
        mFaceImageType = _bb.get();
        mImageDataType = _bb.get();
        mWidth = _bb.getShort();
        mHeight = _bb.getShort();
        spatialSampling = _bb.get();
        postAcquisitionProcessing = _bb.getShort();
        crossReference = _bb.get();
        // Color space comes last in this layout, after the three version-3 fields; in version 1 it
        // follows the height directly.
        mImageColorSpace = _bb.get();
    }

    @Override
    public String digest(int indentNumber) {
        String _return = generateReturn(indentNumber);
        return "v0.1.0 [" + _return + "Face Image Type : "
                + FACE_IMAGE_TYPE_STRING.get(mFaceImageType) + _return
                + "Image Data Type : " + IMAGE_DATA_TYPE_STRING.get(mImageDataType)
                + _return + "Width : " + mWidth + _return + "Height : " + mHeight
                + _return + "Spatial Sampling :" + spatialSampling + _return
                + "Post Acquisition Processing :" + postAcquisitionProcessing + _return
                + "Cross Reference :" + crossReference + _return + "Color Space : "
                + IMAGE_COLOR_SPACE_STRING.get(mImageColorSpace) + " ]";
    }
}
