/*
 * Builds fourteen static int tables once, during class initialisation. Each table maps a position
 * in one enum's constant list to a small case number that starts at 1. The tables for
 * FaceLiveness, FaceLivenessSecurityLevel, FingerLiveness, BioCaptureMode, LogLevel, SubPreset and
 * App have fixed lengths and literal slot positions. The three DocumentMode tables are sized from
 * DocumentMode.values() and filled at each constant's ordinal(). No assignment here writes 0, so a
 * slot that is never assigned keeps Java's default of 0 and matches none of these case numbers.
 * Several tables hold the same content, but each is a separate array.
 */
package com.dramevik.capturesdk;

import com.dramevik.plugin.core.features.configuration.document.DocumentMode;
import com.jalravik.mph_bio_sdk.android.sdk.common.LogLevel;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.App;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureMode;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.SubPreset;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLivenessSecurityLevel;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FingerLiveness;

// Switch tables for enum switches; most are indexed by fixed ordinals.
public final class SdkEnumSwitchMaps {
    /**
     * Length 5 with every slot filled: slots 1 to 4 give cases 1 to 4 and slot 0 gives case 5, so
     * the first slot maps to the highest case. Any index of 5 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLiveness;
    /**
     * Length 4 with slot i giving case i + 1, so slot 0 gives 1 and slot 3 gives 4.
     */
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel;
    /**
     * Holds the same numbering as the previous table, slot i to case i + 1, but in a distinct
     * array.
     */
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$;
    /**
     * Another length-4 array with slot i giving case i + 1.
     */
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$;
    /**
     * Another length-4 array with slot i giving case i + 1.
     */
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$$;
    /**
     * Length 4 filled in reverse: slot 3 gives case 1, slot 2 gives 2, slot 1 gives 3 and slot 0
     * gives 4.
     */
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FingerLiveness;
    /**
     * Length 3 with every slot filled, slot i giving case i + 1.
     */
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$BioCaptureMode;
    /**
     * Length 5, but only slots 0 to 3 are assigned, giving cases 1 to 4; slot 4 stays 0.
     */
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$LogLevel;
    /**
     * Sized to the current number of DocumentMode constants; the eight constants listed get cases
     * 1 to 8 in the order they are assigned, and any other constant reads 0.
     */
    public static final int[] $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode;
    /**
     * Uses exactly the same case numbers as the previous DocumentMode table, in its own array.
     */
    public static final int[] $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$;
    /**
     * Covers the same eight DocumentMode constants with a different numbering; for example,
     * READ_MRZ gets 2 here instead of 1.
     */
    public static final int[] $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$$;
    /**
     * Length 42 with only three slots set: 32 gives 1, 36 gives 2 and 17 gives 3; the other 39
     * slots stay 0.
     */
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$SubPreset;
    /**
     * Length 4 with only slots 1 and 2 set, giving cases 1 and 2; slots 0 and 3 stay 0.
     */
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$$$;
    /**
     * Length 9 with slots 2, 3, 7 and 8 giving cases 1 to 4; slots 0, 1, 4, 5 and 6 stay 0.
     */
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$App;

    static {
        // Runs once when the class is first initialised; each final field receives its array
        // exactly once in this block.
        FaceLiveness.values();
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLiveness = new int[5];
        FaceLiveness faceLivenessMedium = FaceLiveness.MEDIUM;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLiveness[1] = 1;
        FaceLiveness faceLivenessHigh = FaceLiveness.HIGH;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLiveness[2] = 2;
        FaceLiveness faceLivenessPassive = FaceLiveness.PASSIVE;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLiveness[3] = 3;
        FaceLiveness faceLivenessPassiveVideo = FaceLiveness.PASSIVE_VIDEO;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLiveness[4] = 4;
        FaceLiveness faceLivenessNone = FaceLiveness.NO_LIVENESS;
        // Slot 0 is written after slots 1 to 4 and gets 5, the largest case. The order of writes
        // does not matter because each slot is written only once.
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLiveness[0] = 5;
        FaceLivenessSecurityLevel.values();
        // This table and the next three are filled identically. A change to one numbering does not
        // carry over to the others, because each is its own array.
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel = new int[4];
        FaceLivenessSecurityLevel levelLow = FaceLivenessSecurityLevel.LOW;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel[0] = 1;
        FaceLivenessSecurityLevel levelMedium = FaceLivenessSecurityLevel.MEDIUM;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel[1] = 2;
        FaceLivenessSecurityLevel levelHigh = FaceLivenessSecurityLevel.HIGH;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel[2] = 3;
        FaceLivenessSecurityLevel levelVeryHigh = FaceLivenessSecurityLevel.VERY_HIGH;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel[3] = 4;
        FaceLivenessSecurityLevel.values();
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$ = new int[4];
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$[0] = 1;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$[1] = 2;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$[2] = 3;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$[3] = 4;
        FaceLivenessSecurityLevel.values();
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$ = new int[4];
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$[0] = 1;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$[1] = 2;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$[2] = 3;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$[3] = 4;
        FaceLivenessSecurityLevel.values();
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$$ = new int[4];
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$$[0] = 1;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$$[1] = 2;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$$[2] = 3;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$$[3] = 4;
        FingerLiveness.values();
        // Written from the top slot down, so the numbering runs backwards: index 0 reads 4 and
        // index 3 reads 1.
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FingerLiveness = new int[4];
        FingerLiveness fingerLivenessMedium = FingerLiveness.MEDIUM;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FingerLiveness[3] = 1;
        FingerLiveness fingerLivenessLow = FingerLiveness.LOW;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FingerLiveness[2] = 2;
        FingerLiveness fingerLivenessVeryLow = FingerLiveness.VERY_LOW;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FingerLiveness[1] = 3;
        FingerLiveness fingerLivenessNone = FingerLiveness.NO_LIVENESS;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FingerLiveness[0] = 4;
        BioCaptureMode.values();
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$BioCaptureMode = new int[3];
        BioCaptureMode modeFingers = BioCaptureMode.FINGERS;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$BioCaptureMode[0] = 1;
        BioCaptureMode modeThumb = BioCaptureMode.THUMB;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$BioCaptureMode[1] = 2;
        BioCaptureMode modeAuthentication = BioCaptureMode.AUTHENTICATION;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$BioCaptureMode[2] = 3;
        LogLevel.values();
        // The array has five slots but only four assignments, so a lookup at index 4 yields 0.
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$LogLevel = new int[5];
        LogLevel logDebug = LogLevel.DEBUG;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$LogLevel[0] = 1;
        LogLevel logInfo = LogLevel.INFO;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$LogLevel[1] = 2;
        LogLevel logWarning = LogLevel.WARNING;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$LogLevel[2] = 3;
        LogLevel logError = LogLevel.ERROR;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$common$LogLevel[3] = 4;
        // Sizing from values().length and indexing with ordinal() are evaluated at initialisation.
        // This keeps the table aligned with DocumentMode's current constant order. Constants not
        // listed below read 0.
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode = new int[DocumentMode.values().length];
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.READ_MRZ.ordinal()] = 1;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.READ_MRZ_DOCUMENT_IMAGE_MEDIUM.ordinal()] = 2;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID1.ordinal()] = 3;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1.ordinal()] = 4;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID.ordinal()] = 5;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID.ordinal()] = 6;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.QR_CODE.ordinal()] = 7;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.QR_CODE_PDF_417.ordinal()] = 8;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$ = new int[DocumentMode.values().length];
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$[DocumentMode.READ_MRZ.ordinal()] = 1;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$[DocumentMode.READ_MRZ_DOCUMENT_IMAGE_MEDIUM.ordinal()] = 2;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$[DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID1.ordinal()] = 3;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$[DocumentMode.CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1.ordinal()] = 4;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$[DocumentMode.CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID.ordinal()] = 5;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$[DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID.ordinal()] = 6;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$[DocumentMode.QR_CODE.ordinal()] = 7;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$[DocumentMode.QR_CODE_PDF_417.ordinal()] = 8;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$$ = new int[DocumentMode.values().length];
        // Starts with READ_MRZ_DOCUMENT_IMAGE_MEDIUM at 1 and places the QR code modes before the
        // image captures. The numbers here therefore differ from the two tables above; for
        // example, QR_CODE is 3 here but 7 there.
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$$[DocumentMode.READ_MRZ_DOCUMENT_IMAGE_MEDIUM.ordinal()] = 1;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$$[DocumentMode.READ_MRZ.ordinal()] = 2;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$$[DocumentMode.QR_CODE.ordinal()] = 3;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$$[DocumentMode.QR_CODE_PDF_417.ordinal()] = 4;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$$[DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID1.ordinal()] = 5;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$$[DocumentMode.CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1.ordinal()] = 6;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$$[DocumentMode.CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID.ordinal()] = 7;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode$$[DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID.ordinal()] = 8;
        SubPreset.values();
        // Worked example: index 17 reads 3, index 36 reads 2, and a neighbouring index such as 18
        // reads 0 because it is never assigned.
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$SubPreset = new int[42];
        SubPreset presetChallengeCr2dHigh = SubPreset.MSC_SUBPRESET_CHALLENGE_CR2D_HIGH;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$SubPreset[32] = 1;
        SubPreset presetPassiveLivenessHigh = SubPreset.MSC_SUBPRESET_PASSIVE_LIVENESS_HIGH;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$SubPreset[36] = 2;
        SubPreset presetLivenessHigh = SubPreset.MSC_SUBPRESET_LIVENESS_HIGH;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$SubPreset[17] = 3;
        FaceLivenessSecurityLevel.values();
        // Only two of the four slots are set, so indexes 0 and 3 read 0, unlike the four fully
        // filled FaceLivenessSecurityLevel tables above.
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$$$ = new int[4];
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$$$[1] = 1;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel$$$$[2] = 2;
        App.values();
        // Worked example: index 7 reads 3 and index 8 reads 4, while index 4 reads 0 because it is
        // never assigned.
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$App = new int[9];
        App appFace = App.MSC_APP_FACE;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$App[2] = 1;
        App appFingerprint = App.MSC_APP_FP;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$App[3] = 2;
        App appMrz = App.MSC_APP_MRZ;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$App[7] = 3;
        App appDocument = App.MSC_APP_DOC;
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$App[8] = 4;
    }
}
