package app.smartcard.command;

import android.content.Intent;

import java.net.URISyntaxException;

import javax.json.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.crypto.util.JsonUtil;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;
import session.OutputFormat;

/**
 * Base class for web connector commands.
 */
public abstract class BaseCommand implements Command {

    public static final Logger logger = LoggerFactory.getLogger(BaseCommand.class);

    /** Command action. */
    public final String action;
    /** Command name. */
    public final String name;

    /**
     * Only JSON and INTENT formats are parsed; any other format returns false without setting a
     * status.
     */
    @Override
    public final boolean transmit(final String input, final OutputFormat format) {
        if (format.equals(OutputFormat.JSON)) {
            return parseJson(JsonUtil.parse(input));
        } else if (format.equals(OutputFormat.INTENT)) {
            try {
                // Flag 1 is the value of Intent.URI_INTENT_SCHEME, so input is expected as an
                // "intent:" URI.
                return parseIntent(Intent.parseUri(input, 1));
            } catch (final URISyntaxException e) {
                logger.error("Invalid Input: Failed to parse intent url scheme", e);
                // A malformed URI is reported with status 0x1C05, distinct from the 0x1C00 used by
                // the JSON parsers.
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_INPUT);
                return false;
            }
        }
        return false;
    }

    /**
     * The constructor takes name first and action second, the reverse of the field order.
     */
    public BaseCommand(final String name, final String action) {
        this.action = action;
        this.name = name;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getAction() {
        return this.action;
    }

    /**
     * Parse passed JSON data.
     *
     * @param jso JSON data.
     *
     * @return true on success.
     *         false otherwise. In that case {@link StatusHolder#status} is set to the error code.
     */
    public abstract boolean parseJson(final JsonObject jso);

    /**
     * Parse passed intent data.
     *
     * @param intent Android intent.
     *
     * @return true on success.
     *         false otherwise.
     */
    public abstract boolean parseIntent(final Intent intent);
}
