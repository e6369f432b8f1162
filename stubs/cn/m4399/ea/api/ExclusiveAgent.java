// Stand-in for an outside game-hub SDK's entry point, which opens the hub's own screens. The hub
// is a service this build does not have: opening it only logs that it is not there.
package cn.m4399.ea.api;

import android.app.Activity;
import android.util.Log;

public class ExclusiveAgent {
    public static void openGameHub(Activity activity) {
        // Only logs; the real SDK opens the hub.
        Log.i("ExclusiveAgent", "openGameHub: no game hub in this build");
    }
}
