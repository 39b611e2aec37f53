package app.crypto.util;

import OT.Library.SmartSDLib;

import app.card.exception.InvalidCharacterException;
import reader.smartsd.SmartSdAtr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PpsInstaller
{
    public static final Logger LOG = LoggerFactory.getLogger(PpsInstaller.class);

    // Checks the PPS answer: 0 if each of the 4 bytes equals the request byte,
    // 1 on a reader error, 2 on an unexpected answer size, i + 3 for the first mismatching byte i.
    private static int analysePPS(char returnCode, char[] PPSResponse, int responseSize, char[] PPSRequest)
    {
        // Any non-zero reader return code leaves the result at 1.
        int retour = 1;
        LOG.debug("analysePPS");
        if (returnCode == 0)
        {
            if (responseSize == 4)
            {
                retour = 0;
                for (int i = 0; i < 4; ++i)
                {
                    // Each response byte must echo the request byte.
                    if (PPSResponse[i] != PPSRequest[i])
                    {
                        retour = i + 3;
                        break;
                    }
                }
            }
            else
                retour = 2;
        }
        return retour;
    }

    //
    // Sends the PPS.
    // Returns 0 If there is no error.
    // Cf analysePPS
    //
    public static int installPps(final SmartSDLib reader, final SmartSdAtr smartSdAtr) throws InvalidCharacterException
    {
        LOG.debug("installPPS");
        // A 32-char buffer is passed in, although only 4 response bytes are accepted.
        char[] PPSResponse = new char[32];
        int[]  PPSResponseSize = new int[1];
        char returnCode;
        int retour;

        // Sending the request :
        returnCode = reader.OT_SmartSDCard_SendPPSCommand(4, smartSdAtr.ppsCommand, smartSdAtr.ppsIndex);
        if (returnCode != 0) {
            throw new InvalidCharacterException("Error when sending PPS command", returnCode);
        }
        // Reading the answer :
        returnCode = reader.OT_SmartSDCard_GetAPDUCommand(PPSResponseSize, PPSResponse);
        if (returnCode == 0 )
        {
            // Reader errors throw before this call, so analysePPS never returns 1 from here.
            retour = analysePPS(returnCode, PPSResponse, PPSResponseSize[0], smartSdAtr.ppsCommand);
        }
        else
        {
            throw new InvalidCharacterException("Error when receiving PPS answer", returnCode);
        }
        return retour;
    }
}
