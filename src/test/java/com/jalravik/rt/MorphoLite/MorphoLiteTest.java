package com.jalravik.rt.MorphoLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class MorphoLiteTest {
    static {
        System.loadLibrary("MorphoLite");
    }

    /** A 64x64 grey picture: a gradient across (or down) with a bright square. */
    private static Image picture(boolean across, int square) throws MorphoLiteException {
        byte[] px = new byte[64 * 64];
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                boolean inSquare = x >= square && x < square + 16 && y >= square && y < square + 16;
                px[y * 64 + x] = (byte) (inSquare ? 250 : (across ? x : y) * 3);
            }
        }
        return Image.create(Image.HLColorSpace.HL_Mono, 64, 64, 500f, px);
    }

    private static Item user(String pin, byte[] template) {
        Item item = new Item(pin);
        item.addRegistration(0).addFaceSet(0).add(0).getTemplate().set(template);
        return item;
    }

    @Test
    public void facesAreExtractedAndTheRightUserIsFound() throws Exception {
        MorphoLite lite = MorphoLite.create(new byte[] {1, 2, 3}, 1L, true, null, LogLevel.DEBUG, null);
        FaceExtractor extractor = lite.createFaceExtractor();
        byte[] alice = extractor.extract(0, picture(true, 8)).get(0).getTemplateBuffer();
        byte[] bob = extractor.extract(0, picture(false, 40)).get(0).getTemplateBuffer();
        byte[] probe = lite.createConverter().compress(extractor.extract(0, picture(true, 8)).get(0)).getTemplateBuffer();

        Matcher matcher = lite.createMatcher(64L);
        matcher.createSubBase(MorphoLite.FACE);
        matcher.insertItem(matcher.projectItem(user("alice", alice)));
        matcher.insertItem(matcher.projectItem(user("bob", bob)));
        List<Candidate> found = matcher.identify(user("probe", probe), 0L, new Stats()).getCandidates();
        assertEquals("alice", found.get(0).getPin());
        assertEquals(10000, found.get(0).getScore());
        assertTrue(found.size() < 2 || found.get(1).getScore() < 5000);
        assertTrue(matcher.authenticate(user("probe", probe), user("bob", bob), 5000L).getCandidates().isEmpty());
        lite.delete();
        assertThrows(MorphoLiteException.class, () -> extractor.extract(0, picture(true, 8)));
    }

    @Test
    public void libraryRules() throws Exception {
        assertThrows(MorphoLiteException.class, () -> MorphoLite.create(new byte[0], 1L, true, null, LogLevel.DEBUG, null));
        MorphoLite lite = MorphoLite.create(new byte[] {1}, 1L, true, null, LogLevel.DEBUG, null);
        byte[] grey = new byte[64 * 64];
        java.util.Arrays.fill(grey, (byte) 90);
        assertTrue(lite.createFaceExtractor().extract(0, Image.create(Image.HLColorSpace.HL_Mono, 64, 64, 500f, grey)).isEmpty());
        assertThrows(MorphoLiteException.class, () -> Image.create(Image.HLColorSpace.HL_Mono, 64, 64, 500f, new byte[10]));

        Matcher matcher = lite.createMatcher(64L);
        assertThrows(MorphoLiteException.class, () -> matcher.insertItem(new Item("nobase")));
        matcher.createSubBase(MorphoLite.FACE);
        matcher.setBaseNbMaxUsers(1);
        matcher.insertItem(new Item("one"));
        assertThrows(MorphoLiteException.class, () -> matcher.insertItem(new Item("two")));
        assertThrows(MorphoLiteException.class, () -> matcher.removeItem("two"));
    }
}
