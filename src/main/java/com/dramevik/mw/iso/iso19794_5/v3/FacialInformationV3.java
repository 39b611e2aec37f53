/*
 * Decodes a 17-byte big-endian facial information block of a version-3 record into the inherited
 * facial fields plus a subject height, and renders them as an indented text digest. Unlike the
 * 20-byte version-1 layout, it has no leading length field, and a height byte sits between hair
 * color and the properties. Properties and Expression are built from 3-byte and 2-byte slices in
 * read order.
 */
package com.dramevik.mw.iso.iso19794_5.v3;

import com.dramevik.mw.iso.iso19794_5.AbstractFacialInformation;
import com.dramevik.mw.iso.iso19794_5.Expression;
import com.dramevik.mw.iso.iso19794_5.Properties;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FacialInformationV3 extends AbstractFacialInformation {

    /**
     * Raw signed byte, so stored values above 127 come out negative; no unit conversion is
     * applied.
     */
    private int subjectHeight;

    public int subjectHeight() {
        return subjectHeight;
    }

    public FacialInformationV3(byte[] facialInformationBytes) {
        // 2 + 1 + 1 + 1 + 1 + 3 + 2 + 3 + 3 makes exactly 17, so the length check guarantees that
        // every read below succeeds.
        if (facialInformationBytes.length != 17) {
            throw new IllegalArgumentException();
        }
        ByteBuffer _bb = ByteBuffer.wrap(facialInformationBytes, 0,
                facialInformationBytes.length);
        _bb.order(ByteOrder.BIG_ENDIAN);
        // Signed short; RepresentationHeaderV3 masks it with 0xFFFF to get the unsigned landmark
        // count.
        mNumberOfLandmarkPoints = _bb.getShort();
        mGender = _bb.get();
        mEyeColor = _bb.get();
        mHairColor = _bb.get();
        subjectHeight = _bb.get();
        byte[] propertiesBytes = new byte[3];
        _bb.get(propertiesBytes);
        mProperties = new Properties(propertiesBytes);
        byte[] expressionBytes = new byte[2];
        _bb.get(expressionBytes);
        mExpression = new Expression(expressionBytes);
        // Same pose transform as version 1, doubled then lowered by two: a stored 10 yields 18 and
        // a stored -3 yields -8.
        mPoseYaw = _bb.get() * 2 - 2;
        mPosePitch = _bb.get() * 2 - 2;
        mPoseRoll = _bb.get() * 2 - 2;
        mPoseYawUncertainty = _bb.get();
        mPosePitchUncertainty = _bb.get();
        mPoseRollUncertainty = _bb.get();
    }

    @Override
    public String digest(int indentNumber) {
        StringBuilder _sb = new StringBuilder();
        String _return = generateReturn(indentNumber);
        _sb.append("v0.3.0 [").append(_return);
        _sb.append("Number of Landmark Points : ").append(mNumberOfLandmarkPoints)
                .append(_return);
        _sb.append("Gender : ").append(GENDER.get(mGender)).append(_return);
        _sb.append("Eye Color : ").append(EYE_COLOR.get(mEyeColor)).append(_return);
        _sb.append("Hair Color : ").append(HAIR_COLOR.get(mHairColor)).append(_return);
        _sb.append("Subject's Height : ").append(subjectHeight);

        if (mProperties != null) {
            _sb.append(_return).append("Properties : ")
               .append(mProperties.digest(indentNumber + 4));
        }
        if (mExpression != null) {
            _sb.append(_return).append("Expression Mask : ")
               .append(mExpression.digest(indentNumber + 4));
        }
        _sb.append(_return).append("Pose Yaw : ").append(mPoseYaw).append(_return)
            .append("Pose Pitch : ").append(mPosePitch).append(_return)
            .append("Pose Roll : ").append(mPoseRoll).append(_return)
            .append("Yaw Uncertainty : ").append(mPoseYawUncertainty).append(_return)
            .append("Pitch Uncertainty : ").append(mPosePitchUncertainty)
            .append(_return).append("Roll Uncertainty : ").append(mPoseRollUncertainty)
            .append(" ]");
        return _sb.toString();
    }
}
