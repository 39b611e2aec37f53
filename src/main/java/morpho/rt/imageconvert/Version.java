/*
 * Stores four numbers and a text, all final. toString returns the text alone, so the numbers never
 * appear in the printed form, and no getters expose them.
 */
package morpho.rt.imageconvert;

/**
 * The version of the image conversion library: its four numbers and the text they come from.
 */
public class Version
{
	private final int mMajor, mMinor, mPatch, mRevision;
	private final String mText;

	public Version( final int pMajor, final int pMinor, final int pPatch, final int pRevision, final String pText )
	{
		mMajor    = pMajor;
		mMinor    = pMinor;
		mPatch    = pPatch;
		mRevision = pRevision;
		mText     = pText;
	}

	@Override
	public String toString()
	{
		return mText;
	}
}
