/*
 * Unpacks a zip archive entry by entry through one ZipInputStream, rebuilding its folder tree
 * under a target directory. Failure at any point returns false, but files written before the
 * failure stay on disk.
 */
package com.youku.player.base.utils;

import com.youku.player.base.logger.LG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    private static final String TAG = "ZipUtil";

    /**
     * Unpacks every entry of the zip into targetDir, keeping its folders. False when the zip
     * can't be read or an entry can't be written.
     */
    public static boolean unZipFile(String zipPath, String targetDir) {
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            // Entries arrive in archive order. Directory entries are created on their own, so
            // empty folders are kept too.
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    if (!FileUtil.makeFolders(target.getPath())) {
                        return false;
                    }
                    continue;
                }
                // A false from the file helper stops the whole unpack at this entry.
                if (!FileUtil.makesureCreateFile(target, true)) {
                    return false;
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    int count;
                    // zin.read returns -1 at the end of the current entry, not the end of the
                    // archive, so this loop copies exactly one file. The 8192-byte buffer is
                    // reused for every entry.
                    while ((count = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    CloseUtil.close(out);
                }
            }
            return true;
        } catch (IOException e) {
            LG.e(TAG, "unZipFile " + zipPath + " : " + e);
            return false;
        } finally {
            CloseUtil.close(zin);
        }
    }
}
