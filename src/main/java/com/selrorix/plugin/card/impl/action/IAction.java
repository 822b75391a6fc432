package com.selrorix.plugin.card.impl.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One value passed between the host, the render engine and plugins. Every kind writes a type tag
 * first, so CREATOR rebuilds the right kind from a Parcel.
 */
public interface IAction extends Parcelable {
    Parcelable.Creator<IAction> CREATOR = new Parcelable.Creator<IAction>() {
        @Override
        public IAction createFromParcel(Parcel in) {
            return ActionCreator.read(in);
        }

        @Override
        public IAction[] newArray(int size) {
            return new IAction[size];
        }
    };

    String getStringValue();
}
