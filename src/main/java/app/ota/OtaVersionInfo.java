/*
 * Keeps a target version string and a file path, and parses the version into an int array so that
 * other dotted versions can be compared with it part by part. The two-argument constructor fills
 * softVersionArray through parseVersion, while the no-argument constructor leaves it null until
 * setSoftVersionArray is called. compareVersion reads that array, so the array must be set first.
 */
package app.ota;

import java.util.Arrays;

@Deprecated
public class OtaVersionInfo {
    public String otaTargetVer, otaFilePath;

    public OtaVersionInfo() {
    }

    public int[] softVersionArray;

    public final static String PREFIX = "e_";

    // Removes the "e_" prefix; returns null for null or empty input.
    public static String stripPrefix(String error) {
        if (error != null && !"".equals(error)) {
            return error.startsWith(PREFIX) ? error.replace(PREFIX, "") : error;
        }
        return null;
    }

    public String getOtaFilePath() {
        return otaFilePath;
    }

    public String getOtaTargetVer() {
        return otaTargetVer;
    }

    public void setOtaFilePath(String otaFilePath) {
        this.otaFilePath = otaFilePath;
    }

    public void setOtaTargetVer(String otaTargetVer) {
        this.otaTargetVer = otaTargetVer;
    }

    @Override
    public String toString() {
        return "OtaInfo{" +
                "otaTargetVer='" + otaTargetVer + '\'' +
                ", otaFilePath='" + otaFilePath + '\'' +
                ", softVersionArray=" + Arrays.toString(softVersionArray) +
                '}';
    }

    public OtaVersionInfo(String otaTargetVer, String otaFilePath) {
        this.otaTargetVer = otaTargetVer;
        this.otaFilePath = otaFilePath;
        // Parsing happens here, so a part that is not a number makes construction throw
        // NumberFormatException. For example, "e_1.2.3" is stripped to "1.2.3" and gives [1, 2,
        // 3].
        int[] versionArray = parseVersion(otaTargetVer);
        this.softVersionArray = versionArray;
    }

    public void setSoftVersionArray(int[] softVersionArray) {
        this.softVersionArray = softVersionArray;
    }

    public final int[] parseVersion(String version) {
        version = stripPrefix(version);
        if (version == null) {
            return null;
        }
        // The dot is escaped because split takes a regular expression, and an unescaped dot would
        // match every character.
        String[] versionStrArr = version.split("\\.");
        int[] versionIntArr = new int[versionStrArr.length];
        for (int i = 0; i < versionStrArr.length; i++) {
            // Integer.valueOf throws NumberFormatException for a non-numeric or empty part, such
            // as the empty middle of "1..2", and compareVersion turns that into -2.
            versionIntArr[i] = Integer.valueOf(versionStrArr[i]);
        }
        return versionIntArr;
    }

    // Returns 1 if the given version is newer, -1 if older, 0 if equal,
    // -2 if it cannot be parsed or has a different number of parts.
    public int compareVersion(String version) {
        int[] compareVersionArray;
        try {
            compareVersionArray = parseVersion(version);
        } catch (NumberFormatException e) {
            return -2;
        }
        if (compareVersionArray == null) {
            return -2;
        }
        // Versions with a different number of parts are not compared at all, so 1.2 against a
        // current 1.2.0 gives -2, not 0.
        if (softVersionArray.length != compareVersionArray.length) {
            return -2;
        }
        // The first differing part, read left to right, decides the result. With a current version
        // of 1.2.3, the argument 1.10.0 gives 1, because 10 is greater than 2 at index 1.
        for (int i = 0; i < softVersionArray.length; i++) {
            int compareVersion = compareVersionArray[i];
            int curVersion = softVersionArray[i];
            if (compareVersion > curVersion) {
                return 1;
            } else if (compareVersion < curVersion) {
                return -1;
            }
        }
        return 0;
    }

    public int[] getSoftVersionArray() {
        return softVersionArray;
    }
}
