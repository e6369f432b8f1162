package hc.sdl.ads;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class WindowProbesTest {
    @Test
    public void probesFindNoVendorFeatureOnThisHost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's host has no vendor window feature, so every probe must give its absent
        // value: a height of 0 and false.
        assertEquals(0, NavigationBarHelper.getNavigationBarHeight(activity));
        assertFalse(WindowFlags.isFeatureEnabled(activity));
        assertFalse(ReflectionProbe.isFeatureEnabled(activity));
    }
}
