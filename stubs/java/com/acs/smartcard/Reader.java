/*
 * Only the device and listener are kept. The UsbManager goes unused and open merely records the
 * device, whereas the ACS library opens the device through that manager. getAtr and getProtocol
 * give an empty array and 0 for any slot, rather than the card's ATR and protocol.
 */
package com.acs.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

// Stand-in for the ACS USB reader SDK (not served): only the members the mdw calls.
// It drives no USB device: a device of ACS's vendor id is supported and opens, its slot holds no
// card, and powering, setting the protocol, transmitting and control commands throw
// ReaderException.

public class Reader {

    /** The state of a slot, as onStateChange and getState give it. */
    public static final int CARD_UNKNOWN = 0;
    public static final int CARD_ABSENT = 1;
    public static final int CARD_PRESENT = 2;
    public static final int CARD_SPECIFIC = 6;

    /** Actions for power. */
    public static final int CARD_POWER_DOWN = 0;
    public static final int CARD_COLD_RESET = 1;
    public static final int CARD_WARM_RESET = 2;

    /** Protocol bits for setProtocol. */
    public static final int PROTOCOL_T0 = 1;
    public static final int PROTOCOL_T1 = 2;

    /** ACS's USB vendor id. */
    private static final int ACS_VENDOR_ID = 0x072F;

    /** Told when a slot's state changes. */
    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    private final UsbManager manager;
    private UsbDevice device;
    private OnStateChangeListener listener;

    public Reader(UsbManager manager) {
        this.manager = manager;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isSupported(UsbDevice device) {
        return device != null && device.getVendorId() == ACS_VENDOR_ID;
    }

    public void open(UsbDevice device) {
        this.device = device;
        if (listener != null) {
            listener.onStateChange(0, CARD_UNKNOWN, CARD_ABSENT);
        }
    }

    public boolean isOpened() {
        return device != null;
    }

    public void close() {
        device = null;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public String getReaderName() {
        return device == null ? "" : device.getProductName();
    }

    public int getState(int slotNum) {
        return device == null ? CARD_UNKNOWN : CARD_ABSENT;
    }

    public byte[] power(int slotNum, int action) throws ReaderException {
        throw new ReaderException("No card in slot " + slotNum);
    }

    public int setProtocol(int slotNum, int preferredProtocols) throws ReaderException {
        throw new ReaderException("No card in slot " + slotNum);
    }

    public int getProtocol(int slotNum) {
        return 0;
    }

    public byte[] getAtr(int slotNum) {
        return new byte[0];
    }

    public int transmit(int slotNum, byte[] sendBuffer, int sendBufferLength, byte[] recvBuffer,
            int recvBufferLength) throws ReaderException {
        throw new ReaderException("No card in slot " + slotNum);
    }

    public int control(int slotNum, int controlCode, byte[] inBuffer, int inBufferLength,
            byte[] outBuffer, int outBufferLength) throws ReaderException {
        throw new ReaderException("No card in slot " + slotNum);
    }
}
