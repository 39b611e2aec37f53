/*
 * Encodes a data signature template as two TLVs, the key reference followed by the mechanism id,
 * concatenated and stored through CrtTemplate's constructor.
 */
package com.dramevik.mdw.algorithm;

import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mdw.security.KeyRecordInfo;

public final class DataSignatureTemplate extends CrtTemplate
{
	
	public DataSignatureTemplate(SignatureAlgorithm algorithm, KeyRecordInfo keyInfo)
	{
		// Each TLV uses only the first byte of its tag's bytes as the tag.
		super(ByteUtils.concat(CrtTemplate.encodeTlvValue(IndirectReference.tag.getBytes()[0], keyInfo.getKeyRef()), CrtTemplate.encodeTlvValue(CryptographicMechanismReference.tag.getBytes()[0], algorithm.id)));
	}
}
