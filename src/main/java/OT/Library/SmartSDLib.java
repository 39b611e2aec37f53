/*
 * Wraps the native SPISmartSDLib library, which the constructor loads, behind instance methods
 * whose bodies live in that library. Each call returns a char status, except the version query,
 * which returns nothing. The array parameters carry buffers and lengths across the native
 * boundary.
 */
package OT.Library;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartSDLib {
	
	public static final Logger LOG = LoggerFactory.getLogger(SmartSDLib.class);
	
	public SmartSDLib() {
		LOG.info("Load SPISmartSDLib JNI library");
		// System.loadLibrary maps the name to the platform's file for that library. Loading a
		// library that the same class loader has already loaded does nothing, so creating several
		// instances does not load it twice.
		System.loadLibrary("SPISmartSDLib");
	}

	public native char OT_SmartSDCard_SearchCard(Context UI, char[] pcSearchCard, int[] pbLength);

	public native char OT_SmartSDCard_GetCID(char[] pcCID);

	public native char OT_SmartSDCard_GetCardVersion(char[] pcCertificationData);

	public native char OT_SmartSDCard_Initialization(String pcTitleVersion);

	public native char OT_SmartSDCard_Reset(int pcState[], char pcATRBuffer[]);

	public native char OT_SmartSDCard_SendPPSCommand(int bMode, char[] pcATRBuffer, int bSize);

	public native char OT_SmartSDCard_Endtransmission();

	public native char OT_SmartSDCard_AccessAPDUCommand(int bSlot, char[] pcAPDUCommand, int[] dwLength, char[] pcAPDUData, int dwTimeout);

	public native char OT_SmartSDCard_GetAPDUCommand(int[] pcLength, char[] pcAPDUData);

	public native char OT_SmartSDCard_SetupAPDUReturnStatus(int a_bStatus);

	public native void OT_SmartSDCard_GetDLLVersion(char[] pcDLL);

}
