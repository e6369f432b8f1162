package app.remote.id;

import android.os.IBinder;

import org.dranetix.aidl.IIdentifierService;

/**
 * The identifier service's binder contract under the name RemoteIdClient uses; it is
 * IIdentifierService's, and its Proxy is IIdentifierService's Proxy2.
 */
public interface IRemoteId extends IIdentifierService {
    abstract class Stub extends IIdentifierService.Stub implements IRemoteId {
        /**
         * Only the constructor is added here; every call goes through Proxy2, inherited unchanged.
         */
        public static class Proxy extends IIdentifierService.Stub.Proxy2 implements IRemoteId {
            public Proxy(IBinder iBinder) {
                super(iBinder);
            }
        }
    }
}
