package fr.coppernic.sdk.power;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fr.coppernic.sdk.power.api.PowerListener;
import fr.coppernic.sdk.power.api.peripheral.Peripheral;
import fr.coppernic.sdk.utils.core.CpcResult.RESULT;

// Stand-in for the Coppernic SDK (not served): only the members the mdw calls.
// There is no hardware: powering a peripheral tells every registered listener that it succeeded.

public final class PowerManager {

    private static final PowerManager INSTANCE = new PowerManager();

    private final List<PowerListener> listeners = new CopyOnWriteArrayList<>();

    private PowerManager() {
    }

    public static PowerManager get() {
        return INSTANCE;
    }

    public void registerListener(PowerListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(PowerListener listener) {
        listeners.remove(listener);
    }

    /**
     * No peripheral is switched here: every listener hears OK at once, within this call, whereas
     * the SDK switches the peripheral's power.
     */
    public void power(Context context, Peripheral peripheral, boolean on) {
        for (PowerListener listener : listeners) {
            if (on) {
                listener.onPowerUp(RESULT.OK, peripheral);
            } else {
                listener.onPowerDown(RESULT.OK, peripheral);
            }
        }
    }
}
