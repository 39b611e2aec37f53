/*
 * Holds only the version name, set once in the constructor and returned by getVersionName.
 */
package morpho.urt.msc.models;

/**
 * Version information of the engine, made by the native library (MSCEngine.getMSCVersion).
 */
public class MSCInfo {
    private final String versionName;

    public MSCInfo(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }
}
