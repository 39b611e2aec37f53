package morpho.rt.imageconvert;

/**
 * These internal ordinals are native rotation codes. LI_R_AUTO is 0 and LI_R_NONE is 1, so they
 * differ from the Java ordinal() values.
 */
public enum RotationType
{
	LI_R_AUTO    (  0 ),              /**< Automatic rotation. */
	LI_R_NONE    (  1 ),              /**< No Rotation. */
	LI_R_CW_90   (  2 ),              /**< Clock wise 90 degres Rotation. */
	LI_R_CW_180  (  3 ),              /**< Clock wise 180 degres Rotation. */
	LI_R_CW_270  (  4 );              /**< Clock wise 270 degres Rotation. */
	
	/*** Attributes ***/
	private final int mInternalOrdinal;
	
	
	/*** Constructors ***/
	RotationType( final int pOrdinal )
	{
		mInternalOrdinal = pOrdinal;
	}
	
	
	/*** Methods ***/
	int getInternalOrdinal()
	{
		return mInternalOrdinal;
	}
}
