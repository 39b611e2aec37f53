/*
 * Binds a PIV container's certificate to a key record and card through the parent binding, and
 * keeps the container object alongside it. A container with no data template passes a null
 * certificate.
 */
package app.piv.keycontainer;

import app.crypto.keys.CertificateKeyBinding;
import app.crypto.keys.KeyRecord;
import app.piv.PivDataObject;

import com.dramevik.mw.smartcards.piv.PIVSmartcard;

public class ContainerSession extends CertificateKeyBinding {
    public PivDataObject containerInfo;

    public ContainerSession(PivDataObject containerInfo, KeyRecord keyRecord, PIVSmartcard card) {
        super(containerInfo.getDataTemplate() == null ? null : containerInfo.getDataTemplate().getCertificate(), keyRecord, card);
        this.containerInfo = containerInfo;
    }
}
