/*
 * The constructor asks the native open for a handle and throws IllegalArgumentException when it
 * gets zero, so a constructed instance holds a nonzero handle until Close.
 */
package morpho.rt.rtv;

/**
 * A container kept in a file: opened for reading (replay) or created for writing (record).
 */
public class FileContainer extends Container {

    public FileContainer(String fileName, boolean readOnly, boolean mustExist) {
        nativeHandle = open(fileName, readOnly, mustExist);
        if (nativeHandle == 0) {
            throw new IllegalArgumentException("Cannot open container " + fileName);
        }
    }

    private static native long open(String fileName, boolean readOnly, boolean mustExist);
}
