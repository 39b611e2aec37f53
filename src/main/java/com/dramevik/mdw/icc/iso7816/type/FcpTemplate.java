/*
 * Models a file control parameter template under tag 0x62, the container of file attributes such
 * as sizes, descriptor, identifiers, life cycle status and security data. A template is built from
 * typed elements through several constructors or decoded from bytes. A static tag-to-class map,
 * shared by every instance, tells the decoder which class each child tag becomes. Typed getters
 * then fetch children by class; only the file descriptor is read through the mandatory lookup, and
 * all others use the optional one.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.fcp.ChannelSecurityAttribute;
import com.dramevik.mdw.icc.iso7816.type.fcp.CompactSecurityAttribute;
import com.dramevik.mdw.icc.iso7816.type.fcp.CryptographicMechanismIdentifierTemplate;
import com.dramevik.mdw.icc.iso7816.type.fcp.DfName;
import com.dramevik.mdw.icc.iso7816.type.fcp.DoSecurityAttributeTemplate;
import com.dramevik.mdw.icc.iso7816.type.fcp.EfIdentifier;
import com.dramevik.mdw.icc.iso7816.type.fcp.ExpandedSecurityAttributeReference;
import com.dramevik.mdw.icc.iso7816.type.fcp.FcpExtensionEfIdentifier;
import com.dramevik.mdw.icc.iso7816.type.fcp.FileDescriptor;
import com.dramevik.mdw.icc.iso7816.type.fcp.FileIdentifier;
import com.dramevik.mdw.icc.iso7816.type.fcp.LifeCycleStatus;
import com.dramevik.mdw.icc.iso7816.type.fcp.NumberOfBytesExcludingStructural;
import com.dramevik.mdw.icc.iso7816.type.fcp.NumberOfBytesIncludingStructural;
import com.dramevik.mdw.icc.iso7816.type.fcp.ProprietarySecurityAttributeData;
import com.dramevik.mdw.icc.iso7816.type.fcp.ProprietarySecurityAttributeTemplate;
import com.dramevik.mdw.icc.iso7816.type.fcp.ProprietaryTemplate;
import com.dramevik.mdw.icc.iso7816.type.fcp.SeFileIdentifier;
import com.dramevik.mdw.icc.iso7816.type.fcp.SecurityAttributeTemplate;
import com.dramevik.mdw.icc.iso7816.type.fcp.ShortFileIdentifier;

import java.util.HashMap;
import java.util.Map;

public class FcpTemplate extends Template {
    public static final Tag tag = new Tag(0x62);
    /**
     * Built once in the static block and shared by all instances, including EfFcp, through the
     * final getElementFactory.
     */
    private static ElementDecoder tagMap;

    static {
        Map map = new HashMap<>();
        // Context-specific primitive tags run from 0b10000000 to 0b10001110 (0x80 to 0x8E), with
        // no entry for 0x89.
        map.put(new Tag(0b10000000), NumberOfBytesExcludingStructural.class);
        map.put(new Tag(0b10000001), NumberOfBytesIncludingStructural.class);
        map.put(new Tag(0b10000010), FileDescriptor.class);
        map.put(new Tag(0b10000011), FileIdentifier.class);
        map.put(new Tag(0b10000100), DfName.class);
        map.put(new Tag(0b10000101), ProprietaryData.class);
        map.put(new Tag(0b10000110), ProprietarySecurityAttributeData.class);
        map.put(new Tag(0b10000111), FcpExtensionEfIdentifier.class);
        map.put(new Tag(0b10001000), ShortFileIdentifier.class);
        map.put(new Tag(0b10001010), LifeCycleStatus.class);
        map.put(new Tag(0b10001011), ExpandedSecurityAttributeReference.class);
        map.put(new Tag(0b10001100), CompactSecurityAttribute.class);
        map.put(new Tag(0b10001101), SeFileIdentifier.class);
        map.put(new Tag(0b10001110), ChannelSecurityAttribute.class);
        // The constructed context tags are 0xA0, 0xA1, 0xA5, 0xAB and 0xAC.
        map.put(new Tag(0b10100000), DoSecurityAttributeTemplate.class);
        map.put(new Tag(0b10100001), ProprietarySecurityAttributeTemplate.class);
        map.put(new Tag(0b10100101), ProprietaryTemplate.class);
        map.put(new Tag(0b10101011), SecurityAttributeTemplate.class);
        map.put(new Tag(0b10101100), CryptographicMechanismIdentifierTemplate.class);
        // Two tags lie outside the context class: 0x7B for a nested security environment, and
        // 0x51, which is the same value as FileReference.tag.
        map.put(new Tag(0x7B), SecurityEnvironment.class);
        map.put(new Tag(0x51), FileReference.class);
        tagMap = new MapElementDecoder(map);
    }

    /**
     * Parameter order differs from the order passed on: the descriptor goes to the superclass
     * ahead of the identifier, followed by the compact security attribute.
     */
    public FcpTemplate(FileIdentifier identifier, FileDescriptor descriptor, CompactSecurityAttribute attribute) {
        super(tag, descriptor, identifier, attribute);
    }

    /**
     * Passes the descriptor, identifier, life cycle status and compact attribute in that order,
     * again putting the descriptor first.
     */
    public FcpTemplate(FileIdentifier fid, FileDescriptor fd, LifeCycleStatus lcs, CompactSecurityAttribute fcpo) {
        super(tag, fd, fid, lcs, fcpo);
    }

    /**
     * Takes one argument per mapped context tag from 0x80 through 0xAC and passes them on in
     * ascending tag order. SecurityEnvironment and FileReference have no parameter here.
     */
    public FcpTemplate(
        NumberOfBytesExcludingStructural excludingStructural,
        NumberOfBytesIncludingStructural includingStructural,
        FileDescriptor descriptor,
        FileIdentifier identifier,
        DfName dfName,
        ProprietaryData proprietaryData,
        ProprietarySecurityAttributeData securityAttributeData,
        FcpExtensionEfIdentifier extensionEfIdentifier,
        ShortFileIdentifier shortFileIdentifier,
        LifeCycleStatus status,
        ExpandedSecurityAttributeReference expandedReference,
        CompactSecurityAttribute compactAttribute,
        SeFileIdentifier seFileIdentifier,
        ChannelSecurityAttribute channelAttribute,
        DoSecurityAttributeTemplate doSecurityAttributeTemplate,
        ProprietarySecurityAttributeTemplate proprietarySecurityAttributeTemplate,
        ProprietaryTemplate proprietaryTemplate,
        SecurityAttributeTemplate securityAttributeTemplate,
        CryptographicMechanismIdentifierTemplate mechanismTemplate
    ) {
        super(tag,
              excludingStructural,
              includingStructural,
              descriptor,
              identifier,
              dfName,
              proprietaryData,
              securityAttributeData,
              extensionEfIdentifier,
              shortFileIdentifier,
              status,
              expandedReference,
              compactAttribute,
              seFileIdentifier,
              channelAttribute,
              doSecurityAttributeTemplate,
              proprietarySecurityAttributeTemplate,
              proprietaryTemplate,
              securityAttributeTemplate,
              mechanismTemplate);
    }

    /**
     * Decodes the whole array, from offset 0 to b.length.
     */
    public FcpTemplate(byte[] b) {
        super(tag, b, 0, b.length);
    }

    public FcpTemplate(byte[] b, int o, int l) {
        super(tag, b, o, l);
    }

    /**
     * Takes prepared elements as given; EfFcp reaches this form and passes null entries through
     * it.
     */
    public FcpTemplate(DataElement... elements) {
        super(tag, elements);
    }

    /**
     * Declared final so that subclasses such as EfFcp decode with this same tag map.
     */
    @Override
    protected final ElementDecoder getElementFactory() {
        return tagMap;
    }

    /**
     * DfName is decoded from tag 0x84, and EfFcp always passes null for it.
     */
    public DfName getDfName() {
        return getOptionalElement(DfName.class);
    }

    public EfIdentifier getFcpExtensionEf() {
        return getOptionalElement(EfIdentifier.class);
    }

    public FileDescriptor getFileDescriptor() {
        return getMandatoryElement(FileDescriptor.class);
    }

    public FileIdentifier getFileIdentifier() {
        return getOptionalElement(FileIdentifier.class);
    }

    /**
     * Read from tag 0x8A, which directly follows 0x88 in the map because 0x89 has no mapped class.
     */
    public LifeCycleStatus getLifeCycleStatus() {
        return getOptionalElement(LifeCycleStatus.class);
    }
    
    /**
     * Read from the 0x80 child; its sibling at 0x81 is read by the next getter.
     */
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
     * Returns the child decoded from tag 0x7B, a nested SecurityEnvironment rather than a
     * context-class element.
     */
    public SecurityEnvironment getSecurityEnvironment() {
        return getOptionalElement(SecurityEnvironment.class);
    }
    
    public ShortFileIdentifier getShortFileIdentifier() {
        return getOptionalElement(ShortFileIdentifier.class);
    }
}
