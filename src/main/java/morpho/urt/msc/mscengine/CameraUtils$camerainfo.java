/*
 * A plain mutable record tied to its CameraUtils owner; its number, side and focal length fields
 * are zero until selectCamera fills them.
 */
package morpho.urt.msc.mscengine;

/**
 * What selectCamera keeps of each camera: its number, its side (1 front, 2 back) and its focal
 * length.
 */
class CameraUtils$camerainfo {
    final CameraUtils owner;
    int iNum;
    int iType;
    float fMaxFocusLength;

    CameraUtils$camerainfo(final CameraUtils owner) {
        this.owner = owner;
    }
}
