/*
 * Holds a captured document frame together with the quality readings and regions that the capture
 * engine reports for it. The pixels and geometry go to the MorphoImage base. Each reading here is
 * a mutable field that starts at a fixed default and changes only through its setter. The region
 * list is filled in place through listDocumentRegions.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.results;

import com.dramevik.capturesdk.DocumentUserComment;
import com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.MorphoImage;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.CodedMode;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocLevel;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocumentLocation;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.QualityReflection;

import java.util.ArrayList;
import java.util.List;

/** A captured document image, with the engine's quality readings and the regions found on it. */
public class DocumentImage extends MorphoImage {
    /**
     * Stored as given, with no range check; both percentages read 0 until their setter runs.
     */
    private int integrityPercentage;
    private int sharpnessPercentage;
    /**
     * The enum readings start at these defaults, but their setters accept null, and the getters
     * then return null.
     */
    private QualityReflection qualityReflection = QualityReflection.NONE;
    private DocumentLocation documentLocation = DocumentLocation.UNKNOWN;
    private CodedMode codedMode = CodedMode.NOMINAL;
    private DocLevel docLevel = DocLevel.VERY_LOW;
    /**
     * Null until setUserComment is called.
     */
    private DocumentUserComment userComment;
    /**
     * The field is final and never replaced, so every listDocumentRegions call returns this same
     * ArrayList, and entries added through one reference show up for every caller.
     */
    private final List<MorphoDocumentRegion> documentRegions = new ArrayList<>();

    public DocumentImage(byte[] buffer, int stride, int width, int height, ColorSpace colorSpace, float resolution) {
        // A document is not a biometric, so location and modality are fixed to UNKNOWN; the other
        // arguments go to MorphoImage unchanged.
        super(BiometricLocation.UNKNOWN, BiometricModality.UNKNOWN, buffer, stride, width, height, colorSpace, resolution);
    }

    public int getIntegrityPercentage() {
        return integrityPercentage;
    }

    public void setIntegrityPercentage(int integrityPercentage) {
        this.integrityPercentage = integrityPercentage;
    }

    public int getSharpnessPercentage() {
        return sharpnessPercentage;
    }

    public void setSharpnessPercentage(int sharpnessPercentage) {
        this.sharpnessPercentage = sharpnessPercentage;
    }

    public QualityReflection getQualityReflection() {
        return qualityReflection;
    }

    public void setQualityReflection(QualityReflection qualityReflection) {
        this.qualityReflection = qualityReflection;
    }

    public DocumentLocation getDocumentLocation() {
        return documentLocation;
    }

    public void setDocumentLocation(DocumentLocation documentLocation) {
        this.documentLocation = documentLocation;
    }

    public CodedMode getCodedMode() {
        return codedMode;
    }

    public void setCodedMode(CodedMode codedMode) {
        this.codedMode = codedMode;
    }

    public DocLevel getDocLevel() {
        return docLevel;
    }

    public void setDocLevel(DocLevel docLevel) {
        this.docLevel = docLevel;
    }

    public DocumentUserComment getUserComment() {
        return userComment;
    }

    public void setUserComment(DocumentUserComment userComment) {
        this.userComment = userComment;
    }

    /** The regions found on the document; the list can be added to. */
    public List<MorphoDocumentRegion> listDocumentRegions() {
        // Returns the live list, not a copy.
        return documentRegions;
    }
}
