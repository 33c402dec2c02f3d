package android.support.v4.media.session;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import java.util.List;

public interface IMediaControllerCallback extends IInterface {
    abstract class a_3 extends Binder implements IMediaControllerCallback {
        private static final String DESCRIPTOR = "android.support.v4.media.session.IMediaControllerCallback";

        public a_3() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This is Binder's INTERFACE_TRANSACTION code. The reply carries the descriptor so
                // the caller can check which interface it reached.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes 1 to 13 must keep the same numbering as the sending side, or calls
                    // reach the wrong method. No reply is written for them.
                    switch (code) {
                        case 1:
                            String str = DESCRIPTOR;
                            // This rejects parcels whose header was written for a different
                            // descriptor.
                            data.enforceInterface(str);
                            // Every nullable object is preceded by an int flag. 0 means null, and
                            // anything else means the object follows.
                            M(data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                            return true;
                        case 2:
                            data.enforceInterface(DESCRIPTOR);
                            b1();
                            return true;
                        case 3:
                            data.enforceInterface(DESCRIPTOR);
                            l4(data.readInt() != 0 ? PlaybackStateCompat.CREATOR.createFromParcel(data) : null);
                            return true;
                        case 4:
                            data.enforceInterface(DESCRIPTOR);
                            c1(data.readInt() != 0 ? MediaMetadataCompat.CREATOR.createFromParcel(data) : null);
                            return true;
                        case 5:
                            data.enforceInterface(DESCRIPTOR);
                            // The list is read in place, with no presence flag before it.
                            t0(data.createTypedArrayList(MediaSessionCompat.QueueItem.CREATOR));
                            return true;
                        case 6:
                            data.enforceInterface(DESCRIPTOR);
                            h3(data.readInt() != 0 ? TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(data) : null);
                            return true;
                        case 7:
                            data.enforceInterface(DESCRIPTOR);
                            x2(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                            return true;
                        case 8:
                            data.enforceInterface(DESCRIPTOR);
                            Z1(data.readInt() != 0 ? ParcelableVolumeInfo.CREATOR.createFromParcel(data) : null);
                            return true;
                        case 9:
                            data.enforceInterface(DESCRIPTOR);
                            onRepeatModeChanged(data.readInt());
                            return true;
                        case 10:
                            data.enforceInterface(DESCRIPTOR);
                            // Booleans arrive as ints, and any nonzero value counts as true.
                            e3(data.readInt() != 0);
                            return true;
                        case 11:
                            data.enforceInterface(DESCRIPTOR);
                            Q2(data.readInt() != 0);
                            return true;
                        case 12:
                            data.enforceInterface(DESCRIPTOR);
                            w1(data.readInt());
                            return true;
                        case 13:
                            data.enforceInterface(DESCRIPTOR);
                            p0();
                            return true;
                        default:
                            // Unknown codes go to Binder's default handling.
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void M(String event, Bundle extras);

    void x2(Bundle extras);

    void e3(boolean enabled);

    void Q2(boolean enabled);

    void c1(MediaMetadataCompat metadata);

    void l4(PlaybackStateCompat state);

    void t0(List queue);

    void h3(CharSequence title);

    void onRepeatModeChanged(int repeatMode);

    void b1();

    void p0();

    void w1(int mode);

    void Z1(ParcelableVolumeInfo info);
}
