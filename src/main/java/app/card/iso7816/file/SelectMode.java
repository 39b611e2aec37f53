/*
 * Lists the SELECT command variants, each carrying the one code byte that tells them apart, which
 * is held in a public final field.
 */
package app.card.iso7816.file;

/**
 * Represents the various types of SELECT commands.
 */
public enum SelectMode
{
	SELECT_MF_DF_OR_EF((byte)0x00),
	SELECT_CHILD_DF((byte)0x01),
	SELECT_EF_UNDER_CURRENT_DF((byte)0x02),
    SELECT_PARENT_DF_OF_CURRENT_DF((byte)0x03),
    SELECT_BY_DF_NAME((byte)0x04),
    SELECT_BY_PATH_FROM_MF((byte)0x08),
    SELECT_BY_PATH_FROM_DF((byte)0x09);

	public final byte code;
	SelectMode(byte code) { this.code = code; }
}
