package com.bytedance.pangle.abi;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric supplies the Application whose files dir every plug-in directory must sit under.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginDirsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetCachedDirs() throws Exception {
        // The cached roots would still point at an earlier test's files dir.
        for (String name : new String[]{"filesDir", "downloadDir", "baseLibDir"}) {
            // The cached roots are static, so set(null, null) clears them for the class; a renamed
            // field makes getDeclaredField throw and fails every test in setup.
            Field field = PluginDirs.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Checks that the directory was created and lies strictly inside the files dir; the trailing
     * separator keeps a sibling such as "files2" from passing.
     */
    private void assertDirUnderFiles(String path) {
        File dir = new File(path);
        assertTrue(path, dir.isDirectory());
        assertTrue(path, path.startsWith(app.getFilesDir().getPath() + File.separator));
    }

    @Test
    public void buildsAndCreatesDirectories() {
        // null yields the shared root, and a package name yields its child directly under that
        // root.
        String root = PluginDirs.getDir(null);
        assertDirUnderFiles(root);
        assertEquals(new File(root, "com.x.plugin").getPath(), PluginDirs.getDir("com.x.plugin"));

        String versioned = PluginDirs.getDirWithVersion("com.x.plugin", 3);
        assertDirUnderFiles(versioned);
        assertEquals(new File(root, "com.x.plugin").getPath(), new File(versioned).getParent());
        assertTrue(versioned.endsWith("3"));

        for (String path : new String[]{PluginDirs.getPluginDirWithVersion("com.x.plugin", 3),
                PluginDirs.getLibDirWithVersion("com.x.plugin", 3)}) {
            assertDirUnderFiles(path);
            assertTrue(path, path.startsWith(root + File.separator + "com.x.plugin" + File.separator));
        }

        // getFilePath creates the parent directory but not the file itself.
        File apk = new File(PluginDirs.getFilePath("com.x.plugin", 4));
        assertTrue(apk.getParentFile().isDirectory());
        assertFalse(apk.exists());

        assertDirUnderFiles(PluginDirs.getLibDir());
        assertDirUnderFiles(PluginDirs.getDownloadDir2());
    }

    @Test
    public void namesTheMainProcess() {
        assertEquals(app.getPackageName(), ProcessNameUtils.getProcessName());
        assertTrue(ProcessNameUtils.isMainProcess(app));
    }
}
