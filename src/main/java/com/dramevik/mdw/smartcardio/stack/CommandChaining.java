package com.dramevik.mdw.smartcardio.stack;

import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command/Response chaining is done by this class
 */
public class CommandChaining
{
   private static final Logger logger = LoggerFactory.getLogger(CommandChaining.class);

   /**
    * Rebuild a ResponseAPDU from a List of ResponseAPDUs
    *
    * @param blocks
    *           : data blocks to be joined
    * @return : the result ResponseAPDU
    */
   public static ResponseAPDU reassemble(final List<ResponseAPDU> blocks)
   {
      List<byte[]> list;
      byte[] data;
      byte[] buffer;
      byte[] bloc;
      ResponseAPDU ret;

      list = new ArrayList<byte[]>();
      logger.info("Command Chaining - Process a chained response");
      // Data fields are joined in list order, so the blocks must arrive in the order the card sent
      // them.
      for (int i = 0; i < blocks.size(); i++) {
         list.add(blocks.get(i).getData());
      }
      buffer = ByteUtils.concatList(list);

      bloc = new byte[2];
      // The last block carries the final status word, for example 9000 after a run of 0x61
      // answers. The status words of earlier blocks are dropped.
      bloc[0] = (byte)blocks.get(blocks.size() - 1).getSW1();
      bloc[1] = (byte)blocks.get(blocks.size() - 1).getSW2();

      data = ByteUtils.concat(buffer, bloc);

      ret = new ResponseAPDU(data);
      return ret;
   }

   /**
    * Build a List of CommandAPDU for command chaining by splitting commandAPDU
    * into differents CommandAPDUs
    *
    * @param commandAPDU
    *           the command to split
    * @return the chained command APDUs, the last one without the chaining bit
    * @throws IOException
    */
   public static List<CommandAPDU> split(final CommandAPDU commandAPDU)
      throws IOException
   {

      List<ByteBuffer> list;
      final List<CommandAPDU> command;

      command = new ArrayList<CommandAPDU>();
      list = new ArrayList<ByteBuffer>();

      logger.info("Command Chaining - Process a chained command");
      try {
         // Data is cut into blocks of at most 255 bytes, the largest data field a short APDU can
         // carry. For example, 600 bytes give blocks of 255, 255 and 90.
         list = ByteUtils.splitIntoBlocks(commandAPDU.getData(), 255);
      } catch (final IOException e) {
         throw new IOException("Error during building command chaining", e);
      }

      for (int i = 0; i < list.size() - 1; i++) {
         // CLA bit 0x10 marks every block except the last as one that is followed by more blocks.
         command.add(new CommandAPDU(commandAPDU.getCLA() | 0x10, commandAPDU
               .getINS(), commandAPDU.getP1(), commandAPDU.getP2(), list.get(i)
               .array()));
      }

      // The last block keeps the original CLA, since OR with 0x00 changes nothing, and carries the
      // command's Ne in short form (at most 256; getNe is -1 without Le, which goes out as 0, no
      // Le). If the list of blocks is empty, this line throws.
      command.add(new CommandAPDU(commandAPDU.getCLA() | 0x00, commandAPDU
            .getINS(), commandAPDU.getP1(), commandAPDU.getP2(), list.get(
            list.size() - 1).array(), Math.max(0, Math.min(commandAPDU.getNe(), 256))));

      return command;
   }

   /**
    * Command chaining is never required here
    */
   public boolean needsChaining(final CommandAPDU bloc) {
          return false;
   }
}
