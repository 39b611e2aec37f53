package com.dramevik.mw.iso.iso19794_5;

import java.util.BitSet;

/**
 * The Class Properties express physiological properties within an image which
 * may be of interest to an automated system. They may also be of interest to
 * human users, because some properties such as eye patches and dark glasses
 * will limit the amount of information in the image.
 */
public class Properties extends AbstractIndentableDigest {

	/** Any properties that may be encoded */
	private boolean mPropertiesSpecified;

	/** Glasses */
	private boolean mGlasses;

	/** Moustache */
	private boolean mMoustache;

	/** Beard */
	private boolean mBeard;

	/** Teeth Visible */
	private boolean mTeethVisible;

	/** Pupil or Iris not Visible */
	private boolean mPupilNotVisible;

	/** Mouth Open */
	private boolean mMouthOpen;

	/** Left Eye Patch */
	private boolean mLeftEyePatch;

	/** Right Eye Patch */
	private boolean mRightEyePatch;

	/** Medical Dark Glasses */
	private boolean mDarkGlasses;

	/** Head Covering */
	private boolean mHeadCovering;

	/** Feature Distorting Medical Condition */
	private boolean mDistortingMedicalCondition;

	/**
	 * Instantiates a new properties.
	 *
	 * @param data the data
	 */
	public Properties(byte[] data) {
		// The mask must be exactly three bytes; the bits are numbered from the lowest bit of the
		// last byte, as in Expression.
		if (data.length != 3)
			throw new IllegalArgumentException();

		BitSet maskset = new BitSet();
		for (int i = 0; i < (data.length << 3); i++) {
			if ((data[data.length - (i / 8) - 1] & (1 << (i % 8))) > 0) {
				maskset.set(i);
			}
		}
		// Only bits 0 to 11 are read; bits 12 to 23 of the mask are ignored.
		mPropertiesSpecified = maskset.get(0);
		mGlasses = maskset.get(1);
		mMoustache = maskset.get(2);
		// Beard is decoded and has a getter but is left out of both digest and toString.
		mBeard = maskset.get(3);
		mTeethVisible = maskset.get(4);
		mPupilNotVisible = maskset.get(5);
		mMouthOpen = maskset.get(6);
		mLeftEyePatch = maskset.get(7);
		mRightEyePatch = maskset.get(8);
		mDarkGlasses = maskset.get(9);
		mHeadCovering = maskset.get(10);
		mDistortingMedicalCondition = maskset.get(11);
	}

	/**
	 * Checks if is properties are specified.
	 *
	 * @return true, if is properties are specified
	 */
	public boolean isPropertiesAreSpecified() {
		return mPropertiesSpecified;
	}

	/**
	 * Checks if is glasses.
	 *
	 * @return true, if is glasses
	 */
	public boolean isGlasses() {
		return mGlasses;
	}

	/**
	 * Checks if is moustache.
	 *
	 * @return true, if is moustache
	 */
	public boolean isMoustache() {
		return mMoustache;
	}

	/**
	 * Checks if is beard.
	 *
	 * @return true, if is beard
	 */
	public boolean isBeard() {
		return mBeard;
	}

	/**
	 * Checks if is teeth visible.
	 *
	 * @return true, if is teeth visible
	 */
	public boolean isTeethVisible() {
		return mTeethVisible;
	}

	/**
	 * Checks if is pupil not visible.
	 *
	 * @return true, if is pupil not visible
	 */
	public boolean isPupilNotVisible() {
		return mPupilNotVisible;
	}

	/**
	 * Checks if is mouth open.
	 *
	 * @return true, if is mouth open
	 */
	public boolean isMouthOpen() {
		return mMouthOpen;
	}

	/**
	 * Checks if is left eye patch.
	 *
	 * @return true, if is left eye patch
	 */
	public boolean isLeftEyePatch() {
		return mLeftEyePatch;
	}

	/**
	 * Checks if is right eye patch.
	 *
	 * @return true, if is right eye patch
	 */
	public boolean isRightEyePatch() {
		return this.mRightEyePatch;
	}

	/**
	 * Checks if is dark glasses.
	 *
	 * @return true, if is dark glasses
	 */
	public boolean isDarkGlasses() {
		return mDarkGlasses;
	}

	/**
	 * Checks if is head covering.
	 *
	 * @return true, if is head covering
	 */
	public boolean isHeadCovering() {
		return mHeadCovering;
	}

	/**
	 * Checks if is feature distorting medical condition.
	 *
	 * @return true, if is feature distorting medical condition
	 */
	public boolean isFeatureDistortingMedicalCondition() {
		return mDistortingMedicalCondition;
	}

	@Override
	public String digest(int level) {
		String __ = generateReturn(level);
		StringBuilder sb = new StringBuilder();
		// As in Expression, the other flags are shown only when bit 0 is set.
		if (this.mPropertiesSpecified) {
			if (this.mGlasses) {
				sb.append(__);
				sb.append("Glasses");
			}
			if (this.mMoustache) {
				sb.append(__);
				sb.append("Moustache");
			}
			if (this.mTeethVisible) {
				sb.append(__);
				sb.append("Teeth Visible");
			}
			if (this.mPupilNotVisible) {
				sb.append(__);
				sb.append("Pupil or Iris not Visible");
			}
			if (this.mMouthOpen) {
				sb.append(__);
				sb.append("Mouth Open");
			}
			if (this.mLeftEyePatch) {
				sb.append(__);
				sb.append("Left Eye Patch");
			}
			if (this.mRightEyePatch) {
				sb.append(__);
				sb.append("Right Eye Patch");
			}
			if (this.mDarkGlasses) {
				sb.append(__);
				sb.append("Medical Dark Glasses");
			}
			if (this.mHeadCovering) {
				sb.append(__);
				sb.append("Head Covering");
			}
			if (this.mDistortingMedicalCondition) {
				sb.append(__);
				sb.append("Feature Distoring Medical Condition");
			}
		} else {
			sb.append(__);
			sb.append("No Properties");
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// Joins the set property names with '-', with no trailing dash; when bit 0 is set but no
		// other flag is, the result is an empty string, not "No Properties".
		if (this.mPropertiesSpecified) {
			StringBuilder separator = new StringBuilder();
			if (this.mGlasses) {
				separator.append("Glasses");
				separator.append("-");
			}
			if (this.mMoustache) {
				separator.append("Moustache");
				separator.append("-");
			}
			if (this.mTeethVisible) {
				separator.append("Teeth Visible");
				separator.append("-");
			}
			if (this.mPupilNotVisible) {
				separator.append("Pupil or Iris not Visible");
				separator.append("-");
			}
			if (this.mMouthOpen) {
				separator.append("Mouth Open");
				separator.append("-");
			}
			if (this.mLeftEyePatch) {
				separator.append("Left Eye Patch");
				separator.append("-");
			}
			if (this.mRightEyePatch) {
				separator.append("Right Eye Patch");
				separator.append("-");
			}
			if (this.mDarkGlasses) {
				separator.append("Medical Dark Glasses");
				separator.append("-");
			}
			if (this.mHeadCovering) {
				separator.append("Head Covering");
				separator.append("-");
			}
			if (this.mDistortingMedicalCondition) {
				separator.append("Feature Distoring Medical Condition");
				separator.append("-");
			}
			// Drop the trailing separator, if any property was appended
			if (separator.length() > 0) {
				separator.deleteCharAt(separator.length() - 1);
			}
			return separator.toString();
		} else {
			return "No Properties";
		}
	}
}
