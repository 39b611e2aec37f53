/*
 * An interface with three getters and no behaviour of its own. Implementers supply an id string, a
 * list of FileAccessAttributes and key bytes.
 */
package app.channel.secure;

import java.util.List;

import app.asn1.model.FileAccessAttributes;

/**
 * What a card object tells the access rules about itself: its name, its access control rules and
 * the authentication object that protects it.
 */
public interface SecureSessionInfo {

	String getChannelId();

	List<FileAccessAttributes> getCertificates();

	byte[] getSessionKey();
}
