package com.dramevik.mw.iso.iso19794_5;

import java.util.BitSet;

/**
 * The Class Expression describe information about facial expression.
 */
public class Expression extends AbstractIndentableDigest {

	/** Tells if a facial expression is encoded in any way. */
	private boolean mExpressionsSpecified;

	/** Neutral. */
	private boolean mNeutral;

	/** Smile. */
	private boolean mSmile;

	/** Raised eyebrows. */
	private boolean mRaisedEyebrows;

	/** Eyes Looking Away from the Camera. */
	private boolean mEyesLookingAway;

	/** Squinting. */
	private boolean mSquinting;

	/** Frowning. */
	private boolean mFrowning;

	/** Stored mask. */
	private byte[] mRawMask;

	/**
	 * Instantiates a new expression.
	 *
	 * @param data the data
	 */
	public Expression(byte[] data) {
		// The mask must be exactly two bytes; any other length is rejected before any field is
		// set.
		if (data.length != 2)
			throw new IllegalArgumentException();

		// Bit i of the set is bit (i % 8) of the i/8-th byte counted from the end, so bit 0 is the
		// lowest bit of the last byte. Example: {0x00, 0x05} sets bits 0 and 2, meaning specified
		// and smile.
		BitSet maskset = new BitSet();
		for (int i = 0; i < (data.length << 3); i++) {
			if ((data[data.length - (i / 8) - 1] & (1 << (i % 8))) > 0) {
				maskset.set(i);
			}
		}
		// Bit 0 gates the rest: digest ignores bits 1 to 6 when it is clear.
		mExpressionsSpecified = maskset.get(0);
		mNeutral = maskset.get(1);
		mSmile = maskset.get(2);
		mRaisedEyebrows = maskset.get(3);
		mEyesLookingAway = maskset.get(4);
		mSquinting = maskset.get(5);
		mFrowning = maskset.get(6);
		// The caller's array is kept as is, so later changes to it show through rawMaskValue.
		mRawMask = data;
	}

	/**
	 * Checks if is expressions are specified.
	 *
	 * @return true, if is expressions are specified
	 */
	public boolean isExpressionsAreSpecified() {
		return mExpressionsSpecified;
	}

	/**
	 * Checks if is neutral.
	 *
	 * @return true, if is neutral
	 */
	public boolean isNeutral() {
		return mNeutral;
	}

	/**
	 * Checks if is smile.
	 *
	 * @return true, if is smile
	 */
	public boolean isSmile() {
		return mSmile;
	}

	/**
	 * Checks if is raised eyebrows.
	 *
	 * @return true, if is raised eyebrows
	 */
	public boolean isRaisedEyebrows() {
		return mRaisedEyebrows;
	}

	/**
	 * Checks if is eyes looking away from camera.
	 *
	 * @return true, if is eyes looking away from camera
	 */
	public boolean isEyesLookingAwayFromCamera() {
		return mEyesLookingAway;
	}

	/**
	 * Checks if is squinting.
	 *
	 * @return true, if is squinting
	 */
	public boolean isSquinting() {
		return mSquinting;
	}

	/**
	 * Checks if is frowning.
	 *
	 * @return true, if is frowning
	 */
	public boolean isFrowning() {
		return mFrowning;
	}

	/**
	 * Raw mask value.
	 *
	 * @return the byte[]
	 */
	public byte[] rawMaskValue() {
		return mRawMask;
	}

	@Override
	public String digest(int level) {
		String __ = generateReturn(level);
		StringBuilder mExpressionString = new StringBuilder();

		// Each set flag adds its own line; when the specified bit is clear, only "No Expression"
		// is printed whatever the other bits hold.
		if (this.mExpressionsSpecified) {
			if (this.mNeutral) {
				mExpressionString.append(__);
				mExpressionString.append("Neutral");
			}
			if (this.mSmile) {
				mExpressionString.append(__);
				mExpressionString.append("Smile");
			}
			if (this.mRaisedEyebrows) {
				mExpressionString.append(__);
				mExpressionString.append("Raised Eyebrows");
			}
			if (this.mEyesLookingAway) {
				mExpressionString.append(__);
				mExpressionString.append("Eyes Looking Away From Camera");
			}
			if (this.mSquinting) {
				mExpressionString.append(__);
				mExpressionString.append("Squinting");
			}
			if (this.mFrowning) {
				mExpressionString.append(__);
				mExpressionString.append("Frowning");
			}
		} else {
			mExpressionString.append(__);
			mExpressionString.append("No Expression");
		}
		return mExpressionString.toString();
	}

	@Override
	public String toString() {
		return this.digest(4);
	}
}
