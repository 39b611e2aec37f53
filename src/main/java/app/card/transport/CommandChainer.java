package app.card.transport;

import app.card.file.CardUtils;
import app.smartcard.terminal.CommandApdu;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Splits large commands into chained APDUs; which commands need it is decided by needsChaining.
 */
public class CommandChainer {

    public static final Logger LOG = LoggerFactory.getLogger(CommandChainer.class);

    /**
     * Splits a command into multiple parts to support command chaining.
     * 
     * Command chaining is a method used when an APDU command is too large to be sent in a single
     * transmission. This method breaks the command into smaller segments that comply with smart card
     * transmission limitations, while properly handling the CLA bytes and constructing valid
     * command chains with appropriate flags.
     *
     * @param command The original large APDU command to be segmented
     * @return A list of APDU commands representing the chained segments
     * @throws IOException If there's an error during the fragmentation process
     */
    public List<CommandApdu> chain(CommandApdu command) throws IOException {
        List<CommandApdu> commandChain = new ArrayList<>();
        List<ByteBuffer> blocks = new ArrayList<>();
        
        LOG.info("Command Chaining - Process a chained command");
        
        //Split commands into blocks of at most 255 bytes
        try {
            // Data is cut into blocks of at most 255 bytes, the short APDU data limit.
            blocks = CardUtils.splitBlocks(command.getData(), 255);
        } catch (IOException e) {
            throw new IOException("Error during building command chaining", e);
        }
        
        int apduIndex = 0;
        // All blocks except the last are sent with the chaining bit 0x10 set in CLA.
        for (; apduIndex + 1 < blocks.size(); apduIndex++) {
            CommandApdu chainedApdu = new CommandApdu(
                    // todo: is that the proper way to set the CLA bit?
                                           // each non-last APDU has to have CLA 0x10
                                           command.getCla() | 0x10,
                                           command.getIns(),
                                           command.getP1(),
                                           command.getP2(),
                                           blocks.get(apduIndex).array(),
                                           0,
                                           CommandApdu.computeLe(blocks.get(apduIndex).array()),
                                           -1);
            commandChain.add(chainedApdu);
        }
        // last APDU (or the only one in the chain): it carries the command's Le, in short form
        // like the blocks before it (at most 256; more comes with 61xx and GET RESPONSE)
        CommandApdu chainedApdu = new CommandApdu(
                command.getCla() | 0x00,
                               command.getIns(),
                               command.getP1(),
                               command.getP2(),
                               blocks.get(apduIndex).array(),
                               Math.min(command.ne, 256)
        );
        commandChain.add(chainedApdu);
        
        return commandChain;
    }
    
    /**
     * Determine if a APDU should be sent using command chaining
     */
    public boolean needsChaining(CommandApdu command) {
        // Always false, so transceive never chains with this class as it stands.
        return false;
    }
}
