/*
 * Every instance carries the code ExceptionFactory.LI_INVALID_PARAMETERS together with the
 * caller's message, both handed to the superclass constructor.
 */
package morpho.rt.imageconvert;

/**
 * The image or an argument given to the library does not fit (for example a buffer smaller than
 * stride × height).
 */
public class BadParametersException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BadParametersException( final String pMessage )
	{
		super( ExceptionFactory.LI_INVALID_PARAMETERS, pMessage );
	}
}
