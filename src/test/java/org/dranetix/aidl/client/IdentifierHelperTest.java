package org.dranetix.aidl.client;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IdentifierHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A service of the test's own: it answers transaction 1 with the id it was sent. */
    public static class IdService extends Binder {
        public String descriptor;
        public final List<String> received = new ArrayList<>();

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            this.descriptor = descriptor; // the token the client asks for, learnt at run time
            // Returning null makes the client use transact, so the call reaches onTransact.
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code != 1) {
                return false;
            }
            // Checks the client wrote the same token it asked for in queryLocalInterface.
            data.enforceInterface(descriptor);
            // Package name, signature digest, then id, in that order.
            received.addAll(Arrays.asList(data.readString(), data.readString(), data.readString()));
            reply.writeNoException();
            reply.writeString("id-for-" + received.get(2));
            return true;
        }
    }

    /** Runs a call off the main thread, as the clients require, while the main looper delivers the binding. */
    public static String offMain(Callable<String> call) throws Exception {
        FutureTask<String> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            // The binding is delivered through the main looper, so it must keep running while the
            // call waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    @Test
    public void withoutVendorServiceNothingIsSupportedAndTheIdIsEmpty() throws Exception {
        IdentifierHelper helper = new IdentifierHelper(null);
        assertFalse(helper.isSupported(app));
        assertEquals("", offMain(() -> helper.getOaid(app, "aid")));
    }

    @Test
    public void sendsPackageDigestAndIdToTheBoundServiceAndReturnsItsReply() throws Exception {
        // A signature so the package digest has input.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        IdentifierHelper helper = new IdentifierHelper(null);
        // This first call finds nothing bound; it only leaves the bind intent to read.
        offMain(() -> helper.getOaid(app, "aid"));
        Intent bound = shadowOf(app).getNextStartedService(); // the intent the code binds
        IdService service = new IdService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bound, bound.getComponent(), service);

        assertEquals("id-for-aid", offMain(() -> helper.getOaid(app, "aid")));
        assertEquals(Arrays.asList(app.getPackageName(), helper.signature, "aid"), service.received);
        // Lowercase hex, two digits a byte, at least 16 bytes.
        assertTrue(helper.signature.matches("([0-9a-f]{2}){16,}"));
    }
}
