package com.bytedance.pangle.res.binary;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Compiles a tiny plug-in with aapt, then rewrites the ids of its table and manifest. */
public class ResourceTablePatcherTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static byte[] table;
    private static byte[] manifest;

    @BeforeClass
    public static void compilePlugin() throws Exception {
        File dir = tmp.getRoot();
        // The manifest points at three of the plug-in's own resources and one framework drawable,
        // which must keep its id.
        write(new File(dir, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.x.plugin\"><application android:label=\"@string/app\" android:theme=\"@style/Main\""
                + " android:icon=\"@android:drawable/sym_def_app_icon\">"
                + "<meta-data android:name=\"color\" android:resource=\"@color/text\"/></application></manifest>");
        // The integer 2147483647 is 0x7fffffff, which looks like a package-0x7f id but is plain
        // data and must not be remapped.
        write(new File(dir, "res/values/v.xml"), "<resources><attr name=\"accent\" format=\"color\"/>"
                + "<color name=\"text\">#ff112233</color><string name=\"app\">Plugin</string>"
                + "<integer name=\"big\">2147483647</integer>"
                + "<style name=\"Base\"><item name=\"android:textColor\">@android:color/black</item></style>"
                + "<style name=\"Main\" parent=\"Base\"><item name=\"accent\">@color/text</item>"
                + "<item name=\"android:colorAccent\">?accent</item></style></resources>");
        File apk = new File(dir, "plugin.ap_");
        // Needs aapt on the PATH and framework-res at this fixed path; stderr is merged so a
        // nonzero exit shows aapt's messages in the failure.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, aapt.waitFor());
        try (ZipFile zip = new ZipFile(apk)) {
            table = zip.getInputStream(zip.getEntry("resources.arsc")).readAllBytes();
            manifest = zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes();
        }
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Moves every id it is asked for into another type (0x7f02xxxx becomes 0x7f12xxxx). */
    static final class Recorder implements IdRemapper {
        final List<Integer> asked = new ArrayList<>();

        @Override
        public int remap(int id) {
            asked.add(id);
            return id + 0x00100000;
        }

        @Override
        public boolean shouldPatch(String entryName) {
            return true;
        }

        /**
         * Sorted in place, so only which ids were asked is checked, not the order the patcher
         * visits them.
         */
        List<Integer> sorted() {
            Collections.sort(asked);
            return asked;
        }
    }

    /**
     * Arrays must be the same length since patching is in place. Each remap here changes exactly
     * one byte: 0x7f020000 is stored little-endian as 00 00 02 7f and becomes 00 00 12 7f.
     */
    private static int changedBytes(byte[] a, byte[] b) {
        assertEquals(a.length, b.length);
        int changed = 0;
        for (int i = 0; i < a.length; i++) {
            changed += a[i] != b[i] ? 1 : 0;
        }
        return changed;
    }

    /**
     * Tries every byte offset, aligned or not, reading little-endian as the binary format stores
     * it.
     */
    private static boolean holds(byte[] data, int value) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 4 <= data.length; i++) {
            if (buffer.getInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void remapsTheTablesOwnIdsAndLeavesTheRest() throws IOException {
        byte[] patched = table.clone();
        Recorder recorder = new Recorder();
        ResourceTablePatcher.patch(patched, recorder);
        // attr/accent as a style key (twice) and as an attribute value, color/text as a value
        // (twice), style/Base as the parent of both configurations of style/Main
        assertEquals(Arrays.asList(0x7f010000, 0x7f010000, 0x7f010000, 0x7f020000, 0x7f020000, 0x7f050000, 0x7f050000),
                recorder.sorted());
        // Seven remaps and seven changed bytes, so nothing else in the table was written.
        assertEquals(7, changedBytes(table, patched));
        // android:textColor, android:colorAccent, @android:color/black and the integer stay
        for (int kept : new int[]{0x01010098, 0x01010435, 0x0106000c, 0x7fffffff}) {
            assertTrue(Integer.toHexString(kept), holds(patched, kept));
        }

        // A second pass over the patched bytes asks for every id one type higher, which shows the
        // first pass wrote its results back and still treats 0x7f1x ids as the plug-in's own.
        Recorder again = new Recorder();
        ResourceTablePatcher.patch(patched, again);
        assertEquals(Arrays.asList(0x7f110000, 0x7f110000, 0x7f110000, 0x7f120000, 0x7f120000, 0x7f150000, 0x7f150000),
                again.sorted());
    }

    @Test
    public void remapsTheManifestsOwnIdsAndLeavesTheRest() throws IOException {
        byte[] patched = manifest.clone();
        Recorder recorder = new Recorder();
        new ManifestPatcher(patched, recorder).patch();
        // color/text, string/app and style/Main; the android: attribute ids and icon stay
        assertEquals(Arrays.asList(0x7f020000, 0x7f030000, 0x7f050001), recorder.sorted());
        // Three ids and three changed bytes: only the remapped references moved.
        assertEquals(3, changedBytes(manifest, patched));
        // 0x7f030000 after the remap.
        assertTrue(holds(patched, 0x7f130000));
    }
}
