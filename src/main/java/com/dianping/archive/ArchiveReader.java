/*
 * Walks an archive's bytes forward from a start offset: each read consumes one tag and its body,
 * and throws ArchiveException when the tag is wrong or the bytes run out. A model's decode calls
 * readMemberHash for member hashes until it returns 0. skipAny passes over any value, however
 * nested, so unknown members can be ignored. readObject with a factory hands the reader to an
 * Archivable model, while the form without a factory copies the object's bytes into a DPObject.
 * seekMember, editor and nextIsNull serve DPObject's lookups by name and its editing.
 */
package com.dianping.archive;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an archive (see ArchiveFormat). Inside an object's decode, the member calls return the
 * next member's hash, or 0 at the object's end; the models name them in several ways, all the
 * same call.
 */
public class ArchiveReader {
    private final byte[] data;
    /**
     * Index of the next unread byte; each read moves it forward, never back.
     */
    private int pos;

    public ArchiveReader(byte[] data) {
        this(data, 0);
    }

    /**
     * Lets a reader start mid-buffer, at the offset of some value.
     */
    ArchiveReader(byte[] data, int offset) {
        this.data = data;
        this.pos = offset;
    }

    private byte next() throws ArchiveException {
        if (pos >= data.length) {
            throw new ArchiveException("archive ends at " + pos);
        }
        return data[pos++];
    }

    /**
     * Returns the next byte without consuming it, so callers can test for 'N' before choosing how
     * to read.
     */
    private int peek() throws ArchiveException {
        if (pos >= data.length) {
            throw new ArchiveException("archive ends at " + pos);
        }
        return data[pos];
    }

    /**
     * Big-endian: each byte is shifted in below the previous ones and masked with 0xff so that a
     * negative byte does not set the high bits; bytes 0x0A 0x49 give 10, then 10*256+73 = 2633.
     */
    private long number(int bytes) throws ArchiveException {
        long v = 0;
        for (int i = 0; i < bytes; i++) {
            v = (v << 8) | (next() & 0xff);
        }
        return v;
    }

    /**
     * Checks the bounds before moving, so a bad length fails here with an ArchiveException; a
     * negative length, as from a 4-byte count whose top bit is set, also fails.
     */
    private void advance(int bytes) throws ArchiveException {
        if (bytes < 0 || pos + bytes > data.length) {
            throw new ArchiveException("archive ends before " + (pos + bytes));
        }
        pos += bytes;
    }

    /**
     * Consumes the byte whatever it is; the message gives its offset as pos - 1 because next has
     * already moved past it.
     */
    private void expect(byte tag) throws ArchiveException {
        byte b = next();
        if (b != tag) {
            throw new ArchiveException("expected '" + (char) tag + "' at " + (pos - 1) + ", found '" + (char) b + "'");
        }
    }

    // ---- members ----

    public int readMemberHash() throws ArchiveException {
        // The end marker 'Z' is consumed here, so after a 0 the reader sits just past the object.
        byte b = next();
        if (b == ArchiveFormat.END) {
            return 0;
        }
        if (b != ArchiveFormat.MEMBER) {
            throw new ArchiveException("expected a member at " + (pos - 1));
        }
        // Read as unsigned, so a hash is 0 to 65535.
        return (int) number(2);
    }

    /**
     * Each of these names is the same call as readMemberHash.
     */
    public int nextMemberId() throws ArchiveException {
        return readMemberHash();
    }

    public int nextFieldKey() throws ArchiveException {
        return readMemberHash();
    }

    public int readMemberKey() throws ArchiveException {
        return readMemberHash();
    }

    public int readFieldHash() throws ArchiveException {
        return readMemberHash();
    }

    public int nextFieldTag() throws ArchiveException {
        return readMemberHash();
    }

    public int nextFieldId() throws ArchiveException {
        return readMemberHash();
    }

    // ---- skipping ----

    public void skipAny() throws ArchiveException {
        // Recursive, so nested arrays and objects are skipped whole.
        byte tag = next();
        switch (tag) {
            case ArchiveFormat.NULL:
            case ArchiveFormat.TRUE:
            case ArchiveFormat.FALSE:
                return;
            case ArchiveFormat.INT:
                advance(4);
                return;
            case ArchiveFormat.LONG:
            case ArchiveFormat.DOUBLE:
                advance(8);
                return;
            case ArchiveFormat.STRING:
                advance((int) number(4));
                return;
            case ArchiveFormat.ARRAY:
                for (int n = (int) number(4); n > 0; n--) {
                    skipAny();
                }
                return;
            // The 2-byte type is skipped, then members until 'Z'; for 'O' 00 01 'M' 00 02 'I' 00
            // 00 00 05 'Z' all 12 bytes are consumed.
            case ArchiveFormat.OBJECT:
                advance(2);
                while (readMemberHash() > 0) {
                    skipAny();
                }
                return;
            default:
                throw new ArchiveException("unknown tag '" + (char) tag + "' at " + (pos - 1));
        }
    }

    /**
     * These aliases of skipAny serve the names the models use.
     */
    public void skipValue() throws ArchiveException {
        skipAny();
    }

    public void skipField() throws ArchiveException {
        skipAny();
    }

    public void skip() throws ArchiveException {
        skipAny();
    }

    // ---- values ----

    public boolean readBoolean() throws ArchiveException {
        // Unlike the string and object readers, there is no null case: 'N' here throws.
        byte tag = next();
        if (tag == ArchiveFormat.TRUE) {
            return true;
        }
        if (tag == ArchiveFormat.FALSE) {
            return false;
        }
        throw new ArchiveException("expected a boolean at " + (pos - 1));
    }

    /**
     * The 4 bytes are cast to int, which keeps the sign: FF FF FF FF reads as -1.
     */
    public int readInt() throws ArchiveException {
        expect(ArchiveFormat.INT);
        return (int) number(4);
    }

    public long readLong() throws ArchiveException {
        expect(ArchiveFormat.LONG);
        return number(8);
    }

    public double readDouble() throws ArchiveException {
        expect(ArchiveFormat.DOUBLE);
        // The 8 bytes are the IEEE 754 bits of the double, as DPObject.writeValue writes them.
        return Double.longBitsToDouble(number(8));
    }

    public String readString() throws ArchiveException {
        // A null string is the single byte 'N', consumed here.
        if (peek() == ArchiveFormat.NULL) {
            pos++;
            return null;
        }
        expect(ArchiveFormat.STRING);
        // The length counts UTF-8 bytes, not characters, and advance checks it before the String
        // is built; 'S' 00 00 00 02 'h' 'i' gives "hi" and moves pos by 7.
        int length = (int) number(4);
        int start = pos;
        advance(length);
        try {
            return new String(data, start, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new ArchiveException(e.getMessage());
        }
    }

    public String[] readStringArray() throws ArchiveException {
        if (peek() == ArchiveFormat.NULL) {
            pos++;
            return null;
        }
        expect(ArchiveFormat.ARRAY);
        // Each element goes through readString, so an element may be 'N' and come back null.
        String[] result = new String[(int) number(4)];
        for (int i = 0; i < result.length; i++) {
            result[i] = readString();
        }
        return result;
    }

    /**
     * Reads an object into the model the factory makes for its type hash, or null for a null
     * value or when the factory makes none.
     */
    public <T> T readObject(DecodingFactory<T> factory) throws ArchiveException {
        if (peek() == ArchiveFormat.NULL) {
            pos++;
            return null;
        }
        expect(ArchiveFormat.OBJECT);
        int type = (int) number(2);
        // The factory picks the model from the type hash; when it returns null the members are
        // still skipped, so the reader ends past 'Z' either way.
        T model = factory.createInstance(type);
        // decode must read members until readMemberHash returns 0, or the next read starts inside
        // this object.
        if (model instanceof Archivable) {
            ((Archivable) model).decode(this);
        } else {
            while (readMemberHash() > 0) {
                skipAny();
            }
        }
        return model;
    }

    public <T> T[] readArray(DecodingFactory<T> factory) throws ArchiveException {
        if (peek() == ArchiveFormat.NULL) {
            pos++;
            return null;
        }
        expect(ArchiveFormat.ARRAY);
        // The factory makes the typed array; each slot is a readObject, so 'N' elements become
        // null.
        T[] result = factory.createArray((int) number(4));
        for (int i = 0; i < result.length; i++) {
            result[i] = readObject(factory);
        }
        return result;
    }

    /**
     * Reads an object as a DPObject, whose members can be looked up by name later.
     */
    public DPObject readObject() throws ArchiveException {
        if (peek() == ArchiveFormat.NULL) {
            pos++;
            return null;
        }
        // skipAny finds where the value ends, and the bytes are copied so the DPObject holds only
        // this value, apart from this reader's buffer.
        int start = pos;
        skipAny();
        byte[] bytes = new byte[pos - start];
        System.arraycopy(data, start, bytes, 0, bytes.length);
        return new DPObject(bytes);
    }

    /**
     * Reads the whole archive's object as a DPObject.
     */
    public DPObject readArchive() throws ArchiveException {
        return readObject();
    }

    /**
     * Looks for the member of the given hash in the object that starts at the current position,
     * and leaves the reader on its value. Returns false, and leaves the reader anywhere, when
     * the object has no such member.
     */
    boolean seekMember(int hash) throws ArchiveException {
        // Only top-level members are compared: skipAny passes over each value that does not match,
        // so a nested member with the same hash is never found.
        expect(ArchiveFormat.OBJECT);
        advance(2);
        for (int h = readMemberHash(); h > 0; h = readMemberHash()) {
            if (h == hash) {
                // Returning here leaves pos on the value's tag byte.
                return true;
            }
            skipAny();
        }
        return false;
    }

    /**
     * An editor holding the type and members of the object that starts at the current position.
     */
    DPObject.Editor editor() throws ArchiveException {
        expect(ArchiveFormat.OBJECT);
        int type = (int) number(2);
        // Insertion-ordered, so the edited object re-encodes its members in archive order; a
        // repeated hash keeps its first position but takes the later value.
        Map<Integer, Object> members = new LinkedHashMap<>();
        for (int hash = readMemberHash(); hash > 0; hash = readMemberHash()) {
            int start = pos;
            skipAny();
            byte[] value = new byte[pos - start];
            System.arraycopy(data, start, value, 0, value.length);
            // Each value stays as its raw bytes and is written back unchanged unless put replaces
            // it.
            members.put(hash, new DPObject.Raw(value));
        }
        return new DPObject.Editor(type, members);
    }

    /**
     * Only peeks; the caller still has to read or skip the value.
     */
    boolean nextIsNull() throws ArchiveException {
        return peek() == ArchiveFormat.NULL;
    }
}
