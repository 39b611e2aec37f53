/*
 * Decodes a fixed 20-byte big-endian facial information block into the fields inherited from
 * AbstractFacialInformation, plus the record data length that only this layout carries, and
 * renders them as an indented text digest. The constructor reads the bytes strictly in order and
 * hands 3-byte and 2-byte slices to Properties and Expression. digest later prints the decoded
 * values, with those two objects nested four columns deeper.
 */
package com.dramevik.mw.iso.iso19794_5.v1;

import com.dramevik.mw.iso.iso19794_5.AbstractFacialInformation;
import com.dramevik.mw.iso.iso19794_5.Expression;
import com.dramevik.mw.iso.iso19794_5.Properties;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FacialInformationV1 extends AbstractFacialInformation {
    /**
     * Total length of this facial record, read as a signed int from its first four bytes; Version1
     * subtracts the fixed block sizes from it to find how many image bytes follow.
     */
    private int facialRecordDataLength;

    public int facialRecordDataLength() {
        return facialRecordDataLength;
    }

    public FacialInformationV1(byte[] facialInformationBytes) {
        // Any other length is rejected before reading, so the fixed reads below cannot run past
        // the array: 4 + 2 + 1 + 1 + 1 + 3 + 2 + 3 + 3 adds up to exactly 20.
        if (facialInformationBytes.length != 20) {
            throw new IllegalArgumentException();
        }
        ByteBuffer _bb = ByteBuffer.wrap(facialInformationBytes);
        _bb.order(ByteOrder.BIG_ENDIAN);
        facialRecordDataLength = _bb.getInt();
        // Stored as a signed short; callers mask it with 0xFFFF to get the unsigned count.
        mNumberOfLandmarkPoints = _bb.getShort();
        mGender = _bb.get();
        mEyeColor = _bb.get();
        mHairColor = _bb.get();
        byte[] propertiesBytes = new byte[3];
        _bb.get(propertiesBytes);
        mProperties = new Properties(propertiesBytes);
        byte[] expressionBytes = new byte[2];
        _bb.get(expressionBytes);
        mExpression = new Expression(expressionBytes);
        // Each pose byte is signed, then doubled and lowered by two: a stored 5 gives 8, a stored
        // 0 gives -2, and 0xFF, read as -1, gives -4.
        mPoseYaw = _bb.get() * 2 - 2;
        mPosePitch = _bb.get() * 2 - 2;
        mPoseRoll = _bb.get() * 2 - 2;
        // Uncertainties are copied as raw signed bytes with no scaling.
        mPoseYawUncertainty = _bb.get();
        mPosePitchUncertainty = _bb.get();
        mPoseRollUncertainty = _bb.get();
    }

    @Override
    public String digest(int indentNumber) {
        StringBuilder _sb = new StringBuilder();
        String _return = generateReturn(indentNumber);
        _sb.append("v0.1.0 [").append(_return);
        _sb.append("Facial Record Data Length : ").append(facialRecordDataLength)
                .append(_return);
        _sb.append("Number of Landmark Points : ").append(mNumberOfLandmarkPoints)
                .append(_return);
        _sb.append("Gender : ").append(GENDER.get(mGender)).append(_return);
        _sb.append("Eye Color : ").append(EYE_COLOR.get(mEyeColor)).append(_return);
        _sb.append("Hair Color : ").append(HAIR_COLOR.get(mHairColor));
        if (mProperties != null) {
            _sb.append(_return).append("Properties : ")
                .append(mProperties.digest(indentNumber + 4));
        }
        if (mExpression != null) {
            _sb.append(_return).append("Expression : ")
                .append(mExpression.digest(indentNumber + 4));
        }
        _sb.append(_return).append("Pose Yaw : ").append(mPoseYaw).append(_return)
           .append("Pose Pitch : ").append(mPosePitch).append(_return)
           .append("Pose Roll : ").append(mPoseRoll).append(_return)
           .append("Yaw Uncertainty : ").append(mPoseYawUncertainty).append(_return)
           .append("Pitch Uncertainty : ").append(mPosePitchUncertainty).append(_return)
           .append("Roll Uncertainty : ").append(mPoseRollUncertainty).append(" ]");
        return _sb.toString();
    }

}
