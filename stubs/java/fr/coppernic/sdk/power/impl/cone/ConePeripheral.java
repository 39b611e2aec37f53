package fr.coppernic.sdk.power.impl.cone;

import android.content.Context;

import fr.coppernic.sdk.power.PowerManager;
import fr.coppernic.sdk.power.api.peripheral.Peripheral;

// Stand-in for the Coppernic SDK (not served): only the members the mdw calls.

public enum ConePeripheral implements Peripheral {
    RFID_ELYCTIS_LF214_USB, PCSC_GEMALTO_CR30_USB;

    @Override
    public void on(Context context) {
        PowerManager.get().power(context, this, true);
    }
}
