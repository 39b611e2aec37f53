package com.dramevik.mw.iso.iso19794_5;

/**
 *	Supported Image type
 */
public enum ImageType {
	/**
	 * WSQ is never returned by ISO19794.getImageType.
	 */
	JPEG,
	JPEG2000,
	PNG,
	WSQ;
}
