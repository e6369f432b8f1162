/*
 * Holds two reflection helpers. isFeatureEnabled loads a class by a decoded name and calls its
 * static method taking a String and an int, passing a decoded key and 0; it reports true only when
 * the result is 1. applyWindowFlag looks up a decoded method on Window that takes an int and calls
 * it with 768 on the given window. Failures never reach the caller: the first helper returns
 * false, and the second logs a decoded message.
 */
package hc.sdl.ads;

import android.content.Context;
import android.util.Log;
import android.view.Window;

import java.lang.reflect.Method;

public class WindowFlags {
    public static final int FLAG_HIGH = 0x400;
    public static final int FLAG_LOW = 0x100;
    public static final int FLAG_MID = 0x200;

    public static boolean isFeatureEnabled(Context paramContext) {
        boolean bool = false;
        try {
            String classNameA = decodeString(41, 68, 3915);
            String methodNameA = decodeString(68, 74, 4689);
            String keyB = decodeString(74, 87, 3555);
            ClassLoader localClassLoader = paramContext.getClassLoader();
            Class localClass = localClassLoader.loadClass(classNameA);
            Method localMethod = localClass.getMethod(methodNameA, new Class[]{String.class, Integer.TYPE});
            // The int argument passed with the key is 0; only a result of exactly 1 turns the
            // feature on, and any other number leaves it off.
            Object[] arrayOfObject = new Object[]{keyB, Integer.valueOf(0)};
            Object localObject = localMethod.invoke(localClass, arrayOfObject);
            // A null or non-Integer result throws inside the try and ends as false.
            if (((Integer) localObject).intValue() == 1) {
                bool = true;
            }
        } catch (Exception localException) {
            // Only Exception subclasses print a stack trace; Errors are caught by the Throwable
            // clause and dropped without output.
            localException.printStackTrace();
        } catch (Throwable localThrowable) {
        }
        return bool;
    }

    public static void applyWindowFlag(Window paramWindow) {
        try {
            Method localMethod = Window.class.getMethod(decodeString(0, 13, 4353), new Class[]{Integer.TYPE});
            // 768 is 0x300, the FLAG_LOW (0x100) and FLAG_MID (0x200) bits combined.
            Object[] arrayOfObject = new Object[]{Integer.valueOf(768)};
            localMethod.invoke(paramWindow, arrayOfObject);
        } catch (Exception localException) {
            // Uses a decoded tag from slice 13–17 and a decoded message from slice 17–41, so a
            // failed lookup or invoke is only logged.
            Log.e(decodeString(13, 17, 1085), decodeString(17, 41, 439));
        }
    }

    /**
     * Slices are 0–13 for the Window method name, 13–17 for the log tag, 17–41 for the log
     * message, 41–68 for the class name, 68–74 for its method name and 74–87 for the key argument.
     */
    private static short[] encodedChars = {4448, 4453, 4453, 4420, 4473, 4469, 4467, 4448, 4423, 4461, 4448,
            4454, 4466, 1097, 1112, 1102, 1097, 470, 467, 467, 498, 463, 451, 453, 470, 497, 475,
            470, 464, 452, 407, 473, 472, 451, 407, 465, 472, 450, 473, 467, 409, 3882, 3877,
            3887, 3897, 3876, 3874, 3887, 3941, 3876, 3896, 3941, 3864, 3890, 3896, 3903, 3886,
            3878, 3867, 3897, 3876, 3899, 3886, 3897, 3903, 3874, 3886, 3896, 4662, 4660, 4645,
            4632, 4671, 4645, 3473, 3468, 3533, 3470, 3466, 3478, 3466, 3533, 3469, 3468, 3479, 3456, 3467};

    // XOR-decodes the slice [startIndex, endIndex) of encodedChars with the given key
    private static String decodeString(int startIndex, int endIndex, int decryptionKey) {
        char[] testDecryptedCharacters = new char[endIndex - startIndex];
        int i = 0;
        for (;;) {
            int cycleTracker = i;
            if (cycleTracker >= endIndex - startIndex) {
                return new String(testDecryptedCharacters);
            }
            // Each character is the slice entry XORed with decryptionKey and narrowed to char.
            testDecryptedCharacters[cycleTracker] = ((char) (decryptionKey ^ encodedChars[(startIndex + cycleTracker)]));
            i = i + 1;
        }
    }
}
