package face.adapter;

import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;
import app.crypto.util.Pair;
import app.crypto.util.StringUtil;

import android.os.Bundle;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * As a singleton class, it handles all system operations when another class
 * requires them. It defines all operations along with necessary inputs and
 * expected outputs.
 * 
 */
public class FaceAdapter extends Observable implements Observer {

	/**
	 * System result;
	 * 
	 * [operation outcome] : success, [error string if fail]
	 */
	public Map<IntentAction, Pair<Pair<Boolean, Boolean>, Pair<String, Integer>>> results;
	/**
	 * Set only by captureFace, and reset at its start, so a failed or timed-out capture leaves
	 * matchFace refusing to run.
	 */
	public boolean faceCaptured;
	/**
	 * Base wait in seconds for every operation. Each method multiplies it by 1000 for wait(), and
	 * it is also sent to the observer as the "timeout" value.
	 */
	public long timeout;

	/**
	 * The only existing instance of this class
	 */
	public static FaceAdapter instance = null;
	public final static Logger LOGGER = LoggerFactory
			.getLogger(FaceAdapter.class);
	/**
	 * Extra seconds granted per activation point beyond the first in authenticateActiveFace.
	 */
	public static final Long perPointTimeout = 15L; // seconds

	/**
	 * Initializes parameters shared between operations
	 */
	public FaceAdapter() {
		// Every key is filled below, so results.get() in the operation methods never returns null
		// for a known action.
		LOGGER.debug("adapter()");

		// Parameters
		timeout = 0;

		// Other fields
		faceCaptured = false;

		// Result map
		results = Collections
				.synchronizedMap(new EnumMap<IntentAction, Pair<Pair<Boolean, Boolean>, Pair<String, Integer>>>(
						IntentAction.class));

		// Initialize map
		for (IntentAction e : IntentAction.values()) {
			// The first pair holds (response received, success). The second holds (data string,
			// code). Each operation clears the received flag before waiting, and update() sets it
			// to true.
			results.put(
					e,
					new Pair<Pair<Boolean, Boolean>, Pair<String, Integer>>(
							new Pair<Boolean, Boolean>(false, false),
							new Pair<String, Integer>("", 0)));
		}
	}

	/**
	 * Verifies live face of a person against a reference live face.
	 * 
	 * <p>
	 * 
	 * @param cr2dData
	 *            reference live face.
	 * @param locale
	 *            language specific to UI texts.
	 * @param score
	 *            threshold matching score for which two given faces are
	 *            supposed to belong to the same person.
	 * @param color
	 *            background color for the UI.
	 * @param cr2dPointCount
	 *            count of activation points (corner or centers).
	 * @param observation
	 *            reports false scores hit along with attempt between 1..
	 * @return whether two faces are supposed to belong to the same person or
	 * not.
	 */
	public boolean authenticateActiveFace(String cr2dData,
			Locale locale, int score, String color, int cr2dPointCount,
			StringBuilder observation) {
	    // The monitor is held for the whole request. wait() below releases it, which lets the
	    // synchronized update() store the response and call notifyAll(). It also keeps a second
	    // operation from starting while one is pending.
	    synchronized(this)
		{
		LOGGER.debug("authenticateActiveFace");

		// Extra seconds added on top of timeout for the activation points.
		Long eachTimeout;

		// Input control
		if (cr2dData.isEmpty()) {
			LOGGER.error("Invalid Input: Empty reference data");
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
			return false;
		}

		// Input control
		if (0 > score) {
			LOGGER.error("Invalid Input: Wrong threshold");
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
			return false;
		}

		// Input control
		if (!color.isEmpty() && !StringUtil.isHexString(color)) {
			LOGGER.error("Invalid Input: Wrong color hex");
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
			return false;
		}

		// Input control
		if (0 > cr2dPointCount) {
			LOGGER.error("Invalid Input: Wrong number of CR2D points");
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
			return false;
		}

		// State control
		if (0 == countObservers()) {
			LOGGER.error("Invalid State: No observer class is registered");
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, 11265);
			return false;
		}

		// Timeout for all points, by user feedback
		eachTimeout = 1 < cr2dPointCount ? perPointTimeout
				* (long) (cr2dPointCount - 1) : 0;

		// Create an intent for twin
		Bundle intent = new Bundle();
		intent.putString("command", "FACE_AUTHENTICATE");
		intent.putString("data", cr2dData);
		intent.putString("locale", locale.toString());
		intent.putLong("timeout", timeout + eachTimeout);
		intent.putBoolean("passive", false);
		intent.putLong("threshold", score);
		intent.putInt("cr2dpointnb", cr2dPointCount);
		intent.putString("uicolor", color);

		// Send intent to twin
		StatusHolder.getInstance().status = ScStatus.DEFAULT;
		setChanged();
		notifyObservers(intent);

		// Check result
		if (!StatusHolder.getInstance().status.equals(ScStatus.DEFAULT)) {
			LOGGER.error("An error happens while sending system message");
			return false;
		}

		// Erase previous result
		results.get(IntentAction.FACE_AUTHENTICATE).first.first = false;
		results.get(IntentAction.FACE_AUTHENTICATE).first.second = false;

		// Wait for result
		LOGGER.info("Waiting --");
		try {
			// Time left in milliseconds. If the total is 0, wait(0) blocks until notified, and the
			// loop then ends because the recomputed value is not positive.
			long _timeout = (eachTimeout + timeout) * 1000;
			long start = System.currentTimeMillis();
			do {
				// The loop re-checks the flag and the deadline, so a wake-up that did not carry
				// this action's response, or a spurious one, only resumes waiting for the
				// remaining time.
				wait(_timeout);
				// The remaining time is recomputed from the fixed start. Example: 10 s total with
				// 4 s already elapsed gives 6000 ms for the next wait.
				_timeout = (eachTimeout + timeout) * 1000
						+ start
						- System.currentTimeMillis();
			} while (results.get(IntentAction.FACE_AUTHENTICATE).first
					.first.equals(false) && 0 < _timeout);
		} catch (InterruptedException e) {
			LOGGER.info("Waiting -- loop end");
			LOGGER.warn("Interrupted!", e);
			// The interrupt flag is restored so callers further up can still see the interruption.
			Thread.currentThread().interrupt();

			// Handle system error
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CANCELLED);
			return false;
		}
		LOGGER.info("Waiting -- loop end");
		// A flag that is still false after the loop means the deadline passed with no response.
		if (results.get(IntentAction.FACE_AUTHENTICATE).first.first
				.equals(false)) {
			LOGGER.error("An timeout happens while waiting system result");

			// Handle system timeout
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_TIMEOUT);
			return false;
		}

		// Reset, to avoid reusing old responses
		results.get(IntentAction.FACE_AUTHENTICATE).first.first = false;

		// Handle result
		if (results.get(IntentAction.FACE_AUTHENTICATE).first.second
				.equals(false)) {
			LOGGER.error("An error happens while operating");
			// A failed operation records the observer-supplied code as the cause. The method does
			// not return early: observation is still appended and false is returned from the
			// stored success flag.
			StatusHolder holder = StatusHolder.getInstance();
			ScStatus status = new ScStatus(ScStatus.Severity.ERROR,
					ScStatus.Module.SOFT, ErrorCodes.ERROR_CAPTUREBIO);
			status.current = new ScStatus(ScStatus.Severity.ERROR,
					ScStatus.Module.BIO, results.get(
							IntentAction.FACE_AUTHENTICATE).second.second);
			holder.status = status;
		}

		// Get string data
		observation.append(results.get(IntentAction.FACE_AUTHENTICATE).second
				.first);

		// Return result
		return results.get(IntentAction.FACE_AUTHENTICATE).first
				.second;
		}
	}

	/**
	 * Verifies facial features of a person on ID document against a candidate
	 * live face.
	 * <p>
	 * 
	 * @param idFace
	 *            candidate live face
	 * @param locale
	 *            language specific to UI texts.
	 * @param score
	 *            threshold matching score for which an ID and live face are
	 *            supposed to belong to the same person.
	 * @param observation
	 *            reports false scores if exist.
	 * @return whether last acquired ID face and passed live face are supposed
	 * to belong to the same person or not.
	 */
	public boolean authenticatePassiveFace(String idFace, Locale locale,
			int score, StringBuilder observation) {
	 // Synchronize all thread
	    synchronized(this)
		{
		LOGGER.debug("authenticatePassiveFace");

		// Input control
		if (idFace.isEmpty()) {
			LOGGER.error("Invalid Input: Empty reference data");
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
			return false;
		}

		// Input control
		if (0 > score) {
			LOGGER.error("Invalid Input: Wrong threshold");
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
			return false;
		}

		// State control
		if (0 == countObservers()) {
			LOGGER.error("Invalid State: No observer class is registered");
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, 11265);
			return false;
		}

		// Create an intent for twin
		Bundle intent = new Bundle();
		intent.putString("command", "FACE_AUTHENTICATE");
		intent.putString("data", idFace);
		intent.putString("locale", locale.toString());
		// Passive mode sends no point count or colour, and it waits only the base timeout.
		intent.putLong("timeout", timeout);
		intent.putBoolean("passive", true);
		intent.putLong("threshold", score);

		// Send intent to twin
		StatusHolder.getInstance().status = ScStatus.DEFAULT;
		setChanged();
		notifyObservers(intent);

		// Check result
		if (!StatusHolder.getInstance().status.equals(ScStatus.DEFAULT)) {
			LOGGER.error("An error happens while sending system message");
			return false;
		}

		// Erase previous result
		results.get(IntentAction.FACE_AUTHENTICATE).first.first = false;
		results.get(IntentAction.FACE_AUTHENTICATE).first.second = false;

		// Wait for result
		LOGGER.info("Waiting --");
		try {
			// If timeout is 0, wait(0) blocks until update() calls notifyAll().
			long _timeout = timeout * 1000;
			long start = System.currentTimeMillis();
			do {
				wait(_timeout);
				_timeout = timeout * 1000
						+ start
						- System.currentTimeMillis();
			} while (results.get(IntentAction.FACE_AUTHENTICATE).first
					.first.equals(false) && 0 < _timeout);
		} catch (InterruptedException e) {
			LOGGER.info("Waiting -- loop end");
			LOGGER.warn("Interrupted!", e);
			Thread.currentThread().interrupt();

			// Handle system error
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CANCELLED);
			return false;
		}
		LOGGER.info("Waiting -- loop end");
		if (results.get(IntentAction.FACE_AUTHENTICATE).first.first
				.equals(false)) {
			LOGGER.error("An timeout happens while waiting system result");

			// Handle system timeout
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_TIMEOUT);
			return false;
		}

		// Reset, to avoid reusing old responses
		results.get(IntentAction.FACE_AUTHENTICATE).first.first = false;

		// Handle result
		if (results.get(IntentAction.FACE_AUTHENTICATE).first.second
				.equals(false)) {
			LOGGER.error("An error happens while operating");
			StatusHolder holder = StatusHolder.getInstance();
			ScStatus status = new ScStatus(ScStatus.Severity.ERROR,
					ScStatus.Module.SOFT, ErrorCodes.ERROR_CAPTUREBIO);
			status.current = new ScStatus(ScStatus.Severity.ERROR,
					ScStatus.Module.BIO, results.get(
							IntentAction.FACE_AUTHENTICATE).second.second);
			holder.status = status;
		}

		// Get string data
		observation.append(results.get(IntentAction.FACE_AUTHENTICATE)
				.second.first);

		// Return result
		return results.get(IntentAction.FACE_AUTHENTICATE).first
				.second;
		}
	}

	/**
	 * Captures the face on ID document.
	 * <p>
	 * 
	 * @param locale
	 *            language specific to UI texts.
	 * @return whether face on ID document has been acquired or not.
	 * @see #matchFace(String, Locale, StringBuilder)
	 */
	public boolean captureFace(Locale locale) {
	 // Synchronize all thread
	    synchronized(this)
		{ LOGGER.debug("captureFace");

		// Reset capture status
		faceCaptured = false;

		// State control
		if (0 == countObservers()) {
			LOGGER.error("Invalid State: No observer class is registered");
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, 11265);
			return false;
		}

		// Create an intent for twin
		Bundle intent = new Bundle();
		intent.putString("command", "FACE_CAPTURE");
		intent.putString("locale", locale.toString());
		intent.putLong("timeout", timeout);

		// Send intent to twin
		StatusHolder.getInstance().status = ScStatus.DEFAULT;
		setChanged();
		notifyObservers(intent);

		// Check result
		if (!StatusHolder.getInstance().status.equals(ScStatus.DEFAULT)) {
			LOGGER.error("An error happens while sending system message");
			return false;
		}

		// Erase previous result
		results.get(IntentAction.FACE_CAPTURE).first.first = false;
		results.get(IntentAction.FACE_CAPTURE).first.second = false;

		// Wait for result
		LOGGER.info("Waiting --");
		try {
			long _timeout = timeout * 1000;
			long start = System.currentTimeMillis();
			do {
				wait(_timeout);
				_timeout = timeout * 1000
						+ start
						- System.currentTimeMillis();
			} while (results.get(IntentAction.FACE_CAPTURE).first
					.first.equals(false) && 0 < _timeout);
		} catch (InterruptedException e) {
			LOGGER.info("Waiting -- loop end");
			LOGGER.warn("Interrupted!", e);
			Thread.currentThread().interrupt();

			// Handle system error
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CANCELLED);
			return false;
		}
		LOGGER.info("Waiting -- loop end");
		if (results.get(IntentAction.FACE_CAPTURE).first.first
				.equals(false)) {
			LOGGER.error("An timeout happens while waiting system result");

			// Handle system timeout
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_TIMEOUT);
			return false;
		}

		// Reset, to avoid reusing old responses
		results.get(IntentAction.FACE_CAPTURE).first.first = false;

		// Handle result
		if (results.get(IntentAction.FACE_CAPTURE).first.second
				.equals(false)) {
			LOGGER.error("An error happens while operating");
			StatusHolder holder = StatusHolder.getInstance();
			ScStatus status = new ScStatus(ScStatus.Severity.ERROR,
					ScStatus.Module.SOFT, ErrorCodes.ERROR_CAPTUREBIO);
			status.current = new ScStatus(ScStatus.Severity.ERROR,
					ScStatus.Module.BIO, results.get(
							IntentAction.FACE_CAPTURE).second.second);
			holder.status = status;
		}

		// Return result
		faceCaptured = results.get(IntentAction.FACE_CAPTURE).first
				.second;
		return faceCaptured;
		}
	}

	/**
	 * Captures machine readable zone (MRZ) by visual optical means and extracts
	 * information from it.
	 * <p>
	 * 
	 * @param locale
	 *            language specific to UI texts.
	 * @param data
	 *            extracted MRZ.
	 * @return whether MRZ has been captured (true) or not (false).
	 */
	public boolean captureMrz(Locale locale, StringBuilder data) {
	 // Synchronize all thread
	    synchronized(this)
		{  LOGGER.debug("captureMrz");

		// State control
		if (0 == countObservers()) {
			LOGGER.error("Invalid State: No observer class is registered");
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, 11265);
			return false;
		}

		// Create an intent for twin
		Bundle intent = new Bundle();
		intent.putString("command", "MRZ_CAPTURE");
		intent.putString("locale", locale.toString());
		intent.putLong("timeout", timeout);

		// Send intent to twin
		StatusHolder.getInstance().status = ScStatus.DEFAULT;
		setChanged();
		notifyObservers(intent);

		// Check result
		if (!StatusHolder.getInstance().status.equals(ScStatus.DEFAULT)) {
			LOGGER.error("An error happens while sending system message");
			return false;
		}

		// Erase previous result
		results.get(IntentAction.MRZ_CAPTURE).first.first = false;
		results.get(IntentAction.MRZ_CAPTURE).first.second = false;

		// Wait for result
		LOGGER.info("Waiting --");
		try {
			long _timeout = timeout * 1000;
			long start = System.currentTimeMillis();
			do {
				wait(_timeout);
				_timeout = timeout * 1000
						+ start
						- System.currentTimeMillis();
			} while (results.get(IntentAction.MRZ_CAPTURE).first.first
					.equals(false) && 0 < _timeout);
		} catch (InterruptedException e) {
			LOGGER.info("Waiting -- loop end");
			LOGGER.warn("Interrupted!", e);
			Thread.currentThread().interrupt();

			// Handle system error
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CANCELLED);
			return false;
		}
		LOGGER.info("Waiting -- loop end");
		if (results.get(IntentAction.MRZ_CAPTURE).first.first
				.equals(false)) {
			LOGGER.error("An timeout happens while waiting system result");

			// Handle system timeout
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_TIMEOUT);
			return false;
		}

		// Reset, to avoid reusing old responses
		results.get(IntentAction.MRZ_CAPTURE).first.first = false;

		// Get string data
		data.append(results.get(IntentAction.MRZ_CAPTURE).second.first);

		// Handle result
		if (results.get(IntentAction.MRZ_CAPTURE).first.second
				.equals(false)) {
			LOGGER.error("An error happens while operating");
			StatusHolder holder = StatusHolder.getInstance();
			// The outer code differs from the one used by the face operations.
			ScStatus status = new ScStatus(ScStatus.Severity.ERROR,
					ScStatus.Module.SOFT, ErrorCodes.ERROR_CAPTUREMRZ);
			status.current = new ScStatus(ScStatus.Severity.ERROR,
					ScStatus.Module.BIO, results.get(
							IntentAction.MRZ_CAPTURE).second.second);
			holder.status = status;
		}

		// Return result
		return results.get(IntentAction.MRZ_CAPTURE).first.second;
		}
	}

	/**
	 * The instance is created lazily on the first call, and later calls return that same object.
	 */
	public static final FaceAdapter getInstance() {

		if (null == FaceAdapter.instance) {
			FaceAdapter.instance = new FaceAdapter();
		}
		return FaceAdapter.instance;
	}

	/**
	 * Verifies whether given command belongs to any of those reported by system
	 * or not.
	 * 
	 * @param command
	 *            an action to be tested.
	 * @return whether given command belongs to any of those reported by system
	 * or not.
	 */
	public boolean isKnownCommand(String command) {
		// A null command throws NullPointerException from equals().
		boolean exists = false;
		for (IntentAction action : IntentAction.values()) {
			if (command.equals(action.action)) {
				exists = true;
				break;
			}
		}

		// Return result
		return exists;
	}

	/**
	 * Verifies face on ID document against last acquired ID face. To use this
	 * method, face capture must be performed beforehand.
	 * <p>
	 * 
	 * @param idFace
	 *            face to match.
	 * @param locale
	 *            language specific to UI texts.
	 * @param observation
	 *            reports false scores if exist.
	 * @return whether the faces match or not.
	 */
	public boolean matchFace(String idFace, Locale locale,
			StringBuilder observation) {
	 // Synchronize all thread
	    synchronized(this)
		{
		LOGGER.debug("matchFace");

		// Input control
		if (idFace.isEmpty()) {
			LOGGER.error("Invalid Input: Empty reference data");
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
			return false;
		}

		// State control
		if (0 == countObservers()) {
			LOGGER.error("Invalid State: No observer class is registered");
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, 11265);
			return false;
		}

		// Face capture is actually required
		if (!faceCaptured) {
			LOGGER.error("Invalid State: Capture face operation has failed"
					+ " or has not been performed");
			StatusHolder holder = StatusHolder.getInstance();
			ScStatus status = new ScStatus(ScStatus.Severity.CRITICAL,
					ScStatus.Module.SOFT, ErrorCodes.ERROR_CAPTUREBIO);
			status.current = new ScStatus(ScStatus.Severity.ERROR,
					ScStatus.Module.SOFT, ErrorCodes.ERROR_FACE_MATCH_COMMAND);
			holder.status = status;
			return false;
		}

		// Create an intent for twin
		Bundle intent = new Bundle();
		intent.putString("command", "FACE_MATCH");
		intent.putString("data", idFace);
		intent.putString("locale", locale.toString());
		// The match waits only the base timeout.
		intent.putLong("timeout", timeout);

		// Send intent to twin
		StatusHolder.getInstance().status = ScStatus.DEFAULT;
		setChanged();
		notifyObservers(intent);

		// Check result
		if (!StatusHolder.getInstance().status.equals(ScStatus.DEFAULT)) {
			LOGGER.error("An error happens while sending system message");
			return false;
		}

		// Erase previous result
		results.get(IntentAction.FACE_MATCH).first.first = false;
		results.get(IntentAction.FACE_MATCH).first.second = false;

		// Wait for result
		LOGGER.info("Waiting --");
		try {
			long _timeout = timeout * 1000;
			long start = System.currentTimeMillis();
			do {
				wait(_timeout);
				_timeout = timeout * 1000
						+ start
						- System.currentTimeMillis();
			} while (results.get(IntentAction.FACE_MATCH).first.first
					.equals(false) && 0 < _timeout);
		} catch (InterruptedException e) {
			LOGGER.info("Waiting -- loop end");
			LOGGER.warn("Interrupted!", e);
			Thread.currentThread().interrupt();

			// Handle system error
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CANCELLED);
			return false;
		}
		LOGGER.info("Waiting -- loop end");
		if (results.get(IntentAction.FACE_MATCH).first.first
				.equals(false)) {
			LOGGER.error("An timeout happens while waiting system result");

			// Handle system timeout
			StatusHolder.getInstance().status = new ScStatus(
					ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_TIMEOUT);
			return false;
		}

		// Reset, to avoid reusing old responses
		results.get(IntentAction.FACE_MATCH).first.first = false;

		// Handle result
		if (results.get(IntentAction.FACE_MATCH).first.second
				.equals(false)) {
			LOGGER.error("An error happens while operating");
			StatusHolder holder = StatusHolder.getInstance();
			ScStatus status = new ScStatus(ScStatus.Severity.ERROR,
					ScStatus.Module.SOFT, ErrorCodes.ERROR_CAPTUREBIO);
			status.current = new ScStatus(ScStatus.Severity.ERROR,
					ScStatus.Module.BIO, results.get(
							IntentAction.FACE_MATCH).second.second);
			holder.status = status;
		}

		// Get string data
		observation.append(results.get(IntentAction.FACE_MATCH).second
				.first);

		// Return result
		return results.get(IntentAction.FACE_MATCH).first.second;
		}
	}

	// Public members
	@Override
	public synchronized void setChanged() {
		// Observable.setChanged is protected. This public override lets other classes mark the
		// adapter as changed.
		super.setChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void update(Observable observable, Object data) {
		// This runs under the same monitor as the operations. It can only run while an operation
		// is inside wait(), or when none is in progress.
		LOGGER.debug("update");

		// Input control
		Bundle intent = null;
		// Anything that is not a Bundle, including null, is silently ignored.
		if (data instanceof Bundle) {
			intent = (Bundle) data;
		}

		// Input control
		if (null == intent) {
			return;
		}

		// Get response content
		String command = intent.getString("command", "");
		// Missing keys default to failure, an empty string and code 0.
		boolean success = intent.getBoolean("success", false);
		String data2 = intent.getString("data", "");
		Integer code = intent.getInt("code", 0);

		// Print content for debug purpose
		LOGGER.debug("Command : " + command);
		LOGGER.debug("Success : " + success);
		LOGGER.debug("Data : " + data2);
		LOGGER.debug("Code : " + code);

		// Store all response
		Map<IntentAction, Pair<Pair<Boolean, Boolean>, Pair<String, Integer>>> resultsTmp = results;
		// The entry is replaced with a new pair instead of being modified in place. The received
		// flag is set to true, which ends the matching wait loop.
		for (IntentAction e : IntentAction.values()) {
			if (command.equals(e.action)) {
				resultsTmp
						.put(e,
								new Pair<Pair<Boolean, Boolean>, Pair<String, Integer>>(
										new Pair<Boolean, Boolean>(true,
												success), new Pair<String, Integer>(
														data2, code)));

				// Notify all threads
				notifyAll();
				return;
			}
		}

		// Throw an exception for invalid value
		throw new IllegalArgumentException("Not a valid intent action: "
				+ command);
	}
}
