// Stand-in for the Cocos2d-x engine's game activity (a game engine outside this app, not rebuilt):
// a plain Activity whose content is its game view, a plain black view where the engine would draw
// (no game is drawn). There is no GL thread, so runOnGLThread runs the task on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View gameView = new View(this);
        gameView.setBackgroundColor(Color.BLACK);
        setContentView(gameView);
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
