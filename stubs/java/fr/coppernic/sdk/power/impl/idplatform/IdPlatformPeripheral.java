package fr.coppernic.sdk.power.impl.idplatform;

import android.content.Context;

import fr.coppernic.sdk.power.PowerManager;
import fr.coppernic.sdk.power.api.peripheral.Peripheral;

// Stand-in for the Coppernic SDK (not served): only the members the mdw calls.

public enum IdPlatformPeripheral implements Peripheral {
    SMARTCARD;

    @Override
    public void on(Context context) {
        PowerManager.get().power(context, this, true);
    }
}
