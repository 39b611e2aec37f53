/*
 * Wraps a certificate object for the session interface, keeping its access rules and auth id
 * alongside the owning application. Label, channel id and identifier are read live from the
 * wrapped object. The rule list and auth id are captured once in the constructor, with an empty
 * list and a one-byte default when they are absent.
 */
package app.p15;

import access.control.Application;
import access.control.ApplicationDiscovery;
import app.asn1.model.FileAccessAttributes;
import app.asn1.model.X509CertificateObject;
import app.channel.secure.SecureSessionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class P15ObjectRecord implements SecureSessionInfo {

	public X509CertificateObject dataObject;
	public Application appOwner;
	public ApplicationDiscovery appDescriptor;
	public List<FileAccessAttributes> accessControlList;

	public byte[] identifier;

	/**
	 * Label plus owner name in brackets: label "Auth" and owner "app1" give "Auth [app1]".
	 */
	@Override
	public String getChannelId() {
		return dataObject.commonObjectAttributes.label.toString() + " [" + appOwner.name + "]";
	}

	public String getLabel() {
		return dataObject.commonObjectAttributes.label.toString();
	}

	/**
	 * Returns the class attributes' ID, which P15CertificateRecord matches against a private key's
	 * p15Id; it differs from the identifier field, which holds the auth id or its default.
	 */
	public byte[] getIdentifier() {
		return dataObject.classAttributes.iD.value;

	}

	public P15ObjectRecord(X509CertificateObject dataObject, ApplicationDiscovery appDescriptor, Application appOwner) {
		super();
		this.dataObject = dataObject;
		this.appOwner = appOwner;
		this.appDescriptor = appDescriptor;
		accessControlList = new ArrayList<FileAccessAttributes>();
		identifier = new byte[]{(byte) 0xFF};

		if (null != dataObject.getCommonObjectAttributes().getAccessControlRules()) {
			accessControlList = dataObject.getCommonObjectAttributes().getAccessControlRules().getRules();
		}

		if (null != dataObject.getCommonObjectAttributes().getAuthId()) {
			identifier = dataObject.getCommonObjectAttributes().getAuthId().value;
		}
	}

	@Override
	public List<FileAccessAttributes> getCertificates() {
		return new ArrayList<FileAccessAttributes>(accessControlList);
	}

	@Override
	public byte[] getSessionKey() {
		return identifier;
	}


	/**
	 * Exact class match, so a subclass instance is never equal; arrays compare by content, and
	 * hashCode below hashes the same five fields.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (P15ObjectRecord.class != obj.getClass()) {
			return false;
		}
		P15ObjectRecord other = (P15ObjectRecord) obj;
		return Objects.equals(this.accessControlList, other.accessControlList) && Objects.equals(this.appDescriptor, other.appDescriptor) && Objects.equals(this.appOwner, other.appOwner) && Objects.equals(this.dataObject, other.dataObject) && Arrays.equals(this.identifier, other.identifier);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(identifier);
		result = prime * result + Objects.hash(accessControlList, appDescriptor, appOwner, dataObject);
		return result;
	}
}
