package com.dramevik.mdw.smartcardio.stack;

import com.dramevik.mdw.exception.FailedSecureMessagingException;
import com.dramevik.mdw.exception.SecureMessagingException;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.apdu.GetResponseApdu;
import com.dramevik.mdw.smartcardio.security.KeySealer;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * card stack definition
 *
 */
public class SecureCardStack
{
   private static final Logger logger = LoggerFactory.getLogger(SecureCardStack.class);

   /**
    * Channel used to talk to the card
    */
   private ICardChannel channel;

   /**
    * Implements secure messaging capabilities
    */
   private ISecureMessaging secureMessaging;

   /**
    * Helper for command/response chaining
    */
   private CommandChaining chaining;

   /**
    * @param channel
    *           the card channel to transmit on
    */
   public SecureCardStack(final ICardChannel channel)
   {
      this.channel = channel;
      /* default values */
      this.secureMessaging = new NoOpSecureMessaging();
      this.chaining = new CommandChaining();
   }

   /**
    * Wrap, transmit and unwrap one APDU, following GET RESPONSE (SW1 0x61)
    * and joining the response blocks
    *
    * @param command
    *           the command to transmit
    * @return the unwrapped response, or 0xFFFF if wrapping or splitting failed
    * @throws CardException
    * @throws SecureMessagingException
    */
   private ResponseAPDU transmitChained(final CommandAPDU command)
      throws CardException, SecureMessagingException
   {

      boolean again;
      CommandAPDU rawCommand;
      ResponseAPDU rawResponse;
      ResponseAPDU response;

      List<ResponseAPDU> foo;

      // The starting value 0xFFFF is the same status word returned when wrapping or splitting
      // fails, so callers see one failure value either way.
      rawResponse = new ResponseAPDU(new byte[] { (byte)0xFF, (byte)0xFF });

      again = true;

      foo = new ArrayList<>();
      rawCommand = command;

      do {

         // Each pass wraps again, including the GET RESPONSE built at the end of the previous
         // pass, so follow-up commands go through the same secure messaging as the first one.
         rawCommand = this.secureMessaging.encrypt(rawCommand);

         if (rawCommand == null) {
            logger.error("Error while wrapping APDU");
            return new ResponseAPDU(new byte[] { (byte)0xFF, (byte)0xFF });
         }

         // CommandChaining.needsChaining always returns false, so unless another chaining helper
         // is set, the split branch is never taken.
         if (!this.chaining.needsChaining(rawCommand)) {

            rawResponse = this.channel.transmit(rawCommand);

         } else {

            List<CommandAPDU> chain;

            try {

               chain = CommandChaining.split(rawCommand);

            } catch (final IOException e) {

               logger.error("Error while splitting APDU", e);
               return new ResponseAPDU(new byte[] { (byte)0xFF, (byte)0xFF });
            }

            // Only the response to the last block is kept. The responses to the earlier blocks are
            // overwritten.
            for (final CommandAPDU block : chain) {

               rawResponse = this.channel.transmit(block);
            }
         }

         // This command is only sent if SW1 is 0x61. Then SW2 holds the number of bytes still
         // available, and it becomes Le. The CLA comes from the original command, not from the
         // wrapped one.
         rawCommand = GetResponseApdu.create()
                                      .setCla((byte)command.getCLA())
                                      .setLe(rawResponse.getSW2())
                                      .build();

         foo.add(rawResponse);

         // Looping continues only while the card answers 0x61, meaning more response data is
         // waiting.
         again = rawResponse != null && rawResponse.getSW1() == 0x61;
      }
      while (again);

      // With several blocks, the data fields are joined and the status word of the last block is
      // used. A single response is passed through as it is.
      response = foo.size() > 1 ? CommandChaining.reassemble(foo) : rawResponse;

      return this.secureMessaging.decrypt(response);
   }

   /**
    * replace the card channel with a basic one; used when a channel loss
    * happens
    */
   private void useBasicChannel()
   {
      this.channel = this.channel.getCard().getBasicChannel();
   }

   /**
    * @param commandAPDU
    *           the command to transmit
    * @return the response of the card
    * @throws CardException
    * @see com.dramevik.mdw.smartcardio.ICardChannel#transmit(com.dramevik.mdw.smartcardio.CommandAPDU)
    */
   public final ResponseAPDU transmit(final CommandAPDU commandAPDU)
         throws CardException
   {
      boolean reset;

      ResponseAPDU response;
      int i;
      // This is the number of attempts. The second attempt happens only after a lost channel or a
      // secure messaging reset.
      final int tries = 2;

      /* exclusive card access during the exchange */
      this.channel.getCard().beginExclusive();

      reset = true;
      i = 0;
      response = null;

      // Only one exception type leads to another attempt: IllegalStateException, handled by
      // switching to the basic channel. A failed secure messaging reset sets i to tries and ends
      // the loop.
      while (reset && i < tries) {

         logger.debug("Stack (simple transmit) Attempt : " + i);
         try {

            response = this.transmitChained(commandAPDU);
            reset = false;

         } catch (final IllegalStateException e) {

            logger.warn("IllegalStateException (simple transmit)", e);

            // Channel closed ?
            // use the basic channel
            this.useBasicChannel();

         } catch (final FailedSecureMessagingException cause) {

            logger.warn("SecureMessagingException (simple transmit)", cause);

            final ISecureMessaging old;

            // Save the current secureMessaging and replace it by a NOOP one
            old = this.secureMessaging;
            // The no-op instance stands in during re-initialisation, so the stack keeps a usable
            // secure messaging object while old is being reset.
            this.secureMessaging = new NoOpSecureMessaging();

            // end exclusive before the need to reset Secure Messaging
            this.channel.getCard().endExclusive();
            // init runs outside the exclusive section, which is started again afterwards. This
            // keeps beginExclusive and endExclusive calls paired for the endExclusive after the
            // loop.
            try {
               if (!old.init(KeySealer.getInstance().loadKey())) {
                  logger.error("Failed to reset secure messaging");
                  i = tries;
               }
            } catch (SecureMessagingException | NoSuchAlgorithmException e) {
               logger.error("Exception while resetting secure messaging", e);
               i = tries;
            }
            // begin exclusive to reset Secure Messaging
            this.channel.getCard().beginExclusive();
            // Restore old secureMessaging
            this.secureMessaging = old;

         } catch (final Exception e) {
            // The exclusive section is released before rethrowing, so an unexpected failure does
            // not leave the card locked.
            this.channel.getCard().endExclusive();
            throw new CardException(
                  "An exception occurred while transmitting a APDU", e);
         }

         i++;
      }

      this.channel.getCard().endExclusive();

      // A null response here means every attempt failed or the secure messaging reset failed.
      if (response == null)
         throw new CardException("Max tries (" + tries + ") reached");

      return response;

   }

   /**
    * The same as transmitAll.
    */
   public final ResponseAPDU transmit(final List<CommandAPDU> commandAPDUs) throws CardException {
      return transmitAll(commandAPDUs);
   }

   /**
    * Transmit a list of commands, stopping at the first response other than
    * 0x9000
    *
    * @param commandAPDUs
    *           the commands to transmit
    * @return the first response other than 0x9000, or the last response
    * @throws CardException
    */
   public final ResponseAPDU transmitAll(final List<CommandAPDU> commandAPDUs)
         throws CardException
   {
      ResponseAPDU response;
      int i;
      final int tries = 2;

      this.channel.getCard().beginExclusive();
      i = 0;
      response = null;
      while (i < tries) {

         // Cleared on each attempt, so a response from a failed attempt is not returned.
         response = null;
         try {
            logger.debug("Stack (list transmit) Attempt : " + i);
            for (final CommandAPDU cmd : commandAPDUs) {
               response = this.transmitChained(cmd);
               if (response == null) {
                  logger
                        .debug("Stack (list transmit) response null ... retries ...");
                  // This is resent once in the same attempt. If it is null again, the call to
                  // getSW below throws NullPointerException, which the generic catch turns into a
                  // CardException.
                  response = this.transmitChained(cmd);
               }
               // Both sides are compared as shorts, so the status word 0x9000 matches as success.
               // The first other status word stops the list and is returned immediately.
               if ((short)response.getSW() != (short)0x9000) {
                  this.channel.getCard().endExclusive();
                  return response;
               }
            }
            // Every command got 0x9000, so the loop exits with i still below tries. The check
            // after the loop depends on this.
            break;
         } catch (final IllegalStateException e) {

            logger.warn("IllegalStateException (list transmit)", e);
            // Channel closed ?
            // use the basic channel
            this.useBasicChannel();
         } catch (final FailedSecureMessagingException cause) {

            logger.warn("SecureMessagingException (list transmit)", cause);

            final ISecureMessaging old;

            // Save the current secureMessaging and replace it by a NOOP one
            old = this.secureMessaging;
            this.secureMessaging = new NoOpSecureMessaging();

            // end exclusive before the need to reset Secure Messaging
            this.channel.getCard().endExclusive();
            try {
               if (!old.init(KeySealer.getInstance().loadKey())) {
                  logger.error("Failed to reset secure messaging");
                  i = tries;
               }
            } catch (SecureMessagingException | NoSuchAlgorithmException e) {
               logger.error("Exception while resetting secure messaging", e);
               i = tries;
            }
            // begin exclusive to reset Secure Messaging
            this.channel.getCard().beginExclusive();

            // Restore old secureMessaging
            this.secureMessaging = old;

         } catch (final Exception e) {
            this.channel.getCard().endExclusive();
            throw new CardException(
                  "An exception occurred while transmitting a list of APDUs", e);
         }

         i++;

      }

      this.channel.getCard().endExclusive();

      // i reaching tries means either both attempts failed or the secure messaging reset failed,
      // even if a response was kept.
      if (response == null || (i == tries))
         throw new CardException("Max tries (" + tries + ") reached");

      return response;

   }

   /**
    * @return the secureMessaging
    */
   public final ISecureMessaging getSecureMessaging()
   {
      return this.secureMessaging;
   }

   /**
    * Set the secure messaging for the current stack
    *
    * @param secureMessaging
    *           the new Secure Messaging
    */
   public final void setSecureMessaging(
         final ISecureMessaging secureMessaging)
   {
      // A null argument throws NullPointerException here, before the field is changed.
      logger.debug(secureMessaging.getClass().getSimpleName()
            + " is now enabled");
      this.secureMessaging = secureMessaging;
   }

   /**
    * @param chaining
    *           the chaining helper to use
    */
   public final void setChaining(final CommandChaining chaining)
   {
      this.chaining = chaining;
   }

   /**
    * Returns the card channel
    *
    * this method is intended for internal low-level use
    *
    * @return card channel
    */
   public final ICardChannel getChannel()
   {
      return this.channel;
   }

}
