/*
 * Lists the LDS elementary files, each with a description, a two-byte file id and one byte value
 * named sfi.
 */
package passport.file;

/**
 * LDS Data Structure
 * 
 */
public enum ElementaryFile {

    /**
     * The last value here, 0x60, equals the tag that EfComFile reads as the application template.
     */
    EF_COM("Common File", new byte[] { 0x01, 0x1E }, (byte) 0x60),
    EF_DG1("DG1", new byte[] { 0x01, 0x01 }, (byte) 0x61),
    EF_DG2("DG2", new byte[] { 0x01, 0x02 }, (byte) 0x75),
    EF_DG3("DG3", new byte[] { 0x01, 0x03 }, (byte) 0x63),
    EF_DG4("DG4", new byte[] { 0x01, 0x04 }, (byte) 0x76),
    EF_DG5("DG5", new byte[] { 0x01, 0x05 }, (byte) 0x65),
    EF_DG6("DG6", new byte[] { 0x01, 0x06 }, (byte) 0x66),
    EF_DG7("DG7", new byte[] { 0x01, 0x07 }, (byte) 0x67),
    EF_DG8("DG8", new byte[] { 0x01, 0x08 }, (byte) 0x68),
    EF_DG9("DG9", new byte[] { 0x01, 0x09 }, (byte) 0x69),
    EF_DG10("DG10", new byte[] { 0x01, 0x0A }, (byte) 0x6A),
    EF_DG11("DG11", new byte[] { 0x01, 0x0B }, (byte) 0x6B),
    EF_DG12("DG12", new byte[] { 0x01, 0x0C }, (byte) 0x6C),
    EF_DG13("DG13", new byte[] { 0x01, 0x0D }, (byte) 0x6D),
    EF_DG14("DG14", new byte[] { 0x01, 0x0E }, (byte) 0x6E),
    EF_DG15("DG15", new byte[] { 0x01, 0x0F }, (byte) 0x6F),
    EF_DG16("DG16", new byte[] { 0x01, 0x10 }, (byte) 0x70),
    EF_SOD("Document Security Object", new byte[] { 0x01, 0x1D }, (byte) 0x77);

    final public String description;
    /**
     * The first byte is always 0x01. The second is the data group number for DG1 to DG16 (0x01 to
     * 0x10), 0x1E for EF_COM and 0x1D for EF_SOD.
     */
    final public byte[] fileId;
    final public byte sfi;

    ElementaryFile(String description, byte[] fileId, byte sfi) {
        this.description = description;
        this.fileId = fileId;
        this.sfi = sfi;
    }
}
