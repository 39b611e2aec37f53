package app.card.transport;

import app.card.exception.CardMessageException;
import app.smartcard.terminal.CardException2;
import app.card.file.CardUtils;
import app.card.seal.PasswordSealer;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;
import app.smartcard.terminal.TransmitException;
import apdu.command.GetResponse;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ApduTransceiver class handles the transmission of APDUs (Application Protocol Data Units) 
 * between the application layer and the smart card, supporting command chaining, secure wrapping, 
 * and automatic retry mechanisms for transmission errors.
 * 
 * Key responsibilities:
 * - Transmit APDUs to the smart card through a specified card channel
 * - Handle segmentation of large commands that exceed card limits
 * - Manage secure messaging wrapping/unwrapping
 * - Automatically retry transmissions on failure
 * - Process responses including chained responses
 */
public class ApduTransceiver {

    public static final Logger LOG = LoggerFactory.getLogger(ApduTransceiver.class);

    public CardChannel2 connection;

    public SecureWrapper secureWrapper;
    
    public CommandChainer chainer;
    
    /**
     * Transceive a given APDU to the smart card with support for command chaining and secure messaging.
     * This handles multiple processing steps: wrapping for secure messaging, chaining for large
     * commands, and handling status 0x61 responses that indicate more data is available.
     */
    public final ResponseApdu transceive(CommandApdu command) throws CardException2 {

        // Placeholder status word FFFF; it is returned as is only if the loop never assigns a real
        // response, which cannot happen because each pass transmits at least once.
        ResponseApdu response = new ResponseApdu(new byte[]{(byte) 0xFF, (byte) 0xFF});

        ArrayList<ResponseApdu> responses = new ArrayList<>();
        
        // Starts as the caller's command, then holds the GET RESPONSE built at the end of each
        // pass, so every pass wraps and sends whatever the previous one asked for.
        CommandApdu newCommand = command; // this will be reused in subsequent loop iterations

        do {
            // Every pass wraps its command again, including the GET RESPONSE follow-ups, so a
            // stateful wrapper sees each APDU it sends.
            newCommand = secureWrapper.wrap(newCommand);
            
            // A null from the wrapper ends the exchange with status FFFF instead of throwing, so
            // callers must check the status word.
            if (newCommand == null) {
                LOG.error("Error while wrapping APDU");
                return new ResponseApdu(new byte[]{(byte) 0xFF, (byte) 0xFF});
            }

            // With the default chainer this is always false, so the branch below runs only with an
            // injected chainer.
            if (chainer.needsChaining(newCommand)) {
                List<CommandApdu> commandChain;
                try {
                    commandChain = chainer.chain(newCommand);
                } catch (IOException e) {
                    LOG.error("Error while splitting APDU", e);
                    return new ResponseApdu(new byte[]{(byte) 0xFF, (byte) 0xFF});
                }
                // Only the response to the last chain element is kept; earlier responses are
                // overwritten without any check of their status words.
                for (CommandApdu elem : commandChain) {
                    // the CardChannel handles sending and receiving of the APDUs
                    response = connection.transmit(elem);
                }
            } else {
                // the CardChannel handles sending and receiving of the APDUs
                response = connection.transmit(newCommand);
            }

            // status word 0x61xx indicates more data can be read from the card
            // via a GET RESPONSE command
            newCommand = new GetResponse()
                    .setCla((byte)command.getCla())
                    .setLe(response.getSw2())
                    .build();
            
            // The GET RESPONSE above is built on every pass but sent only when SW1 is 0x61; its Le
            // is SW2, e.g. status 6110 asks for 0x10 bytes.
            responses.add(response);
        } while (response.getSw1() == 0x61);

        // With a single response nothing is joined and it is unwrapped unchanged.
        if (1 < responses.size()) {
            // process a chained response: join all data parts and append the last status word
            Objects.requireNonNull(chainer);
            List<byte[]> dataParts = new ArrayList<>();
            CommandChainer.LOG.info("Command Chaining - Process a chained response");
            int index;
            for (index = 0; index < responses.size(); index++) {
                // Data from every part is kept in arrival order; only the status words of the
                // earlier parts are dropped.
                dataParts.add(responses.get(index).getData());
            }
            byte[] body = CardUtils.concatAll(dataParts);
            byte[] statusWord = new byte[2];
            // The loop leaves index equal to responses.size(), so last points at the final
            // response, whose status word closes the joined body.
            int last = index - 1;
            statusWord[0] = (byte) responses.get(last).getSw1();
            statusWord[1] = (byte) responses.get(last).getSw2();
            byte[] joined = CardUtils.concat(body, statusWord);
            response = new ResponseApdu(joined);
        }

        // Unwrapping runs once, on the joined response, never on the individual parts.
        response = secureWrapper.unwrap(response);

        return response;
    }
    
    /**
     * Sends an APDU to the smart card without any processing of the response. Automatically handles
     * up to two retry attempts to recover from detected problems during the transmission.
     * 
     * Retries are performed on the following error conditions:
     * - IllegalStateException: Attempts to reconnect to the card
     * - SecureMessagingException: Resets secure messaging and reinitializes
     */
    public ResponseApdu transmit(CommandApdu command) throws TransmitException {
        // Any card error here reaches the caller as a TransmitException.
        try {
        // At most two attempts; setting tries to 2 inside a handler stops further retries after
        // the current pass.
        int tries = 0;
        ResponseApdu response = null;
        // The whole retry loop runs inside one card transaction; every exit path below ends it.
        connection.getCard().beginExclusive();
        while (tries < 2) {
            LOG.debug("Stack (simple transmit) Attempt : " + tries);
            try {
                response = transceive(command);
                break;
            } catch (IllegalStateException ex) {
                LOG.warn("IllegalStateException (simple transmit)", ex);
                // Reconnect replaces the channel, so later calls use the new one and getConnection
                // returns it.
                connection = connection.getCard().reconnect();
            } catch (CardMessageException ex) {
                /*
                * we got a secure messaging exception, reset secure messaging and retry
                 */
                LOG.warn("SecureMessagingException (simple transmit)", ex);
                SecureWrapper oldWrapper = secureWrapper;
                // During re-initialisation the plain wrapper is active, so any APDUs the key setup
                // sends go out unwrapped.
                secureWrapper = new PlainWrapper();
                // The transaction is ended around re-initialisation and begun again before the
                // retry.
                connection.getCard().endExclusive();
                try {
                    if (!oldWrapper.initialize(PasswordSealer.getInstance().unseal())) {
                        LOG.error("Failed to reset secure messaging");
                        tries = 2;
                    }
                } catch (CardException2 | NoSuchAlgorithmException ex2) {
                    LOG.error("Exception while resetting secure messaging", ex2);
                    tries = 2;
                }
                connection.getCard().beginExclusive();
                // The original wrapper, now re-initialised, is restored for the next attempt.
                secureWrapper = oldWrapper;
            } catch (Exception ex) {
                // Any other exception ends the transaction and is rethrown without a retry.
                connection.getCard().endExclusive();
                throw new CardException2("An exception occurred while transmitting a APDU", ex);
            }
            tries++;
        }
        connection.getCard().endExclusive();
        // A null response here means both attempts failed with a retryable exception.
        if (response != null) {
            return response;
        } else {
            throw new CardException2("Max tries (2) reached");
        }
        } catch (TransmitException e) {
            throw e;
        } catch (CardException2 e) {
            throw new TransmitException(e.getMessage(), e);
        }
    }
    
    /**
     * Send a list of APDUs in a single Smart card transaction including a simple handling of detected problems during the transmission.
     * For example this allows us to restore secure messaging keys and reattempt the communication without the caller noticing.
     */
    public ResponseApdu transceiveAll(List<CommandApdu> commands) throws TransmitException {
        // Any card error here reaches the caller as a TransmitException.
        try {
        ResponseApdu response = null;
        int tries = 0;
        
        connection.getCard().beginExclusive();
        while (tries < 2) {
            // Cleared on each attempt so a response from a failed pass is not returned.
            response = null;
            try {
                LOG.debug("Stack (list transmit) Attempt : " + tries);
                // The whole list is resent from the first command on retry, including commands
                // that already succeeded.
                for (CommandApdu command : commands) {
                    response = transceive(command);
                    // one retry on a null response
                    if (response == null) {
                        LOG.debug("Stack (list transmit) response null ... retries ...");
                        // transceive never returns null in the shown code, so this second call
                        // only matters if that changes.
                        response = transceive(command);	
                    }
                    // stop at the first response whose status word is not 0x9000
                    if ((short)response.getSw() == (short) 0x9000) {
                        continue;
                    }
                    // A non-9000 status ends the transaction at once and is returned as the
                    // result, not thrown.
                    connection.getCard().endExclusive();
                    return response;
                }
                break;
            } catch (IllegalStateException ex) {
                LOG.warn("IllegalStateException (list transmit)", ex);
                connection = connection.getCard().reconnect();
            } catch (CardMessageException ex) {
                /*
                     * we got a secure messaging exception, reset secure messaging and retry
                     */
                LOG.warn("SecureMessagingException (list transmit)", ex);
                SecureWrapper oldWrapper = secureWrapper;
                secureWrapper = new PlainWrapper();
                connection.getCard().endExclusive();
                try {
                    if (!oldWrapper.initialize(PasswordSealer.getInstance().unseal())) {
                        LOG.error("Failed to reset secure messaging");
                        tries = 2;	
                    }
                } catch (CardException2 | NoSuchAlgorithmException ex2) {
                    LOG.error("Exception while resetting secure messaging", ex2);
                    tries = 2;	
                }
                connection.getCard().beginExclusive();
                secureWrapper = oldWrapper;
            } catch (Exception ex) {
                connection.getCard().endExclusive();
                throw new CardException2("An exception occurred while transmitting a list of APDUs", ex);
            }
            tries++;
        }
        connection.getCard().endExclusive();
        // tries stays below 2 only when the loop left via break, so a failed re-initialisation
        // throws even if a response exists.
        if (response != null && tries < 2) {
            return response;
        } else {
            throw new CardException2("Max tries (2) reached");
        }
        } catch (TransmitException e) {
            throw e;
        } catch (CardException2 e) {
            throw new TransmitException(e.getMessage(), e);
        }
    }
    
    /**
     * Constructor for ApduTransceiver.
     * Initializes the transceiver with the specified card channel and sets up default wrapper and chainer.
     * 
     * @param connection The card channel to use for communication with the smart card
     */
    public ApduTransceiver(CardChannel2 connection) {
        this.connection = connection;
        this.secureWrapper = new PlainWrapper();
        this.chainer = new CommandChainer();
    }
    
    /**
     * Returns the current card channel used for communication with the smart card.
     * 
     * @return The current card channel object
     */
    public CardChannel2 getConnection() {
        return connection;
    }
    
    /**
     * Sets the APDU command chainer to use for handling large command sequences.
     * By default, a standard CommandChainer is used, but this allows injecting
     * customized implementations when needed.
     * 
     * @param chainer The chainer implementation to use for command chaining
     */
    public void setChainer(CommandChainer chainer) {
        this.chainer = chainer;
    }

    /**
     * Sets the secure messaging wrapper to use for encrypting/decrypting APDUs.
     * This determines how APDUs are protected during transmission to/from the smart card.
     * 
     * @param wrapper The secure wrapper implementation to use (e.g., plain or encrypted)
     */
    public void setSecureWrapper(SecureWrapper wrapper) {
        // A null wrapper throws NullPointerException here, before the field is changed.
        LOG.debug(wrapper.getClass().getSimpleName() + " is now enabled");
        secureWrapper = wrapper;
    }
}
