/*
 * Declares native entry points into the SPISmartSDLib library and adds Java control of a CPU wake
 * lock. Each native call returns a char status, except the version query. Both constructors load
 * the library, but only the one taking a Context stores it, and EnableCPUSleep needs that Context
 * when it has to create a wake lock. The wake lock is kept in a field between calls: passing false
 * creates and acquires one, and passing true releases it and clears the field. The two-argument
 * overload replaces the stored Context and then does the same work.
 */
package OT.mdw.Library;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartSDLib {
	
	private static final Logger LOG = LoggerFactory.getLogger(SmartSDLib.class);
	
	/**
	 * Stays null after the no-argument constructor until the two-argument EnableCPUSleep supplies
	 * one.
	 */
	private Context			context			= null;
	private PowerManager		powerManager		= null;
	/**
	 * Set when EnableCPUSleep(false) creates the lock and cleared when EnableCPUSleep(true)
	 * releases it, so null means this object holds no lock.
	 */
	private PowerManager.WakeLock	wakeLock			= null;
	
	public SmartSDLib()
    {
		LOG.info("Load SPISmartSDLib JNI library");
        System.loadLibrary("SPISmartSDLib");
    }
	
	public SmartSDLib( Context context )
	{
		LOG.info("Load SPISmartSDLib JNI library");
		System.loadLibrary("SPISmartSDLib");
		this.context = context;
	}

	public native char OT_SmartSDCard_SearchCard(Context UI, char[] pcSearchCard, int[] pbLength);

	public native char OT_SmartSDCard_GetCID(char[] pcCID);

	public native char OT_SmartSDCard_GetCardVersion(char[] pcCertificationData);

	public native char OT_SmartSDCard_Initialization(String pcTitleVersion);

	public native char OT_SmartSDCard_DetectCard(char[] pcTitleVersion, int[] pcDetectedCard);

	public native char OT_SmartSDCard_SendAPDUCommand(int bSlot, char pcAPDUCommand[]);

	public native char OT_SmartSDCard_Reset(int pcState[], char pcATRBuffer[]);

	public native char OT_SmartSDCard_EnableFixedDataCommand(int bSlot, char pcSecurityChannel[]);

	public native char OT_SmartSDCard_SendPPSCommand(int bMode, char[] pcATRBuffer, int bSize);

	public native char OT_SmartSDCard_SendData(char pcData[]);

	public native char OT_SmartSDCard_Endtransmission();

	public native char OT_SmartSDCard_AccessAPDUCommand(int bSlot, char[] pcAPDUCommand, int[] dwLength, char[] pcAPDUData, int dwTimeout);

	public native char OT_SmartSDCard_SetupAPDUReturnStatus(int a_bStatus);

	public native char OT_SmartSDCard_EnableFixedDataLengthCommand( int bSlot , char pcSecurityChannel[] , char bLength );
	
	public native char OT_SmartSDCard_GetAPDUCommand(int[] pcLength, char[] pcAPDUData);

	public native char OT_SmartSDCard_GetData(char[] pcReceiveBuffer);

	public native void OT_SmartSDCard_GetDLLVersion(char[] pcDLL);

	public native char OT_SmartSDCard_SetSPICLK( int bMode );
	
	public native char OT_SmartSDCard_Format();
	
	public native char OT_SmartSDCard_GetAPDUCommand_Block( int[] pLength ,char[] pAPDUCommand , int bBlockSize );
	
	/**
	 * Returns true when the requested state is reached or already in place, and false when an
	 * exception is caught and logged. Repeating an argument does nothing more: false acquires only
	 * when no lock is held, and true releases only when one is.
	 */
	public boolean OT_SmartSDCard_EnableCPUSleep( boolean bEnable )
	{
		try
		{
			if( bEnable == true )
			{ 
				// 先release，在開啟
				if( wakeLock != null )
				{
					// Clearing the field after the release makes a later false call create a fresh
					// lock instead of reusing a released one.
					wakeLock.release();
					wakeLock = null;
				}
			}
			else if( bEnable == false )
			{	// 先創建 再acquire
				// This check stops repeated false calls from acquiring a second lock that one true
				// call could not release.
				if( wakeLock == null )
				{
					// A null context, as the no-argument constructor leaves it, throws here, and
					// the catch below turns that into a false result.
					powerManager=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
					// A partial wake lock keeps the CPU running while the screen may turn off.
					wakeLock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Power");
					wakeLock.acquire();
				}
			}
		}
		catch(Exception exception)
		{
			// The caller sees only false; the exception text goes to the debug log under the tag
			// "SmartSD Card".
			android.util.Log.d( "SmartSD Card", exception.toString());
			return false;
		}
		
		return true;
	}

	/**
	 * The replaced Context stays in the field, so later one-argument calls use it as well.
	 */
	public boolean OT_SmartSDCard_EnableCPUSleep( boolean bEnable , Context context )	//有輸入Context 取代原本 private Context
	{
		this.context = context;
		return OT_SmartSDCard_EnableCPUSleep( bEnable );
	}
}
