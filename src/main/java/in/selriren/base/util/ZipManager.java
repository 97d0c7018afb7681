/*
 * Packs the listed files into one new zip archive at zipFile, copying each through one shared
 * 8192-byte buffer. try-with-resources closes every stream, and the first IOException stops the
 * loop and propagates.
 */
package in.selriren.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipManager {
    private static final int BUFFER = 8192;

    public static void zip(List<String> files, String zipFile) throws IOException {
        byte[] data = new byte[BUFFER];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String path : files) {
                try (InputStream in = new FileInputStream(path)) {
                    // Entries keep only the file's last path part, so two inputs with the same
                    // name from different folders raise a duplicate-entry ZipException.
                    out.putNextEntry(new ZipEntry(new File(path).getName()));
                    int count;
                    while ((count = in.read(data)) != -1) {
                        out.write(data, 0, count);
                    }
                    out.closeEntry();
                }
            }
        }
    }
}
