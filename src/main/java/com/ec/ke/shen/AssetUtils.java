package com.ec.ke.shen;

import android.content.Context;

import com.ec.union.ecu.spg.tool.EPTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtils {
    /**
     * The asset's UTF-8 text, null when it is absent.
     */
    public static String readAssetString(Context context, String fileName) {
        return EPTool.getStringByAssets(context, fileName, "UTF-8");
    }

    /**
     * Copies the asset to the file, making its folder; failures are logged.
     */
    public static void copyAssetToFile(Context context, String assetName, File target) {
        // A missing asset or a failed write is only logged; the caller gets no sign of it.
        try (InputStream in = context.getAssets().open(assetName)) {
            File parent = target.getParentFile();
            if (parent != null) {
                // If the folder still cannot be made, the FileOutputStream below fails and the
                // copy is logged as failed.
                parent.mkdirs();
            }
            // An existing file is overwritten; a copy cut short leaves a partial file.
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
