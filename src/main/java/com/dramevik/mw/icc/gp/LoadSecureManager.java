/*
 * Protects a command with one key. The command data, with its BER length in front, is zero-padded
 * and encrypted, and an 8-byte MAC over the plain header and data is appended. The key is given to
 * a DesCryptoUtil in CBC mode without padding, so every input to encrypt is first padded to a
 * multiple of 8 bytes.
 */
package com.dramevik.mw.icc.gp;

import com.dramevik.mw.icc.asn1.type.BerLength;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.RawApdu;
import com.dramevik.mw.icc.util.ByteArrays;
import com.dramevik.mw.icc.util.CryptoUtil;
import com.dramevik.mw.icc.util.DesCryptoUtil;

import java.util.Arrays;

public class LoadSecureManager {
    public static int BLOCK_LEN = 8;
    public CryptoUtil crypto;

    public LoadSecureManager(byte[] key) {
        this.crypto = new DesCryptoUtil(DesCryptoUtil.CipherDesAlgo.CBC_NO_PAD, key);
    }

    /**
     * The MAC input is the header, then a byte 16 and the plain data length, then the plain data,
     * zero-padded. It covers the unencrypted data, not the ciphertext that wrap sends.
     */
    private byte[] computeMac(CommandApdu commandApdu) {
        byte[] header = commandApdu.getHeader();
        byte[] data = commandApdu.getCommandData();
        byte[] mb = new byte[header.length + data.length + 2];
        int i = 0;
        i = ByteArrays.copy(header, 0, mb, i, header.length);
        mb[i++] = 16;
        mb[i++] = (byte)data.length;
        ByteArrays.copy(data, 0, mb, i, data.length);
        mb = this.padZeroesIfNeeded(mb);
        // Taking the last 8 bytes of the CBC output and encrypting them again gives a two-stage
        // MAC over the padded command.
        byte[] enc = this.crypto.encrypt(mb);
        mb = Arrays.copyOfRange(enc, enc.length - BLOCK_LEN, enc.length);
        mb = Arrays.copyOfRange(this.crypto.encrypt(mb), 0, BLOCK_LEN);
        return mb;
    }

    /**
     * Pads with zeros up to the next multiple of BLOCK_LEN, for example from 11 bytes to 16; an
     * array that is already aligned is returned as it is.
     */
    private byte[] padZeroesIfNeeded(byte[] b0) {
        if (b0.length % BLOCK_LEN > 0) {
            byte[] b0Padded = new byte[b0.length + (BLOCK_LEN - b0.length % BLOCK_LEN)];
            ByteArrays.copy(b0, 0, b0Padded, 0, b0.length);
            return b0Padded;
        } else {
            return b0;
        }
    }

    private byte[] transformCommandData(byte[] data) {
        // The data is preceded by its BER length: one byte below 128, else 81 nn or 82 nn nn.
        byte[] b0 = new byte[data.length + BerLength.getLength(data.length)];
        int i = new BerLength(data.length).getBytes(b0, 0);
        ByteArrays.copy(data, 0, b0, i, data.length);
        b0 = this.padZeroesIfNeeded(b0);
        return this.crypto.encrypt(b0);
    }

    /**
     * Example: 10 data bytes get 1 length byte in front, are padded to 16 bytes and encrypted, and
     * the 8-byte MAC follows, so Nc is 24.
     */
    public CommandApdu wrap(CommandApdu commandApdu) {
        RawApdu raw = new RawApdu(commandApdu);
        byte[] b0 = this.transformCommandData(commandApdu.getCommandData());
        byte[] mac = this.computeMac(commandApdu);
        raw.setNc(b0.length + mac.length);
        raw.setCommandData(ByteArrays.concatenate(new byte[][]{b0, mac}));
        return raw;
    }
}
