/*
 * Holds one decoded version-1 facial record, which Version1 fills in field by field, and renders
 * its parts as a nested text digest. The public fields are assigned directly after construction,
 * so each stays null until the parser has set it.
 */
package com.dramevik.mw.iso.iso19794_5.v1;

import com.dramevik.mw.iso.iso19794_5.AbstractIndentableDigest;
import com.dramevik.mw.iso.iso19794_5.LandmarkPoint;

public class FacialRecordData extends AbstractIndentableDigest {

    public FacialInformationV1 mFacialInformation;
    public LandmarkPoint[] mLandmarkPoints;
    public ImageInformationV1 mImageInformation;
    /**
     * Raw image bytes following the image information block, copied out of the input by Version1.
     */
    public byte[] mImageData;

    @Override
    public String digest(int indentNumber) {
        StringBuilder _sb = new StringBuilder();
        String _return = generateReturn(indentNumber);
        _sb.append("FacialRecordData [");
        if (mFacialInformation != null) {
            _sb.append(_return).append("Facial Information : ")
               .append(mFacialInformation.digest(indentNumber + 4));
        }
        // A null or empty landmark array prints nothing, not even the heading.
        if (mLandmarkPoints != null && mLandmarkPoints.length != 0) {
            _sb.append(_return).append("Landmark Points : ");
            for (int i = 0; i < this.mLandmarkPoints.length; i++) {
                _sb.append(this.mLandmarkPoints[i].digest(indentNumber + 4))
                   .append(_return + "INCREMENTS").append("---");
            }
        }
        if (mImageInformation != null) {
            _sb.append(_return).append("Image Information : ")
               .append(mImageInformation.digest(indentNumber + 4));
        }
        _sb.append(" ]");
        return _sb.toString();
    }

    @Override
    public String toString() {
        // The default string form uses an indent of four.
        return digest(4);
    }

    public byte[] getImageData() {
        // Returns a copy, so callers cannot change the stored image bytes.
        return mImageData.clone();
    }

    public ImageInformationV1 getImageInformation() {
        return mImageInformation;
    }
}
