/*
 * Bundles two files as a fixed pair; downloadAndDecode reports the downloaded package first and
 * its decoded copy second.
 */
package ota;

import java.io.File;

public class FilePair {

    public final File first;
    public final File second;

    public FilePair(File first, File second) {
        this.first = first;
        this.second = second;
    }

    public File getSecond() {
        return second;
    }

    public File getFirst() {
        return first;
    }

}
