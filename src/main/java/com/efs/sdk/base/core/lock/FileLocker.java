/*
 * Tries to make one process hold an exclusive lock on a file in the SDK root directory, so work
 * can be restricted to the lock owner. The singleton's constructor starts acquisition on a
 * background thread. isLocked() reports whether the lock is held and restarts acquisition when an
 * earlier attempt failed. The volatile state field links them: 0 means not held, 1 means a thread
 * is acquiring, 2 means held. The background thread writes it, and callers poll it.
 */
package com.efs.sdk.base.core.lock;

import android.content.Context;

import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.util.FileUtils;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.ProcessInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;

public final class FileLocker {

    private static short[] encodedChars = {2593, 2594, 2615, 2666, 2615, 2593, 2602, 2592, 2587, 2600, 2603, 2595, 5786, 5788,
            5783, 5800, 5767, 5762, 5771, 5794, 5761, 5773, 5765, 5838, 5789, 5786, 5775, 5788, 5786, 5839, 5838};
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Static, so it keeps the most recently obtained lock for the whole class, not per instance.
     */
    static FileLock fileLock;       // 接收线程获取到的Lock
    // 多进程下，只有一个进程能够获取到该进程锁
    volatile int state=0;       // 标记加锁状态：0 未获取，1 获取中，2 已获取，多线程写入

    /**
     * The monitor only covers setting state to 1 and starting the thread, while the blocking lock
     * call runs outside it. Setting state to 1 first lets a later isLocked() see an attempt in
     * progress and not start a second thread.
     */
    private void acquireLock(final Context context){
        synchronized (this){
            Log.w(decode(0,12,2628), decode(12,31,5870));
            state = 1;
            new Thread(new Runnable() {
                private static short[] encodedChars = {-21945, -21935, -21926, -21936, -21928, -21925, -21929, -21921, -22090,
                        -22091, -22112, -22019, -22112, -22090, -22083, -22089, -22132, -22081, -22084, -22092, -25393,
                        -25399, -25406, -25347, -25390, -25385, -25378, -25353, -25388, -25384, -25392, -25445, -25400,
                        -25378, -25387, -25377, -25385, -25388, -25384, -25392, -25445, -25400, -25394, -25384, -25378,
                        -25400, -25400, -25446, -25445, -25397, -25399, -25388, -25384, -25378, -25400, -25400, -25387,
                        -25382, -25386, -25378, -25471, -25445, -26604, -26601, -26622, -26529, -26622, -26604, -26593,
                        -26603, -26578, -26595, -26594, -26602, -19802, -19808, -19797, -19820, -19781, -19778, -19785,
                        -19810, -19779, -19791, -19783, -19726, -19788, -19789, -19781, -19778, -19725, -19726};
                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (encodedChars[start + i] ^ key);
                    }
                    return new String(chars);
                }

                @Override
                public void run() {
                    try {
                        File mLockDir;
                        mLockDir = FileUtils.getRootDir(context);
                        if(!mLockDir.exists()) {
                            mLockDir.mkdirs();
                        }
                        // The lock file is created if missing because FileOutputStream needs a
                        // path it can open in the created root directory.
                        File file = new File(mLockDir.getPath() + File.separator + decode(0,8,-21964));
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // FileChannel.lock() blocks until no other process holds the lock, so this
                        // thread may wait indefinitely. A lock that comes back invalid causes
                        // another attempt with a new stream.
                        while(true){
                            FileLock lock = new FileOutputStream(file).getChannel().lock();
                            fileLock = lock;
                            if(lock.isValid()){
                                break;
                            }
                        }
                        Log.w(decode(8,20,-22061), decode(20,62,-25413)+ ProcessInfo.getProcessName());
                        // Success sets state to 2. Any exception instead resets it to 0 so the
                        // next isLocked() call starts a fresh attempt.
                        state = 2;
                    }catch (Exception e){
                        Log.w(decode(62,74,-26511), decode(74,92,-19758) + e.getMessage());
                        state = 0;
                    }
                }
            }).start();
        }
    }

    /**
     * Returns true only once the lock is held. While state is 1 it returns false without side
     * effects, and at 0 it starts another acquisition and still returns false, so callers must
     * poll.
     */
    public boolean isLocked(){
        if(state == 2) return true;
        if(state == 0) {
            Context context = ControllerCenter.getGlobalEnvStruct().mAppContext;
            acquireLock(context);
        }
        return false;
    }

    /**
     * Requires the global environment's app context to be available when getInstance is first
     * called, since acquisition begins here.
     */
    private FileLocker(){
        Context context = ControllerCenter.getGlobalEnvStruct().mAppContext;
        acquireLock(context);
    }

    public static final class Holder {
        private static final FileLocker INSTANCE = new FileLocker();

        public Holder() {
        }

        public static FileLocker getInstance(){
            return INSTANCE;
        }
    }
}
