/*
 * Turns a raw IBinder into an IMediaSession: a local implementation found in the same process is
 * returned as it is, and any other binder is wrapped in a Proxy that only exposes asBinder.
 */
package android.support.v4.media.session;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IMediaSession extends IInterface {
    abstract class Stub extends Binder implements IMediaSession {

        private static class Proxy implements IMediaSession {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
        }
        public static IMediaSession asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A null result means no local implementation is registered under this descriptor, as
            // with a binder from another process.
            IInterface iin = obj.queryLocalInterface("android.support.v4.media.session.IMediaSession");
            return (iin == null || !(iin instanceof IMediaSession))
                    ? new Proxy(obj)
                    : (IMediaSession) iin;
        }
    }
}
