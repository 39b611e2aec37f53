/*
 * Splits a run of 9-byte container records into a map from container name to container. Each
 * record's 3-byte tag is checked first against PivKeyId tags, which yields a PivDataObject, then
 * against ContainerType tags, which yields a plain PivContainer; unknown tags are logged and
 * skipped.
 */
package app.piv;

import com.dramevik.mw.icc.asn1.type.BerTag;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.container.data.CertificateContainer;
import app.card.container.data.ContainerType;
import app.card.exception.CardOperationException;
import app.card.file.CardUtils;

public class PivContainerParser {

	public static final Logger logger = LoggerFactory.getLogger(PivContainerParser.class);
	
	
	public static Map<String, PivContainer> parse(byte[] data) throws CardOperationException{
		Map<String, PivContainer> result = new HashMap<String, PivContainer>();
		
		List<ByteBuffer> lst = new ArrayList<ByteBuffer>();
		
		try {
			// Blocks whose capacity is not 9 are skipped below without any warning.
			lst = CardUtils.splitBlocks(data, 9);
		} catch (IOException e) {
			throw new CardOperationException("An exception occurred", e);
		}
		
		for(ByteBuffer b: lst) {
			if(b.capacity() == 9) {
				byte[] buff = b.array();
				
				boolean found = false;
				
				BerTag t = new BerTag(new  byte[] {buff[0],  buff[1], buff[2]}, 0, 3);
				
				for(PivKeyId id: PivKeyId.values()) {
					if(t.equals(id.tag)) {
						found = true;
						break;
					}
				}
				
				
				PivContainer c;						
				String name;
				if(!found) {
					
					found = false;
					BerTag t2 = new BerTag(new  byte[] {buff[0],  buff[1], buff[2]}, 0, 3);
					
					
					for(ContainerType type: ContainerType.values()) {
						if(t2.equals(type.tag)) {
							found = true;
							break;
						}
					}
					
					if(!found) {
						
						logger.warn("Invalid Input: Unknown container tag: " + new BerTag(new  byte[] {buff[0],  buff[1], buff[2]}, 0, 3).toString());
						continue;
						
					} else {
						c = new PivContainer(buff); 
						
						name = c.fileInfo.name;
					}
					
				} else  {
					c = new PivDataObject(buff);
					
					name = ((CertificateContainer)c.fileInfo).name;
				}

				// The map is keyed by name, so a later record with the same name replaces the
				// earlier one.
				result.put(name, c);
			}
		}
		
		
		
		return result;
	}
}
