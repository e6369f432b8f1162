// Stand-in for the Cocos2d-x engine's JavaScript bridge (a game engine outside this app, not
// rebuilt): there is no script engine, so evalString runs nothing; it keeps the script it is given
// in scripts, logs it and answers 0.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new ArrayList<>();

    public static int evalString(String value) {
        scripts.add(value);
        Log.i("Cocos2dxJavascriptJavaBridge", value);
        return 0;
    }
}
