package android.support.v4.media.session;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IMediaSession extends IInterface {
    abstract class a_2 extends Binder implements IMediaSession {

        /**
         * The proxy only holds the remote binder.
         */
        private static class a_3 implements IMediaSession {
            private IBinder a;
            a_3(IBinder remote) {
                this.a = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.a;
            }
        }
        /**
         * Null in gives null out. A binder owned by this process is returned as its own object.
         * Any other binder is wrapped in a proxy.
         */
        public static IMediaSession z(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("android.support.v4.media.session.IMediaSession");
            return (iin == null || !(iin instanceof IMediaSession))
                    ? new a_3(obj)
                    : (IMediaSession) iin;
        }
    }
}
