/*
 * Forwards commands down and collects the chained parts of any reply that signals more data.
 */
package com.dramevik.mw.icc.iso7816.stack;

import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.GetResponseApdu;
import com.dramevik.mw.icc.iso7816.apdu.RdataResponseApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;

/**
 * Transport Protocol Data Unit Layer. This class automatically executes GET
 * RESPONSE commands while the lower layers answer with SW1 61h. It does not
 * modify the commands passed to the lower layers. The returned response then
 * holds the concatenated data of all responses and the status of the last
 * one. If no GET RESPONSE is needed, the answer is simply the response from
 * the lower layers.
 */
public class TpduLayer extends StackLayer {

	@Override
	/** {@inheritDoc} */
	public ResponseApdu process(CommandApdu oCommandApdu) {
		ResponseApdu oTpduResponse = null;

		ResponseApdu oLayeredResponse = bottom.process(oCommandApdu);
		if (oLayeredResponse.getSw1() == 0x61) {
			byte[] baFirstData = oLayeredResponse.getResponseData();
			byte[] baWhole = null;
			// Each GET RESPONSE is built from SW2 of the reply before it.
			GetResponseApdu oGetResponse = new GetResponseApdu(oLayeredResponse.getSw2());
			ResponseApdu oNewResponse = null;

			boolean bFinished = false;
			while (!bFinished) {
				oNewResponse = bottom.process(oGetResponse);

				// Reconstruct the whole response
				byte[] baNewData = oNewResponse.getResponseData();
				// The buffer is rebuilt every round from the data so far plus the new piece, so
				// earlier bytes stay in front.
				baWhole = new byte[baFirstData.length + baNewData.length];
				System.arraycopy(baFirstData, 0, baWhole, 0, baFirstData.length);
				System.arraycopy(baNewData, 0, baWhole, baFirstData.length, baNewData.length);

				// The loop ends only on a reply whose SW1 is not 61.
				if (oNewResponse.getSw1() != 0x61) {
					bFinished = true;
				} else {
					oGetResponse = new GetResponseApdu(oNewResponse.getSw2());
					baFirstData = baWhole;
				}
			}
			// A first reply of data A with status 61 10 and a second reply of data B with 90 00
			// give A followed by B, with status 9000.
			oTpduResponse = new RdataResponseApdu(baWhole, oNewResponse.getSw());
		} else {
			oTpduResponse = oLayeredResponse;
		}
		return oTpduResponse;
	}
}
