package com.dianping.lite.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveCreator;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFormat;
import com.dianping.archive.ArchiveReader;
import com.dianping.model.BasicModel;

/**
 * What the server makes of text the user copied: the link it stands for, if any, with a title.
 */
public class ClipboardConfig extends BasicModel {
    public static final int TYPE = ArchiveFormat.hash16("ClipboardConfig");
    private static final int URL = ArchiveFormat.hash16("Url");
    private static final int TITLE = ArchiveFormat.hash16("Title");

    public static final ArchiveCreator<ClipboardConfig> DECODER = new ArchiveCreator<ClipboardConfig>() {
        @Override
        public ClipboardConfig createInstance(int type) {
            ClipboardConfig config = new ClipboardConfig();
            config.isPresent = type == TYPE;
            return config;
        }

        @Override
        public ClipboardConfig[] createArray(int size) {
            return new ClipboardConfig[size];
        }
    };

    public String url;
    public String title;

    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        for (int hash = reader.readMemberHash(); hash > 0; hash = reader.readMemberHash()) {
            if (hash == URL) {
                url = reader.readString();
            } else if (hash == TITLE) {
                title = reader.readString();
            } else {
                reader.skipAny();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isPresent ? 1 : 0);
        out.writeString(url);
        out.writeString(title);
    }

    public static final Parcelable.Creator<ClipboardConfig> CREATOR = new Parcelable.Creator<ClipboardConfig>() {
        @Override
        public ClipboardConfig createFromParcel(Parcel in) {
            ClipboardConfig config = new ClipboardConfig();
            config.isPresent = in.readInt() == 1;
            config.url = in.readString();
            config.title = in.readString();
            return config;
        }

        @Override
        public ClipboardConfig[] newArray(int size) {
            return new ClipboardConfig[size];
        }
    };
}
