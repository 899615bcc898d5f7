/*
 * Filename filter that accepts names ending with the given suffix; the match is case-sensitive and
 * the directory is ignored.
 */
package belvabex;

import java.io.File;
import java.io.FilenameFilter;

final class SuffixFilter implements FilenameFilter {
    private String suffix;

    SuffixFilter(String suffix) {
        this.suffix = suffix;
    }

    public final boolean accept(File dir, String filename) {
        return filename.endsWith(suffix);
    }
}
