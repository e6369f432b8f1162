package com.uc.crashsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.uc.crashsdk.export.CustomInfo;
import com.uc.crashsdk.export.VersionInfo;
import com.uc.crashsdk.transport.CrashStatsManager;
import com.uc.crashsdk.transport.FileCodec;
import com.uc.crashsdk.transport.HandlerDispatcher;
import com.uc.crashsdk.transport.IoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The crash SDK's file and thread helpers, configured as the host app's start configures them. */
@RunWith(RobolectricTestRunner.class)
public class CrashFilesTest {
    @Before
    public void setUp() {
        // IoUtils gets the application before the config is set, so the helpers below have a
        // context for their file paths.
        IoUtils.init(RuntimeEnvironment.getApplication());
        CustomInfo info = new CustomInfo();
        info.mEnableStatReport = true;
        CrashConfigManager.setConfig(info, new VersionInfo());
    }

    @Test
    public void fileCodecReadsBackWhatItWrote() {
        String path = CrashConfigManager.getTagFilesPath() + "codec";
        assertTrue(FileCodec.writeEncodedFile(path, "line one\nline two\n"));
        // The text was written with a final newline but reads back without one, so the decoded
        // lines are joined with no trailing terminator.
        assertEquals("line one\nline two", FileCodec.readDecodedFile(path));
        new File(path).delete();
    }

    @Test
    public void statsLineIsParsedAndWrittenBack() throws Exception {
        File statsFile = new File((String) Hidden.call(CrashStatsManager.class, "getStatsFilePath"));
        // Starts from no stats file, so the first log writes a fresh line rather than updating one
        // left by an earlier run.
        statsFile.delete();
        CrashStatsManager.enqueueLog("event", "detail", true, true);
        String first = IoUtils.readFileText(statsFile);

        CrashStatsManager.enqueueLog("event", "detail", true, true);

        String second = IoUtils.readFileText(statsFile);
        // Logging the same event and detail again rewrites its one line rather than adding a
        // second.
        assertEquals(1, second.split("\n").length);
        // The only change between the two writes is a count going from 1 to 2.
        assertEquals(first.replace('1', '2'), second);
    }

    @Test
    public void postedTaskRunsOnItsHandlersThread() throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(1);
        Thread[] thread = new Thread[1];
        Runnable task = () -> {
            thread[0] = Thread.currentThread();
            ran.countDown();
        };

        assertTrue(HandlerDispatcher.post(0, task));

        // The task runs on the handler's own thread, so this waits up to 5 s for it.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertSame(HandlerDispatcher.getHandler(0).getLooper().getThread(), thread[0]);
        // Once run, the task is no longer pending.
        assertFalse(HandlerDispatcher.isPending(task));
    }
}
