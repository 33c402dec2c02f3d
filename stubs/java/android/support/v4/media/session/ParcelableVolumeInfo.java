// Stand-in for androidx.media's android.support.v4.media.session.ParcelableVolumeInfo (not served here).
package android.support.v4.media.session;

import android.os.Parcel;
import android.os.Parcelable;

/** A session's volume: type, stream, control, maximum and current volume. */
public class ParcelableVolumeInfo implements Parcelable {
    public int volumeType;
    public int audioStream;
    public int controlType;
    public int maxVolume;
    public int currentVolume;

    ParcelableVolumeInfo(Parcel in) {
        volumeType = in.readInt();
        controlType = in.readInt();
        maxVolume = in.readInt();
        currentVolume = in.readInt();
        audioStream = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(volumeType);
        dest.writeInt(controlType);
        dest.writeInt(maxVolume);
        dest.writeInt(currentVolume);
        dest.writeInt(audioStream);
    }

    public static final Creator<ParcelableVolumeInfo> CREATOR = new Creator<ParcelableVolumeInfo>() {
        @Override
        public ParcelableVolumeInfo createFromParcel(Parcel in) {
            return new ParcelableVolumeInfo(in);
        }

        @Override
        public ParcelableVolumeInfo[] newArray(int size) {
            return new ParcelableVolumeInfo[size];
        }
    };
}
