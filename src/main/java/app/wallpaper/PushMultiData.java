/*
 * Parcelable snapshot of a count and an optional latest item. writeToParcel writes the count, then
 * a 1 or 0 presence flag, then the item's own data only when the item exists. CREATOR reads the
 * same fields in the same order, so the two methods must change together.
 */
package app.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrorix.common.lib.intf.ISelrorixDataParcelable;

/**
 * A look at the pushed content of one type: how many items there are and the latest one.
 */
public class PushMultiData implements Parcelable {
    private final int count;
    private final ISelrorixDataParcelable latest;

    public PushMultiData(int count, ISelrorixDataParcelable latest) {
        this.count = count;
        this.latest = latest;
    }

    public int getCount() {
        return count;
    }

    public ISelrorixDataParcelable getLatest() {
        return latest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        // A null latest item writes nothing after its flag, so the reader needs the flag to know
        // whether item data follows.
        dest.writeInt(latest != null ? 1 : 0);
        if (latest != null) {
            latest.writeToParcel(dest, flags);
        }
    }

    public static final Parcelable.Creator<PushMultiData> CREATOR = new Parcelable.Creator<PushMultiData>() {
        @Override
        public PushMultiData createFromParcel(Parcel in) {
            int count = in.readInt();
            // The item is rebuilt through ISelrorixDataParcelable.CREATOR, which must read back
            // whatever the concrete item's writeToParcel wrote.
            return new PushMultiData(count, in.readInt() != 0 ? ISelrorixDataParcelable.CREATOR.createFromParcel(in) : null);
        }

        @Override
        public PushMultiData[] newArray(int size) {
            return new PushMultiData[size];
        }
    };
}
