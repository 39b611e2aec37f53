/*
 * Resampling choices; DoResize, DoFreeRotation and DoRotCrop pass the internal ordinal to native
 * code, for example 2 for LI_SAT_BILINEAR.
 */
package morpho.rt.imageconvert;

public enum SamplingAlgoType
{
	LI_SAT_NONE            ( 0 ),
	LI_SAT_NEAREST         ( 1 ),
	LI_SAT_BILINEAR        ( 2 ),
	LI_SAT_CUBIC           ( 3 ),
	LI_SAT_SUPER_SAMPLING  ( 4 );
	
	/*** Attributes ***/
	private final int mInternalOrdinal;
	
	
	/*** Constructors ***/
	SamplingAlgoType( final int pOrdinal )
	{
		mInternalOrdinal = pOrdinal;
	}
	
	
	/*** Methods ***/
	int getInternalOrdinal()
	{
		return mInternalOrdinal;
	}
}
