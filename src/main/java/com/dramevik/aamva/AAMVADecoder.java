/*
 * Decodes an AAMVA PDF417 barcode string through native methods in the BarcodeSDK library and
 * exposes the results as Java objects. The constructor copies a configuration asset to app storage
 * and passes its path to the library. initWithPDF417 then hands over a barcode, reads the header,
 * subfile headers, data elements and errors by index, and fills the shared Document through many
 * getter calls. The lists, header and document are single instances reused across calls, so each
 * new barcode replaces the previous results rather than adding to them.
 */
package com.dramevik.aamva;

import android.content.Context;
import android.text.TextUtils;

import com.dramevik.aamva.model.BirthDate;
import com.dramevik.aamva.model.ColorFormat;
import com.dramevik.aamva.model.Date;
import com.dramevik.aamva.model.Document;
import com.dramevik.aamva.model.ExpirationDate;
import com.dramevik.aamva.model.EyeColor;
import com.dramevik.aamva.model.FullAddress;
import com.dramevik.aamva.model.HairColor;
import com.dramevik.aamva.model.Height;
import com.dramevik.aamva.model.ImperialHeight;
import com.dramevik.aamva.model.IssueDate;
import com.dramevik.aamva.model.PostalCodeFormat;
import com.dramevik.aamva.model.UnitFormat;
import com.dramevik.aamva.model.Weight;

import java.util.ArrayList;

public class AAMVADecoder {

    static {
        // Runs once when the class loads; every native method below needs this library, and
        // loading throws UnsatisfiedLinkError if it cannot be found.
        System.loadLibrary("BarcodeSDK");
    }

    private static final String CONFIG_FILE_NAME = "Barcode.bcz";

    /**
     * Set only by setInfo; stays N/A until then, and initWithPDF417 does not change it.
     */
    private String rawPdf417data;
    private HeaderInfo headerInfo;
    private ArrayList<SubfileHeaderInfo> subfileHeaders;
    private ArrayList<DataElement> dataElements;
    private ArrayList<String> errors;
    /**
     * Created once; initWithPDF417 and setInfo write into this same object.
     */
    private Document document;
    private Context context;

    public AAMVADecoder(Context context) {
        rawPdf417data = "N/A";
        headerInfo = new HeaderInfo();
        subfileHeaders = new ArrayList<SubfileHeaderInfo>();
        dataElements = new ArrayList<DataElement>();
        errors = new ArrayList<String>();

        subfileHeaders.clear();
        errors.clear();
        dataElements.clear();
        document = new Document();
        this.context = context;
        // Runs on every construction, so the asset copy is written again each time a decoder is
        // created.
        prepareConfiguration();
    }

    public void initWithPDF417(String barcodeString) {
        subfileHeaders.clear();
        dataElements.clear();
        errors.clear();
        // The later native calls take no barcode argument, so they read what this call sets up; it
        // must stay first.
        DecoderInitWithPDF417(barcodeString);
        DecoderSet2DBarcodeInfo();
        // headerInfo is the one instance made in the constructor and is handed to native code
        // again on each call.
        DecoderSetHeaderInfo(headerInfo);
        // The count is fetched by name and re-read at every loop test; each index gets a new
        // SubfileHeaderInfo that the native call fills.
        for (int i = 0; i < DecoderGetVectorLength("subfileHeaders"); i++) {
            SubfileHeaderInfo subfileHeaderInfo = new SubfileHeaderInfo();
            DecoderSetSubfileHeaderInfo(subfileHeaderInfo, i);
            // The lists are emptied at the start of each call, so only this barcode's headers,
            // elements and errors are kept.
            subfileHeaders.add(subfileHeaderInfo);
        }

        for (int i = 0; i < DecoderGetVectorLength("dataElements"); i++) {
            DataElement dataElement = new DataElement();
            DecoderSetDataElements(dataElement, i);
            dataElements.add(dataElement);
        }

        // Errors come back as plain strings, one per index.
        for (int i = 0; i < DecoderGetVectorLength("errors"); i++) {
            errors.add(DecoderGetErrors(i));
        }

        // Document fields are overwritten on each call, like the lists above.
        document.setLastName(DecoderGetLastName());
        document.setFirstName(DecoderGetFirstName());
        document.setMiddleName(DecoderGetMiddleName());
        document.setSuffix(DecoderGetSuffix());
        // Composite values come from the create helpers, each of which makes several native calls
        // for a single field.
        document.setDateOfBirth(createBirthDate());
        document.setFullAddress(createFullAddressInformation());
        document.setSex(DecoderGetSex());
        document.setAddressLine1(DecoderGetAddressLine1());
        document.setAddressLine2(DecoderGetAddressLine2());
        document.setCity(DecoderGetCity());
        document.setState(DecoderGetState());
        document.setPostalCode(DecoderGetPostalCode());
        document.setDLNumber(DecoderGetDLNumber());
        document.setIssueDate(createIssueDate());
        document.setExpirationDate(createExpirationDate());
        document.setComplianceType(DecoderGetComplianceType());
        document.setDocDiscriminator(DecoderGetDocDiscriminator());
        document.setEndorsements(DecoderGetEndorsements());
        document.setRestrictionCode(DecoderGetRestrictionCode());
        document.setClassType(DecoderGetClassType());
        document.setWeight(createWeight());
        document.setHeight(createHeight());
        document.setOrganDonor(DecoderGetIsOrganDonor());
        document.setVeteran(DecoderGetIsVeteran());
        document.setRace(DecoderGetRace());
        document.setEyeColor(createEyeColor());
        document.setHairColor(createHairColor());
        document.setCountry(DecoderGetCountry());
        document.setDocumentPermanent(DecoderIsDocumentPermanent());
    }

    /**
     * Stores raw scan text and metadata that native decoding does not supply; initWithPDF417 never
     * resets these, so they stay on the Document until setInfo is called again.
     */
    public void setInfo(String scanData,
                        String issuer,
                        String encodedCountry,
                        String version,
                        String cardType) {
        this.rawPdf417data = scanData;
        document.setIssuer(issuer);
        document.setEncodedCountry(encodedCountry);
        document.setVersion(version);
        document.setCardType(cardType);
    }

    public String getRawPdf417data() {
        return rawPdf417data;
    }

    public HeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    /**
     * This and the next two getters return the live list, not a copy; the next initWithPDF417
     * clears and refills it under any caller still holding it.
     */
    public ArrayList<SubfileHeaderInfo> getSubfileHeaders() {
        return subfileHeaders;
    }

    public ArrayList<DataElement> getDataElements() {
        return dataElements;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    /**
     * Returns the same Document each time; the next decode overwrites its fields.
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Asks for the same address three times, once for each PostalCodeFormat value.
     */
    private FullAddress createFullAddressInformation() {
        return new FullAddress(
                DecoderGetFullAddress(PostalCodeFormat.NoPostalCode.getValue()),
                DecoderGetFullAddress(PostalCodeFormat.PostalCodeShort.getValue()),
                DecoderGetFullAddress(PostalCodeFormat.PostalCodeFull.getValue()));
    }

    /**
     * Keeps both the native Date object and the date's string form.
     */
    private BirthDate createBirthDate() {
        return new BirthDate(
                DecoderGetDateOfBirth(),
                DecoderGetDateOfBirthString());
    }

    private IssueDate createIssueDate() {
        return new IssueDate(
                DecoderGetIssueDate(),
                DecoderGetIssueDateString());
    }

    private ExpirationDate createExpirationDate() {
        return new ExpirationDate(
                DecoderGetExpirationDate(),
                DecoderGetExpirationDateString());
    }

    private Weight createWeight() {
        return new Weight(
                DecoderGetWeight(UnitFormat.Metric.getValue()),
                DecoderGetWeight(UnitFormat.Imperial.getValue()));
    }

    /**
     * Four views of one height: values for the MetricCM, Metric and Imperial unit codes, plus a
     * separate ImperialHeight object.
     */
    private Height createHeight() {
        return new Height(
                DecoderGetHeight(UnitFormat.MetricCM.getValue()),
                DecoderGetHeight(UnitFormat.Metric.getValue()),
                DecoderGetHeight(UnitFormat.Imperial.getValue()),
                DecoderGetHeightImperialRepresentation());
    }

    /**
     * One call per ColorFormat value, so the eye color is held in four forms; createHairColor does
     * the same for hair.
     */
    private EyeColor createEyeColor() {
        return new EyeColor(
                DecoderGetEyeColor(ColorFormat.NoConversion.getValue()),
                DecoderGetEyeColor(ColorFormat.AAMVAColor.getValue()),
                DecoderGetEyeColor(ColorFormat.ColorText.getValue()),
                DecoderGetEyeColor(ColorFormat.MaxColors.getValue()));
    }

    private HairColor createHairColor() {
        return new HairColor(
                DecoderGetHairColor(ColorFormat.NoConversion.getValue()),
                DecoderGetHairColor(ColorFormat.AAMVAColor.getValue()),
                DecoderGetHairColor(ColorFormat.ColorText.getValue()),
                DecoderGetHairColor(ColorFormat.MaxColors.getValue()));
    }

    /**
     * FileManager returns an empty string when the copy fails, and in that case
     * DecoderSetConfigPath is skipped.
     */
    private void prepareConfiguration() {
        String path = new FileManager().prepareConfiguration(context, CONFIG_FILE_NAME);
        if (!TextUtils.isEmpty(path)) {
            DecoderSetConfigPath(path);
        }
    }

    /**
     * Native entry points bound to BarcodeSDK; the getters among them take no barcode argument.
     */
    private native void DecoderInitWithPDF417(String barcodeString);

    private native void DecoderSet2DBarcodeInfo();

    private native void DecoderSetHeaderInfo(HeaderInfo header);

    private native void DecoderSetSubfileHeaderInfo(SubfileHeaderInfo subfileHeader, int offset);

    private native void DecoderSetDataElements(DataElement dataElement, int offset);

    private native String DecoderGetErrors(int position);

    /**
     * Takes a list name; this class passes subfileHeaders, dataElements and errors.
     */
    private native int DecoderGetVectorLength(String type);

    private native void DecoderSetConfigPath(String filePath);

    private native String DecoderGetLastName();

    private native String DecoderGetFirstName();

    private native String DecoderGetMiddleName();

    private native String DecoderGetSuffix();

    private native Date DecoderGetDateOfBirth();

    private native String DecoderGetDateOfBirthString();

    private native String DecoderGetSex();

    private native String DecoderGetFullAddress(int type);

    private native String DecoderGetAddressLine1();

    private native String DecoderGetAddressLine2();

    private native String DecoderGetCity();

    private native String DecoderGetState();

    private native String DecoderGetPostalCode();

    private native String DecoderGetDLNumber();

    private native String DecoderGetEndorsements();

    private native Date DecoderGetIssueDate();

    private native Date DecoderGetExpirationDate();

    private native String DecoderGetIssueDateString();

    private native String DecoderGetExpirationDateString();

    /**
     * Takes a UnitFormat value and returns a whole number in that unit.
     */
    private native int DecoderGetWeight(int unit);

    private native int DecoderGetHeight(int unit);

    private native ImperialHeight DecoderGetHeightImperialRepresentation();

    private native String DecoderGetHairColor(int type);

    private native String DecoderGetEyeColor(int type);

    private native String DecoderGetRestrictionCode();

    private native String DecoderGetDocDiscriminator();

    private native String DecoderGetRace();

    private native String DecoderGetCountry();

    private native String DecoderGetClassType();

    private native boolean DecoderGetIsOrganDonor();

    private native boolean DecoderGetIsVeteran();

    private native String DecoderGetComplianceType();

    private native boolean DecoderIsDocumentPermanent();
}
