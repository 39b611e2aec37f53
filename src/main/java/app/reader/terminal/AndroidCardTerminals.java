/*
 * Builds the list of card terminals for an Android app by turning on each reader kind named in the
 * requested set. enableReaders, run once from the constructor, checks the types in a fixed order
 * and, for most kinds, first confirms the reader library class can be loaded; a missing library,
 * adapter or device is logged and only that reader is skipped. Terminals created here directly are
 * appended to the inherited terminals list and announced on eventSink, while the helper objects
 * for OMAPI, USB, Bluetooth and screen readers are handed the same list and sink.
 */
package app.reader.terminal;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;

import com.acs.smartcard.Reader;

import app.smartcard.terminal.TerminalList;
import app.smartcard.terminal.TerminalType;
import card.event.CardEvent;
import card.event.CardListener;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smart Card Terminal adapter for Android
 *
 */
public class AndroidCardTerminals extends TerminalList {

	public static final Logger logger = LoggerFactory.getLogger(AndroidCardTerminals.class);

	// ACS reader
	public ReaderContext acsReader;

	// Omapi
	public OmapiEnabler omapiReader;

	// Feitian (bluetooth)
	public FeitianReaderManager feitianReader;

	// ID Screen reader
	public DramevikReaderManager idScreenReader;

	public Context context;

	public CardListener eventSink;
	/**
	 * context and eventSink are stored before enableReaders runs, because its branches read both.
	 */
	public AndroidCardTerminals(Context context, CardListener eventSink, Set<TerminalType> readersTypeSet) {
		logger.debug("AdapterAndroidCardTerminals()");

		this.context = context;
		this.eventSink = eventSink;

		enableReaders(readersTypeSet);

	}


	/**
	 * Class.forName loads and initialises the named class; a ClassNotFoundException is taken to
	 * mean the optional library is absent.
	 */
	public final boolean isLibraryPresent(String libClass) {
		try {
			Class.forName(libClass);
			return true;
		} catch (ClassNotFoundException e1) {
			return false;
		}
	}


	public final void enableReaders(Set<TerminalType> readersTypeSet)
	{
		if (readersTypeSet.contains(TerminalType.MICROSD))
		{
			logger.info("Micro SD enabled");
			terminals.add(new SdCardTerminal(context));
			// The terminal just added is the last element of the list, so it is announced by index
			// size() - 1.
			eventSink.onCardTerminalAdded(terminals.get(terminals.size() - 1), new CardEvent());
		}
		else
		{
			logger.info("Micro SD disabled");
		}

		if (readersTypeSet.contains(TerminalType.OMAPI))
		{
			logger.info("Open Mobile API enabled");
			if (!isLibraryPresent("com.mobilesecuritycard.openmobileapi.SEService"))
			{
				logger.error("Cannot start OMAPI Service: Library not loaded");
			}
			else
			{
				omapiReader = new OmapiEnabler(context, terminals, eventSink);
				omapiReader.enable();
			}
		}
		else
		{
			logger.info("Open Mobile API disabled");
		}

		if (readersTypeSet.contains(TerminalType.NFC))
		{
			logger.info("NFC reader mode enabled");
			// NfcReader takes an Activity, so a plain Context such as an application context
			// disables NFC with an error log.
			if (!(context instanceof Activity)) {
				logger.error("NFC Device: Cannot start NFC Device. Context is not an activity");
			}
			else {
				try {
					NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);

					if (nfcAdapter == null) {
						logger.error("NFC Device: Cannot start NFC Device. Nfc Default Adapter is null");
					} else if (!nfcAdapter.isEnabled()) {
						logger.error("NFC Device: Cannot start NFC Device. Nfc Default Adapter is not enabled");
					}
					else {
						// NFC Enabled
						terminals.add(new NfcReader((Activity) context, nfcAdapter, eventSink));
						eventSink.onCardTerminalAdded(terminals.get(terminals.size() - 1), new CardEvent());
					}
				}
				catch (Exception e) {
					// Any exception from the adapter lookup or NfcReader setup is caught here so
					// the remaining reader types are still processed.
					logger.error("An exception occurred when setting up NFC reader", e);
				}
			}
		}
		else
		{
			logger.info("NFC reader mode disabled");
		}


		if (readersTypeSet.contains(TerminalType.ACS))
		{
			logger.info("ACS reader mode enabled");
			if (!isLibraryPresent("com.acs.smartcard.Reader"))
			{
				logger.error("Cannot start ACS Device: Library not loaded");
			}
			else
			{
				acsReader = new ReaderContext(context, terminals, eventSink);
				ReaderContext.logger.debug("enable");
				UsbManager usbManager = (UsbManager) acsReader.context.getSystemService(Context.USB_SERVICE);
				if (usbManager != null) {
					// One Reader is created per ReaderContext, and its state listener reports slot
					// changes to this context's terminals and eventSink.
					acsReader.reader = new Reader(usbManager);
					acsReader.reader.setOnStateChangeListener(new AcsStateListener(acsReader));
					// The permission broadcast carries the app's own USB permission action; the
					// filter below registers that action plus USB detach, both handled by
					// usbReceiver.
					PendingIntent permissionIntent = PendingIntent.getBroadcast(acsReader.context, 0,
							new Intent("com.jalravik.readcontact.apdu.USB_PERMISSION"), 0);
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.jalravik.readcontact.apdu.USB_PERMISSION");
					filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
					// only the first supported device is requested
					for (UsbDevice device : usbManager.getDeviceList().values()) {
						if (acsReader.reader.isSupported(device)) {
							// The receiver is registered only when a supported device exists, and
							// before requestPermission so the permission result can reach it.
							acsReader.context.registerReceiver(acsReader.usbReceiver, filter);
							usbManager.requestPermission(device, permissionIntent);
							// readerFound only records that permission was requested; the USB
							// terminal itself is added later by UsbReaderReceiver once the Reader
							// opens.
							acsReader.readerFound = true;
							break;
						}
					}
					if (!acsReader.readerFound) {
						ReaderContext.logger.error("No reader detected");
					}
				} else {
					ReaderContext.logger.error("USB Manager is null");
				}
			}
		}
		else
		{
			logger.info("ACS reader mode disabled");
		}

		if (readersTypeSet.contains(TerminalType.COPPERNIC))
		{
			logger.info("Coppernic reader mode enabled");
			if (!isLibraryPresent("fr.coppernic.sdk.pcsc.Scard"))
			{
				logger.error("Cannot start Coppernic Device: Library not loaded");
			}
			else
			{
				// The created object is not stored here; it receives the shared terminals list and
				// eventSink.
				new CoppernicCardTerminal(context, terminals, eventSink);
			}
		}
		else
		{
			logger.info("Coppernic reader mode disabled");
		}

		if (readersTypeSet.contains(TerminalType.FEITIAN))
		{
			logger.info("Feitian reader mode enabled");
			if (!isLibraryPresent("com.feitian.reader.devicecontrol.Card"))
			{
				logger.error("Cannot start Feitian BT Device: Library not loaded");
			}
			else
			{
				feitianReader = new FeitianReaderManager(context, terminals, eventSink);
				FeitianReaderManager.logger.debug("enable");
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (bluetoothAdapter == null) {
					FeitianReaderManager.logger.error("Device don't support Bluetooth");
				} else {
					Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
					if (!bondedDevices.isEmpty()) {
						bluetoothAdapter.cancelDiscovery();
						for (BluetoothDevice device : bondedDevices) {
							// A bonded device counts as the reader when its name contains "FT_";
							// unnamed devices are skipped, and the receiver below is registered
							// only when such a device was found.
							if (device.getName() != null && device.getName().contains("FT_")) {
								feitianReader.pairedDeviceFound = true;
								break;
							}
						}
						if (!feitianReader.pairedDeviceFound) {
							FeitianReaderManager.logger.error("No Feitian BT paired device");
						} else {
							FeitianReaderManager.logger.info("Feitian BT paired device found : registered to system events");
							IntentFilter filter = new IntentFilter();
							filter.addAction(BluetoothDevice.ACTION_FOUND);
							filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
							filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
							feitianReader.context.registerReceiver(feitianReader.receiver, filter);
						}
					} else {
						FeitianReaderManager.logger.error("No BT paired device");
					}
				}
			}
		}
		else
		{
			logger.info("Feitian reader mode disabled");
		}

		if (readersTypeSet.contains(TerminalType.IDSCREEN))
		{
			logger.info("Starting Smart Card reader for ID Screen...");
			if (!isLibraryPresent("com.dramevik.smartcardlibrary.SmartCardLibrary"))
			{
				logger.error("Cannot start Smart Card reader for ID Screen: Library not loaded");
			}
			else
			{
				idScreenReader = new DramevikReaderManager(context, terminals, eventSink);
				idScreenReader.enable();
			}
		}
		else
		{
			logger.info("Smart Card reader for ID Screen is disabled");
		}

		if (readersTypeSet.contains(TerminalType.PCSC))
		{
			// PCSC may be requested in the set but only logs an error; no terminal is created for
			// it.
			logger.error("PC/SC standard not supported by current adapter");
		}

	}
}
