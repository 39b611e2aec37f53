/*
 * Builds an AAMVA barcode payload through a native handle: initVersion creates it, addDataElement
 * adds fields, getEncodedData reads the result and cleanup frees it.
 */
package com.dramevik.aamva;

public class AAMVAEncoder {
    static {
        System.loadLibrary("BarcodeSDK");
    }

    /**
     * Null means there is no handle; every method except initVersion checks this first.
     */
    private Long barcodePtr = null;

    public void initVersion(Version version, String country, boolean printValidationMarker) {
        barcodePtr = EncoderInitVersion(version.getValue(), country, printValidationMarker);
    }

    public void addDataElement(String elementID, SubfileType subfileType, String fieldValue, boolean truncateValue)
            throws Exception {
        ensureInitialized();
        int type = subfileType.getValue();
        EncoderAddDataElement(barcodePtr, elementID, type, fieldValue, truncateValue);
    }

    public String getEncodedData() throws Exception {
        ensureInitialized();
        return EncoderGetEncodedData(barcodePtr);
    }

    /**
     * After Clear the handle is set to null, so later calls throw until initVersion runs again.
     */
    public void cleanup() throws Exception {
        ensureInitialized();
        Clear(barcodePtr);
        barcodePtr = null;
    }

    private void ensureInitialized() throws Exception {
        if (barcodePtr == null) {
            // A checked plain Exception, which is why the public methods declare throws Exception.
            throw new Exception("Init encoder first!");
        }
    }

    private native long EncoderInitVersion(int version, String country, boolean printValidationMarker);

    private native void EncoderAddDataElement(long barcodePtr, String fieldType, int fileType, String fieldValue,
                                              boolean truncateValue);

    private native String EncoderGetEncodedData(long barcodePtr);

    private native void Clear(long barcodePtr);
}
