package fr.coppernic.sdk.power.impl.dummy;

import android.content.Context;

import fr.coppernic.sdk.power.PowerManager;
import fr.coppernic.sdk.power.api.peripheral.Peripheral;

// Stand-in for the Coppernic SDK (not served): only the members the mdw calls.

public enum DummyPeripheral implements Peripheral {
    NO_OP;

    @Override
    public void on(Context context) {
        PowerManager.get().power(context, this, true);
    }
}
