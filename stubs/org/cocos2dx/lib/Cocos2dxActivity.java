// Stand-in for the Cocos2d-x engine's game activity (a game engine outside this app, not rebuilt):
// a plain Activity with no game view. There is no GL thread, so runOnGLThread runs the task on the
// UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
