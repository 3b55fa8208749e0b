/*
 * Keeps one archived object as a byte array and reads it afresh on each call: every getter makes a
 * new ArchiveReader, seeks the member by the 16-bit hash of its name and reads the value, so that
 * a missing member, a null value, a different tag or bad bytes turn into null, 0 or false. decode
 * hands the bytes to a DecodingFactory. edit parses the members into an Editor as raw bytes; put
 * adds or replaces values, and build encodes a new DPObject, leaving this one unchanged. Parceling
 * writes and reads the same bytes.
 */
package com.dianping.archive;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One archived object (see ArchiveFormat), kept as its bytes: its members are looked up by name,
 * or it is decoded into a model. edit() builds a new one, the way the models and the app's
 * servers write archives.
 */
public class DPObject implements Parcelable {
    /**
     * Set once; toByteArray hands out a copy, so callers cannot alter it.
     */
    private final byte[] bytes;

    /**
     * An empty object whose type hash is the hash of the given name.
     */
    public DPObject(String type) {
        this(ArchiveFormat.hash16(type));
    }

    /**
     * An empty object of the given type hash.
     */
    public DPObject(int type) {
        // Encodes an empty Editor as 'O', the two type bytes and 'Z', four bytes in all; type 2633
        // gives 'O' 0x0A 0x49 'Z'.
        this(new Editor(type, new LinkedHashMap<Integer, Object>()).encode());
    }

    DPObject(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    public <T> T decode(DecodingFactory<T> factory) throws ArchiveException {
        return new ArchiveReader(bytes).readObject(factory);
    }

    /**
     * Null both when the name is absent and when its value is 'N'; a name matches by its 16-bit
     * hash alone, so two names with the same hash find the same member.
     */
    private ArchiveReader member(String name) {
        try {
            ArchiveReader reader = new ArchiveReader(bytes);
            return reader.seekMember(ArchiveFormat.hash16(name)) && !reader.nextIsNull() ? reader : null;
        } catch (ArchiveException e) {
            return null;
        }
    }

    public String getString(String name) {
        try {
            ArchiveReader reader = member(name);
            return reader == null ? null : reader.readString();
        } catch (ArchiveException e) {
            return null;
        }
    }

    public int getInt(String name) {
        try {
            ArchiveReader reader = member(name);
            // A member that is not an int makes readInt throw, and that returns 0 just as a
            // missing member does.
            return reader == null ? 0 : reader.readInt();
        } catch (ArchiveException e) {
            return 0;
        }
    }

    public long getLong(String name) {
        try {
            ArchiveReader reader = member(name);
            return reader == null ? 0 : reader.readLong();
        } catch (ArchiveException e) {
            return 0;
        }
    }

    public double getDouble(String name) {
        try {
            ArchiveReader reader = member(name);
            return reader == null ? 0 : reader.readDouble();
        } catch (ArchiveException e) {
            return 0;
        }
    }

    public boolean getBoolean(String name) {
        try {
            ArchiveReader reader = member(name);
            // Short-circuits, so a missing member is false without any read.
            return reader != null && reader.readBoolean();
        } catch (ArchiveException e) {
            return false;
        }
    }

    public DPObject getObject(String name) {
        try {
            ArchiveReader reader = member(name);
            // The member's bytes are copied into a DPObject of their own.
            return reader == null ? null : reader.readObject();
        } catch (ArchiveException e) {
            return null;
        }
    }

    /**
     * A new object of this one's type with this one's members, to change and build.
     */
    public Editor edit() {
        try {
            // Bytes that do not start an object make editor throw; the error is rethrown unchecked
            // because edit declares no ArchiveException.
            return new ArchiveReader(bytes).editor();
        } catch (ArchiveException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A member's value kept as its archived bytes.
     */
    static class Raw {
        /**
         * Already in archive form, so writeValue copies it out verbatim.
         */
        final byte[] bytes;

        Raw(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    public static class Editor {
        private final int type;
        /**
         * Member hash to value, in the order they will be written.
         */
        private final Map<Integer, Object> members;

        Editor(int type, Map<Integer, Object> members) {
            this.type = type;
            this.members = members;
        }

        public Editor put(String name, Object value) {
            return put(ArchiveFormat.hash16(name), value);
        }

        /**
         * An existing hash keeps its place and takes the new value. The value is not checked here;
         * an unsupported type fails only in build, with IllegalArgumentException.
         */
        public Editor put(int memberHash, Object value) {
            members.put(memberHash, value);
            return this;
        }

        public DPObject build() {
            return new DPObject(encode());
        }

        public DPObject generate() {
            return build();
        }

        byte[] encode() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each member is written as 'M', its hash and its value, and 'Z' closes the object,
            // the layout ArchiveReader expects.
            out.write(ArchiveFormat.OBJECT);
            writeNumber(out, type, 2);
            for (Map.Entry<Integer, Object> member : members.entrySet()) {
                out.write(ArchiveFormat.MEMBER);
                writeNumber(out, member.getKey(), 2);
                writeValue(out, member.getValue());
            }
            out.write(ArchiveFormat.END);
            return out.toByteArray();
        }
    }

    /**
     * Big-endian, keeping only the low bytes: 2633 in 2 bytes gives 0x0A (2633 >>> 8 = 10), then
     * 0x49.
     */
    private static void writeNumber(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (value >>> (i * 8)) & 0xff);
        }
    }

    private static void writeValue(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write(ArchiveFormat.NULL);
        } else if (value instanceof Boolean) {
            out.write((Boolean) value ? ArchiveFormat.TRUE : ArchiveFormat.FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.write(ArchiveFormat.INT);
            writeNumber(out, ((Number) value).intValue(), 4);
        } else if (value instanceof Long) {
            out.write(ArchiveFormat.LONG);
            writeNumber(out, (Long) value, 8);
        } else if (value instanceof Double || value instanceof Float) {
            out.write(ArchiveFormat.DOUBLE);
            writeNumber(out, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
        } else if (value instanceof String) {
            byte[] utf8;
            try {
                utf8 = ((String) value).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            out.write(ArchiveFormat.STRING);
            // The length is the UTF-8 byte count: "é" is one char but two bytes.
            writeNumber(out, utf8.length, 4);
            out.write(utf8, 0, utf8.length);
        } else if (value instanceof DPObject || value instanceof Raw) {
            // Both are already archived values and are copied as they are, nested members
            // included.
            byte[] raw = value instanceof Raw ? ((Raw) value).bytes : ((DPObject) value).bytes;
            out.write(raw, 0, raw.length);
        } else if (value instanceof Object[] || value instanceof List) {
            // A List becomes an array, and each item is written by this same method, so nested
            // lists and null items are allowed.
            Object[] items = value instanceof List ? ((List<?>) value).toArray() : (Object[]) value;
            out.write(ArchiveFormat.ARRAY);
            writeNumber(out, items.length, 4);
            for (Object item : items) {
                writeValue(out, item);
            }
        } else {
            throw new IllegalArgumentException("no archive form for " + value.getClass().getName());
        }
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads this same array back, so both sides must stay a single byte
        // array.
        dest.writeByteArray(bytes);
    }

    public static final Parcelable.Creator<DPObject> CREATOR = new Parcelable.Creator<DPObject>() {
        @Override
        public DPObject createFromParcel(Parcel source) {
            return new DPObject(source.createByteArray());
        }

        @Override
        public DPObject[] newArray(int size) {
            return new DPObject[size];
        }
    };
}
