/*
 * Parses the biometric information template group container and exposes the finger count and
 * per-finger data. parse delegates to parseBiometricGroup, which stores the decoded
 * BiometricInformationTemplateGroupTemplate in the inherited template field. getFingerCount and
 * getFingerTemplates cast and read that field, so they need a prior successful parse.
 */
package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.data.nist.template.BiometricInformationTemplateGroupTemplate;
import com.dramevik.mdw.icc.algorithm.CardDataParser;
import com.dramevik.mdw.icc.asn1.type.DefaultElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BiometricGroupContainer extends Container {

    public BiometricGroupContainer() {
        super(PivDataObject.BIOMETRIC_INFORMATION_TEMPLATES_GROUP_TEMPLATE);
    }

    @SuppressWarnings("hiding")
    public final BiometricInformationTemplateGroupTemplate parseBiometricGroup(byte[] data) throws IOException {

        try {
            data = unwrap(data);
            // Reads the leading tag. If it equals this container's own tag, the data still carries
            // an outer element, so one decode step strips it and keeps only its value bytes.
            // Otherwise the bytes are taken as the group contents directly.
            Tag table = new Tag(data, 0, Tag.tagLength(data, 0));
            if (table.equals(this.tag)) {
                ElementDecoder decoder = new DefaultElementDecoder();
                data = decoder.decode(data, 0, data.length).getBerValue();
            }
            this.template = new BiometricInformationTemplateGroupTemplate(data, 0, data.length);
        } catch (Exception e) {
            throw new IOException("An exception occurred while parsing container \"Biometric Information Template Group\"", e);
        }

        return (BiometricInformationTemplateGroupTemplate) this.template;
    }

    @Override
    public final Template parse(byte[] data) throws IOException {
        return parseBiometricGroup(data);
    }

    public final int getFingerCount() {
        BiometricInformationTemplateGroupTemplate template = (BiometricInformationTemplateGroupTemplate) this.template;
        // Only the first byte of the number-of-fingers value is used.
        return template.getNumberOfFingers()[0];
    }

    public final List<CardDataParser> getFingerTemplates() {
        BiometricInformationTemplateGroupTemplate template = (BiometricInformationTemplateGroupTemplate) this.template;
        List<CardDataParser> fingers = new ArrayList<CardDataParser>();
        // Each finger entry's value bytes become a separate CardDataParser, kept in template
        // order. If the template lists no finger entries, the result is an empty list.
        for (ImplicitOctetString data : template.getBiometricInformationTemplateFingerList()) {
            fingers.add(new CardDataParser(data.getBerValue()));
        }
        return fingers;
    }

}
