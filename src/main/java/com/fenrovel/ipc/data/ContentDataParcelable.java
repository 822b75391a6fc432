package com.fenrovel.ipc.data;

import android.os.Parcel;

import com.selrorix.common.lib.intf.ISelrorixDataParcelable;

/**
 * One content item across IPC: its id and resource path, after its type's name.
 */
public abstract class ContentDataParcelable implements ISelrorixDataParcelable {
    private String id;
    private String path;

    protected ContentDataParcelable() {
    }

    protected ContentDataParcelable(String id, String path) {
        this.id = id;
        this.path = path;
    }

    /**
     * Reads what follows the type name.
     */
    protected ContentDataParcelable(Parcel in) {
        id = in.readString();
        path = in.readString();
    }

    protected abstract String typeName();

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(typeName());
        dest.writeString(id);
        dest.writeString(path);
    }
}
