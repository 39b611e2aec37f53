/*
 * Parses the printed information container into a DataGroupSelectTemplate. It copies chosen
 * elements into public string fields, reading each as US-ASCII and selecting it by tag number.
 * Fields start empty and are only overwritten when their tag is present, so a later parse keeps
 * earlier values for any tag it lacks. toString reports these fields instead of the base element
 * dump.
 */
package app.card.container.data;

import card.container.template.DataGroupSelectTemplate;

import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PrintedInformation extends DataContainer {

	/**
	 * Filled from tag 0x01; the other fields map to tags 0x02 and 0x04 to 0x08 in their listed
	 * order.
	 */
	public String name2 = "";

	public String employeeAffiliation1 = "";

	public String expirationDate = "";

	public String agencyCardSerialNumber = "";

	public String issuerIdentification = "";

	public String organizationAffiliation1 = "";

	public String organizationAffiliation2 = "";

	@Override
	public Template parse(byte[] data) throws IOException {
		try {
			byte[] value = unwrap(data);
			template = new DataGroupSelectTemplate(value, 0, value.length);

			for (DataElement de : ((DataGroupSelectTemplate) template).getDataElements()) {
				// Elements are matched by numeric tag value, so a tag that appears twice leaves
				// its last occurrence in the field.
				switch (de.getTag().getValue()) {
				case 0x01:
					name2 = new String(de.getBerValue(), 0, de.getBerValueLength(), StandardCharsets.US_ASCII);
					break;
				case 0x02:
					employeeAffiliation1 = new String(de.getBerValue(), 0, de.getBerValueLength(),
							StandardCharsets.US_ASCII);
					break;
				case 0x04:
					String ed = new String(de.getBerValue(), 0, de.getBerValueLength(), StandardCharsets.US_ASCII);
					// The value is reordered from YYYYMMMDD into DD/MMM/YYYY by taking characters
					// 7-8, then 4-6, then 0-3.
					if (ed.length() >= 8)
						expirationDate = ed.substring(7, 9) + "/" + ed.substring(4, 7) + "/" + ed.substring(0, 4);
					break;
				case 0x05:
					agencyCardSerialNumber = new String(de.getBerValue(), 0, de.getBerValueLength(),
							StandardCharsets.US_ASCII);
					break;
				case 0x06:
					issuerIdentification = new String(de.getBerValue(), 0, de.getBerValueLength(),
							StandardCharsets.US_ASCII);
					break;
				case 0x07:
					organizationAffiliation1 = new String(de.getBerValue(), 0, de.getBerValueLength(),
							StandardCharsets.US_ASCII);
					break;
				case 0x08:
					organizationAffiliation2 = new String(de.getBerValue(), 0, de.getBerValueLength(),
							StandardCharsets.US_ASCII);
					break;
				// Tags without a case, such as 0x03, are skipped.
				default:
					break;
				}
			}
			return (DataGroupSelectTemplate) template;
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Printed Information\"", e);
		}
	}

	public PrintedInformation() {
		super(ContainerType.PRINTED_INFORMATION);
	}

	@Override
	public String toString() {
		// The field name2 is shown under the label "name".
		return "PrintedInformation [name=" + name2 + ", employeeAffiliation1=" + employeeAffiliation1
				+ ", expirationDate=" + expirationDate + ", agencyCardSerialNumber=" + agencyCardSerialNumber
				+ ", issuerIdentification=" + issuerIdentification + ", organizationAffiliation1="
				+ organizationAffiliation1 + ", organizationAffiliation2=" + organizationAffiliation2 + "]";
	}

}
