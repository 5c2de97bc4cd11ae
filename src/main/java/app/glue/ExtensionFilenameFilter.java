/*
 * Accepts a file when its name ends with either of two decoded suffixes; the directory is not
 * looked at.
 */
package app.glue;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFilenameFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(StringDecoder.decode("")) ||
                name.endsWith(StringDecoder.decode(""));
    }
}
