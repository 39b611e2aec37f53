package apdu.command;

import app.card.iso7816.file.ResponseDataMode;
import app.card.iso7816.file.SelectMode;

/**
 * Builds a SELECT command; P1 holds the reference control and P2 the response data mode.
 */
public class Select extends ApduBuilder {

    /**
     * Kept next to P1 so setPath can check the mode; setP1 called directly leaves it stale.
     */
    public SelectMode referenceControl;

    public Select() {
        setIns((byte) 0xA4);
        // The defaults put SELECT_MF_DF_OR_EF in P1 and RETURN_NONE in P2.
        setReferenceControl(SelectMode.SELECT_MF_DF_OR_EF);
        setResponseData(ResponseDataMode.RETURN_NONE);
    }


    /**
     * Sets the reference control (P1).
     *
     * @param referenceControl for a given P1
     * @return a builder with an updated P1 and a matching reference control
     */
    public Select setReferenceControl(SelectMode referenceControl) {
        this.referenceControl = referenceControl;
        setP1(referenceControl.code);
        return this;
    }

    public Select setResponseData(ResponseDataMode responseDataCode) {
        setP2(responseDataCode.code);
        return this;
    }

    public static class SelectWithData extends Select {

        /**
         * Sets the path to the file.
         *
         * @param path the path data
         * @return a builder with an updated path data
         * @throws IllegalStateException if the reference control not is SELECT_MF_DF_OR_EF, SELECT_CHILD_DF or SELECT_EF_UNDER_CURRENT_DF.
         */
        public SelectWithData setPath(byte[] path) {
            // The check reads the field, not P1, so it follows the last setReferenceControl call.
            if (referenceControl.equals(SelectMode.SELECT_CHILD_DF) || referenceControl.equals(SelectMode.SELECT_EF_UNDER_CURRENT_DF)
                    || referenceControl.equals(SelectMode.SELECT_MF_DF_OR_EF)) {
                // setData rejects an empty path with IllegalArgumentException.
                setData(path);
                return this;
            } else {
                throw new IllegalStateException("Invalid reference control:" + referenceControl.name());
            }
        }
    }

    public static class SelectChildDf extends Select {

        public SelectChildDf() {
            setReferenceControl(SelectMode.SELECT_CHILD_DF);
        }
    }

    public static class SelectByName extends Select {

        public SelectByName() {
            // Only P1 changes; referenceControl keeps SELECT_MF_DF_OR_EF from the parent
            // constructor.
            setP1((byte) 0x04);
        }

    }

}
