package fr.coppernic.sdk.utils.core;

// Stand-in for the Coppernic SDK (not served): only the members the mdw calls.

public final class CpcResult {

    private CpcResult() {
    }

    /** Result codes of the SDK's calls. */
    public enum RESULT {
        OK("Success"), NOT_CONNECTED("No reader or card connected"), ERROR("Error");

        private final String message;

        RESULT(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /** A failed result as an exception. */
    public static final class ResultException extends Exception {

        public ResultException(RESULT result) {
            super(result.getMessage());
        }
    }
}
