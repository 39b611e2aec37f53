/*
 * Pairs a CBEFF header with a biometric data block and renders both as one indented text block.
 */
package com.dramevik.mw.iso.iso19794_5;

public class BiometricInformationTemplate extends AbstractIndentableDigest
{

	private CBEFF header;
	private BiometricDataBlock dataBlock;
	
	public BiometricInformationTemplate(CBEFF header, BiometricDataBlock data)
	{
		this.header = header;
		this.dataBlock = data;
	}
	
	/**
	 * Absent parts are skipped. Each present part starts on a new line indented by nbTabs spaces
	 * and is rendered four spaces deeper, so with only a header, digest(4) gives "Biometric
	 * Information Template [\n    Biometric Header : CBEFF [\n        Version : 1.2 ] ]".
	 */
	public String digest(int nbTabs)
	{
		StringBuilder sb = new StringBuilder();
		
		String returnCarriage = AbstractIndentableDigest.generateReturn(nbTabs);
		sb.append("Biometric Information Template [");
		
		if (header != null)
		{
			sb.append(returnCarriage);
			sb.append("Biometric Header : ");
			sb.append(((AbstractIndentableDigest) header).digest(nbTabs + INDENT_SPACE_NB));
		}
		
		if (dataBlock != null)
		{
			sb.append(returnCarriage);
			sb.append("Biometric Data Block : ");
			Object data = dataBlock;
			// A data block that is not an AbstractIndentableDigest falls back to its own toString,
			// with no extra indentation.
			if (data instanceof AbstractIndentableDigest)
			{
				sb.append(((AbstractIndentableDigest) data).digest(nbTabs + INDENT_SPACE_NB));
			}
			else
			{
				sb.append(data.toString());
			}
		}
		
		sb.append(" ]");
		
		return sb.toString();
	}

	public String toString()
	{
		return digest(4);
	}
	
	public BiometricDataBlock getData()
	{
		return dataBlock;
	}

    public CBEFF getHeader() {
        return header;
    }
}
