package com.fenrovel.ipc.data;

import android.os.Parcel;

/**
 * A pushed flash content item.
 */
public class FlashContentDataParcelable extends ContentDataParcelable {
    public FlashContentDataParcelable() {
    }

    public FlashContentDataParcelable(String id, String path) {
        super(id, path);
    }

    public FlashContentDataParcelable(Parcel in) {
        super(in);
    }

    @Override
    protected String typeName() {
        return "flash_content";
    }
}
