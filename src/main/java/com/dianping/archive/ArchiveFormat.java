package com.dianping.archive;

/**
 * The binary layout of an archive. A value is one tag byte and its body:
 * 'N' null; 'T' true; 'F' false; 'I' an int (4 bytes); 'L' a long (8 bytes); 'D' a double
 * (8 bytes); 'S' a string (a 4-byte length, then that many UTF-8 bytes); 'A' an array (a 4-byte
 * count, then that many values); 'O' an object (a 2-byte type hash, then its members, then 'Z').
 * A member is 'M', a 2-byte member hash, then its value. Numbers are big-endian.
 */
public final class ArchiveFormat {
    public static final byte NULL = 'N';
    public static final byte TRUE = 'T';
    public static final byte FALSE = 'F';
    public static final byte INT = 'I';
    public static final byte LONG = 'L';
    public static final byte DOUBLE = 'D';
    public static final byte STRING = 'S';
    public static final byte ARRAY = 'A';
    public static final byte OBJECT = 'O';
    public static final byte MEMBER = 'M';
    public static final byte END = 'Z';

    private ArchiveFormat() {
    }

    /**
     * The 16-bit hash that keys a member or names an object's type: the two halves of the
     * name's String hash, xor-ed. "isPresent" gives 2633.
     */
    public static int hash16(String name) {
        int h = name.hashCode();
        return (h & 0xffff) ^ (h >>> 16);
    }
}
