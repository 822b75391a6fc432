package com.selrorix.common.lib.intf;

import android.os.Parcel;
import android.os.Parcelable;

import app.wallpaper.FlashContentType;
import app.wallpaper.LogOwner;
import app.wallpaper.LoggerFactory;

/**
 * Data passed between the wallpaper and its clients. It is written with its content type's name
 * first, which tells the reading side's CREATOR which class reads the rest.
 */
public interface ISelrorixDataParcelable extends Parcelable {
    Parcelable.Creator<ISelrorixDataParcelable> CREATOR = new TypeNameCreator();

    /**
     * Creator that chooses the concrete parcelable class from a type name written ahead of the
     * payload, and loads that class by reflection through its class name.
     */
    final class TypeNameCreator implements Parcelable.Creator<ISelrorixDataParcelable> {
        /**
         * Set by the last readFromParcel call. createArray uses it to pick the element class, so
         * arrays follow whatever type was read most recently.
         */
        private String type;

        /**
         * The leading string decides which class reads the rest of the Parcel. An unknown type or any
         * reflection failure is logged and yields null.
         */
        public ISelrorixDataParcelable readFromParcel(Parcel in) {
            type = in.readString();
            try {
                switch(FlashContentType.fromName(type)) {
                    case panel: {
                        return (ISelrorixDataParcelable) Class.forName("com.fenrovel.ipc.data.PanelDataParcelable").getConstructor(Parcel.class).newInstance(in);
                    }
                    case flash_content: {
                        return (ISelrorixDataParcelable) Class.forName("com.fenrovel.ipc.data.FlashContentDataParcelable").getConstructor(Parcel.class).newInstance(in);
                    }
                    case wallpaper_recommended: {
                        return (ISelrorixDataParcelable) Class.forName("com.fenrovel.ipc.data.WallpaperRecommendedContentDataParcelable").getConstructor(Parcel.class).newInstance(in);
                    }
                }
                return null;
            } catch (Exception e) {
                LoggerFactory.getLogger(ISelrorixDataParcelable.class).error(LogOwner.liujianghui, e);
                return null;
            }
        }

        /**
         * Fills every slot with a no-arg instance of the last-read type. If the type matches no case,
         * all slots stay null. A failure partway leaves the remaining slots null.
         */
        public ISelrorixDataParcelable[] createArray(int size) {
            ISelrorixDataParcelable[] _array = new ISelrorixDataParcelable[size];
            try {
                switch(FlashContentType.fromName(type)) {
                    case panel: {
                        for (int i = 0; i < size; i++) {
                            _array[i] = (ISelrorixDataParcelable) Class.forName("com.fenrovel.ipc.data.PanelDataParcelable").newInstance();
                        }
                        break;
                    }
                    case flash_content: {
                        for (int i = 0; i < size; i++) {
                            _array[i] = (ISelrorixDataParcelable) Class.forName("com.fenrovel.ipc.data.FlashContentDataParcelable").newInstance();
                        }
                        break;
                    }
                    case wallpaper_recommended: {
                        for (int i = 0; i < size; i++) {
                            _array[i] = (ISelrorixDataParcelable) Class.forName("com.fenrovel.ipc.data.WallpaperRecommendedContentDataParcelable").newInstance();
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                LoggerFactory.getLogger(ISelrorixDataParcelable.class).error(LogOwner.liujianghui, e);
            }
            return _array;
        }

        @Override
        public ISelrorixDataParcelable createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public ISelrorixDataParcelable[] newArray(int size) {
            return createArray(size);
        }
    }
}
