package com.dianping.model;

import android.os.Parcelable;

import com.dianping.archive.Archivable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;

/**
 * The base of the API models: read from an archive or a parcel, written to JSON. isPresent is
 * false for a placeholder the server did not send.
 */
public abstract class BasicModel implements Parcelable, Archivable {
    public boolean isPresent;

    /**
     * Skips every member; models override it with their own.
     */
    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        while (reader.readMemberHash() > 0) {
            reader.skipAny();
        }
    }

    public void appendJson(StringBuilder sb) {
        sb.append("{\"isPresent\":").append(isPresent).append('}');
    }

    public String toJson() {
        StringBuilder sb = new StringBuilder();
        appendJson(sb);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
