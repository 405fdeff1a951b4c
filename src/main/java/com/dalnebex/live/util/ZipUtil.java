/*
 * Extracts a ZIP archive held in memory into a target directory, creating that directory and any
 * folders its entries need. Returns true once every entry is written. Returns false on any I/O
 * error, or as soon as an entry would land outside the target; entries extracted before that stay
 * in place.
 */
package com.dalnebex.live.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    public static boolean uncompress(byte[] zipdata, File file) {
        try {
            if (!file.isDirectory())
                file.mkdirs();
            // The canonical form resolves ".." and symbolic links, so the containment checks below
            // compare real locations.
            String extractionPath = file.getCanonicalPath();

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(zipdata);
            ZipInputStream zipStream = new ZipInputStream(byteArrayInputStream);
            byte[] buffer = new byte[1024];
            int count;
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                String zipEntry_name = entry.getName();
                if (entry.isDirectory()) {
                    File newFile = new File(file, zipEntry_name);

                    // Protect Zip-Slip vulnerability
                    String canonicalPath = newFile.getCanonicalPath();
                    // Appending the separator stops a sibling such as /data/out2 from passing the
                    // prefix test for /data/out. An entry "../x" under /data/out resolves to
                    // /data/x and makes the method return false.
                    if (!canonicalPath.equals(extractionPath) && !canonicalPath.startsWith(extractionPath + File.separator))
                        return false;

                    newFile.mkdirs();
                }
                else {
                    File newFile = new File(file, zipEntry_name);

                    // Protect Zip-Slip vulnerability
                    String canonicalPath = newFile.getCanonicalPath();
                    if (!canonicalPath.equals(extractionPath) && !canonicalPath.startsWith(extractionPath + File.separator))
                        return false;

                    // Zips without folder entries still need the entry's folders.
                    newFile.getParentFile().mkdirs();
                    // try-with-resources closes each output file even when a read or write throws.
                    // read returns -1 at the end of the current entry, not the end of the archive,
                    // so each file receives only its own bytes, 1024 at most per pass.
                    try (FileOutputStream outStream = new FileOutputStream(newFile)) {
                        while ((count = zipStream.read(buffer)) != -1)
                            outStream.write(buffer, 0, count);
                    }
                    zipStream.closeEntry();
                }

            }
            zipStream.close();
        }
        catch(IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
