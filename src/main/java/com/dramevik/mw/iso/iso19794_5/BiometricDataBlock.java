/*
 * Contract for a block holding several images, where each image's type, description, raw bytes and
 * size are read by index.
 */
package com.dramevik.mw.iso.iso19794_5;

public interface BiometricDataBlock
{

	abstract public int getCountImage();

	abstract public ImageType getImageType(int imageIndex);

	abstract public String getDescription(int imageIndex);

	abstract public byte[] getImageData(int imageIndex);

	abstract public int getImageHeight(int imageIndex);

	abstract public int getImageWidth(int imageIndex);

}
