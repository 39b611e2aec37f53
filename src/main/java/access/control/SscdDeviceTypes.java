/*
 * Label substrings that make discovery set isSSCD on an application.
 */
package access.control;

public class SscdDeviceTypes {
	public static final String[] SSCD_TYPES = { "QSCD", "SSCD" };
}
