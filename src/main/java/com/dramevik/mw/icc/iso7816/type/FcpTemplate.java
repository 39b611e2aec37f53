/*
 * Models the constructed data element with tag 0x62, whose children describe a file: sizes,
 * descriptor, identifiers, names, life cycle state and several kinds of security attribute. A
 * static table from each child tag to its class is built once into a MapDataElementFactory, and
 * getElementFactory returns that same factory for every instance. Instances are made from typed
 * child objects, from a varargs list of elements, or from a byte range holding the encoded value.
 * The getters then pick children out by class: the file descriptor goes through the mandatory
 * lookup and the other getters through the optional one.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.fcp.ChannelSecurityAttribute;
import com.dramevik.mw.icc.iso7816.type.fcp.CompactSecurityAttribute;
import com.dramevik.mw.icc.iso7816.type.fcp.CryptographicMechanismIdentifierTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.DfName;
import com.dramevik.mw.icc.iso7816.type.fcp.DoSecurityAttributeTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.EfIdentifier;
import com.dramevik.mw.icc.iso7816.type.fcp.ExpandedSecurityAttributeReference;
import com.dramevik.mw.icc.iso7816.type.fcp.FcpExtensionEfIdentifier;
import com.dramevik.mw.icc.iso7816.type.fcp.FileDescriptor;
import com.dramevik.mw.icc.iso7816.type.fcp.FileIdentifier;
import com.dramevik.mw.icc.iso7816.type.fcp.LifeCycleStatus;
import com.dramevik.mw.icc.iso7816.type.fcp.NumberOfBytesExcludingStructural;
import com.dramevik.mw.icc.iso7816.type.fcp.NumberOfBytesIncludingStructural;
import com.dramevik.mw.icc.iso7816.type.fcp.ProprietarySecurityAttributeData;
import com.dramevik.mw.icc.iso7816.type.fcp.ProprietarySecurityAttributeTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.ProprietaryTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.SeFileIdentifier;
import com.dramevik.mw.icc.iso7816.type.fcp.SecurityAttributeTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.ShortFileIdentifier;

import java.util.HashMap;
import java.util.Map;

public class FcpTemplate extends Template {

    /**
     * Tag of the template itself; Iso7816ElementFactory registers this class under this same
     * constant.
     */
    public static final BerTag TAG = new BerTag(0x62);
    /**
     * Shared by every FcpTemplate and set once by the static block; since the field is public and
     * not final, assigning another factory changes child lookup for all instances at once.
     */
    public static DataElementFactory elementFactory;

    static {
        // Child tag to class table; a second put with an equal key would replace the first entry.
        Map<BerTag, Class<? extends DataElement>> elementTypes = new HashMap<>();

        elementTypes.put(new BerTag(0x80), NumberOfBytesExcludingStructural.class);
        elementTypes.put(new BerTag(0x81), NumberOfBytesIncludingStructural.class);
        elementTypes.put(new BerTag(0x82), FileDescriptor.class);
        elementTypes.put(new BerTag(0x83), FileIdentifier.class);
        elementTypes.put(new BerTag(0x84), DfName.class);
        elementTypes.put(new BerTag(0x85), ProprietaryData.class);
        elementTypes.put(new BerTag(0x86), ProprietarySecurityAttributeData.class);
        elementTypes.put(new BerTag(0x87), FcpExtensionEfIdentifier.class);
        elementTypes.put(new BerTag(0x88), ShortFileIdentifier.class);
        elementTypes.put(new BerTag(0x8A), LifeCycleStatus.class);
        elementTypes.put(new BerTag(0x8B), ExpandedSecurityAttributeReference.class);
        elementTypes.put(new BerTag(0x8C), CompactSecurityAttribute.class);
        elementTypes.put(new BerTag(0x8D), SeFileIdentifier.class);
        elementTypes.put(new BerTag(0x8E), ChannelSecurityAttribute.class);
        elementTypes.put(new BerTag(0xA0), DoSecurityAttributeTemplate.class);
        elementTypes.put(new BerTag(0xA1), ProprietarySecurityAttributeTemplate.class);
        elementTypes.put(new BerTag(0xA5), ProprietaryTemplate.class);
        elementTypes.put(new BerTag(0xAB), SecurityAttributeTemplate.class);
        elementTypes.put(new BerTag(0xAC), CryptographicMechanismIdentifierTemplate.class);
        // Tags 0x7B and 0x51 are in the table, but no typed constructor takes a
        // SecurityEnvironment or FileReference, so such children can only be supplied through the
        // varargs or byte-range constructors.
        elementTypes.put(new BerTag(0x7B), SecurityEnvironment.class);
        elementTypes.put(new BerTag(0x51), FileReference.class);


        elementFactory = new MapDataElementFactory(elementTypes);
    }

    /**
     * Short form for three children; the superclass receives them as descriptor, identifier, then
     * security attribute, which differs from the parameter order.
     */
    public FcpTemplate(FileIdentifier fileIdentifier, FileDescriptor fileDescriptor,
                       CompactSecurityAttribute compactSecurityAttribute) {
        super(TAG, fileDescriptor, fileIdentifier, compactSecurityAttribute);
    }

    /**
     * Same as the three-child form, with the life cycle status passed between the identifier and
     * the security attribute.
     */
    public FcpTemplate(FileIdentifier fileIdentifier, FileDescriptor fileDescriptor, LifeCycleStatus lifeCycleStatus,
                       CompactSecurityAttribute newSecurityAttribute) {
        super(TAG, fileDescriptor, fileIdentifier, lifeCycleStatus, newSecurityAttribute);
    }

    /**
     * Takes one parameter per typed child and passes them on in ascending tag order, 0x80 through
     * 0xAC, matching the table above.
     */
    public FcpTemplate(NumberOfBytesExcludingStructural numberOfBytesExcludingStructural,
                       NumberOfBytesIncludingStructural numberOfBytesIncludingStructural,
                       FileDescriptor fileDescriptor, FileIdentifier fileIdentifier, DfName dfName,
                       ProprietaryData proprietaryData,
                       ProprietarySecurityAttributeData proprietarySecurityAttributeData,
                       FcpExtensionEfIdentifier fcpExtensionEfIdentifier, ShortFileIdentifier shortFileIdentifier,
                       LifeCycleStatus lifeCycleStatus, ExpandedSecurityAttributeReference expandedSecurityAttributeReference,
                       CompactSecurityAttribute compactSecurityAttribute,
                       SeFileIdentifier seFileIdentifier, ChannelSecurityAttribute channelSecurityAttribute,
                       DoSecurityAttributeTemplate doSecurityAttributeTemplate,
                       ProprietarySecurityAttributeTemplate proprietarySecurityAttributeTemplate,
                       ProprietaryTemplate proprietaryTemplate, SecurityAttributeTemplate securityAttributeTemplate,
                       CryptographicMechanismIdentifierTemplate cryptographicMechanismIdentifierTemplate) {

        super(TAG, numberOfBytesExcludingStructural, numberOfBytesIncludingStructural,
                fileDescriptor, fileIdentifier, dfName, proprietaryData, proprietarySecurityAttributeData,
                fcpExtensionEfIdentifier, shortFileIdentifier, lifeCycleStatus, expandedSecurityAttributeReference,
                compactSecurityAttribute, seFileIdentifier, channelSecurityAttribute,
                doSecurityAttributeTemplate, proprietarySecurityAttributeTemplate, proprietaryTemplate,
                securityAttributeTemplate, cryptographicMechanismIdentifierTemplate);
    }

    /**
     * Treats the whole array as the value bytes, from offset 0 to buffer.length; a null array
     * throws NullPointerException before the superclass constructor runs.
     */
    public FcpTemplate(byte[] buffer) {
        super(TAG, buffer, 0, buffer.length);
    }

    /**
     * Reads the value from valueLength bytes starting at valueOffset inside a larger buffer.
     */
    public FcpTemplate(byte[] buffer, int valueOffset, int valueLength) {
        super(TAG, buffer, valueOffset, valueLength);
    }

    /**
     * Accepts children of any type; nothing here checks their tags against the table.
     */
    public FcpTemplate(DataElement... dataElements) {
        super(TAG, dataElements);
    }

    public DfName getDfName() {
        return getOptionalElement(DfName.class);
    }

    /**
     * Returns the shared static factory, so every instance decodes children with the tag table
     * built above.
     */
    @Override
    public DataElementFactory getElementFactory() {
        return elementFactory;
    }

    public EfIdentifier getFcpExtensionEf() {
        return getOptionalElement(EfIdentifier.class);
    }

    /**
     * The only getter that goes through getMandatoryElement; every other getter here uses
     * getOptionalElement.
     */
    public FileDescriptor getFileDescriptor() {
        return getMandatoryElement(FileDescriptor.class);
    }

    public FileIdentifier getFileIdentifier() {
        return getOptionalElement(FileIdentifier.class);
    }

    public LifeCycleStatus getLifeCycleStatus() {
        return getOptionalElement(LifeCycleStatus.class);
    }

    public NumberOfBytesExcludingStructural getNumberOfBytesExcludingStructural() {
        return getOptionalElement(NumberOfBytesExcludingStructural.class);
    }

    public NumberOfBytesIncludingStructural getNumberOfBytesIncludingStructural() {
        return getOptionalElement(NumberOfBytesIncludingStructural.class);
    }

    public ProprietaryData getProprietaryData() {
        return getOptionalElement(ProprietaryData.class);
    }

    public ProprietarySecurityAttributeData getProprietarySecurityAttributeData() {
        return getOptionalElement(ProprietarySecurityAttributeData.class);
    }

    public ProprietaryTemplate getProprietaryTemplate() {
        return getOptionalElement(ProprietaryTemplate.class);
    }

    public SeFileIdentifier getSeFileIdentifier() {
        return getOptionalElement(SeFileIdentifier.class);
    }

    /**
     * A SecurityEnvironment child (tag 0x7B) can be read back here even though no typed
     * constructor sets one.
     */
    public SecurityEnvironment getSecurityEnvironment() {
        return getOptionalElement(SecurityEnvironment.class);
    }

    public ShortFileIdentifier getShortFileIdentifier() {
        return getOptionalElement(ShortFileIdentifier.class);
    }
}
