package com.bytedance.pangle.service.binding;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bytedance.pangle.PluginCallback;
import com.bytedance.pangle.plugin.PluginManager;
import com.bytedance.pangle.service.PluginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginServiceManagerTest {
    /**
     * The manager creates the service instance itself, so the service can only report back through
     * static state.
     */
    static final List<String> events = new ArrayList<>();
    static final IBinder BINDER = new Binder();

    /** The plug-in's service, loaded through the plug-in's class loader. */
    public static class EchoService extends PluginService {
        @Override
        public void onCreate() {
            // Records whether the plug-in reference was already set when onCreate ran; the test
            // expects "create true".
            events.add("create " + (mPlugin != null));
        }

        @Override
        public void onStartCommand(Intent intent, int flags, int startId) {
            events.add("start");
        }

        @Override
        public IBinder onBind(Intent intent) {
            events.add("bind");
            return BINDER;
        }

        @Override
        public void onUnbind(Intent intent) {
            events.add("unbind " + intent.getAction());
        }

        @Override
        public void onDestroy() {
            events.add("destroy");
        }
    }

    /**
     * Bindings are told apart by getId, so two clients with the same id count as one.
     */
    static final class Client implements PluginCallback {
        final long id;
        final List<IBinder> connected = new ArrayList<>();

        Client(long id) {
            this.id = id;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            assertEquals(EchoService.class.getName(), name.getClassName());
            connected.add(service);
        }
    }

    @Test
    public void startsBindsUnbindsAndStopsAPluginService() throws Exception {
        events.clear();
        List<String> loaded = new ArrayList<>();
        // Wraps the plug-in's loader to record that the service class is loaded through it.
        PluginManager.getInstance().getPlugin("com.x.plugin").mClassLoader = new ClassLoader(getClass().getClassLoader()) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                loaded.add(name);
                return super.loadClass(name);
            }
        };
        PluginServiceManager manager = PluginServiceManager.getInstance();
        // The manager is its own binder.
        assertSame(manager, manager.asBinder());
        Intent intent = new Intent("first").setClassName("com.x.plugin", EchoService.class.getName());

        assertEquals(intent.getComponent(), manager.startService(intent, "com.x.plugin"));
        // A single load: the binds reuse the started instance.
        assertEquals(List.of(EchoService.class.getName()), loaded);
        Client one = new Client(1);
        Client sameId = new Client(1);
        Client two = new Client(2);
        assertTrue(manager.bindService(intent, one, 0, "com.x.plugin"));
        // Same id as client one: bind still returns true, but no second connection callback is
        // made.
        assertTrue(manager.bindService(intent, sameId, 0, "com.x.plugin"));
        assertTrue(manager.bindService(new Intent(intent).setAction("second"), two, 0, "com.x.plugin"));
        assertEquals(List.of(BINDER), one.connected);
        assertEquals(List.of(), sameId.connected);
        // onBind ran once even for the second action; the second client gets the same binder.
        assertEquals(List.of(BINDER), two.connected);

        // Stop is held back while clients are bound; the last unbind then destroys the service.
        assertTrue(manager.stopService(intent, "com.x.plugin"));
        // Unbinding id 1 leaves client two bound, so the service sees nothing yet.
        manager.unbindService(sameId);
        assertEquals(List.of("create true", "start", "bind"), events);
        // The last unbind calls onUnbind with that binding's intent, then onDestroy because a stop
        // was already requested.
        manager.unbindService(two);
        assertEquals(List.of("create true", "start", "bind", "unbind second", "destroy"), events);
        // The service is already gone, so there is nothing left to stop.
        assertFalse(manager.stopComponent(intent.getComponent()));
    }
}
