/*
 * Wraps a data object description for the session interface, copying label, file id, path,
 * application name, auth id and access rules out of its opaque form. Every field gets a default
 * first, so a description without an opaque object yields an empty label and usage, an empty file
 * id, a null path, the one-byte auth default and no rules. The interface getters hand back the
 * label, a copy of the rule list and the auth id.
 */
package app.p15;

import access.control.ApplicationDiscovery;
import app.asn1.model.DataObjectChoice;
import app.asn1.model.FileAccessAttributes;
import app.asn1.model.PathEntry;
import app.channel.secure.SecureSessionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class P15DataContainer implements SecureSessionInfo {

	public DataObjectChoice description;
	public byte[] protectingAuthId;
	public List<FileAccessAttributes> accessControlList;
	public ApplicationDiscovery appDescriptor;

	public byte[] efId;
	public String label;
	public String usage;

	public PathEntry path;

	public P15DataContainer(DataObjectChoice description, ApplicationDiscovery appDescriptor) {

		// Add default fallback for protectingAuthId
		protectingAuthId = new byte[]{(byte) 0xFF};

		this.accessControlList = new ArrayList<FileAccessAttributes>();

		this.label = "";

		this.efId = new byte[0];
		this.description = description;
		this.appDescriptor = appDescriptor;

		this.usage = "";

		// Only the opaque choice is read, and any other choice leaves every default in place. efId
		// is the raw value of the indirect path's EF id or path choice, and protectingAuthId keeps
		// its one-byte default unless an auth id is present.
		if (null != description.getOpaqueDO()) {
			this.label = description.getOpaqueDO().getCommonObjectAttributes().getLabel().toString();
			this.efId = description.getOpaqueDO().getTypeAttributes().getIndirect().getPath().getEfidOrTagChoice().getEfidOrPath().value;
			this.path = description.getOpaqueDO().getTypeAttributes().getIndirect().getPath();

			if (null != description.getOpaqueDO().getClassAttributes().getApplicationName()) {
				this.usage = description.getOpaqueDO().getClassAttributes().getApplicationName().toString();
			}

			if (null != description.getOpaqueDO().getCommonObjectAttributes().getAuthId()) {
				protectingAuthId = description.getOpaqueDO().getCommonObjectAttributes().getAuthId().value;
			}

			if (null != description.getOpaqueDO().getCommonObjectAttributes().getAccessControlRules()) {
				accessControlList = description.getOpaqueDO().getCommonObjectAttributes().getAccessControlRules().getRules();
			}
		}
	}

	@Override
	public String getChannelId() {
		return label;
	}

	@Override
	public List<FileAccessAttributes> getCertificates() {
		return new ArrayList<FileAccessAttributes>(accessControlList);
	}


	/**
	 * Returns the auth id array itself rather than a copy, so a caller that changes it changes
	 * this container.
	 */
	@Override
	public byte[] getSessionKey() {
		return protectingAuthId;
	}

	@Override
	public String toString() {
		return "P15DataContainer [description=" + description + ", mAccessControlList=" + accessControlList + ", mProtectingAuthId=" + Arrays.toString(protectingAuthId) + ", appOwner=" + appDescriptor + ", mEfId=" + Arrays.toString(efId) + ", label=" + label + ", usage=" + usage + ", path=" + path +
				"]";
	}

}
