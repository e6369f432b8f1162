package com.bytedance.pangle.abi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AbiHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a zip whose entries are given as name, content pairs. */
    private File zip(String... namesAndContents) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Arguments alternate name and content; an odd count fails on the missing content.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void extractsTheBestMatchingAbiFolderFlat() throws IOException {
        // Robolectric's device: armeabi-v7a, with armeabi as its fallback folder.
        assertEquals("armeabi-v7a", AbiHelper.getAbi());
        assertEquals(32, AbiHelper.getBitness());
        // libmain.so is in both ARM folders and libold.so only in the fallback; x86 and unknown
        // files must be ignored.
        File plugin = zip("classes.dex", "dex",
                "lib/armeabi-v7a/libmain.so", "v7a main",
                "lib/armeabi/libmain.so", "v5 main",
                "lib/armeabi/libold.so", "v5 old",
                "lib/x86/libmain.so", "x86 main",
                "lib/x86/libx86only.so", "x86 only",
                "lib/unknown/libother.so", "other");
        assertTrue(AbiHelper.hasNativeLibs(plugin));
        assertTrue(AbiHelper.hasMatchingAbi(plugin));

        File out = new File(tmp.getRoot(), "libs");
        AbiHelper.extractLibs(plugin, out, "plugin.pkg");
        String[] names = out.list();
        Arrays.sort(names);
        // Flat: files land in out itself, without lib/abi folders, one per library name.
        assertArrayEquals(new String[]{"libmain.so", "libold.so"}, names);
        // When both folders have a library, the primary ABI's copy wins.
        assertEquals("v7a main", read(new File(out, "libmain.so")));
        // A library that only the fallback folder has is still taken.
        assertEquals("v5 old", read(new File(out, "libold.so")));
    }

    @Test
    public void matchingRules() throws Exception {
        File otherAbi = zip("lib/x86/libmain.so", "x86");
        assertTrue(AbiHelper.hasNativeLibs(otherAbi));
        assertFalse(AbiHelper.hasMatchingAbi(otherAbi));
        File out = new File(tmp.getRoot(), "none");
        AbiHelper.extractLibs(otherAbi, out, "plugin.pkg");
        // With no matching ABI nothing is extracted, and out is not even created.
        assertFalse(out.exists());

        File noLibs = zip("classes.dex", "dex", "assets/a.txt", "a");
        assertFalse(AbiHelper.hasNativeLibs(noLibs));
        // A plugin without native libraries counts as matching.
        assertTrue(AbiHelper.hasMatchingAbi(noLibs));
        // A missing file counts as having no libraries instead of throwing.
        assertFalse(AbiHelper.hasNativeLibs(new File(tmp.getRoot(), "missing.apk")));

        // cachedAbi is swapped by reflection to try an ABI the device lacks, then restored for
        // other tests.
        Field cached = AbiHelper.class.getDeclaredField("cachedAbi");
        cached.setAccessible(true);
        Object abi = cached.get(null);
        cached.set(null, "riscv64");
        try {
            // An ABI of unknown width gives 0.
            assertEquals(0, AbiHelper.getBitness());
        } finally {
            cached.set(null, abi);
        }
    }
}
