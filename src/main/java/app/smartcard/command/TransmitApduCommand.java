/*
 * Sends a sequence of command APDUs to the card in a named reader and returns each response with
 * its status word as JSON. parseJson fills apdus and expectedStatusWords as parallel lists, one
 * entry per cmdApdu element, and stores the reader and the smIgnore flag. execute passes these to
 * the smart card service, which fills responses and resultStatusWords, and then clears the inputs.
 * result pairs the two output lists by index in the reply; it also does this for a failed run
 * whose stored status code is 11266. Failures leave their status in the StatusHolder singleton.
 */
package app.smartcard.command;

import android.content.Intent;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.json.stream.JsonGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.file.CardUtils;
import session.OutputFormat;
import session.SessionContext;
import app.smartcard.session.SmartCardOperations;
import app.smartcard.session.SmartCardService;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;
import app.crypto.util.HexUtil;

public class TransmitApduCommand extends BaseCommand {

    public static final Logger LOG = LoggerFactory.getLogger(TransmitApduCommand.class);
    public String reader = "";
    /**
     * Set from the optional smIgnore flag; execute passes its inverse to the service and then
     * resets it to false.
     */
    public boolean ignoreSecureMessaging = false;
    /**
     * apdus and expectedStatusWords are aligned by index: entry i of the second list is the status
     * word given for APDU i, or Integer.MAX_VALUE when none was given.
     */
    public final List<String> apdus = new ArrayList<>();
    /**
     * responses and resultStatusWords are filled by the service during execute, and result renders
     * them only when their lengths are equal.
     */
    public final List<String> responses = new ArrayList<>();
    public final List<Integer> resultStatusWords = new ArrayList<>();
    public final List<Integer> expectedStatusWords = new ArrayList<>();

    public TransmitApduCommand() {
        super("SCardTransmitAPDU", "android.intent.action.SC_CARD_TRANSMIT_APDU");
    }


    @Override
    public boolean parseJson(JsonObject json) {
        LOG.debug("Parse");
        if (json.containsKey("action") && json.get("action").getValueType() == JsonValue.ValueType.STRING && json.getString("action").equalsIgnoreCase(this.name)) {

            if (json.containsKey("data") && json.get("data").getValueType() == JsonValue.ValueType.OBJECT && !json.getJsonObject("data").isEmpty()) {
                if (json.getJsonObject("data").containsKey("reader") && json.getJsonObject("data").get("reader").getValueType() == JsonValue.ValueType.STRING && !json.getJsonObject("data").getString("reader").isEmpty()) {

                    // cmdApdu must be a non-empty array, e.g.
                    // [{"APDU":"<hex>"},{"APDU":"<hex>","SW":"9000"}].
                    if (json.getJsonObject("data").containsKey("cmdApdu") && json.getJsonObject("data").get("cmdApdu").getValueType() == JsonValue.ValueType.ARRAY && !json.getJsonObject("data").getJsonArray("cmdApdu").isEmpty()) {

                        // Entries are appended as they are parsed; the lists are cleared first so
                        // entries left by an earlier failed parse are not carried over.
                        this.apdus.clear();
                        this.expectedStatusWords.clear();
                        for (JsonValue command : json.getJsonObject("data").getJsonArray("cmdApdu")) {

                            // Each element must be a non-empty object whose APDU is a non-empty
                            // string accepted by HexUtil.isValidHex; any other element fails the
                            // whole parse.
                            if (command.getValueType() == JsonValue.ValueType.OBJECT && !command.asJsonObject().isEmpty()) {

                                if (command.asJsonObject().containsKey("APDU") && command.asJsonObject().get("APDU").getValueType() == JsonValue.ValueType.STRING && !command.asJsonObject().getString("APDU").isEmpty() && HexUtil.isValidHex(command.asJsonObject().getString("APDU"))) {
                                    this.apdus.add(command.asJsonObject().getString("APDU"));

                                    // An object holding only APDU gets the no-expectation marker.
                                    // An object with more keys must also carry a valid hex SW, so
                                    // {"APDU":"<hex>","x":1} is rejected, while extra keys beside
                                    // a valid SW are ignored.
                                    if (command.asJsonObject().size() == 1) {
                                        // no expected SW given for this APDU
                                        this.expectedStatusWords.add(Integer.MAX_VALUE);
                                        continue;
                                    }

                                    if (command.asJsonObject().containsKey("SW") && command.asJsonObject().get("SW").getValueType() == JsonValue.ValueType.STRING && !command.asJsonObject().getString("SW").isEmpty() && HexUtil.isValidHex(command.asJsonObject().getString("SW"))) {
                                        // SW is parsed as base 16, so "9000" becomes 36864 and
                                        // "6A82" becomes 27266.
                                        this.expectedStatusWords.add(Integer.valueOf(command.asJsonObject().getString("SW"), 16));
                                    } else {
                                        LOG.error("JSON Parsing: Failed to parse SW in cmdApdu");
                                        StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
                                        return false;
                                    }
                                } else {
                                    LOG.error("JSON Parsing: Failed to parse APDU in cmdApdu");
                                    StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
                                    return false;
                                }

                            } else {

                                LOG.error("JSON Parsing: Failed to parse <APDU, SW> pair in cmdApdu");
                                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
                                return false;
                            }
                        }

                        // smIgnore is optional; when it is absent, the flag keeps its current
                        // value, which is false after any execute. When it is present, it must be
                        // a JSON boolean.
                        if (json.getJsonObject("data").containsKey("smIgnore")) {

                            if (json.getJsonObject("data").get("smIgnore").getValueType() == JsonValue.ValueType.TRUE
                                    || json.getJsonObject("data").get("smIgnore").getValueType() == JsonValue.ValueType.FALSE) {
                                this.ignoreSecureMessaging = json.getJsonObject("data").getBoolean("smIgnore");
                            } else {

                                LOG.error("JSON Parsing: Failed to parse smIgnore in data");
                                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
                                return false;
                            }

                        }

                        // The reader is assigned last, only after the APDU list and the flag have
                        // passed every check.
                        this.reader = json.getJsonObject("data").getString("reader");
                        return true;
                    } else {

                        LOG.error("JSON Parsing: Failed to parse cmdApdu in data");
                        StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
                        return false;
                    }

                } else {
                    LOG.error("JSON Parsing: Failed to parse reader in data");
                    StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
                    return false;
                }

            } else {
                LOG.error("JSON Parsing: Wrong data");
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
                return false;
            }
        } else {
            LOG.error("JSON Parsing: Wrong action");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }
    }

    /**
     * Parse command call via intent
     *
     * @param intent input intent
     * @return always false, intent input is not supported by this command type
     */
    @Override
    public boolean parseIntent(Intent intent) {
        LOG.debug("Parse");
        return false;
    }

    /**
     * Execute this command type
     *
     * @param context   the session context
     * @param smartCard the smart card service
     * @param input     unused
     * @return boolean that is true on success
     */
    @Override
    public boolean execute(SessionContext context, SmartCardOperations smartCard, String input) {
        LOG.debug("Execute");

        // The outputs are cleared before the call so that result sees only this run's responses;
        // the cast needs a SmartCardService.
        this.responses.clear();
        this.resultStatusWords.clear();
        // The service gets the two input lists aligned by index and the inverse of
        // ignoreSecureMessaging, and writes into the two output lists.
        boolean success = ((SmartCardService) smartCard).transmitApdu(this.reader, this.apdus, this.expectedStatusWords, !this.ignoreSecureMessaging, this.responses, this.resultStatusWords);
        // The inputs are reset but the outputs are kept, because result runs after execute and
        // reads responses and resultStatusWords.
        this.reader = "";
        this.ignoreSecureMessaging = false;
        this.apdus.clear();
        this.expectedStatusWords.clear();
        return success;
    }


    /**
     * Get the result of this command type
     *
     * @param success true if the command succeeded
     * @return the result as a JSON string
     */
    @Override
    public String result(boolean success, OutputFormat format) {
        LOG.debug("Result");

        // Besides success, a failure whose StatusHolder code equals 11266 is also rendered as a
        // list of responses, with success written as false; any other failure gets the plain error
        // reply.
        if (success || StatusHolder.getInstance().status.code == 11266) {


            // If there are no responses, or the responses and status words differ in length, the
            // reply is a critical build-JSON error instead of a misaligned list.
            if (responses.isEmpty()) {
                LOG.error("Empty Output");
                return CardUtils.toErrorJson(new ScStatus(ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, ErrorCodes.ERROR_BUILD_JSON));
            } else if (responses.size() != resultStatusWords.size()) {
                LOG.error("Invalid Output");
                return CardUtils.toErrorJson(new ScStatus(ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, ErrorCodes.ERROR_BUILD_JSON));
            }

            StringWriter writer = new StringWriter();
            JsonGenerator generator = Json.createGenerator(writer);

            JsonGenerator arrayGenerator = generator.writeStartObject()
                    .write("success", success)
                    .writeStartArray("data");

            // Each entry pairs response i with status word i in lower-case hex without leading
            // zeros: 0x9000 gives "9000", 0x6A82 gives "6a82" and 0x0100 gives "100".
            for (int i = 0; i < responses.size(); i++) {
                arrayGenerator = arrayGenerator.writeStartObject()
                        .write("data", responses.get(i))
                        .write("SW", Integer.toHexString(resultStatusWords.get(i)))
                        .writeEnd();
            }

            // The two writeEnd calls close the data array and then the outer object; closing the
            // generator flushes the text into the writer.
            generator = arrayGenerator.writeEnd()
                    .writeEnd();
            generator.close();

            return writer.toString();
        } else {
            return CardUtils.toErrorJson(StatusHolder.getInstance().status);
        }
    }

}
