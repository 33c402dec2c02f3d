// Stand-in for androidx.media's android.support.v4.media.session.PlaybackStateCompat (not served here).
package android.support.v4.media.session;

import android.os.Parcel;
import android.os.Parcelable;

/** A playback state: only the state and position are kept. */
public final class PlaybackStateCompat implements Parcelable {
    private final int state;
    private final long position;

    PlaybackStateCompat(Parcel in) {
        state = in.readInt();
        position = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeLong(position);
    }

    public static final Creator<PlaybackStateCompat> CREATOR = new Creator<PlaybackStateCompat>() {
        @Override
        public PlaybackStateCompat createFromParcel(Parcel in) {
            return new PlaybackStateCompat(in);
        }

        @Override
        public PlaybackStateCompat[] newArray(int size) {
            return new PlaybackStateCompat[size];
        }
    };
}
