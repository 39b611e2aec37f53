package fr.coppernic.sdk.power.api;

import fr.coppernic.sdk.power.api.peripheral.Peripheral;
import fr.coppernic.sdk.utils.core.CpcResult.RESULT;

// Stand-in for the Coppernic SDK (not served): only the members the mdw calls.

public interface PowerListener {

    void onPowerUp(RESULT result, Peripheral peripheral);

    void onPowerDown(RESULT result, Peripheral peripheral);
}
