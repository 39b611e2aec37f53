/*
 * Holds the facial information fields of a face record and lookup tables that turn gender, eye
 * color and hair color codes into labels. The fields are protected and never assigned in this
 * class, so their values come from subclasses, and the accessors only return them. toString
 * renders the object through the subclass's digest with an indent of four spaces.
 */
package com.dramevik.mw.iso.iso19794_5;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The FacialInformation block of facial record data
 */
public abstract class AbstractFacialInformation extends AbstractIndentableDigest
{

	protected short	mNumberOfLandmarkPoints;
	protected byte	mGender;
	protected byte	mEyeColor;
	protected byte	mHairColor;
	/**
	 * Object fields stay null if a subclass never sets them, and the accessors pass that null on.
	 */
	protected Properties		mProperties;
	protected Expression		mExpression;
	protected int	mPoseYaw;
	protected int	mPosePitch;
	protected int	mPoseRoll;
	protected int	mPoseYawUncertainty;
	protected int	mPosePitchUncertainty;
	protected int	mPoseRollUncertainty;
	
    /** Map of possible values for hair color. */
    public final static Map<Byte, String> HAIR_COLOR;
    /** Map of possible values for eye color. */
    public final static Map<Byte, String> EYE_COLOR;
    /** Map of possible values for gender. */
    public final static Map<Byte, String> GENDER;

	
    /**
     * Each table is filled in a mutable HashMap and then wrapped read-only, so a put on the public
     * maps throws UnsupportedOperationException. Keys are Byte, so a lookup must pass a byte:
     * GENDER.get(getGender()) boxes to Byte and finds its label, while GENDER.get(1) boxes to
     * Integer and returns null.
     */
    static
    {
        Map<Byte, String> hairColor = new HashMap<Byte, String>();
        hairColor.put((byte) 0, "Unspecified");
        hairColor.put((byte) 1, "Bald");
        hairColor.put((byte) 2, "Black");
        hairColor.put((byte) 3, "Blonde");
        hairColor.put((byte) 4, "Brown");
        hairColor.put((byte) 5, "Gray");
        hairColor.put((byte) 6, "White");
        hairColor.put((byte) 7, "Red");
        // (byte) -1 is the byte 0xFF, so a stored code of 0xFF reads back as -1 and matches this
        // entry.
        hairColor.put((byte) -1, "Unkown/Other");
        HAIR_COLOR = Collections.unmodifiableMap(hairColor);

        Map<Byte, String> eyeColor = new HashMap<Byte, String>();
        eyeColor.put((byte) 0, "Unspecified");
        eyeColor.put((byte) 1, "Black");
        eyeColor.put((byte) 2, "Blue");
        eyeColor.put((byte) 3, "Brown");
        eyeColor.put((byte) 4, "Gray");
        eyeColor.put((byte) 5, "Green");
        eyeColor.put((byte) 6, "Multi-Colored");
        eyeColor.put((byte) 7, "Pink");
        eyeColor.put((byte) -1, "Other/Unkown");
        EYE_COLOR = Collections.unmodifiableMap(eyeColor);

        Map<Byte, String> gender = new HashMap<Byte, String>();
        gender.put((byte) 0, "Unspecified");
        gender.put((byte) 1, "Male");
        gender.put((byte) 2, "Female");
        gender.put((byte) -1, "Unknown");
        GENDER = Collections.unmodifiableMap(gender);
    }


	public short numberOfLandmarkPoints()
	{
		return mNumberOfLandmarkPoints;
	}

	/**
	 * @return the gender
	 */
	public byte getGender()
	{
		return mGender;
	}
	
	/**
	 * @return the eyeColor
	 */
	public byte eyeColor()
	{
		return mEyeColor;
	}
	
	/**
	 * @return the hairColor
	 */
	public byte hairColor()
	{
		return mHairColor;
	}
	
	/**
	 * @return the properties
	 */
	public Properties properties()
	{
		return mProperties;
	}
	
	/**
	 * @return the expression
	 */
	public Expression expression()
	{
		return mExpression;
	}
	
    public int poseYaw()
    {
    	return mPoseYaw;
    }

    public int posePitch()
    {
    	return mPosePitch;
    }

    public int poseRoll()
    {
    	return mPoseRoll;
    }
	
    public int poseYawUncertainty()
    {
    	return mPoseYawUncertainty;
    }

    public int posePitchUncertainty()
    {
    	return mPosePitchUncertainty;
    }

    public int poseRollUncertainty()
    {
    	return mPoseRollUncertainty;
    }

	public String toString()
	{
		return digest(4);
	}
}
