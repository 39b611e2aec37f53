package app.credential.encoding;

/**
 * How a credential value (PIN) is encoded on the card: UTF-8 text, ASCII digits or BCD digits.
 */
public enum TextEncoding {
	UTF8, ASCII_NUMERIC, BCD
}
