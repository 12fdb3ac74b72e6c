/*
 * Small file helpers that create folders and files, write text and read it back, and that report
 * failure as false or null rather than by exception. makeDIRAndCreateFile and makesureCreateFile
 * share the folder-then-file steps, and readFile and writeFile close their streams through
 * CloseUtil.
 */
package com.youku.player.base.utils;

import com.youku.player.base.logger.LG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Makes the folder and its parents; true when it exists afterwards.
     */
    public static boolean makeFolders(String dirPath) {
        if (StringUtil.isEmpty(dirPath)) {
            return false;
        }
        File dir = new File(dirPath);
        // mkdirs is tried only when the folder is missing, so an existing folder gives true.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The file at filePath, made with its folders if missing; null when it can't be made.
     */
    public static File makeDIRAndCreateFile(String filePath) {
        if (StringUtil.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        // recreate is false, so an existing file keeps its content.
        return makesureCreateFile(file, false) ? file : null;
    }

    /**
     * Makes sure the file exists (with its folders); with recreate an existing file is replaced
     * by an empty one.
     */
    public static boolean makesureCreateFile(File file, boolean recreate) {
        if (file == null) {
            return false;
        }
        try {
            File parent = file.getParentFile();
            // A parent that can't be created ends the call before the file itself is tried.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return false;
            }
            if (file.exists()) {
                if (!recreate) {
                    return true;
                }
                // With recreate, a file that can't be deleted is a failure and nothing else is
                // touched.
                if (!file.delete()) {
                    return false;
                }
            }
            // createNewFile returns false if the file appeared meanwhile, so the result reports
            // whether this call made it.
            return file.createNewFile();
        } catch (IOException e) {
            LG.e(TAG, "makesureCreateFile " + file + " : " + e);
            return false;
        }
    }

    /**
     * Writes content as UTF-8, after what the file holds when append is set.
     */
    public static boolean writeFile(File file, String content, boolean append) {
        if (file == null || content == null) {
            return false;
        }
        OutputStream out = null;
        try {
            // Without append, opening the stream empties the file first.
            out = new FileOutputStream(file, append);
            out.write(content.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            LG.e(TAG, "writeFile " + file + " : " + e);
            return false;
        } finally {
            // The stream is closed on every path, including after a failed write.
            CloseUtil.close(out);
        }
    }

    /**
     * The text of dir/name in the charset, or null when it can't be read.
     */
    public static String readFile(String dir, String name, String charset) {
        if (StringUtil.isEmpty(name)) {
            return null;
        }
        // A null dir resolves name on its own, relative to the working folder.
        File file = new File(dir, name);
        // A missing path or a folder gives null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 8 KB blocks and decodes only once at the end, so a multi-byte character
            // split between blocks stays whole.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString(charset);
        } catch (IOException e) {
            LG.e(TAG, "readFile " + file + " : " + e);
            return null;
        } finally {
            CloseUtil.close(in);
        }
    }
}
