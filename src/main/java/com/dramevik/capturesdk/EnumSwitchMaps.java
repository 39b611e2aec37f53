/*
 * Gives constants of four enums small case numbers starting at 1: document modes, face liveness
 * security levels, capture modes and face liveness kinds. Each table maps a constant's ordinal to
 * its case number, and a slot left at 0 marks a constant with no case, such as any DocumentMode
 * outside the eight listed. Only the DocumentMode table follows the enum's real ordinals at run
 * time; the other three rely on ordinals written into this class.
 */
package com.dramevik.capturesdk;

import com.dramevik.plugin.core.features.configuration.document.DocumentMode;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureMode;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLivenessSecurityLevel;

public final class EnumSwitchMaps
{

    /**
     * Sized by DocumentMode.values().length and filled via ordinal(), so adding or reordering
     * DocumentMode constants cannot misplace an entry.
     */
    public static final int[] $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode = new int[DocumentMode.values().length];
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel;
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$BioCaptureMode;
    public static final int[] $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLiveness;

    static
    {
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.READ_MRZ.ordinal()] = 1;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.READ_MRZ_DOCUMENT_IMAGE_MEDIUM.ordinal()] = 2;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.QR_CODE.ordinal()] = 3;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.QR_CODE_PDF_417.ordinal()] = 4;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1.ordinal()] = 5;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID.ordinal()] = 6;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID1.ordinal()] = 7;
        $SwitchMap$com$dramevik$plugin$core$features$configuration$document$DocumentMode[DocumentMode.CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID.ordinal()] = 8;

        // The following tables are indexed by the constants' ordinals
        FaceLivenessSecurityLevel.values();
        // This and the next two tables have fixed lengths of 4, 3 and 5 with literal indexes; each
        // is right only while its enum keeps the ordinals noted beside the lines, and a larger
        // ordinal would throw ArrayIndexOutOfBoundsException when used as an index.
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel = new int[4];
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel[0] = 1; // LOW
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel[1] = 2; // MEDIUM
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel[2] = 3; // HIGH
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLivenessSecurityLevel[3] = 4; // VERY_HIGH

        BioCaptureMode.values();
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$BioCaptureMode = new int[3];
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$BioCaptureMode[0] = 1; // FINGERS
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$BioCaptureMode[1] = 2; // THUMB
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$BioCaptureMode[2] = 3; // AUTHENTICATION

        FaceLiveness.values();
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLiveness = new int[5];
        // Filled out of ordinal order: the case numbers 1 to 5 follow the constants' names
        // alphabetically, so ordinal 2 (HIGH) gets 1 and ordinal 0 (NO_LIVENESS) gets 3.
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLiveness[2] = 1; // HIGH
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLiveness[1] = 2; // MEDIUM
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLiveness[0] = 3; // NO_LIVENESS
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLiveness[3] = 4; // PASSIVE
        $SwitchMap$com$morpho$mph_bio_sdk$android$sdk$msc$data$liveness$FaceLiveness[4] = 5; // PASSIVE_VIDEO
    }
}
