/*
 * Gives each of ten color spaces a case number from 1 to 10, once for the morpho.rt.imageconvert
 * enum and once for the SDK's own image enum. Both tables give the same number to the same-named
 * constant, so BGR24 yields 3 whichever enum it comes from, and a branch on the number treats the
 * two enums alike. A slot left at 0 marks a constant with no case.
 */
package com.dramevik.capturesdk;

import morpho.rt.imageconvert.ColorSpace;

public final class ColorSpaceSwitchMaps
{

    /**
     * Sized from the enum's own value count and filled through ordinal(), so entries stay right if
     * that enum's constants are reordered.
     */
    public static final int[] $SwitchMap$morpho$rt$imageconvert$ColorSpace = new int[ColorSpace.values().length];
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$image$ColorSpace;

    static
    {
        $SwitchMap$morpho$rt$imageconvert$ColorSpace[ColorSpace.A8Y8.ordinal()] = 1;
        $SwitchMap$morpho$rt$imageconvert$ColorSpace[ColorSpace.AYUV444.ordinal()] = 2;
        $SwitchMap$morpho$rt$imageconvert$ColorSpace[ColorSpace.BGR24.ordinal()] = 3;
        $SwitchMap$morpho$rt$imageconvert$ColorSpace[ColorSpace.Y16LE.ordinal()] = 4;
        $SwitchMap$morpho$rt$imageconvert$ColorSpace[ColorSpace.Y8.ordinal()] = 5;
        $SwitchMap$morpho$rt$imageconvert$ColorSpace[ColorSpace.NV12.ordinal()] = 6;
        $SwitchMap$morpho$rt$imageconvert$ColorSpace[ColorSpace.NV21.ordinal()] = 7;
        $SwitchMap$morpho$rt$imageconvert$ColorSpace[ColorSpace.RGB24.ordinal()] = 8;
        $SwitchMap$morpho$rt$imageconvert$ColorSpace[ColorSpace.RGBA32.ordinal()] = 9;
        $SwitchMap$morpho$rt$imageconvert$ColorSpace[ColorSpace.YUV444.ordinal()] = 10;

        // Indexed by the ordinals of the SDK's own ColorSpace constants
        com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace.values();
        // Unlike the first table, this one has a fixed length of 10 and literal indexes, so it is
        // right only while the SDK enum keeps exactly the ordinals noted beside each line; an
        // ordinal of 10 or more would throw ArrayIndexOutOfBoundsException when used as an index.
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$image$ColorSpace = new int[10];
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$image$ColorSpace[9] = 1; // A8Y8
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$image$ColorSpace[8] = 2; // AYUV444
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$image$ColorSpace[2] = 3; // BGR24
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$image$ColorSpace[1] = 4; // Y16LE
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$image$ColorSpace[0] = 5; // Y8
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$image$ColorSpace[5] = 6; // NV12
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$image$ColorSpace[6] = 7; // NV21
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$image$ColorSpace[3] = 8; // RGB24
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$image$ColorSpace[4] = 9; // RGBA32
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$image$ColorSpace[7] = 10; // YUV444
    }
}
