/*
 * Describes a result as a severity, a source module and an integer code, with a text label for
 * each enum value. Statuses are compared and hashed by those three values, so two separately built
 * statuses with the same contents are equal.
 */
package sc.status;

import java.util.Objects;

/**
 * Class ScStatus
 * <p>
 * Defines status code and operations
 * <p>
 */
public class ScStatus {
    /**
     * Severity enum with labels
     */
    public enum Severity {
        INFO("info"),
        WARNING("warning"),
        ERROR("error"),
        CRITICAL("critical");
        /**
         * Lower-case text for the severity, for example "error" for ERROR.
         */
        public final String label;

        Severity(String label) {
            this.label = label;
        }
    }

    /**
     * Module enum with labels
     */
    public enum Module {
        SOFT("generic"),
        PCSC("pcsc"),
        PKCS11("pkcs11"),
        BIO("capturesdk"),
        CARD("card");
        /**
         * Text for the module; SOFT's label is "generic" and BIO's is "capturesdk".
         */
        public final String label;

        Module(String label) {
            this.label = label;
        }
    }

    /**
     * Default ScStatus object for success
     */
    public static final ScStatus DEFAULT = new ScStatus(0, 0, 0);
    // Status properties
    public final Severity level;
    public final Module module;
    public final int code;
    public ScStatus current = DEFAULT;

    /**
     * Build a ScStatus object from its parameters
     *
     * @param level  - Level of severity (0 Info, 1 Warning ...)
     * @param module - Source of error (0 Soft, 1 Reader ...)
     * @param code   - Error code (0 No error, other values ...)
     */
    public ScStatus(int level, int module, int code) {
        // Indices are positions in the enum declarations, and both must lie between 0 and 3;
        // otherwise both fields fall back to ERROR and SOFT while the code is kept. For example
        // (2, 1, 5) gives ERROR, PCSC, 5, and (1, 4, 5) gives ERROR, SOFT, 5.
        if ((level >= 0) && (module >= 0) && (3 >= level) && (3 >= module)) {
            this.level = Severity.values()[level];
            this.module = Module.values()[module];
        } else {
            this.level = Severity.ERROR;
            this.module = Module.SOFT;
        }
        this.code = code;
    }

    /**
     * Build a ScStatus object from its parameters
     *
     * @param level  - Level of severity (0 Info, 1 Warning ...)
     * @param module - Source of error (0 Soft, 1 Reader ...)
     * @param code   - Error code (0 No error, other values ...)
     */
    public ScStatus(Severity level, Module module, int code) {
        // No range check is done here; the enum values are stored exactly as given.
        this.level = level;
        this.module = module;
        this.code = code;
    }

    /**
     * Compares two ScStatus objects
     *
     * @param o Second ScStatus
     * @return If code, level and module are identical
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ScStatus))
            return false;
        ScStatus other = (ScStatus) o;
        // Enum values are compared by identity, which is enough because each constant exists only
        // once.
        return ((this.code == other.code) && (this.level == other.level) && (this.module == other.module));
    }

    /**
     * Hash codes of the object
     *
     * @return Hash code of ScStatus object
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.level, this.module, this.code);
    }
}
