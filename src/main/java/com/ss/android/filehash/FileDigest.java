package com.ss.android.filehash;

import com.ss.android.ttmd5.TTMd5;

import java.io.File;

/**
 * The name under which the download engine calls the file digest check, TTMd5.checkMd5(String, File).
 */
public class FileDigest {
    public static int checkFile(String fileHash, File file) {
        return TTMd5.checkMd5(fileHash, file);
    }
}
