package com.selrorix.common.lib.intf;

import android.os.Parcelable;

/**
 * Data passed between the wallpaper and its clients. It is written with its content type's name
 * first, which tells the reading side's CREATOR which class reads the rest.
 */
public interface ISelrorixDataParcelable extends Parcelable {
    Parcelable.Creator<ISelrorixDataParcelable> CREATOR = new ISelrorixDataParcelable$1();
}
