/*
 * Opens files by name for writing and resolves a name to its File.
 */
package com.telmeLix.helpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface FileIO {
    OutputStream writeFile(String fileName) throws IOException;

    File returnFile(String fileName);
}
