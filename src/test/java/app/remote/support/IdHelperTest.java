package app.remote.support;

import android.app.Application;
import android.content.ContentResolver;
import android.provider.Settings;

import app.settings.SettingsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IdHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void idsOfTypes0To2ComeFromTheDeviceSettings() {
        // Clears static values and observers left by other tests, so the ids come from the
        // settings below.
        SettingsBridge.primaryValue = SettingsBridge.secondaryValue = SettingsBridge.tertiaryValue = null;
        SettingsBridge.globalObserver = SettingsBridge.userObserver = SettingsBridge.hostObserver = null;
        ContentResolver resolver = app.getContentResolver();
        Settings.Global.putString(resolver, "vendor_id_0", "id-0");
        // Types 1 and 2 are per package: the setting's name ends with the package name.
        Settings.Global.putString(resolver, "vendor_id_1_" + app.getPackageName(), "id-1");
        Settings.Global.putString(resolver, "vendor_id_2_" + app.getPackageName(), "id-2");

        assertEquals("id-0", IdHelper.getIdType0(app));
        assertEquals("id-1", IdHelper.getIdType1(app));
        assertEquals("id-2", IdHelper.getIdType2(app));
    }
}
