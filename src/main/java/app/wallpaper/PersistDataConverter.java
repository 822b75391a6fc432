/*
 * Converts an action map to bytes through an Android Parcel and back, returning each Parcel to the
 * pool in finally even when writing or reading throws.
 */
package app.wallpaper;

import android.os.Parcel;

import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

/**
 * Turns an action map into persisted data and back; null stays null.
 */
public final class PersistDataConverter {
    private PersistDataConverter() {
    }

    public static PersistData toPersistData(IActionMap map) {
        if (map == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            map.writeToParcel(parcel, 0);
            return new PersistData(parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    public static IActionMap toActionMap(PersistData data) {
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data.getBytes(), 0, data.getBytes().length);
            // Unmarshalling leaves the read position at the end, so it must go back to 0 before
            // the creator reads.
            parcel.setDataPosition(0);
            IAction action = IAction.CREATOR.createFromParcel(parcel);
            // The creator may build any IAction; anything that is not a map comes back as null.
            return action instanceof IActionMap ? (IActionMap) action : null;
        } finally {
            parcel.recycle();
        }
    }
}
