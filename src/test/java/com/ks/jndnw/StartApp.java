package com.ks.jndnw;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the launcher activity in Robolectric, follows the activities the app
 * starts (pausing the one below, resuming it when the top one finishes), accepts the first dialog
 * left showing (the consent notice), prints the app's log and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Sends the app's log output to stdout.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        boolean accepted = false;
        // The 20-step cap ends the run if the app keeps starting activities or showing dialogs.
        for (int step = 0; step < 20; step++) {
            if (next != null) {
                Class<? extends Activity> cls;
                try {
                    cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    System.out.println("START: " + next.getComponent().getClassName() + " is not in the build");
                    break;
                }
                System.out.println("START: " + cls.getName());
                // If the top activity finished while starting the next, it is torn down rather
                // than paused.
                if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                    System.out.println("FINISH: " + stack.pop().pause().stop().destroy().get().getClass().getName());
                } else if (!stack.isEmpty()) {
                    stack.peek().pause();
                }
                // setup() runs create, start and resume before the new activity goes on the stack.
                stack.push(Robolectric.buildActivity(cls, next).setup());
            } else if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                // Nothing new started and the top finished: destroy it and resume the one below;
                // an empty stack ends the run.
                System.out.println("FINISH: " + stack.pop().destroy().get().getClass().getName());
                if (stack.isEmpty()) {
                    break;
                }
                stack.peek().resume();
            } else if (step > 0 && !accepted && accept(ShadowDialog.getLatestDialog())) {
                accepted = true;
            } else if (step > 0) {
                break;
            }
            // Three seconds let delayed posts such as timers and splash screens run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            next = shadowOf(app).getNextStartedActivity();
        }
        if (stack.isEmpty()) {
            return;
        }
        View decor = stack.peek().get().getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size; a decor of width or height 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Centers the dialog on the screen: a 1080-wide screen and an 800-wide dialog give an
            // offset of 140.
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN: target/screen.png");
    }

    /** Once nothing else starts, the player accepts the dialog that shows: its last button. */
    private static boolean accept(Dialog dialog) {
        Button button = dialog != null && dialog.isShowing() ? lastButton(dialog.getWindow().getDecorView()) : null;
        if (button == null) {
            return false;
        }
        System.out.println("ACCEPT: " + button.getText());
        return button.performClick();
    }

    private static Button lastButton(View view) {
        // Children are walked last to first so the last visible button in tree order is found
        // first; a non-group starts at -1 and skips the loop.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            Button button = lastButton(((ViewGroup) view).getChildAt(i));
            if (button != null) {
                return button;
            }
        }
        // The view itself is checked only after its children.
        return view instanceof Button && view.getVisibility() == View.VISIBLE ? (Button) view : null;
    }
}
