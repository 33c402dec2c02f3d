/*
 * Receives media controller callbacks delivered over Binder. The Stub registers itself under its
 * descriptor, then onTransact maps each incoming transaction code to one abstract callback method,
 * reading that method's arguments from the Parcel in a fixed order. Each nullable parcelable
 * argument is preceded by an int flag: zero means null, and any other value means the object
 * follows. No reply data is written for callback codes, and codes the switch does not know go to
 * Binder's default handling. Subclasses supply the callback bodies.
 */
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
    /**
     * Receiving side of the interface: a subclass implements the callbacks and is handed out as
     * its own Binder.
     */
    abstract class Stub extends Binder implements IMediaControllerCallback {
        /**
         * Interface token that every incoming request is checked against by enforceInterface, and
         * that is returned for INTERFACE_TRANSACTION, so the sending side must write the same
         * string.
         */
        private static final String DESCRIPTOR = "android.support.v4.media.session.IMediaControllerCallback";

        public Stub() {
            // Registers this object as the local implementation for DESCRIPTOR, so a
            // queryLocalInterface lookup in the same process returns it directly instead of going
            // through a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor, so callers can
                // check which interface this Binder implements.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    switch (code) {
                        case 1:
                            // Each case checks the interface token first, and a mismatch throws
                            // SecurityException before any argument is read.
                            data.enforceInterface(DESCRIPTOR);
                            // Reads the event name, then a presence flag for the extras: flag 0
                            // gives null, and any other value parses a Bundle from the bytes that
                            // follow, so the order must match what the sender wrote.
                            onEvent(data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                            return true;
                        case 2:
                            data.enforceInterface(DESCRIPTOR);
                            onSessionDestroyed();
                            return true;
                        case 3:
                            data.enforceInterface(DESCRIPTOR);
                            onPlaybackStateChanged(data.readInt() != 0 ? PlaybackStateCompat.CREATOR.createFromParcel(data) : null);
                            return true;
                        case 4:
                            data.enforceInterface(DESCRIPTOR);
                            onMetadataChanged(data.readInt() != 0 ? MediaMetadataCompat.CREATOR.createFromParcel(data) : null);
                            return true;
                        case 5:
                            data.enforceInterface(DESCRIPTOR);
                            // The queue has no separate flag, because createTypedArrayList itself
                            // returns null when the sender wrote a null list.
                            onQueueChanged(data.createTypedArrayList(MediaSessionCompat.QueueItem.CREATOR));
                            return true;
                        case 6:
                            data.enforceInterface(DESCRIPTOR);
                            onQueueTitleChanged(data.readInt() != 0 ? TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(data) : null);
                            return true;
                        case 7:
                            data.enforceInterface(DESCRIPTOR);
                            onExtrasChanged(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                            return true;
                        case 8:
                            data.enforceInterface(DESCRIPTOR);
                            onVolumeInfoChanged(data.readInt() != 0 ? ParcelableVolumeInfo.CREATOR.createFromParcel(data) : null);
                            return true;
                        case 9:
                            data.enforceInterface(DESCRIPTOR);
                            // The repeat mode arrives as a plain int with no flag and is passed on
                            // without a range check.
                            onRepeatModeChanged(data.readInt());
                            return true;
                        case 10:
                            data.enforceInterface(DESCRIPTOR);
                            // Code 10 carries a boolean encoded as an int, where any nonzero value
                            // is true, while code 12 carries the shuffle mode as a raw int.
                            onShuffleModeChangedRemoved(data.readInt() != 0);
                            return true;
                        case 11:
                            data.enforceInterface(DESCRIPTOR);
                            onCaptioningEnabledChanged(data.readInt() != 0);
                            return true;
                        case 12:
                            data.enforceInterface(DESCRIPTOR);
                            onShuffleModeChanged(data.readInt());
                            return true;
                        case 13:
                            data.enforceInterface(DESCRIPTOR);
                            onSessionReady();
                            return true;
                        default:
                            // Unknown codes go to Binder's default handling, which returns false
                            // for codes it does not recognise.
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so it returns itself.
            return this;
        }
    }

    void onEvent(String event, Bundle extras);

    void onExtrasChanged(Bundle extras);

    void onShuffleModeChangedRemoved(boolean enabled);

    void onCaptioningEnabledChanged(boolean enabled);

    void onMetadataChanged(MediaMetadataCompat metadata);

    void onPlaybackStateChanged(PlaybackStateCompat state);

    void onQueueChanged(List queue);

    void onQueueTitleChanged(CharSequence title);

    void onRepeatModeChanged(int repeatMode);

    void onSessionDestroyed();

    void onSessionReady();

    void onShuffleModeChanged(int mode);

    void onVolumeInfoChanged(ParcelableVolumeInfo info);
}
