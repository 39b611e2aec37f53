/*
 * Template under tag 65 that holds a cardholder name, an address and a date of birth, in that
 * order when built from the three elements. Parsing maps tags 5F20, 5F42 and 5F2B to
 * CardHolderName, Address and DateOfBirth through a map built once at class load. The name is read
 * with getMandatoryElement, and the address and date of birth with getOptionalElement, so only the
 * name is required.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardHolderData extends Template {
    public static final Tag tag = new Tag(0x65);

    /**
     * Shared by all instances and returned by getElementFactory so the Template base can decode
     * children.
     */
    private static ElementDecoder tagClasses;
    static {
        Map<Tag, Class <? extends DataElement>> tagClasses = new
            HashMap<Tag, Class <? extends DataElement>>();
        tagClasses.put(CardHolderName.tag, CardHolderName.class);
        tagClasses.put(Address.tag, Address.class);
        tagClasses.put(DateOfBirth.tag, DateOfBirth.class);
        CardHolderData.tagClasses = new MapElementDecoder(tagClasses);
    }

    public CardHolderData(
           CardHolderName cardHolderName,
           Address address,
           DateOfBirth dateOfBirth) {
        super(tag, cardHolderName, address, dateOfBirth);
    }

    /**
     * The list and array constructors take any DataElement children, in the order given, with no
     * check against the three allowed tags.
     */
    public CardHolderData(List <DataElement> sequence) {
        super(tag, sequence);
    }

    public CardHolderData(byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }

    public CardHolderData(DataElement [] sequence) {
        super(tag, sequence);
    }

    @Override
    protected final ElementDecoder getElementFactory() {
        return tagClasses; 
    }

    public Address getAddress() {
        return getOptionalElement(Address.class);
    }

    public DateOfBirth getDateOfBirth() {
        return getOptionalElement(DateOfBirth.class);
    }

    public CardHolderName getName() {
        return getMandatoryElement(CardHolderName.class);
    }
}
