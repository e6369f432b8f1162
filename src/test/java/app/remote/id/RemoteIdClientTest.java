package app.remote.id;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;

import org.dranetix.aidl.client.IdentifierHelperTest.IdService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.dranetix.aidl.client.IdentifierHelperTest.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteIdClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutVendorServiceTheTokenIsEmpty() throws Exception {
        // No service answers the bind, so the token comes back empty.
        assertEquals("", offMain(() -> new RemoteIdClient().getToken(app, "client")));
    }

    @Test
    public void sendsPackageDigestAndIdToTheBoundServiceAndReturnsItsReply() throws Exception {
        // A known signing certificate, so the digest has something to hash.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        RemoteIdClient client = new RemoteIdClient();
        // This call only makes the code bind; its result is ignored, and the intent is read next.
        offMain(() -> client.getToken(app, "client"));
        Intent bound = shadowOf(app).getNextStartedService(); // the intent the code binds
        IdService service = new IdService();
        // From here, binding that intent yields the fake service, so the second call gets its
        // reply.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bound, bound.getComponent(), service);

        assertEquals("id-for-client", offMain(() -> client.getToken(app, "client")));
        // The service gets the package name, the signature digest and the client id, in that
        // order.
        assertEquals(Arrays.asList(app.getPackageName(), client.signatureHash, "client"), service.received);
        // Lowercase hex of at least 16 bytes, even from a 3-byte certificate.
        assertTrue(client.signatureHash.matches("([0-9a-f]{2}){16,}"));
    }
}
