/*
 * Fills its fields from an archive by matching member-name hashes, or from a parcel in the order
 * writeToParcel writes them. Both constructors mark the message as present, unlike a placeholder.
 * Fields absent from the archive keep their defaults, null for text and 0 for numbers.
 */
package com.dianping.model;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFormat;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.DecodingFactory;

/**
 * The message an API answers with when a request fails: a title, a text, a status code, a flag,
 * and for some failures the data and the verification request code the screen acts on.
 */
public class SimpleMsg extends BasicModel {
    /**
     * Members are told apart by these 16-bit hashes of their names, which decode compares against
     * each hash the reader yields.
     */
    public static final int TYPE = ArchiveFormat.hash16("SimpleMsg");
    private static final int TITLE = ArchiveFormat.hash16("Title");
    private static final int CONTENT = ArchiveFormat.hash16("Content");
    private static final int STATUS_CODE = ArchiveFormat.hash16("StatusCode");
    private static final int FLAG = ArchiveFormat.hash16("Flag");
    private static final int DATA = ArchiveFormat.hash16("Data");
    private static final int REQUEST_CODE = ArchiveFormat.hash16("RequestCode");

    /**
     * Hands the archive reader empty instances for decode to fill; the type argument is ignored.
     */
    public static final DecodingFactory<SimpleMsg> DECODER = new DecodingFactory<SimpleMsg>() {
        @Override
        public SimpleMsg createInstance(int type) {
            return new SimpleMsg();
        }

        @Override
        public SimpleMsg[] createArray(int size) {
            return new SimpleMsg[size];
        }
    };

    private String title;
    private String content;
    private int statusCode;
    private int flag;
    /** What the screen is to do next, such as a link to open. */
    private String data;
    /** The verification a failed login asks for. */
    private String requestCode;

    public SimpleMsg() {
        isPresent = true;
    }

    public SimpleMsg(String title, String content, int statusCode, int flag) {
        this();
        this.title = title;
        this.content = content;
        this.statusCode = statusCode;
        this.flag = flag;
    }

    public String title() {
        return title;
    }

    public String content() {
        return content;
    }

    public String getContent() {
        return content;
    }

    public int statusCode() {
        return statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int flag() {
        return flag;
    }

    public int getFlag() {
        return flag;
    }

    public String data() {
        return data;
    }

    public String getRequestCode() {
        return requestCode;
    }

    @Override
    public void decode(ArchiveReader reader) throws ArchiveException {
        // The loop stops at the first hash of 0 or less; unknown members are skipped with skipAny
        // so the reader stays in step, and a member that appears twice keeps its later value.
        for (int hash = reader.readMemberHash(); hash > 0; hash = reader.readMemberHash()) {
            if (hash == TITLE) {
                title = reader.readString();
            } else if (hash == CONTENT) {
                content = reader.readString();
            } else if (hash == STATUS_CODE) {
                statusCode = reader.readInt();
            } else if (hash == FLAG) {
                flag = reader.readInt();
            } else if (hash == DATA) {
                data = reader.readString();
            } else if (hash == REQUEST_CODE) {
                requestCode = reader.readString();
            } else {
                reader.skipAny();
            }
        }
    }

    @Override
    public String toString() {
        // For example title "Error", content "Timeout" and code 500 give "Error: Timeout (500)";
        // unset text shows as "null".
        return title + ": " + content + " (" + statusCode + ")";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with CREATOR: title, content, status code, flag, data,
        // request code; adding a field means adding it at the same place in both.
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(statusCode);
        dest.writeInt(flag);
        dest.writeString(data);
        dest.writeString(requestCode);
    }

    public static final Creator<SimpleMsg> CREATOR = new Creator<SimpleMsg>() {
        @Override
        public SimpleMsg createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the four reads come back in the order
            // they were written.
            SimpleMsg msg = new SimpleMsg(source.readString(), source.readString(), source.readInt(), source.readInt());
            msg.data = source.readString();
            msg.requestCode = source.readString();
            return msg;
        }

        @Override
        public SimpleMsg[] newArray(int size) {
            return new SimpleMsg[size];
        }
    };
}
