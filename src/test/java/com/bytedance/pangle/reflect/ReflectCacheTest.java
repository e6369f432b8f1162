package com.bytedance.pangle.reflect;

import com.bytedance.pangle.reflect.direct.DirectReflect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ReflectCacheTest {
    /**
     * Members are private so every lookup must make them accessible; Base's members are declared
     * only on the superclass, so finding them through Child needs a search up the hierarchy.
     */
    static class Base {
        private int secret = 7;

        private String hidden(String suffix) {
            return "base" + suffix;
        }
    }

    static class Child extends Base {
        private final String name;

        private Child(String name) {
            this.name = name;
        }

        private String own() {
            return name;
        }
    }

    @Test
    public void findsAndCachesMembersIncludingInheritedOnes() throws Exception {
        Method method = ReflectCache.findMethod(Child.class, "hidden", String.class);
        assertEquals("base!", method.invoke(new Child("c"), "!"));
        // assertSame, not assertEquals: a repeated lookup must return the cached object, not an
        // equal fresh one.
        assertSame(method, ReflectCache.findMethod(Child.class, "hidden", String.class));

        Constructor constructor = ReflectCache.findConstructor(Child.class, String.class);
        Child child = (Child) constructor.newInstance("made");
        assertEquals("made", child.name);
        assertSame(constructor, ReflectCache.findConstructor(Child.class, String.class));

        Field field = ReflectCache.findField(Child.class, "secret");
        assertEquals(7, field.get(child));
        assertSame(field, ReflectCache.findField(Child.class, "secret"));

        // A miss returns null rather than throwing.
        assertNull(ReflectCache.findMethod(Child.class, "absent"));
        assertNull(ReflectCache.findField(Child.class, "absent"));
        // Child only has a String constructor, so an int lookup misses.
        assertNull(ReflectCache.findConstructor(Child.class, int.class));
    }

    @Test
    public void directReflectFallsBackToTheCache() throws Exception {
        // own and name are declared on Child itself, so the direct lookup finds them without the
        // cache.
        Child child = (Child) DirectReflect.findConstructor(Child.class, String.class).newInstance("direct");
        assertEquals("direct", DirectReflect.findMethod(Child.class, "own").invoke(child));
        assertEquals("direct", DirectReflect.findField(Child.class, "name").get(child));
        // Declared in the superclass: the direct lookup misses and the cache's search finds it.
        assertEquals("base?", DirectReflect.findMethod(Child.class, "hidden", String.class).invoke(child, "?"));
        assertEquals(7, DirectReflect.findField(Child.class, "secret").get(child));
        assertNull(DirectReflect.findMethod(Child.class, "absent"));
    }
}
