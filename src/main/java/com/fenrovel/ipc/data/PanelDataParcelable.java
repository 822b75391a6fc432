package com.fenrovel.ipc.data;

import android.os.Parcel;

/**
 * A panel content item.
 */
public class PanelDataParcelable extends ContentDataParcelable {
    public PanelDataParcelable() {
    }

    public PanelDataParcelable(String id, String path) {
        super(id, path);
    }

    public PanelDataParcelable(Parcel in) {
        super(in);
    }

    @Override
    protected String typeName() {
        return "panel";
    }
}
