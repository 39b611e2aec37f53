/*
 * Builds DG2 data groups byte by byte and reads them back through DG2File, so the parser is
 * checked against field values known in advance. recordV1 and recordV3 write facial records of the
 * two versions. group puts each record under a 7F60 template with a fixed header, collects the
 * templates under 7F61 with a count, and each test wraps the result in tag 75. read returns one
 * template per face, and the tests compare each image's type, size and bytes. The tests also cover
 * the length forms of the outer tag, a stream that delivers bytes in parts, malformed groups and
 * the CBEFF biometric type.
 */
package com.dramevik.mw.passport.lds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dramevik.mw.iso.iso19794_5.BiometricInformationTemplate;
import com.dramevik.mw.iso.iso19794_5.BiometricDataBlock;
import com.dramevik.mw.iso.iso19794_5.BiometricType;
import com.dramevik.mw.iso.iso19794_5.CBEFF;
import com.dramevik.mw.iso.iso19794_5.ImageType;
import com.dramevik.mw.iso.iso19794_5.TLVUtils;
import com.dramevik.mw.icc.util.ByteArrays;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** DG2: ISO 19794-5 face records in their biometric templates, written here and read by DG2File. */
public class DG2FileTest {

    /**
     * Bytes seed, seed+1 and so on; images with different seeds differ, so a slice taken from the
     * wrong offset fails the comparison.
     */
    static byte[] image(int length, int seed) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) b[i] = (byte) (seed + i);
        return b;
    }

    /** A version 1 facial record with one record for each image: type, width, height, data. */
    static byte[] recordV1(Object[]... images) {
        // The body is built in a 4096-byte buffer and only its first position() bytes are copied
        // out, so all images together must fit in it.
        ByteBuffer body = ByteBuffer.allocate(4096);
        for (Object[] im : images) {
            // Each image is {type, width, height, data}, with the Integers unboxed and the data
            // cast from element 3.
            byte[] data = (byte[]) im[3];
            // The block length counts 20 bytes of facial information and 12 of image information
            // before the data, e.g. 92 for a 60-byte image; the 4-byte length, a zero short and 14
            // zero bytes make up those 20.
            body.putInt(20 + 12 + data.length).putShort((short) 0).put(new byte[14]);
            // The 12 image bytes: 1, the type, width and height as shorts, then 1, 2 and a zero
            // int; the casts keep only the low bits.
            body.put((byte) 1).put((byte) (int) (Integer) im[0])
                    .putShort((short) (int) (Integer) im[1]).putShort((short) (int) (Integer) im[2])
                    .put((byte) 1).put((byte) 2).putInt(0);
            body.put(data);
        }
        // The record header is 14 bytes: the eight identifier bytes, a 4-byte total length and a
        // 2-byte image count, so the total is 14 plus the body.
        ByteBuffer record = ByteBuffer.allocate(14 + body.position());
        record.put(new byte[] {'F', 'A', 'C', 0, '0', '1', '0', 0}).putInt(14 + body.position()).putShort((short) images.length);
        record.put(body.array(), 0, body.position());
        return record.array();
    }

    /** A version 3 facial record with one representation. */
    static byte[] recordV3(int type, int width, int height, byte[] data) {
        // Fixed fields summed as they are written below, plus the data: 47 + 80 = 127 for the PNG
        // test.
        int representation = 4 + 9 + 1 + 2 + 2 + 1 + 17 + 11 + data.length;
        // The 17-byte header is the eight identifier bytes, the 4-byte total, a count of 1, one
        // zero byte and a zero short.
        ByteBuffer record = ByteBuffer.allocate(17 + representation);
        record.put(new byte[] {'F', 'A', 'C', 0, '0', '3', '0', 0}).putInt(17 + representation).putShort((short) 1)
                .put((byte) 0).putShort((short) 0);
        record.putInt(representation).put(new byte[9]).put((byte) 1).putShort((short) 0)
                .putShort((short) 0).put((byte) 0);
        record.put(new byte[17]);
        // The 11 image bytes: 1, the type, width and height as shorts, then 5 zero bytes.
        record.put((byte) 1).put((byte) type).putShort((short) width).putShort((short) height)
                .put(new byte[5]);
        record.put(data);
        return record.array();
    }

    /** 7F61 { 02 count, 7F60 { A1 header, 5F2E record } ... } */
    static byte[] group(byte[]... records) {
        // Templates grow one 7F60 per record, in argument order, and each carries the same header
        // objects 80, 87 and 88.
        byte[] templates = new byte[0];
        for (byte[] record : records) {
            byte[] header = ByteArrays.concatenate(new byte[][] {
                    TLVUtils.wrapDataObject((byte) 0x80, new byte[] {0x01, 0x01}),
                    TLVUtils.wrapDataObject((byte) 0x87, new byte[] {0x01, 0x01}),
                    TLVUtils.wrapDataObject((byte) 0x88, new byte[] {0x00, 0x08})});
            templates = ByteArrays.concatenate(templates, TLVUtils.wrapDataObject(new byte[] {0x7f, 0x60},
                    ByteArrays.concatenate(TLVUtils.wrapDataObject((byte) 0xa1, header),
                            TLVUtils.wrapDataObject(new byte[] {0x5f, 0x2e}, record))));
        }
        // The 02 object holds records.length cast to a single byte.
        return TLVUtils.wrapDataObject(new byte[] {0x7f, 0x61}, ByteArrays.concatenate(
                TLVUtils.wrapDataObject((byte) 0x02, new byte[] {(byte) records.length}), templates));
    }

    static List<BiometricInformationTemplate> read(byte[] dg2) throws IOException {
        // getFaceInfos yields one BiometricInformationTemplate per 7F60 template in the group.
        return new DG2File(new ByteArrayInputStream(dg2)).getFaceInfos();
    }

    @Test
    public void readsTheImagesOfAWrittenFaceRecord() throws IOException {
        byte[] jpeg = image(60, 1);
        byte[] jp2 = image(70, 100);
        // One record with two images: 60 bytes of type 0x00 at 40x50 and 70 bytes of type 0x01 at
        // 30x20.
        List<BiometricInformationTemplate> faces = read(TLVUtils.wrapDataObject((byte) 0x75,
                group(recordV1(new Object[] {0x00, 40, 50, jpeg}, new Object[] {0x01, 30, 20, jp2}))));

        assertEquals(1, faces.size());
        BiometricDataBlock record = faces.get(0).getData();
        // Both 80 and 87 hold 01 01 in the header that group writes.
        assertArrayEquals(new byte[] {0x01, 0x01}, faces.get(0).getHeader().formatOwner());
        assertEquals(2, record.getCountImage());
        assertEquals(ImageType.JPEG, record.getImageType(0));
        assertEquals(40, record.getImageWidth(0));
        assertEquals(50, record.getImageHeight(0));
        assertArrayEquals(jpeg, record.getImageData(0));
        assertEquals(ImageType.JPEG2000, record.getImageType(1));
        assertEquals(30, record.getImageWidth(1));
        assertArrayEquals(jp2, record.getImageData(1));
    }

    @Test
    public void readsAVersion3Record() throws IOException {
        // Image type 0x03 must read back as PNG, with its 64x48 size and 80 bytes.
        byte[] png = image(80, 7);
        BiometricDataBlock record = read(TLVUtils.wrapDataObject((byte) 0x75,
                group(recordV3(0x03, 64, 48, png)))).get(0).getData();

        assertEquals(1, record.getCountImage());
        assertEquals(ImageType.PNG, record.getImageType(0));
        assertEquals(64, record.getImageWidth(0));
        assertEquals(48, record.getImageHeight(0));
        assertArrayEquals(png, record.getImageData(0));
    }

    @Test
    public void lengthFormsOfTheDataGroup() throws IOException {
        byte[] group = group(recordV1(new Object[] {0x00, 40, 50, image(100, 3)}));
        // A length of 128 to 254 needs a long form, and a single length byte carries it both as 81
        // nn and as 82 00 nn, so the same group can be tried both ways.
        assertTrue(group.length > 127 && group.length < 255);
        byte[] twoBytes = ByteArrays.concatenate(new byte[] {0x75, (byte) 0x82, 0x00, (byte) group.length}, group);
        byte[] oneByte = ByteArrays.concatenate(new byte[] {0x75, (byte) 0x81, (byte) group.length}, group);
        // Both length forms must decode to the same image; dropping the last byte leaves the 81
        // length pointing past the end, which must raise IOException.
        assertArrayEquals(image(100, 3), read(twoBytes).get(0).getData().getImageData(0));
        assertArrayEquals(image(100, 3), read(oneByte).get(0).getData().getImageData(0));
        // a length that runs past the data
        assertThrows(IOException.class, () -> read(Arrays.copyOf(oneByte, oneByte.length - 1)));
    }

    @Test
    public void readsAStreamThatDeliversItsDataInParts() throws IOException {
        // 300 bytes, so the image spans more than three 100-byte parts and crosses their
        // boundaries.
        byte[] jpeg = image(300, 5);
        byte[] dg2 = TLVUtils.wrapDataObject((byte) 0x75, group(recordV1(new Object[] {0x00, 40, 50, jpeg})));
        // like a card's file stream: at most 100 bytes at a time, only those counted as available
        ByteArrayInputStream parts = new ByteArrayInputStream(dg2) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Each read is capped at 100 bytes, so a parser that takes one read as a full
                // buffer gets only part of the data.
                return super.read(b, off, Math.min(len, 100));
            }

            @Override
            public synchronized int available() {
                // available also never reports more than 100, so the remaining length cannot be
                // taken from it.
                return Math.min(super.available(), 100);
            }
        };
        // The whole image must come back, reassembled from the short reads.
        assertArrayEquals(jpeg, new DG2File(parts).getFaceInfos().get(0).getData().getImageData(0));
    }

    @Test
    public void malformedDataGroupsAreRefused() {
        byte[] group = group(recordV1(new Object[] {0x00, 40, 50, image(100, 3)}));
        // Empty input has no tag at all to read.
        assertThrows(IOException.class, () -> read(new byte[0]));
        // Tag 76 in place of 75 must be refused.
        assertThrows(IOException.class, () -> read(TLVUtils.wrapDataObject((byte) 0x76, group)));
        // a template with its header and no record
        byte[] headerOnly = TLVUtils.wrapDataObject(new byte[] {0x7f, 0x61}, ByteArrays.concatenate(
                TLVUtils.wrapDataObject((byte) 0x02, new byte[] {1}),
                TLVUtils.wrapDataObject(new byte[] {0x7f, 0x60}, TLVUtils.wrapDataObject((byte) 0xa1,
                        TLVUtils.wrapDataObject((byte) 0x87, new byte[] {0x01, 0x01})))));
        // The count says 1 and the template has its A1 header, but there is no 5F2E record to
        // read.
        assertThrows(IOException.class, () -> read(TLVUtils.wrapDataObject((byte) 0x75, headerOnly)));
    }

    @Test
    public void theHeaderGivesItsBiometricType() {
        // CBEFF biometric type, three bytes: 000002 facial features, 000008 fingerprint
        assertEquals(BiometricType.FACIAL, new CBEFF(ByteArrays.fromHexString("800111 8103000002")).biometricType());
        // In the first value an 80 object comes before 81, and the type is still found; in the
        // second, 81 stands alone.
        assertEquals(BiometricType.FINGERPRINT, new CBEFF(ByteArrays.fromHexString("8103000008")).biometricType());
    }
}
