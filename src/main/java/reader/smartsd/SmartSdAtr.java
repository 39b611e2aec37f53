/*
 * Parses a card's raw ATR, held as chars, into groups of interface bytes and derives a PPS index
 * and a four-char PPS command from it. The constructor only stores the chars. parseAtr must be
 * called afterwards, with defaultPps set before the call, for ppsIndex and ppsCommand to be
 * filled. Up to ten InterfaceOptions groups are kept, and toString prints all of it in hex.
 */
package reader.smartsd;

/**
 * SmartSDAtr class parses and stores the ATR data
 *
 */
 public class SmartSdAtr {
	public char[] atrBytes;
	public int atrLength;
	public int historicalByteCount;
	public InterfaceOptions[] interfaceOptions;
	public char[] ppsCommand;
	public int ppsIndex;

    public boolean defaultPps;

	public SmartSdAtr(char[] atr) {
		interfaceOptions = new InterfaceOptions[10];
		ppsCommand = new char[4];
		defaultPps = false;
		atrBytes = atr;
		atrLength = atrBytes.length;
	}

	public void parseAtr()
    {
        /**** Data Definition *****/
        long [] indextoDi = {0, 1, 2, 4, 8, 16, 32, 64, 12, 20, 0, 0, 0, 0, 0, 0};
        long [] indextoFi = {372, 372, 558, 744, 1116, 1488, 1860, 0, 0, 512, 768, 1024, 1536, 2048, 0, 0};
        long [] indextoclkMax = {4000, 5000, 6000, 8000, 12000, 16000, 20000, 0, 0, 5000, 7500, 10000, 15000, 20000, 0, 0};

        InterfaceOptions T_INDEX;
        int T0 = 0, i;
        int index = 2;

        // atrBytes[1] holds the historical byte count in its low nibble and, in bits 4 to 7, the
        // presence flags for the first group's TA, TB, TC and TD.
        historicalByteCount = atrBytes[1] &0x0f;
        interfaceOptions[0] = new InterfaceOptions(
                (atrBytes[1] & 0x10) >> 4,
                (atrBytes[1] & 0x20) >> 5,
                (atrBytes[1] & 0x40) >> 6,
                (atrBytes[1] & 0x80) >> 7);

        int j = 0;
        do
        {

            // Each present TA, TB and TC uses one byte at index, but only TA's byte is decoded. A
            // present TD stores its low nibble as protocol, and its high nibble becomes the next
            // group's flags.
            if(interfaceOptions[j].hasTa != 0)
            {
                // TA's low nibble indexes the bitRate table and its high nibble indexes both the
                // frequency and maxClock tables; for example, TA = 0x95 gives bitRate 16,
                // frequency 512 and maxClock 5000.
                interfaceOptions[j].bitRate = indextoDi[atrBytes[index] & 0x0f];
                interfaceOptions[j].frequency = indextoFi[(atrBytes[index] & 0xf0) >> 4];
                interfaceOptions[j].maxClock = indextoclkMax[(atrBytes[index] & 0xf0) >> 4];
                interfaceOptions[j].ta = atrBytes[index];
                index++;
            }

            if(interfaceOptions[j].hasTb != 0)
            {
                index++;
            }

            if(interfaceOptions[j].hasTc != 0)
            {
                index++;
            }

            if(interfaceOptions[j].hasTd != 0)
            {
                interfaceOptions[j].td = atrBytes[index];
                /**** recherche protocole supporte ****/
                interfaceOptions[j].protocol = atrBytes[index] & 0x0f;
                // Stops at ten groups, the size of interfaceOptions, so no group is created past
                // the end of the array.
                if (j + 1 == 10)
                {
                    break;
                }
                /**** verification si les autres interface characters sont presents ****/
                j ++;
                interfaceOptions[j] = new InterfaceOptions(
                        (atrBytes[index] & 0x10 ) >> 4,
                        (atrBytes[index] & 0x20 ) >> 5,
                        (atrBytes[index] & 0x40 ) >> 6,
                        (atrBytes[index] & 0x80 ) >> 7);
                index++;
            }

        }while((index < atrLength - historicalByteCount - 1) && (j <= 10));

        /**** Parameter Selection: PPS index calculation ****/
        int count = j;
        j =0;
        // Picks the first group, from 0 up to the last one parsed, that has a TA; if no group has
        // one, ppsIndex and ppsCommand keep their earlier values.
        while(j<= count && interfaceOptions[j].hasTa ==0)
        {
            j++;
        }

        if(j<= count)
        {
            T_INDEX = interfaceOptions[j];
            /*
             *  Look for T_INDEX.frequency inside the table of supported frequencies.
             *	tab_Frequency[] = { 372, 558, 744, 512, 768 }
             * 	i.e: T_INDEX.frequency = 558 ==> T0 = 9
             */
            long tab_Frequency[] = { 372, 558, 744, 512, 768 };
            // ppsIndex is 9 times the position of frequency in tab_Frequency, plus the position of
            // bitRate in tab_Di, plus a clock term; a frequency or bitRate with no match adds 0.
            for (i = 0; i< 5; i++)
            {
                if (T_INDEX.frequency == tab_Frequency[i])
                {
                    T0 = 9*i;
                    break;
                }
            }
            if (i==5)
            {
                T0 = 0;
            }

            /*
             * Look for T_INDEX.bitRate inside the table of supported bit rates.
             *  tab_Di[] = { 1, 2, 4, 8, 16, 32, 64, 12, 20 }
             *	i.e: T_INDEX.bitRate = 8 ==> T0 += 3
             */
            long tab_Di[] = { 1, 2, 4, 8, 16, 32, 64, 12, 20 };
            for (i = 0; i< 9; i++)
            {
                if (T_INDEX.bitRate == tab_Di[i])
                {
                    T0 += i;
                    break;
                }
            }
            if (i==9)
            {
                T0 += 0;
            }

            /*
             *  Look for T_INDEX.maxClock inside the table of supported max clock frequencies,
             * 	from the highest down to the second entry.
             * 	tab_MaxClk [] = { 3937, 4500, 5250, 6300, 7875 }
             * 	and add the clkIndex entry of the first one exceeded (1 when none)
             * 	i.e: T_INDEX.maxClock = 5000 ==> T0 += 101
             */
            long tab_MaxClk[] = { 3937, 4500, 5250, 6300, 7875 };
            int clkIndex [] = {1,101,201,301,401};

            // Scans from the top entry down to index 1 and adds the clkIndex of the first limit
            // that maxClock exceeds. If none is exceeded, the loop ends at 0 and 1 is added.
            // Continuing with TA = 0x95: 9 × 3 + 4 + 101 = 132.
            for (i = 4; i> 0; i--)
            {
                if (T_INDEX.maxClock > tab_MaxClk[i])
                {
                    T0 += clkIndex[i];
                    break;
                }
            }
            if (i==0)
            {
                T0 += 1;
            }

            ppsIndex = T0;

            /*** PCB command ***/
            ppsCommand[0] = (char)0xFF;
            // With defaultPps the second byte is fixed at 0x11; otherwise it is 0x10 ORed with the
            // protocol of the chosen group, whose TA becomes the third byte.
            if(this.defaultPps){
               ppsCommand[1] = (char)0x00|0x11;
            } else {
               ppsCommand[1] = (char)(0x00|0x10|interfaceOptions[j].protocol);
            }
            ppsCommand[2] = interfaceOptions[j].ta;
            // The last byte is the XOR of the bytes in ppsCommand.
            ppsCommand[3] = (char)(ppsCommand[0]^ppsCommand[1]^ppsCommand[2]^ppsCommand[3]);

        }
    }

    @Override
    public String toString() {
		String returnStr;
		int i;
		returnStr = "[valATR (length=" + atrLength + ") = " + SmartSdAtr.toHexString(atrBytes, atrLength) + "\n";
		returnStr += "nbHistBytes=" + historicalByteCount + "\n";
		returnStr += "PPSindex=" + this.ppsIndex+"\n";
        // Groups that parseAtr never reached are still null and print as (null).
        for(i=0;i < 10;i++) {
          if(interfaceOptions[i]!=null)
            returnStr += "\tTi[" + i + "] " + interfaceOptions[i].toString() + "\n";
          else
            returnStr += "\tTi[" + i + "] " + "(null)"  + "\n";
        }
        returnStr += "PPS command = " + SmartSdAtr.toHexString(ppsCommand, 4) + "\n]";
        return returnStr;
    }

    /**
     * Writes two uppercase hex digits from the low 8 bits of each of the first length chars;
     * length must not exceed data.length.
     */
    public static String toHexString(char[] data,int length) {
        char[] out = new char[length<<1];
		char[] hexAlphabet =
            {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		for(int i=0,j=0; i < length; i++) {
	        out[j++] = hexAlphabet[(data[i]>>4)&0x0f];
	        out[j++] = hexAlphabet[data[i]&0x0f];
		}
        return String.valueOf(out);
	}



	/**
	 * A non-static inner class, so each instance is tied to its SmartSdAtr. The has flags are 0 or
	 * 1. parseAtr sets frequency, bitRate, maxClock and ta only when hasTa is nonzero, and sets td
	 * and protocol only when hasTd is nonzero.
	 */
	public class InterfaceOptions {
	    public int hasTa;
	    public int hasTb;
	    public int hasTc;
	    public int hasTd;
	    public char ta;
	    public char td;
	    public long frequency;
	    public long bitRate;
	    public long maxClock;
	    public int protocol;

	    public InterfaceOptions(int int1, int int2, int int3, int int4) {
	        this.hasTa = int1;
	        this.hasTb = int2;
	        this.hasTc = int3;
	        this.hasTd = int4;
	    }

	    @Override
	    public String toString() {
	        String returnStr;
	        // Ti
	        returnStr = "T_INDEX [isTA=" + hasTa + ", isTB=" + hasTb + ", isTC=" + hasTc + ", isTD=" + hasTd + ", TA=0x" + Integer.toHexString(ta) + ", TD=0x" + Integer.toHexString(td);
	        // T0 parameters
	        returnStr += ", F=" + frequency + ", D=" + bitRate + ", clkMax=" + maxClock;
	        //Protocol
	        returnStr += ", protocol=" + protocol + "]";
	        return returnStr;
	    }
	}
}
