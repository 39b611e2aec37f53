package apdu.command;

/**
 * Builds a GET CHALLENGE command.
 *
 */
public class GetChallenge extends ApduBuilder {

    public GetChallenge() {
        // Only INS is set; CLA, P1 and P2 stay zero unless set.
        setIns((byte) 0x84); // GET CHALLENGE
    }
}
