/*
 * Exception type carrying a numeric error code and its own message; getMessage returns that stored
 * message, and the copy constructor duplicates both fields.
 */
package morpho.rt.imageconvert;

public class Exception extends java.lang.Exception
{
	/*** Attributes ***/
	private static final long serialVersionUID = 1L;
	
	private final String mMessage;
	private final int    mErrorCode;
	
	
	/*** Methods ***/
	@Override
	public String getMessage()
	{
		return mMessage;
	}
	
	public int getErrorCode()
	{
		return mErrorCode;
	}
	
	
	/*** Constructors ***/
	public Exception( final int pErrorCode, final String pMessage )
	{
		mErrorCode = pErrorCode;
		mMessage   = pMessage;
	}
	
	public Exception( final Exception e )
	{
		mErrorCode = e.mErrorCode;
		mMessage   = e.mMessage;
	}
}
