/*
 * Represents a Java Card load file as a map from component tag to each component's bytes,
 * including its three-byte tag and length header. It reads the package and applet AIDs from the
 * header and applet components. It joins the components in loadOrder into a C4 load block and
 * splits that block into the numbered LoadApdu list that GpCard.loadPackage sends. A file is
 * parsed as CAP first, and as IJC if that throws.
 */
package com.dramevik.mw.icc.gp;

import com.dramevik.mw.icc.gp.apdu.LoadApdu;
import com.dramevik.mw.icc.iso7816.type.Aid;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadFile {
    public static final byte COMPONENT_Header = 1;
    public static final byte COMPONENT_Directory = 2;
    public static final byte COMPONENT_Applet = 3;
    public static final byte COMPONENT_Import = 4;
    public static final byte COMPONENT_ConstantPool = 5;
    public static final byte COMPONENT_Class = 6;
    public static final byte COMPONENT_Method = 7;
    public static final byte COMPONENT_StaticField = 8;
    public static final byte COMPONENT_ReferenceLocation = 9;
    public static final byte COMPONENT_Export = 10;
    public static final byte COMPONENT_Descriptor = 11;
    /**
     * Offset of the package AID length byte in the header component, counted from its tag byte;
     * the AID itself starts at 13.
     */
    public static final int Header_OFF_PACKAGE_AID_LENGTH = 12;
    public static final int Applet_OFF_COUNT = 3;
    /**
     * BSZ0 is the data size of the first LOAD block; BSZ1 is the size of every later block except
     * the last.
     */
    public static final int BSZ0 = 34;
    public static final int BSZ1 = 235;
    public static final int LOAD_BLOCK_TAG = 196;
    /**
     * Tag order used to build the load block and by IjcFile.parse. It differs from tag-number
     * order: import comes before applet, and constant pool comes after export. The static block
     * fills it.
     */
    public static final List<Byte> loadOrder = new ArrayList<>();
    public Map<Byte, byte[]> componentMap;

    /**
     * Any RuntimeException from CapFile.parse, not only a format mismatch, leads to an IJC
     * attempt, and an IJC failure then propagates to the caller.
     */
    public LoadFile(File loadFile) {
        try {
            this.componentMap = CapFile.parse(loadFile);
        } catch (RuntimeException e) {
            this.componentMap = IjcFile.parse(loadFile);
        }
    }

    public LoadFile(Map<Byte, byte[]> componentMap) {
        this.componentMap = componentMap;
    }

    /**
     * Returns null when there is no applet component. More than one applet throws, so callers with
     * several applets use getAppletAid(int).
     */
    public Aid getAppletAid() {
        List<Aid> aidList = this.getAppletAidList();
        if (aidList == null) {
            return null;
        } else if (aidList.size() != 1) {
            throw new RuntimeException("applet AID");
        } else {
            return aidList.get(0);
        }
    }

    public Aid getAppletAid(int aidIndex) {
        // Needs an applet component, and aidIndex must be below its applet count.
        return this.getAppletAidList().get(aidIndex);
    }

    public List<Aid> getAppletAidList() {
        byte[] appletComponent = this.componentMap.get((byte)3);
        if (appletComponent == null) {
            return null;
        } else {
            // Offset 3 is the count byte right after the component's tag and length. For example,
            // one applet with a 9-byte AID reads its length at 4 and its AID at 5 to 13, leaving i
            // at 16.
            int i = 3;
            int appletCount = appletComponent[i] & 255;
            ++i;
            List<Aid> aidList = new ArrayList<>();

            for(int idx = 0; idx < appletCount; ++idx) {
                int aidLength = appletComponent[i] & 255;
                ++i;
                byte[] aidBytes = new byte[aidLength];
                System.arraycopy(appletComponent, i, aidBytes, 0, aidLength);
                aidList.add(new Aid(aidBytes));
                // Skip the AID and the 2-byte install method offset
                i = i + aidLength + 2;
            }

            return aidList;
        }
    }

    public CapFile getCap() {
        return new CapFile(this.componentMap);
    }

    public IjcFile getIjc() {
        // The IjcFile wraps this same map, so a change to it shows in both objects.
        return new IjcFile(this.componentMap);
    }

    public byte[] getLoadBlock() {
        // The total counts tags 1 to 11, the same set that loadOrder lists.
        int length = 0;

        for(byte i = 1; i < 12; ++i) {
            byte[] blockMember = this.componentMap.get(i);
            if (blockMember != null) {
                length += blockMember.length;
            }
        }

        // Load block tag 0xC4 followed by a BER-encoded length
        byte[] containerTag = null;
        int offset = 3;
        // For example, 300 bytes of components give C4 82 01 2C, offset 4 and a 304-byte array,
        // while 100 bytes give C4 64 and offset 2. In the 81 form, offset keeps its initial value
        // of 3.
        if (length < 127) {
            containerTag = new byte[2 + length];
            containerTag[0] = -60;
            containerTag[1] = (byte)length;
            offset = 2;
        } else if (length < 255) {
            containerTag = new byte[3 + length];
            containerTag[0] = -60;
            containerTag[1] = -127;
            containerTag[2] = (byte)length;
        } else if (length < 65535) {
            containerTag = new byte[4 + length];
            containerTag[0] = -60;
            containerTag[1] = -126;
            containerTag[2] = (byte)(length >> 8);
            containerTag[3] = (byte)length;
            offset = 4;
        } else {
            offset = 0;
        }

        // Components are copied in loadOrder, not tag order; absent ones are skipped.
        for (Byte tag : loadOrder) {
            byte[] component = this.componentMap.get(tag);
            if (component != null) {
                System.arraycopy(component, 0, containerTag, offset, component.length);
                offset += component.length;
            }
        }

        return containerTag;
    }

    /**
     * Example: a 504-byte load block gives reqCount 1 + 470/235 = 3 with no remainder. That makes
     * block 0 (bytes 0-33), block 1 (34-268) and block 2 (269-503), and only the last is marked
     * final. A 100-byte block gives blocks 0 and 1, of 34 and 66 bytes.
     */
    public List<LoadApdu> getLoadList() {
        byte[] loadBlock = this.getLoadBlock();
        if (loadBlock.length < BSZ0) {
            throw new RuntimeException("load block");
        } else {
            int reqCount = 1 + (loadBlock.length - BSZ0) / BSZ1;
            if ((loadBlock.length - BSZ0) % BSZ1 > 0) {
                ++reqCount;
            }

            byte[] b0Array = new byte[BSZ0];
            System.arraycopy(loadBlock, 0, b0Array, 0, BSZ0);
            List<LoadApdu> loadList = new ArrayList<>();
            loadList.add(new LoadApdu(0, b0Array, false));

            int j;
            // After the loop, j is the last block's sequence number, and the final block takes
            // whatever bytes remain.
            for(j = 1; j < reqCount - 1; ++j) {
                b0Array = new byte[BSZ1];
                System.arraycopy(loadBlock, (j - 1) * BSZ1 + BSZ0, b0Array, 0, BSZ1);
                loadList.add(new LoadApdu(j, b0Array, false));
            }

            b0Array = new byte[loadBlock.length - BSZ0 - (j - 1) * BSZ1];
            System.arraycopy(loadBlock, BSZ0 + (j - 1) * BSZ1, b0Array, 0, b0Array.length);
            loadList.add(new LoadApdu(j, b0Array, true));
            return loadList;
        }
    }

    /**
     * Needs a header component; the AID length byte is read at 12.
     */
    public Aid getPackageAid() {
        byte[] headerComponent = this.componentMap.get(COMPONENT_Header);
        int aidLen = headerComponent[Header_OFF_PACKAGE_AID_LENGTH] & 255;
        byte[] aidBytes = new byte[aidLen];
        System.arraycopy(headerComponent, 13, aidBytes, 0, aidLen);
        return new Aid(aidBytes);
    }

    /**
     * The package name follows the AID, with a one-byte length in front. For a 7-byte AID, that
     * length byte sits at 20 and the name starts at 21. A zero length returns null.
     */
    public String getPackageName() {
        byte[] headerComponent = this.componentMap.get(COMPONENT_Header);
        int i = Header_OFF_PACKAGE_AID_LENGTH;
        i += headerComponent[i] & 255;
        ++i;
        int length = headerComponent[i++];
        if (length == 0) {
            return null;
        } else {
            try {
                return new String(headerComponent, i, length, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new Error(e);
            }
        }
    }

    static {
        loadOrder.add(COMPONENT_Header);
        loadOrder.add(COMPONENT_Directory);
        loadOrder.add(COMPONENT_Import);
        loadOrder.add(COMPONENT_Applet);
        loadOrder.add(COMPONENT_Class);
        loadOrder.add(COMPONENT_Method);
        loadOrder.add(COMPONENT_StaticField);
        loadOrder.add(COMPONENT_Export);
        loadOrder.add(COMPONENT_ConstantPool);
        loadOrder.add(COMPONENT_ReferenceLocation);
        loadOrder.add(COMPONENT_Descriptor);
    }
}
