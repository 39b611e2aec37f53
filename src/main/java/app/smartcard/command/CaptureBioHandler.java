/*
 * Runs a face biometric operation described by a JSON request. parseJson validates the capture
 * type, an optional reference and an optional options object, and stores them in public fields.
 * execute resolves the reference against the session values, calls the matching SmartCardService
 * method and then restores the defaults. result reports success and any score. Validation failures
 * record an invalid-command status in the shared StatusHolder, which result turns into an error
 * reply.
 */
package app.smartcard.command;

import app.card.file.CardUtils;
import app.crypto.util.StringUtil;
import app.smartcard.session.SmartCardOperations;
import app.smartcard.session.SmartCardService;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;
import session.OutputFormat;
import session.SessionContext;

import android.content.Intent;

import java.io.StringWriter;
import java.util.Collections;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonValue.ValueType;
import javax.json.stream.JsonGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Capture a biometric data
 *
 */
public class CaptureBioHandler extends BaseCommand {

	public static final Logger logger = LoggerFactory.getLogger(CaptureBioHandler.class);
	/**
	 * A non-negative value from options, passed to both liveness captures; MATCH and SCAN do not
	 * use it.
	 */
	public int threshold;
	public String reference;
	public LivenessType livenessType;
	public CaptureMode captureMode;
	/**
	 * Either empty or a hex string, as parseJson enforces; used only for ACTIVE liveness.
	 */
	public String activeCaptureColor;
	/**
	 * A non-negative dot count from options, used only for ACTIVE liveness.
	 */
	public int activeCaptureDotNumber;

	/**
	 * Passed to the service calls that take a score; result writes its text only when it is
	 * non-empty.
	 */
	public StringBuilder score;

	/**
	 * Matched against options.livenessType by exact, case-sensitive name.
	 */
	public enum LivenessType {
		// active liveness
		ACTIVE,
		// passive liveness
		PASSIVE,
	}

	/**
	 * Matched against data.type by exact, case-sensitive name, so "match" is rejected.
	 */
	public enum CaptureMode {
		// capture only
		CAPTURE,
		// capture and match against the reference
		MATCH,
		// scan only
		SCAN,
	}

	/**
	 * These defaults are the same values execute restores afterwards, so every request starts from
	 * the same state unless parseJson overrides it.
	 */
	public CaptureBioHandler() {
		super("CaptureBio", "android.intent.action.BIO_CAPTURE");
		this.threshold = 0;
		this.livenessType = LivenessType.PASSIVE;
		this.reference = "";
		this.captureMode = CaptureMode.CAPTURE;
		this.activeCaptureColor = "";
		this.activeCaptureDotNumber = 0;
		this.score = new StringBuilder();
	}

	@Override
	public boolean parseIntent(final Intent intent) {
		CaptureBioHandler.logger.debug("Parse");
		return false;
	}

	@Override
	public boolean execute(SessionContext sessionContext, SmartCardOperations cardSvc, String result) {
		CaptureBioHandler.logger.debug("Execute");

		boolean success;

		// read biometric reference from context
		if (Collections.unmodifiableMap(sessionContext.values).containsKey(this.reference)) {
			CaptureBioHandler.logger.info("Execute: Retrieve content from card context");
			this.reference = Collections.unmodifiableMap(sessionContext.values).get(this.reference);
		}

		// A fresh builder for each run keeps an earlier score from leaking into this result,
		// notably for SCAN, which never receives the builder.
		this.score = new StringBuilder();

		// Only CAPTURE consults the liveness type. ACTIVE also passes the color and dot number,
		// while PASSIVE passes only the threshold.
		if (this.captureMode.equals(CaptureMode.CAPTURE)) {
			if (this.livenessType.equals(LivenessType.ACTIVE)) {
				success = ((SmartCardService) cardSvc).authenticateActiveFace(this.reference, sessionContext.getLocale(), this.threshold, this.activeCaptureColor, this.activeCaptureDotNumber, this.score);
			} else if (this.livenessType.equals(LivenessType.PASSIVE)) {
				success = ((SmartCardService) cardSvc).authenticatePassiveFace(this.reference, sessionContext.getLocale(), this.threshold, this.score);
			} else {
				success = false;
			}
		} else if (this.captureMode.equals(CaptureMode.MATCH)) {
			// MATCH goes through the terminal helper and uses neither the threshold nor the
			// liveness options.
			success = ((SmartCardService) cardSvc).terminalHelper.matchFace(this.reference, sessionContext.getLocale(), this.score);
		} else if (this.captureMode.equals(CaptureMode.SCAN)) {
			// SCAN passes only the locale, so no score is produced and result omits the data
			// object.
			success = ((SmartCardService) cardSvc).captureFace(sessionContext.getLocale());
		} else {
			success = false;
		}

		// Resetting is needed because parseJson sets liveness, color, dot number and threshold
		// only when options are present; without it, a request lacking options would reuse the
		// previous request's values.
		this.livenessType = LivenessType.PASSIVE;
		this.captureMode = CaptureMode.CAPTURE;
		this.reference = "";
		this.activeCaptureColor = "";
		this.activeCaptureDotNumber = 0;
		this.threshold = 0;

		return success;
	}

	@Override
	public String result(boolean success, OutputFormat format) {
		CaptureBioHandler.logger.debug("Result");

		// Only JSON output is produced; any other format yields an empty string.
		if(false == format.equals(OutputFormat.JSON)){
			CaptureBioHandler.logger.error("Result: Invalid input type");
			return "";
		}

		if(!success){
			// Failure replies come from the status stored in StatusHolder by the step that failed.
			return CardUtils.toErrorJson(StatusHolder.getInstance().status);
		}

		StringWriter out = new StringWriter();
		final JsonGenerator generator = Json.createGenerator(out);
		generator.writeStartObject()
			.write("success", true);

			// The data object appears only with a score: {"success":true} after SCAN, versus
			// {"success":true,"data":{"score":"..."}} after a scored capture.
			if (false == score.toString().isEmpty()) {
				generator
					.writeStartObject("data")
						.write("score", score.toString())
					.writeEnd();
			}

		generator.writeEnd();

		// Closing flushes the generator into the writer before its text is read.
		generator.close();

		return out.toString();
	}

	@Override
	public boolean parseJson(JsonObject message) {
		CaptureBioHandler.logger.debug("Parse");

		// The action must be a string equal to "CaptureBio" ignoring case.
		if (false == message.containsKey("action") || false == (ValueType.STRING == message.get("action").getValueType()) || false == message.getString("action").equalsIgnoreCase(super.name)) {
			// Wrong action
			CaptureBioHandler.logger.error("JSON Parsing: Wrong action");
			StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

			return false;
		}

		// data must be a non-empty JSON object.
		if (false == message.containsKey("data") || false == (ValueType.OBJECT == message.get("data").getValueType()) || message.getJsonObject("data").isEmpty()) {
			// Wrong data
			CaptureBioHandler.logger.error("JSON Parsing: Wrong data");
			StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

			return false;
		}

		/////////////////////////////////////////////////////////////////////////////////////////////
		// reference is optional, default value is ""
		if (message.getJsonObject("data").containsKey("reference") && (ValueType.STRING == message.getJsonObject("data").get("reference").getValueType()) && false == message.getJsonObject("data").getString("reference").isEmpty()) {
			this.reference = message.getJsonObject("data").getString("reference");
		} else {
			this.reference = "";
		}

		/////////////////////////////////////////////////////////////////////////////////////////////
		// type is mandatory
		if (message.getJsonObject("data").containsKey("type") && (ValueType.STRING == message.getJsonObject("data").get("type").getValueType()) && false == message.getJsonObject("data").getString("type").isEmpty()) {

			String myType = message.getJsonObject("data").getString("type");
			boolean match = false;

			// Checking the names first keeps CaptureMode.valueOf from throwing
			// IllegalArgumentException on an unknown type.
			for (CaptureMode option : CaptureMode.values()) {
				if (myType.equals(option.name())) {
					match = true;
					break;
				}
			}

			if (match) {
				// Fields are set as each check passes, so a message rejected at a later check
				// still leaves reference and capture mode changed.
				this.captureMode = CaptureMode.valueOf(message.getJsonObject("data").getString("type"));
			} else {
				// Wrong type
				CaptureBioHandler.logger.error("JSON Parsing: Failed to parse type in data");
				StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

				return false;
			}
		} else {
			// Wrong type
			CaptureBioHandler.logger.error("JSON Parsing: Failed to parse type in data");
			StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

			return false;
		}

		/*
		 * Options
		 */
		/////////////////////////////////////////////////////////////////////////////////////////////
		// options is optional
		if (message.getJsonObject("data").containsKey("options")) {
			// When present, options must be a non-empty object; an empty one is rejected rather
			// than ignored.
			if (false == (ValueType.OBJECT == message.getJsonObject("data").get("options").getValueType()) || message.getJsonObject("data").getJsonObject("options").isEmpty()) {
				// Wrong options
				CaptureBioHandler.logger.error("JSON Parsing: Wrong options");
				StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

				return false;
			}

			JsonObject options = message.getJsonObject("data").getJsonObject("options");

			/////////////////////////////////////////////////////////////////////////////////////////////
			// livenessType is mandatory
			if (options.containsKey("livenessType") && (ValueType.STRING == options.get("livenessType").getValueType()) && false == options.getString("livenessType").isEmpty()) {

				String myType = options.getString("livenessType");
				boolean match = false;

				// The same exact-name check as for the type, guarding LivenessType.valueOf.
				for (LivenessType option : LivenessType.values()) {
					if (myType.equals(option.name())) {
						match = true;
						break;
					}
				}

				if (match) {
					this.livenessType = LivenessType.valueOf(options.getString("livenessType"));
				} else {
					// Wrong type
					CaptureBioHandler.logger.error("JSON Parsing: Failed to parse livenessType in options");
					StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

					return false;
				}
			} else {
				// Wrong type
				CaptureBioHandler.logger.error("JSON Parsing: Failed to parse livenessType in options");
				StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

				return false;
			}

			/////////////////////////////////////////////////////////////////////////////////////////////
			// active capture dot number is optional
			if (options.containsKey("activeCaptureDotNumber")) {
				// Here false != x is just x. The value must be a JSON number whose getInt is at
				// least 0; getInt keeps only the integer part, so 2.7 becomes 2.
				if (false != (ValueType.NUMBER == options.get("activeCaptureDotNumber").getValueType()) && options.getInt("activeCaptureDotNumber") >= 0) {
					this.activeCaptureDotNumber = options.getInt("activeCaptureDotNumber");
				} else {
					// Wrong dot number
					CaptureBioHandler.logger.error("JSON Parsing: Failed to parse activeCaptureDotNumber in options");
					StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

					return false;
				}
			}

			/////////////////////////////////////////////////////////////////////////////////////////////
			// active capture color is optional
			if (options.containsKey("activeCaptureColor")) {
				// The color may be empty, which matches the default, or a string that
				// StringUtil.isHexString accepts.
				if (false != (ValueType.STRING == options.get("activeCaptureColor").getValueType()) && (options.getString("activeCaptureColor").isEmpty() || StringUtil.isHexString(options.getString("activeCaptureColor")))) {
					this.activeCaptureColor = options.getString("activeCaptureColor");
				} else {
					// Wrong color
					CaptureBioHandler.logger.error("JSON Parsing: Failed to parse activeCaptureColor in options");
					StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

					return false;
				}
			}

			/////////////////////////////////////////////////////////////////////////////////////////////
			// threshold is optional
			if (options.containsKey("threshold")) {
				// The same rule as for the dot number: a JSON number whose integer part is zero or
				// more.
				if (false != (ValueType.NUMBER == options.get("threshold").getValueType()) && options.getInt("threshold") >= 0) {
					this.threshold = options.getInt("threshold");
				} else {
					// Wrong threshold
					CaptureBioHandler.logger.error("JSON Parsing: Failed to parse threshold in options");
					StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

					return false;
				}
			}
		}

		return true;
	}
}
