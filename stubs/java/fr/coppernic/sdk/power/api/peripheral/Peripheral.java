package fr.coppernic.sdk.power.api.peripheral;

import android.content.Context;

// Stand-in for the Coppernic SDK (not served): only the members the mdw calls.

/** A peripheral of the terminal that the power manager switches on and off. */
public interface Peripheral {

    /** Switches the peripheral on, as PowerManager.power(context, this, true). */
    void on(Context context);
}
