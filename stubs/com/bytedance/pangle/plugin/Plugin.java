/*
 * Stand-in for the plug-in framework's record of one plug-in (the framework core is outside this
 * project); the framework's loader sets the class loader when it loads the plug-in.
 */
package com.bytedance.pangle.plugin;

public class Plugin {
    public ClassLoader mClassLoader;
}
