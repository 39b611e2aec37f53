/*
 * Collects the optional parts of a control reference template in public fields, so a subclass can
 * pass them on to a template constructor. Call initCRT first. It clears every part and creates the
 * reference list, which is still null after construction, so the key reference methods fail until
 * initCRT has run. Each call to a single-valued add method replaces the earlier value, while key
 * references accumulate in call order.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.iso7816.apdu.ReferenceDataQualifier;
import com.dramevik.mw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.DfName;
import com.dramevik.mw.icc.iso7816.type.sm.crt.DirectReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.FileReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IcvChain;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IcvCounter;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IcvNull;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.KeyUsageTemplate;
import com.dramevik.mw.icc.iso7816.type.sm.crt.UsageQualifier;

import java.util.ArrayList;
import java.util.List;

public abstract class ControlReferenceTemplateBuilder {

    /**
     * Set once by the constructor; initCRT does not reset it.
     */
    public CrtTag tag;

    public CryptographicMechanismReference cryptographicMechanismReference;
    public FileReference fileReference;
    public DfName dfName;
    /**
     * Holds DirectReference and IndirectReference entries mixed together, in the order they were
     * added.
     */
    public List<DataElement> referenceList;
    public KeyUsageTemplate keyUsageTemplate;
    public UsageQualifier usageQualifier;

    /**
     * The three ICV fields are independent: setting one does not clear the others, so more than
     * one can be present at once.
     */
    public IcvChain icvChain;
    public IcvNull icvNull;
    public IcvCounter icvCounter;

    public ControlReferenceTemplateBuilder(CrtTag tag) {
        this.tag = tag;
    }

    public void addIcvChain() {
        this.icvChain = new IcvChain();
    }

    public void addIcvCounter() {
        this.icvCounter = new IcvCounter();
    }

    public void addIcvCounter(byte[] data) {
        this.icvCounter = new IcvCounter(data);
    }

    public void addIcvNull() {
        this.icvNull = new IcvNull();
    }

    public void addIndirectKeyReference(int id) {
        this.referenceList.add(new IndirectReference(id));
    }

    /**
     * Uses the qualifier's numeric value, so passing a qualifier adds the same element as passing
     * its getValue() directly.
     */
    public void addIndirectKeyReference(ReferenceDataQualifier refDataQ) {
        this.referenceList.add(new IndirectReference(refDataQ.getValue()));
    }

    public void addKeyReference(int id) {
        this.referenceList.add(new DirectReference(id));
    }

    public void addKeyReference(ReferenceDataQualifier refDataQ) {
        this.referenceList.add(new DirectReference(refDataQ.getValue()));
    }

    public void addMechanismReference(int algId) {
        this.cryptographicMechanismReference = new CryptographicMechanismReference(algId);
    }

    public void addMechanismReference(CryptographicMechanismReference crt) {
        this.cryptographicMechanismReference = crt;
    }

    public void addUsageQualifier(int qualifier) {
        this.usageQualifier = new UsageQualifier(qualifier);
    }

    public void addUsageQualifier(UsageQualifier qualifier) {
        this.usageQualifier = qualifier;
    }

    /**
     * Also resets the builder for the next template. A fresh list replaces the old one, so adding
     * references afterwards never touches a list already handed to an earlier template.
     */
    public void initCRT() {
        this.cryptographicMechanismReference = null;
        this.fileReference = null;
        this.dfName = null;
        this.referenceList = new ArrayList<>();
        this.keyUsageTemplate = null;
        this.usageQualifier = null;
        this.icvChain = null;
        this.icvNull = null;
        this.icvCounter = null;
    }

}
