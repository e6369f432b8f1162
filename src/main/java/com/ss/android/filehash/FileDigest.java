package com.ss.android.filehash;

import com.ss.android.a.c;

import java.io.File;

/**
 * The name under which the download engine calls the file digest check, c.a(String, File).
 */
public class FileDigest {
    /**
     * Returns the check's code unchanged; verifyFileMd5 gives the codes' meaning.
     */
    public static int checkFile(String fileHash, File file) {
        return c.a(fileHash, file);
    }
}
