/*
 * A PivContainer for records whose tag is a PivKeyId tag, recording the matching key id and
 * replacing the generic file info with a CertificateContainer.
 */
package app.piv;

import com.dramevik.mw.icc.iso7816.type.Template;

import app.card.container.data.CertificateContainer;
import app.card.container.data.ContainerType;
import app.card.container.data.DataContainer;
import app.card.exception.CardOperationException;
import card.container.template.CertificateTemplate;

public class PivDataObject extends PivContainer{

	public PivKeyId fileType;

	public PivDataObject(byte[] data) throws CardOperationException {
		super(data);
		
		// The key id is looked up from the tag of the DataContainer built by the superclass,
		// before fileInfo is replaced on the next line; swapping the two lines would read the tag
		// from the CertificateContainer instead.
		fileType = PivKeyId.findByTag(this.fileInfo.getTag());
		
		fileInfo = new CertificateContainer(ContainerType.fromTag(this.fileInfo.getTag()));
	}
	
	@Override
	public boolean isEmpty() {
		// Sizes up to 7 count as empty here, not only 0 as in PivContainer; size 8 or more is not
		// empty.
		return this.size <= 7;
	}

	public CertificateTemplate getDataTemplate() {
		return (CertificateTemplate) this.template;
	}
	
	@Override
	public Template getTemplate() {
		return (CertificateTemplate) this.template;
	}

	@Override
	public DataContainer getFileInfo() {
		return (CertificateContainer) this.fileInfo;
	}	
}
