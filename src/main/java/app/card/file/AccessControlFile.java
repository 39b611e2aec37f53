package app.card.file;

import app.credential.BiometricCredential;
import app.piv.SecurityConstants.AccessState;

public class AccessControlFile extends BiometricCredential {

	/** The read access. */
	public AccessState readAccess;
	
	/** The write access. */
	public AccessState writeAccess;
	
	/** The erase access. */
	public AccessState eraseAccess;
	
	/** The resize access. */
	public AccessState resizeAccess;
	
	/** The delete access. */
	public AccessState deleteAccess;
	
	/** The admin access. */
	public AccessState adminAccess;

	@Override
	public final String getDisplayName() {
		return label;
	}

	/**
	 * Instantiates a new access control file.
	 *
	 * @param description
	 *            the description
	 * @param function
	 *            the function
	 * @param accred
	 *            the accred
	 * @param wellKnownDeprecated
	 *            the well known deprecated
	 * @param access1
	 *            the access 1
	 * @param access2
	 *            the access 2
	 */
	public AccessControlFile(String description, byte function, boolean accred, boolean wellKnownDeprecated,
			byte access1, byte access2) {
		// The superclass must be built first, because the access fields below are filled in only
		// after it.
		super(description, function, accred, wellKnownDeprecated);
		// Each access byte packs three 2-bit fields in bits 5-4, 3-2 and 1-0; bits 7-6 are
		// ignored. For example, 0x21 gives read 2, write 0 and erase 1.
		this.readAccess = this.decodeAccess((byte) ((access1 & 0x30) >> 4));
		this.writeAccess = this.decodeAccess((byte) ((access1 & 0x0C) >> 2));
		this.eraseAccess = this.decodeAccess((byte) ((access1 & 0x03) >> 0));
		this.resizeAccess = this.decodeAccess((byte) ((access2 & 0x30) >> 4));
		this.deleteAccess = this.decodeAccess((byte) ((access2 & 0x0C) >> 2));
		this.adminAccess = this.decodeAccess((byte) ((access2 & 0x03) >> 0));
	}

	/**
	 * Decode access.
	 *
	 * @param access
	 *            the access
	 * @return the access state
	 */
	public final AccessState decodeAccess(byte access) {
		if (access == 0x00)
			return AccessState.CLEAR;
		if (0x01 == access)
			return AccessState.ANY_SM;
		if (0x02 == access)
			return AccessState.NOT_AUTHORIZED;
		return AccessState.RFU;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class comparison keeps equals symmetric with subclasses; the super.equals call
		// above has already handled a null obj.
		if (getClass() != obj.getClass())
			return false;
		AccessControlFile other = (AccessControlFile) obj;
		if (writeAccess != other.writeAccess)
			return false;
		if (deleteAccess != other.deleteAccess)
			return false;
		if (readAccess != other.readAccess)
			return false;
		if (resizeAccess != other.resizeAccess)
			return false;
		if (eraseAccess != other.eraseAccess)
			return false;
		if (adminAccess != other.adminAccess)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Folds in the same six fields equals compares, so equal objects hash alike; null fields
		// add 0.
		int result = super.hashCode();
		result = prime * result + ((writeAccess == null) ? 0 : writeAccess.hashCode());
		result = prime * result + ((deleteAccess == null) ? 0 : deleteAccess.hashCode());
		result = prime * result + ((readAccess == null) ? 0 : readAccess.hashCode());
		result = prime * result + ((resizeAccess == null) ? 0 : resizeAccess.hashCode());
		result = prime * result + ((eraseAccess == null) ? 0 : eraseAccess.hashCode());
		result = prime * result + ((adminAccess == null) ? 0 : adminAccess.hashCode());
		return result;
	}
}
