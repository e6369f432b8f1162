/*
 * Loads a class by a decoded name through the context's class loader and looks up a public method
 * on it that takes one int. It calls that method with 32, passing the Class object as the
 * receiver, which invoke ignores for a static method. The feature counts as enabled only when the
 * call returns Boolean true. Any failure along the way is caught and gives false, whether a
 * missing class or method, a call that cannot be made, or a wrong return type.
 */
package hc.sdl.ads;

import android.content.Context;

import java.lang.reflect.Method;

public class ReflectionProbe {
    /**
     * Holds the same value, 0x20, as the argument isFeatureEnabled passes, though that method uses
     * the literal 32 instead.
     */
    public static final int PROBE_VALUE = 0x20;

    public static boolean isFeatureEnabled(Context paramContext) {
        boolean bool = false;
        try {
            ClassLoader localClassLoader = paramContext.getClassLoader();
            String str = decodeString(0, 22, 9465);
            Class localClass = localClassLoader.loadClass(str);
            Method localMethod = localClass.getMethod(decodeString(22, 38, 9062), new Class[]{Integer.TYPE});
            Object localObject2 = Integer.valueOf(32);
            Object[] arrayOfObject = new Object[]{localObject2};
            Object localObject = localMethod.invoke(localClass, arrayOfObject);
            // A null result throws NullPointerException on unboxing, and a non-Boolean result
            // throws ClassCastException; both land in the catches and return false.
            if (((Boolean) localObject).booleanValue()) {
                bool = true;
            }
        } catch (ClassNotFoundException localClassNotFoundException) {

        } catch (NoSuchMethodException localNoSuchMethodException) {

        } catch (Exception localException) {
        } catch (Throwable localThrowable) {

        }

        return bool ;
    }


    /**
     * Slice 0–22 holds the class name and slice 22–38 the method name.
     */
    private static short[] encodedChars = {9368, 9367, 9373, 9355, 9366, 9360, 9373, 9431, 9356, 9357, 9360, 9365, 9431, 
    		9407, 9357, 9407, 9372, 9368, 9357, 9356, 9355, 9372, 8975, 8981, 8992, 8963, 8967, 8978, 8979, 8980, 8963, 
    		9013, 8979, 8982, 8982, 8969, 8980, 8978};
    
    // XOR-decodes the slice [paramInt1, paramInt2) of encodedChars with the given key
    private static String decodeString(int paramInt1, int paramInt2, int paramInt3) {
        char[] arrayOfChar = new char[paramInt2 - paramInt1];
        for (int i = 0;; i++) {
            if (i >= paramInt2 - paramInt1) {
                return new String(arrayOfChar);
            }
            arrayOfChar[i] = (char) (paramInt3 ^ encodedChars[(paramInt1 + i)]);
        }
    }
    
}
