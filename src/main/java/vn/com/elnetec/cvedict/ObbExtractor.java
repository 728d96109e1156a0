/*
 * Unpacks a zip archive into a folder, reading the entries one by one from a single stream. Each
 * file is written with its archive-relative path under dest.
 */
package vn.com.elnetec.cvedict;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the expansion file, a zip, into a folder.
 */
public class ObbExtractor {

    /**
     * Writes every file of the zip at obbPath under dest, keeping its relative path. A missing or
     * unreadable file throws IOException.
     */
    public void extract(String obbPath, File dest) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(obbPath));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are relative paths with / separators, so a name such as a/b.db lands
                // at dest/a/b.db.
                File file = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The parent folders are made here as well, because an archive need not list a
                // directory entry before its files.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                int read;
                // read returns -1 at the end of the current entry, not of the whole archive. The
                // outer loop then moves on to the next entry.
                while ((read = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
            }
        } finally {
            zip.close();
        }
    }
}
