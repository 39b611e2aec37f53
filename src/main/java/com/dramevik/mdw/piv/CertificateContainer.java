/*
 * Wraps a 9-byte PIV descriptor for a certificate object. The base constructor parses the tag,
 * size and access rules; the tag is then mapped to a key reference, and the data object is
 * replaced by a certificate container looked up by that tag. matchesKeyId uses the key reference
 * to pair a key record with its certificate.
 */
package com.dramevik.mdw.piv;

import com.dramevik.mdw.data.nist.Container;
import com.dramevik.mdw.data.nist.PivDataObject;
import com.dramevik.mdw.data.nist.template.CertificateTemplate;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.icc.iso7816.type.Template;
import com.dramevik.mdw.security.KeyRecordInfo;

public final class CertificateContainer extends PivContainer
{
	private KeyReference keyReference;
	
	public CertificateContainer(byte[] buffer) throws DataException
	{
		super(buffer);
		// Read from the base-class data object before the next line replaces it.
		this.keyReference = KeyReference.fromTag(this.dataObject.getTag());
		this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.findByTag(this.dataObject.getTag()));
	}
	
	@Override
	public final boolean isEmpty()
	{
		// Stricter than the base check: any declared or parsed size of 7 or less counts as empty.
		return size <= 7;
	}
	
	public final boolean matchesKeyId(KeyRecordInfo record)
	{
		return this.keyReference.keyId == record.getKeyRef();
	}
	
	public final CertificateTemplate getCertificate()
	{
		return (CertificateTemplate)this.template;
	}
	
	public final com.dramevik.mdw.data.nist.CertificateContainer getNistCertificate()
	{
		return (com.dramevik.mdw.data.nist.CertificateContainer)this.dataObject;
	}
	
	public final KeyReference getKeyReference()
	{
		return this.keyReference;
	}

	@Override
	public final Container getDataObject()
	{
		return (com.dramevik.mdw.data.nist.CertificateContainer)this.dataObject;
	}
	
	@Override
	public final Template getTemplate()
	{
		return (CertificateTemplate)this.template;
	}
}
