/*
 * Relays Android Intents through one lazily created shared instance: a caller passes an Intent to
 * update, and every observer added to that instance receives it through notifyObservers.
 */
package sc.status;

import android.content.Intent;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class IntentNotifier
 * <p>
 * Notify a state change for Intent component.
 * <p>
 */
public class IntentNotifier extends Observable implements Observer {
    public static final Logger log = LoggerFactory.getLogger(IntentNotifier.class);
    public static IntentNotifier instance = null;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static final IntentNotifier getInstance() {
        if (instance == null) {
            instance = new IntentNotifier();
        }
        return instance;
    }

    /**
     * Intent intent = new Intent(ACTION);
     * IntentNotifier.getInstance().update(null, intent);
     * <p>
     * Called when the object informs all its observers of any update.
     *
     * @param o   Observable that sent the notification.
     * @param arg The notification message.
     */
    @Override
    public void update(Observable o, Object arg) {
        log.debug("update");

        // Any argument that is not an Intent, including null, is logged and dropped without
        // notifying anyone.
        if (!(arg instanceof Intent)) {
            log.error("Invalid Input: argument is not instance of Intent");
            return;
        }
        if (this.countObservers() == 0) {
            log.error("Invalid State: No observer class is registered");
            return;
        }
        // Observable.notifyObservers does nothing unless the changed flag is set, so setChanged
        // must come first; notifyObservers clears the flag again.
        this.setChanged();
        this.notifyObservers(arg);
    }

}
