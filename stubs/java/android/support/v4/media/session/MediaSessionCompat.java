// Stand-in for androidx.media's android.support.v4.media.session.MediaSessionCompat (not served here).
package android.support.v4.media.session;

import android.os.Parcel;
import android.os.Parcelable;

/** Only the queue item type, which the session callbacks unparcel. */
public class MediaSessionCompat {
    /** A queue entry: only its queue id is kept. */
    public static final class QueueItem implements Parcelable {
        private final long id;

        QueueItem(Parcel in) {
            id = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
        }

        public static final Creator<QueueItem> CREATOR = new Creator<QueueItem>() {
            @Override
            public QueueItem createFromParcel(Parcel in) {
                return new QueueItem(in);
            }

            @Override
            public QueueItem[] newArray(int size) {
                return new QueueItem[size];
            }
        };
    }
}
