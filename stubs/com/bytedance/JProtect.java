// Stand-in for the marker annotation of an outside code-protection tool; it marks methods and
// does nothing else.
package com.bytedance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface JProtect {
}
